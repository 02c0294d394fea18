package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A won campaign level, on a new profile over the shipped data (no window), after the profile was
 * saved and loaded again, as at every start: the win unlocks the queued level.
 */
public class LevelResultSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWinOnTheLastUnlockedLevelUnlocksTheNextOneAfterARestart() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        Game.profile.campaignLastUnlockedLevel = "cl001";
        Game.profile.campaignFirstLockedLevel = "cl002";
        Game.profileStore.save();
        // the next start loads the saved profile
        DesktopGame.newPlayer(folder.getRoot());

        BattleContext won = new BattleContext(Side.Left, null);
        won.finished = true;
        DesktopGame.call(new LevelResultScene("cl001", won), "onLevelFinished");

        assertEquals("cl002", Game.profile.campaignLastUnlockedLevel);
        assertTrue(Game.profile.getCampaignUserData("cl002").unlocked);
    }
}
