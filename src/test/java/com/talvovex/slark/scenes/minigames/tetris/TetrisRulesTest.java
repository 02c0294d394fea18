package com.talvovex.slark.scenes.minigames.tetris;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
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

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aMoveInTheFrameAfterGravityLocksAPieceLeavesItDrawn() {
        DesktopGame.play(TetrisScene::new, scene -> {
            // An upright I piece falls one row a frame until gravity locks it on the floor.
            DesktopGame.set(scene, "nextShape", Enum.valueOf((Class) get(scene, "nextShape").getClass(), "I"));
            call(scene, "startGame");
            int steps = 0;
            do {
                call(scene, "updateGame", 1f);
            } while (!(Boolean) get(scene, "spawnPending") && ++steps < 40);

            // A left move arrives before the next frame spawns the next piece: the locked
            // blocks stay drawn where they lie.
            call(scene, "moveLeft");
            Tile[][] cells = (Tile[][]) get(scene, "cells");
            Object empty = ((TextureAtlas) get(scene, "cellAtlas")).findRegion((String) get(scene, "EMPTY_CELL_REGION"));
            int locked = 0;
            for (int x = 0; x < 10; x++) {
                for (int y = 0; y < 20; y++) {
                    if (cells[x][y].active) {
                        locked++;
                        assertNotSame(empty, cells[x][y].region);
                    }
                }
            }
            assertEquals(4, locked);
        });
    }
}
