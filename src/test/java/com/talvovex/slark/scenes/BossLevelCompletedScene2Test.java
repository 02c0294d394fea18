package com.talvovex.slark.scenes;

import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

/**
 * The guild war result in a real LWJGL3 window (under Xvfb), over the shipped data: a won fight
 * pays the guild war win points, also to a player who has never met a guild boss.
 */
public class BossLevelCompletedScene2Test {

    @Test
    public void aWonGuildWarFightPaysTheWarWinPoints() {
        final int[] before = new int[1];
        DesktopGame.play(() -> {
            before[0] = Game.profile.guildPoint.reveal();
            BattleContext won = new BattleContext(Side.Left, null);
            won.finished = true;
            return new BossLevelCompletedScene2(won, 2);
        }, scene -> assertEquals(before[0] + Game.dynamicData.guild.guildWarWinPoint.reveal(),
                Game.profile.guildPoint.reveal()));
    }
}
