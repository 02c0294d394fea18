package com.talvovex.slark.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.warcry.WarCryDesktop;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * Loads the data the game ships (src/main/assets/dynamic-data) as the desktop start does: the
 * Platform.Desktop RunConfig and a new profile on Game, the desktop backend's internal files, then
 * DynamicDataLoader's resource manager over the plain "dynamic-data/" path and the real DynamicIndex.
 */
public class DynamicDataLoaderTest {

    @Before
    public void setUp() {
        Gdx.files = new Lwjgl3Files();
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Game.profile = new Profile();
        DynamicDataLoader.rebuildResourceManager();
    }

    @Test
    public void loadsHeroLevelsAndInGameDetailsAndGrantsTheFirstData() {
        DynamicDataLoader.reloadDynamicIndex();
        DynamicIndex index = Game.dynamicData;

        DynamicIndex.Hero hero = index.getHero("h001");
        assertEquals("Knight", hero.name);
        assertEquals(520, hero.loadDetails().health.reveal());
        // A new profile gets the constants' first heroes and gold.
        for (String lid : index.constants.firstHero)
            assertTrue(lid, RewardUtils.hasHero(lid));
        assertEquals(index.constants.firstGold + Game.sessionApi.goldBonusAtFirst, Game.profile.gold.reveal());

        DynamicIndex.CampaignLevel first = index.getCampaignLevel("cl001");
        assertEquals("Battle 1", first.name);
        assertEquals(120, first.getDetails().winGold.reveal());
        for (DynamicIndex.CampaignLevel level : index.campaignLevels) {
            assertTrue(level.lid, level.getDetails().missions.length >= 2);
            // The in-game part is an asset, read by the loader that GameResourceManager registers.
            ResourceBag bag = Game.sharedResources.batchOfPointers(level.ingameDetails);
            bag.waitUntilLoaded();
            DynamicIndex.CampaignLevelInGame inGame = bag.getResource(level.ingameDetails);
            assertNotNull(level.lid, index.getBackground(inGame.background));
            for (DynamicIndex.AiHero aiHero : inGame.heroes)
                assertNotNull(level.lid, index.getHero(aiHero.hero).loadDetails());
            if (level == first) {
                assertEquals("h002", inGame.heroes[0].hero);
                assertEquals(1600, inGame.structure.width);
            }
        }
        // The home and map screens take the third map.
        assertTrue(index.campaignMapList.size() >= 3);
        for (DynamicIndex.CampaignMap map : index.campaignMapList) {
            for (String lid : map.levels.keySet())
                assertNotNull(lid, index.getCampaignLevel(lid));
            // Auto fight loads the icon of the map's pass stone.
            assertNotNull(map.levelId, index.getEquipment(map.autoFightPassStoneKind.StoneLid));
        }
    }

    @Test
    public void getLevelFindsALevelOfAnyKind() {
        DynamicDataLoader.reloadDynamicIndex();
        DynamicIndex index = Game.dynamicData;
        assertSame(index.getCampaignLevel("cl001"), index.getLevel("cl001"));
        assertSame(index.getBossLevel("bl001"), index.getLevel("bl001"));
        assertSame(index.getOnlineLevel("ol001"), index.getLevel("ol001"));
        assertNull(index.getLevel("none"));
    }

    @Test
    public void theAcademysFirstTabSortsItsCombinationsBeforeAnyIsLoaded() {
        DynamicDataLoader.reloadDynamicIndex();
        // As AcademyScene does on opening a tab.
        ArrayList<DynamicIndex.CombinationInfo> tab = GameDataUtils.getCombinations(Game.dynamicData.academy.tabs[0].list);
        Collections.sort(tab);
        assertEquals(2, tab.size());
    }

    @Test
    public void languageHasItsOwnStringsElseEnglish() {
        Game.profile.language = RunConfig.Language.Vietnamese;
        DynamicDataLoader.resetDynamicIndex();
        assertEquals("Hiệp sĩ", Game.dynamicData.getHero("h001").name);

        Game.profile.language = RunConfig.Language.France;
        DynamicDataLoader.resetDynamicIndex();
        assertEquals("Knight", Game.dynamicData.getHero("h001").name);
    }
}
