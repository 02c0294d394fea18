package com.talvovex.slark.scenes.minigames.blockblast;

import static com.talvovex.warcry.DesktopGame.call;
import static com.talvovex.warcry.DesktopGame.get;
import static com.talvovex.warcry.DesktopGame.set;
import static org.junit.Assert.assertEquals;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.slark.common.Game;
import com.talvovex.warcry.DesktopGame;

import org.junit.Test;

public class BlockBlastRulesTest {

    private static int score(BlockBlastScene scene) {
        return ((SecureInt) get(scene, "scoreCounter")).reveal();
    }

    @Test
    public void clearedLinesScoreWithComboAndAFullBoardEndsTheGame() {
        DesktopGame.play(BlockBlastScene::new, scene -> {
            BlockBlastCell[][] cells = (BlockBlastCell[][]) get(scene, "cells");
            // One row: 10 x level 1.
            for (int x = 0; x < 8; x++) {
                cells[x][0].visible = true;
            }
            set(scene, "clearPending", true);
            set(scene, "horizontalClear", true);
            call(scene, "resolveClears");
            assertEquals(10, score(scene));

            // Next move, a row and a column (15 cells, 2 lines) at combo 1: (1 x 10 + 10) x 2 x 1
            // = 40, and the cross pays that move again times round(2 x 0.75) = 2.
            set(scene, "moveScore", 0);
            for (int i = 0; i < 8; i++) {
                cells[i][0].visible = true;
                cells[0][i].visible = true;
            }
            set(scene, "clearPending", true);
            set(scene, "horizontalClear", true);
            set(scene, "verticalClear", true);
            call(scene, "resolveClears");
            assertEquals(10 + 40 + 80, score(scene));

            // No piece fits on a full board: the game ends and keeps the best score.
            set(scene, "highScore", new SecureInt(0));
            for (BlockBlastCell[] column : cells) {
                for (BlockBlastCell cell : column) {
                    cell.filled = true;
                }
            }
            call(scene, "checkGameOver");
            assertEquals("LOST", get(scene, "state").toString());
            assertEquals(130, Game.profile.bbScore);
        });
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aLongFrameAtTheEndOfTheRevealDrawsTheBoard() {
        DesktopGame.play(BlockBlastScene::new, scene -> {
            set(scene, "state", Enum.valueOf((Class) get(scene, "state").getClass(), "PREPARING"));
            set(scene, "prepareTimer", 0.95f);
            // A 0.2 s frame takes the reveal to 1.15 s before render draws it.
            call(scene, "updateTimers", 0.2f);
            scene.render();
            assertEquals("PREPARING", get(scene, "state").toString());
        });
    }
}
