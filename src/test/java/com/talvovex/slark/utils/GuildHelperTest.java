package com.talvovex.slark.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.warcry.DesktopGame;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The guild boss rules GuildScene's boss panel rests on, over the shipped data: the boss that is
 * found is a hero the panel can show, its reward is read by its place in the boss list, and it
 * stays ready until its level's escape time has passed or it is beaten.
 */
public class GuildHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        DesktopGame.newPlayer(folder.getRoot());
    }

    @Test
    public void aFoundBossIsAHeroAndStaysReadyUntilItEscapesOrIsBeaten() {
        DynamicIndex.Guild guild = Game.dynamicData.guild;
        for (int i = 0; i < guild.bossList.size(); i++) {
            String lid = guild.bossList.get(i).lid;
            assertNotNull(lid, Game.dynamicData.getHero(lid));
            assertEquals(guild.bossLevels[0].winPoints[i].reveal(), GuildHelper.getBossRewards(lid, 0).reveal());
        }

        Game.profile.currentGuildBossLid = GuildHelper.rollGuildBossLid();
        Game.profile.lastGuildBossFoundTime.store(100000L);
        long escapesAt = 100000L + guild.bossLevels[0].escapeTime.reveal() * 1000L;
        assertTrue(GuildHelper.isGuildBossReady(escapesAt - 1000));
        assertFalse(GuildHelper.isGuildBossReady(escapesAt));
        Game.profile.lastGuildBossWin = true;
        assertFalse(GuildHelper.isGuildBossReady(100000L));
    }
}
