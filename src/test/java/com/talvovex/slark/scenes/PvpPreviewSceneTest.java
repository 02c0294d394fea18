package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp.NwOpponentDetailsHttp;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * A nation war attack's preview in a real LWJGL3 window (under Xvfb), over the shipped data, with no
 * server to answer.
 */
public class PvpPreviewSceneTest {

    @Test
    public void continueWhoseAttackRequestFailsSpendsNoChance() {
        final NwOpponentDetailsHttp opponent = new NwOpponentDetailsHttp();
        opponent.user_name = "other";
        opponent.details = new NwUserData();
        DesktopGame.play(() -> new PvpPreviewScene(opponent, 3, true), scene -> {
            // no round decided yet, so Continue tells the server of the attack
            Game.SessionState.resetNwRoundRecords();
            Game.SessionState.nwMaxRound = 3;
            Game.profile.nwOtherData.attackChances.store(3);

            DesktopGame.call(scene, "onContinue");
            DesktopGame.call(scene, "onContinue");

            assertEquals(3, Game.profile.nwOtherData.attackChances.reveal());
        });
    }
}
