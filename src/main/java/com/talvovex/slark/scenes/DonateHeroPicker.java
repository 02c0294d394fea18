/*
 * Turns a hero chosen in the selection scene into a donate-hero request and sends it as a guild
 * join request. The request carries the hero lid, its upgrade level and one level per skill. It is
 * serialized to JSON and logged, then handed to DonateHeroRequestCallback together with the same
 * request object so the response can be recorded.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GuildMembersHttp;
import com.talvovex.slark.ingame.model.UpgradeData;

class DonateHeroPicker implements Listener2<String> {
    final GuildSearchScene scene;
    final int heroIndex;

    DonateHeroPicker(GuildSearchScene scene, int heroIndex) {
        this.scene = scene;
        this.heroIndex = heroIndex;
    }

    @Override
    public void accept(Object sender, String heroLid) {
        // A null lid means no hero was picked, so nothing is sent.
        if (heroLid != null) {
            GuildMembersHttp.DonateHeroHttp request = new GuildMembersHttp.DonateHeroHttp();

            DynamicIndex.Hero hero = Game.dynamicData.getHero(heroLid);
            DynamicIndex.HeroDetails heroDetails = hero.loadDetails();
            UpgradeData upgradeData = Game.profile.upgradeData;

            request.lid = heroLid;
            request.level = upgradeData.getLevelIndexOf(hero.lid);
            // One entry per skill, in the order of heroDetails.skills; for example, three skills
            // give three levels.
            request.skill_level = new Integer[heroDetails.skills.length];

            for (int i = 0; i < request.skill_level.length; i++) {
                request.skill_level[i] = upgradeData.getLevelIndexOf(heroDetails.skills[i].lid);
            }
            String result = GameServerApi.toJsonString(request);
            AppLog.info(result);

            HttpCallback callback = new DonateHeroRequestCallback(this, Game.core, request);
            GameServerApi.requestJoinGuild(heroIndex, result, callback);
        }
    }
}
