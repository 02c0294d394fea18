package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.dynamic.model.RewardByRankText;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.warcry.DesktopGame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A won house attack and a won arena house attack, on a new profile over the shipped data (no
 * window): a player who already holds a best place and first reaches a single-place band is paid
 * that band's reward.
 */
public class AdBattleSceneTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void newPlayer() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
    }

    @Test
    public void aFirstReachedSinglePlaceBandPaysAPlayerWithAStoredBestPlace() {
        AdRegion region = placeOneBand(Game.dynamicData.attackDefend);
        Game.profile.getAdHouseUserData(region.id).highestPlace.store(2);
        AdBattleScene scene = new AdBattleScene(region, null, null, null, 0, null, new BattleContext(Side.Left, null));
        DesktopGame.set(scene, "rewardsTable", Game.uiController.createTable());
        assertPlaceOnePays(scene);
    }

    @Test
    public void aFirstReachedSinglePlaceTierPaysAnArenaPlayerWithAStoredBestPlace() {
        AdRegion region = placeOneBand(Game.dynamicData.partiesVersus);
        Game.profile.getPvHouseUserData2024(region.id).highestPlace.store(2);
        ArenaHouseScene scene = new ArenaHouseScene(region, null, new BattleContext(Side.Left, null));
        DesktopGame.set(scene, "listTable", Game.uiController.createTable());
        assertPlaceOnePays(scene);
    }

    private AdRegion placeOneBand(AttackDefend houses) {
        // place 1 as a band of its own, paying 50 gems
        RewardByRankText first = new RewardByRankText();
        first.rank_range = new int[] { 1 };
        first.reward = new RewardText();
        first.reward.gems = 50;
        first.reward.heroes = first.reward.units = first.reward.equipments = new String[0];
        houses.rewardFirstReachPlaces[0] = new RankReward(first);
        return houses.regions[0];
    }

    private void assertPlaceOnePays(Scene scene) {
        int gems = Game.profile.gems.reveal();
        DesktopGame.set(scene, "rankLabel", Game.uiController.createNormalLabel(null));
        // the server's answer: place 1 now, place 2 the best held before
        DesktopGame.call(scene, "applyRankResult", 1, 2);
        assertEquals(gems + 50, Game.profile.gems.reveal());
    }
}
