package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A won arena house attack, on a new profile over the shipped data (no window): a player who
 * already holds a best place and first reaches a single-place tier is paid that tier's reward.
 */
public class ArenaHouseSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFirstReachedSinglePlaceTierPaysAPlayerWithAStoredBestPlace() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        // place 1 as a tier of its own, paying 50 gems
        RewardByRankText first = new RewardByRankText();
        first.rank_range = new int[] { 1 };
        first.reward = new RewardText();
        first.reward.gems = 50;
        first.reward.heroes = first.reward.units = first.reward.equipments = new String[0];
        Game.dynamicData.partiesVersus.rewardFirstReachPlaces[0] = new RankReward(first);
        AdRegion region = Game.dynamicData.partiesVersus.regions[0];
        Game.profile.getPvHouseUserData2024(region.id).highestPlace.store(2);
        int gems = Game.profile.gems.reveal();

        ArenaHouseScene scene = new ArenaHouseScene(region, null, new BattleContext(Side.Left, null));
        DesktopGame.set(scene, "rankLabel", Game.uiController.createNormalLabel(null));
        DesktopGame.set(scene, "listTable", Game.uiController.createTable());
        // the server's answer: place 1 now, place 2 the best held before
        DesktopGame.call(scene, "applyRankResult", 1, 2);

        assertEquals(gems + 50, Game.profile.gems.reveal());
    }
}
