/*
 * Response model listing guild war opponents, each with guild name, id and donated heroes given by
 * lid, level and skill levels.
 */
package com.talvovex.slark.http.model;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;

public class GuildWarSearchOpponenstHttp extends ErrorableHttp {

    public GuildWarOpponentHttp[] list_opponents;

	// Aux classes
	public static class GuildWarOpponentHttp {
	    public String guild_name;
        public Integer guild_id;
        public SimpleHeroHttp[] donated_heroes;

        public static class SimpleHeroHttp {
            public String lid;
            public Integer level;
            public Integer[] skill_level;

            /**
             * Returns the hero definition looked up by lid in Game.dynamicData; level and
             * skill_level do not take part in the lookup.
             */
            public DynamicIndex.Hero toHeroData() {
                return Game.dynamicData.getHero(lid);
            }
        }
	}
}
