/*
 * Drives MinesweeperScene on board index 0 through DesktopGame.play. mine() marks a fixed layout
 * and recomputes the neighbour counts, and the tests then call openCell, toggleFlag, chordOpen and
 * resetGame by name. They check the scene's state and the win and loss counters for index 0 in the
 * profile.
 */
package com.talvovex.slark.scenes.minigames.minesweeper;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;

import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class MinesweeperRulesTest {

    /** The easy board (9 x 9, 10 mines) with its mines on the top row and at (0, 7). */
    private static Cell2[][] mine(MinesweeperScene scene) {
        // The cells field is read afresh on each call, so mine() also works on the board that
        // resetGame leaves.
        Cell2[][] cells = (Cell2[][]) get(scene, "cells");
        for (int x = 0; x < 9; x++) {
            cells[x][8].mine = true;
        }
        cells[0][7].mine = true;
        // Counts must be recomputed after the mines are placed, or adjacentMines would not reflect
        // them.
        call(scene, "computeNeighbourCounts");
        return cells;
    }

    @Test
    public void openingEverySafeCellWinsAndOpeningAMineLoses() {
        DesktopGame.play(() -> new MinesweeperScene(0), scene -> {
            int wins = Game.profile.mineWin[0];
            Cell2[][] cells = mine(scene);
            // (1,7) touches (0,8), (1,8), (2,8) and (0,7): 4 mines.
            assertEquals(4, cells[1][7].adjacentMines);
            // One open in the far corner floods every safe cell: 81 - 10 = 71, and the game is won.
            call(scene, "openCell", 8, 0);
            // 81 cells minus 10 mines leaves 71 safe cells.
            assertEquals(71, get(scene, "revealedCount"));
            assertEquals("WON", get(scene, "state").toString());
            assertEquals(wins + 1, Game.profile.mineWin[0]);

            // After the reset, mine() lays out the same mines again.
            call(scene, "resetGame");
            cells = mine(scene);
            int losses = Game.profile.mineLose[0];
            // (4,8) is on the mined top row, so this first open loses.
            call(scene, "openCell", 4, 8);
            assertEquals("LOST", get(scene, "state").toString());
            assertEquals(losses + 1, Game.profile.mineLose[0]);
        });
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void chordingOntoSeveralMinesLosesOnce() {
        DesktopGame.play(() -> new MinesweeperScene(0), scene -> {
            mine(scene);
            set(scene, "state", Enum.valueOf((Class) get(scene, "state").getClass(), "PLAYING"));
            // Baseline for counting the loss exactly once.
            int losses = Game.profile.mineLose[0];
            // (1, 7) shows 4; its four safe neighbours are flagged instead of its four mines.
            call(scene, "toggleFlag", 0, 6);
            call(scene, "toggleFlag", 1, 6);
            call(scene, "toggleFlag", 2, 6);
            call(scene, "toggleFlag", 2, 7);
            // The four flags match the shown 4, so chording opens the unflagged neighbours (0,7),
            // (0,8), (1,8) and (2,8), which are all mines; the loss counter may still rise by only
            // 1.
            call(scene, "chordOpen", 1, 7);
            assertEquals("LOST", get(scene, "state").toString());
            assertEquals(losses + 1, Game.profile.mineLose[0]);
        });
    }
}
