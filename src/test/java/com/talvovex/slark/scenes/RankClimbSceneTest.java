package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A nation war's won attack, on a new profile over the shipped data (no window): the new rank pays
 * its first-reach place reward and the attack win reward, and shows them in the reward table.
 */
public class RankClimbSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aWinFromSecondToFirstPaysPlaceOneAndTheWinReward() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        int gold = Game.profile.gold.reveal(), gems = Game.profile.gems.reveal();

        RankClimbScene scene = new RankClimbScene(null, new BattleContext(Side.Left, null));
        Table rewardTable = Game.uiController.createTable();
        DesktopGame.set(scene, "rankLabel", Game.uiController.createLargeLabel(null));
        DesktopGame.set(scene, "rewardTable", rewardTable);
        // the server's answer: place 1 now, place 2 the best held before
        DesktopGame.call(scene, "applyNewRank", 1, 2);

        // the shipped data: place 1 first reached pays 50 gems, a won attack 50 gold
        assertEquals(gold + 50, Game.profile.gold.reveal());
        assertEquals(gems + 50, Game.profile.gems.reveal());
        assertTrue(rewardTable.hasChildren());
    }
}
