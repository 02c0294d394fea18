package com.talvovex.slark.scenes.minigames.tetris;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertEquals;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class TetrisRulesTest {

    private static int reveal(TetrisScene scene, String counter) {
        return ((SecureInt) get(scene, counter)).reveal();
    }

    @Test
    public void clearedRowsScoreAndALockInTheHiddenRowsEndsTheGame() {
        DesktopGame.play(TetrisScene::new, scene -> {
            Tile[][] cells = (Tile[][]) get(scene, "cells");
            // Two full rows with one block left above them: 200 x level 1, no perfect clear, and
            // the first clear of the game pays no chain bonus.
            for (int x = 0; x < 10; x++) {
                cells[x][0].active = true;
                cells[x][1].active = true;
            }
            cells[3][2].active = true;
            call(scene, "clearFullRows");
            assertEquals(0 + 200, reveal(scene, "score"));
            assertEquals(2, reveal(scene, "linesCleared"));

            // A single row that empties the board pays 100 plus the perfect-clear 800 and the
            // chain's second step (multiplier 1 x 50).
            call(scene, "collapseRows");
            for (int x = 0; x < 10; x++) {
                cells[x][0].active = true;
            }
            call(scene, "clearFullRows");
            assertEquals(200 + 50 + 100 + 800, reveal(scene, "score"));

            // A locked block in the hidden rows loses; the score becomes the stored best.
            DesktopGame.set(scene, "bestScore", new SecureInt(0));
            cells[4][21].active = true;
            call(scene, "checkOverlap");
            assertEquals("LOST", get(scene, "gameState").toString());
            assertEquals(1150, Game.profile.trSc);
        });
    }
}
