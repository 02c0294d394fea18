package com.talvovex.slark.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.file.JInsideFileHandleResolver;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameResourceManager;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.warcry.WarCryDesktop;

import org.junit.Before;
import org.junit.Test;

import java.io.File;

/**
 * Loads the data the game ships (src/main/assets/dynamic-data) through the real DynamicIndex, over
 * the plain resolver path's "dynamic-data/" folder, and checks what the first screens read from it.
 */
public class ShippedDynamicDataTest {

    @Before
    public void setUp() {
        final File assets = new File("src/main/assets");
        FileHandleResolver internal = new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return new FileHandle(new File(assets, fileName));
            }
        };
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Game.profile = new Profile();
        Game.sharedResources = new GameResourceManager(new JInsideFileHandleResolver(internal, "dynamic-data/"));
    }

    @Test
    public void shippedDataBuildsTheIndexAndEveryCampaignLevelLoads() {
        DynamicDataLoader.resetDynamicIndex();
        DynamicIndex index = Game.dynamicData;

        // The first run starts with the constants' hero and plays cl001.
        for (String lid : index.constants.firstHero)
            assertNotNull(lid, index.getHero(lid).loadDetails());
        assertNotNull(index.getCampaignLevel("cl001"));
        // The home and map screens take the third map.
        assertTrue(index.campaignMapList.size() >= 3);

        for (DynamicIndex.CampaignLevel level : index.campaignLevels) {
            assertTrue(level.lid, level.getDetails().missions.length >= 2);
            ResourceBag bag = Game.sharedResources.batchOfPointers(level.ingameDetails);
            bag.waitUntilLoaded();
            DynamicIndex.CampaignLevelInGame inGame = bag.getResource(level.ingameDetails);
            assertNotNull(level.lid, index.getBackground(inGame.background));
            for (DynamicIndex.AiHero hero : inGame.heroes)
                assertNotNull(level.lid, index.getHero(hero.hero));
        }
        for (DynamicIndex.CampaignMap map : index.campaignMapList)
            for (String lid : map.levels.keySet())
                assertNotNull(lid, index.getCampaignLevel(lid));
    }

    @Test
    public void vietnameseHasItsOwnStrings() {
        Game.profile.language = RunConfig.Language.Vietnamese;
        DynamicDataLoader.resetDynamicIndex();

        assertEquals("Hiệp sĩ", Game.dynamicData.getHero("h001").name);
    }
}
