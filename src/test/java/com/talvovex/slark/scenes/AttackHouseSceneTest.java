package com.talvovex.slark.scenes;

import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.model.GaHouseHttp;
import com.talvovex.slark.http.model.GaHousesToAttackHttp.GaHouseToAttackHttp;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The opponents of a house place in a real LWJGL3 window (under Xvfb), over the shipped data: an
 * opponent whose first team is empty still gets its card.
 */
public class AttackHouseSceneTest {

    @Test
    public void anOpponentWithAnEmptyTeamGetsItsCard() {
        final GaHouseHttp.GaHouseDetails mine = new GaHouseHttp.GaHouseDetails();
        DesktopGame.play(() -> new AttackHouseScene(Game.dynamicData.attackDefend.regions[0], mine, 10), scene -> {
            GaHouseToAttackHttp opponent = new GaHouseToAttackHttp();
            opponent.user_name = "other";
            opponent.place = 2;
            opponent.point_gain_per_hour = 12;
            opponent.details = new GaHouseHttp.GaHouseDetails();
            opponent.details.team1 = new GaHouseHttp.GaHeroDetailsHttp[0];

            ((AttackHouseScene) scene).showOpponents(new GaHouseToAttackHttp[] { opponent });

            assertTrue(((Table) get(scene, "attackTable")).hasChildren());
        });
    }
}
