/*
 * Builds endless team-vs levels from the game data under src/main/assets and checks them against
 * the difficulty configs that data holds. setUp points Game's shared resources at that folder,
 * gives Game a new session and an empty profile, and resets the loader's dynamic index. The first
 * test compares one rolled level with difficulty 0 field by field. The second keeps its profile in
 * a store over a temporary file and follows the cached level across a progress step, then through
 * the team-readiness check.
 */
package com.talvovex.slark.features.endless_team_vs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.file.JInsideFileHandleResolver;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameResourceManager;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.utils.DynamicDataLoader;
import com.talvovex.warcry.WarCryDesktop;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

/**
 * Rolls endless team-vs levels from the shipped data through the real DynamicIndex.
 */
public class EndlessTeamVsHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // A relative path, so the files only resolve when tests run from the project folder.
        final File assets = new File("src/main/assets");
        FileHandleResolver internal = new FileHandleResolver() {
            @Override
            public FileHandle resolve(String fileName) {
                return new FileHandle(new File(assets, fileName));
            }
        };
        // Game's fields are static, so each test assigns them again and nothing set by an earlier
        // test carries over through them.
        Game.sessionApi = new RunConfig(WarCryDesktop.createRunData(new String[0]));
        Game.profile = new Profile();
        Game.sharedResources = new GameResourceManager(new JInsideFileHandleResolver(internal, "dynamic-data/"));
        DynamicDataLoader.resetDynamicIndex();
    }

    @Test
    public void aLevelRollsThreeEnemiesFromItsBorderPoolsAndPutsRandomRewardsBeforeFixedOnes() {
        EndlessTeamVsConfig.DifficultyConfig[] difficulties = Game.dynamicData.endlessTeamVs.campaign.difficulties;
        EndlessTeamVsConfig.DifficultyConfig config = difficulties[0];

        // Progress 0 rolls from difficulties[0], the config compared below.
        EndlessTeamVSUserData.EndlessTeamVSLevelData data = EndlessTeamVsHelper.generateLevelData(0);

        assertEquals(3, data.EnemyTeam.size());
        for (EndlessTeamVSUserData.TeamMember member : data.EnemyTeam) {
            // Each enemy hero's count, and that of each of its equipment items, equals the border
            // value the config names.
            assertEquals(config.enemyHeroBorder.reveal(), Game.dynamicData.getHero(member.Hero).getCount());
            assertEquals(config.enemyNumEquips.reveal(), member.Equipments.size());
            for (String item : member.Equipments)
                assertEquals(config.enemyEquipBorder.reveal(), Game.dynamicData.getEquipment(item).getCount());
        }
        assertEquals(config.enemyHeroLevel.reveal(), data.TeamLevel.reveal());

        int random = config.randomRewards.amount.reveal();
        // A missing fixed list counts as empty, so the expected total is then just the random
        // amount.
        String[] fixed = config.fixedRewards.equipments == null ? new String[0] : config.fixedRewards.equipments;
        // Random rewards come first: with a random amount of 2 and one fixed item, indexes 0 and 1
        // come from the pool and index 2 is the fixed item.
        assertEquals(random + fixed.length, data.Reward.equipments.length);
        for (int i = 0; i < random; i++)
            assertTrue(config.randomRewards.equipmentsPool.contains(data.Reward.equipments[i]));
        assertEquals(Arrays.asList(fixed), Arrays.asList(data.Reward.equipments).subList(random, data.Reward.equipments.length));
        assertEquals(config.fixedRewards.gold.reveal(), data.Reward.gold);

        // Progress past the last difficulty keeps rolling the last one.
        EndlessTeamVsConfig.DifficultyConfig last = difficulties[difficulties.length - 1];
        assertEquals(last.enemyHeroLevel.reveal(), EndlessTeamVsHelper.generateLevelData(99).TeamLevel.reveal());
    }

    @Test
    public void aLevelIsRolledOncePerProgressAndOnlyAFullTeamMayFight() {
        // The profile now comes from a store backed by a temporary file, replacing the bare
        // Profile from setUp.
        Game.profileStore = new LocalSavingManager<Profile>(Profile.class, new FileHandle(new File(folder.getRoot(), "profile.json")));
        Game.profileStore.load();
        Game.profile = Game.profileStore.getData();
        EndlessTeamVSUserData user = Game.profile.endlessTeamVsUserData;

        EndlessTeamVSUserData.EndlessTeamVSLevelData first = EndlessTeamVsHelper.getOrRefreshLevelData();
        assertEquals(0, first.Level.reveal());
        // Without progress the same level object comes back, not a new roll.
        assertSame(first, EndlessTeamVsHelper.getOrRefreshLevelData());

        EndlessTeamVsHelper.advanceProgress();
        EndlessTeamVSUserData.EndlessTeamVSLevelData next = EndlessTeamVsHelper.getOrRefreshLevelData();
        // After advancing the progress the next call rolls a new level, for progress 1.
        assertNotSame(first, next);
        assertEquals(1, next.Level.reveal());

        // The team needs a hero in each of its first three slots; two are not enough.
        assertFalse(EndlessTeamVsHelper.isTeamReady());
        user.MyTeam.get(0).Hero = "h001";
        user.MyTeam.get(1).Hero = "h002";
        assertFalse(EndlessTeamVsHelper.isTeamReady());
        user.MyTeam.get(2).Hero = "h003";
        assertTrue(EndlessTeamVsHelper.isTeamReady());
    }
}
