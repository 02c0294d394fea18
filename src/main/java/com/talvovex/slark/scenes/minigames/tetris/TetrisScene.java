/*
 * Runs a falling-block puzzle minigame on a 10-by-20 grid of Tile objects that has four hidden
 * rows above it, drawing the grid through its own camera and the HUD and touch buttons through a
 * scene2d stage. Each frame, updateScene advances the fade of cleared rows and, while the state is
 * PLAYING, updateGame steps the falling piece down on a level-based timer. When the piece lands,
 * lockPiece, clearFullRows and checkOverlap run in that order, and a later updateGame spawns the
 * queued piece. Buttons, swipes, board taps and polled keys all call the same move, rotate and
 * drop methods. Score, level, lines and combo live in SecureInt counters shown in labels, and at
 * game over a beaten best score is posted to the game server.
 */
package com.talvovex.slark.scenes.minigames.tetris;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.Toast2;

/**
 * Serves both as the scene and as an InputProcessor; of the processor callbacks only touchDown
 * acts, on taps inside the board, and the others return false so input passes on.
 */
public class TetrisScene extends StageScene implements InputProcessor {

    /**
     * Grid width and visible height in cells; cells is allocated with BOARD_HEIGHT + 4 rows so a
     * piece can sit above the visible board before it falls in.
     */
    private static int BOARD_WIDTH = 10;
    private static int BOARD_HEIGHT = 20;

    /**
     * Side of one cell in board-camera units, so the grid spans 400 by 800 units; boardBounds, the
     * render loops and the frame size all derive from it.
     */
    private static final int CELL_SIZE = 40;
    /**
     * Cell textures are looked up by this prefix plus a colour index 0 to 6, taken from the
     * shape's ordinal in TetrominoType.
     */
    private static String TETROMINO_REGION_PREFIX = "tetromino";
    private static String EMPTY_CELL_REGION = "tcell_empty";
    private static String CLEAR_CELL_REGION = "tcell_clear";

    private StickmanAssets assetLoader = new StickmanAssets();
    private TextureAtlas cellAtlas;
    private TextureAtlas clearAtlas;
    private TextureAtlas uiAtlas;
    private BitmapFont titleFont;
    private BitmapFont bodyFont;
    private Label.LabelStyle titleStyle;
    private Label.LabelStyle bodyStyle;
    private NinePatchDrawable boardDrawable;
    private Texture boardTexture;
    private Texture lostTexture;
    private Texture backgroundTexture;
    private TextureRegion backgroundRegion;
    /**
     * Half of the screen aspect ratio times 800, set in create; render widens the tiled background
     * by twice this value. For 1920×1080 it is Math.round(1.777… × 800) / 2 = 1422 / 2 = 711.
     */
    private int backgroundOffsetX;
    private Label scoreLabel;
    private Label levelLabel;
    private Label linesLabel;
    private Label messageLabel;
    private Label nextLabel;
    private Table controlsTable;
    private Table actionTable;
    private Button restartButton;
    private Table restartOverlay;
    /**
     * Twelve images forming a 3-wide, 4-tall preview grid; index 0 is the bottom-left cell and 11
     * the top-right, so indices grow upward like board rows.
     */
    private RegionImage[] nextPreviewCells;
    private Vector3 center = new Vector3();
    private Vector3 touchPoint = new Vector3();
    /**
     * Board rectangle in board-camera units, used by touchDown after unprojecting a touch through
     * boardCamera.
     */
    private Rectangle boardBounds;

    /**
     * boardCamera draws the frame and cells and maps taps; uiCamera only draws the tiled
     * background.
     */
    private OrthographicCamera boardCamera;
    private OrthographicCamera uiCamera;

    private Sound moveSound;
    private Sound placeSound;
    private Sound clearSound;
    private Sound hardDropSound;
    private Sound loseSound;

    /**
     * NOT_STARTED until a tap or primary action, PLAYING while pieces fall, CLEARING during the
     * row fade, PAUSED by togglePause, LOST from gameOver until resetGame.
     */
    private enum GameState {
        NOT_STARTED, PLAYING, CLEARING, LOST, PAUSED
    }

    /**
     * Swipe directions; applyDirection maps TOP to a left rotation and DOWN to a soft drop.
     */
    public enum Direction {
        TOP, DOWN, LEFT, RIGHT
    }

    /**
     * The ordinal doubles as the colour index for cell textures, so reordering the constants
     * changes each shape's colour.
     */
    private enum TetrominoType {
        J, I, O, S, L, T, Z
    }

    /**
     * Indexed [x][y] with y = 0 at the bottom. active marks locked blocks, marked the cells the
     * falling piece covers, dirty a cleared row awaiting collapse, and rotation holds a locked
     * block's colour index.
     */
    private Tile[][] cells;
    private boolean fromReplay = false;
    /**
     * Seconds gathered toward the next one-row fall, and the period of that fall; initGame sets
     * both to 1 − (level − 1) × 0.1, which is 1 s at level 1 and 0.1 s at level 10.
     */
    private float dropTimer = 0.1f;
    private float dropInterval = 0.1f;
    /**
     * Spawn origin at column 5 and row 22, inside the hidden band, so a new piece's first step
     * puts its origin at row 21, still above the visible board.
     */
    private int startX = BOARD_WIDTH / 2;
    private int startY = BOARD_HEIGHT + 2;
    /**
     * Four tiles holding the falling piece's offsets from (pieceX, pieceY); rowIndex is the
     * horizontal offset and colIndex the vertical one.
     */
    private Tile[] activePieceCells;
    private int pieceX;
    private int pieceY;
    /**
     * Read with reveal and written with store or add; resetCounters replaces score, level, lines
     * and combo with new instances, while bestScore is loaded once from the profile in create.
     */
    private com.talvovex.jarvis.crypto.SecureInt score;
    private com.talvovex.jarvis.crypto.SecureInt bestScore;
    private com.talvovex.jarvis.crypto.SecureInt level;
    private com.talvovex.jarvis.crypto.SecureInt linesCleared;
    /**
     * Set by lockPiece; the next updateGame sees it and calls initGame, which clears it and spawns
     * the queued piece.
     */
    private boolean spawnPending = true;
    /**
     * While true, updateGame calls accelerateFall each frame and awards the level in points for
     * each row fallen.
     */
    private boolean softDropping;
    private com.talvovex.jarvis.crypto.SecureInt comboCount;
    /**
     * Indexed by comboCount after it is incremented on a clearing lock; counts past the last index
     * reuse the final 5.
     */
    private int[] comboMultipliers = new int[]{0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 4, 5, 5, 5, 5};
    /**
     * startTime is taken in resetGame and endTime in gameOver; their difference in whole seconds
     * is submitted with the score.
     */
    private long startTime;
    private long endTime;
    /**
     * True from the moment a piece lands or is hard-dropped until initGame spawns the next one;
     * the move and rotate methods refuse to act while it is set.
     */
    private boolean lockedPending;
    private TetrominoType currentShape;
    private int currentColorIndex;
    private TetrominoType nextShape;
    /**
     * Set by randomShape as a side effect and copied into currentColorIndex by spawnPiece.
     */
    private int nextShapeIndex;
    /**
     * Last swipe direction applied; applyDirection ignores a repeat of it until releaseControls
     * clears it.
     */
    private Direction pendingDirection;
    private boolean leftHeld;
    private boolean rightHeld;
    /**
     * Seconds a left or right button has been held; updateGame repeats the move once a timer
     * reaches 0.5.
     */
    private float leftHoldTimer;
    private float rightHoldTimer;
    private GameState gameState;
    /**
     * Alpha of the clear overlay, set to 1 when rows fill and lowered by clearFadeSpeed per
     * second, so at speed 1 the fade takes about one second.
     */
    private float clearFade;
    private float clearFadeSpeed = 1f;
    /**
     * Executor advanced every frame in updateScene and passed to the score-submission callback.
     */
    private TaskExecutor effects;

    /**
     * Returns true when the piece is blocked on the right: a cell would pass column BOARD_WIDTH −
     * 1, or the cell to its right in the visible rows is locked. Cells in the hidden rows are
     * checked only against the wall. moveRight treats true as a refusal.
     */
    private boolean canMoveRight() {
        for (int i = 0; i < activePieceCells.length; i++) {

            if (pieceX + activePieceCells[i].rowIndex + 1 >= BOARD_WIDTH)
                return true;

            if (pieceY + activePieceCells[i].colIndex < BOARD_HEIGHT
                    && cells[pieceX + activePieceCells[i].rowIndex + 1][pieceY
                    + activePieceCells[i].colIndex].active) {
                return true;
            }
        }
        return false;
    }

    private void gameOver() {
        loseSound.play();
        messageLabel.setText("GAME OVER!");
        endTime = System.currentTimeMillis();
        // Whole seconds since resetGame, not since startGame, because startTime is taken when the
        // board is reset, so the wait before the first tap is included.
        int timeDiff = Math.round((endTime - startTime) / 1000);

        // Only a score above the stored best is submitted and saved to the profile; equalling the
        // best does neither.
        if (bestScore.reveal() < score.reveal()) {
            submitScore(score.reveal(), level.reveal(), timeDiff);
            bestScore.store(score.reveal());
            Game.profile.trSc = bestScore.reveal();
        }

        // Record global play stats
        Game.profile.tetrisPlayTimes++;
        Game.sessionApi.playminigame();

        // Log
        if (!Game.profile.log_playminigame_once) {
            Game.profile.log_playminigame_once = true;
            Game.sessionApi.playminigame_once();
        }

        // The first and tenth plays each send one extra session event, checked against the counter
        // just incremented.
        if (Game.profile.tetrisPlayTimes == 1) {
            Game.sessionApi.playminigame_tetris();
        }

        if (Game.profile.tetrisPlayTimes == 10) {
            Game.sessionApi.playminigame_tetris_10times();
        }

        // LOST makes updateScene stop stepping the game; the control tables leave the stage and
        // the restart overlay is added in their place.
        gameState = GameState.LOST;
        stage.getRoot().removeActor(controlsTable);
        stage.getRoot().removeActor(actionTable);
        showRestartButton();
    }

    /**
     * Brings in the queued piece at the spawn origin. dropTimer starts equal to dropInterval, so
     * the piece steps one row in the same updateGame call; at level 4 both are 1 − 3 × 0.1 = 0.7
     * s.
     */
    private void initGame() {
        lockedPending = false;
        spawnPending = false;
        pieceX = startX;
        pieceY = startY;
        dropTimer = 1f - (level.reveal() - 1) * 0.1f;
        dropInterval = 1f - (level.reveal() - 1) * 0.1f;
        spawnPiece();
    }

    /**
     * Scales a length given for a 1280-wide reference screen to the current width; 640 on a
     * 1920-pixel screen gives 960.
     */
    private float scaleX(float value) {
        return (value * Gdx.graphics.getWidth()) / 1280f;
    }

    /**
     * Same for height against a 720-high reference; 360 on a 1080-pixel screen gives 540.
     */
    private float scaleY(float value) {
        return (value * Gdx.graphics.getHeight()) / 720f;
    }

    /**
     * Perfect-clear bonus for 1 to 4 rows cleared at once, times the level: at level 2 a
     * single-row perfect clear adds 1600. Any other count only prints a message.
     */
    private void addLineScore(int cleared) {
        switch (cleared) {
            case 1:
                addScore(800 * level.reveal());
                break;
            case 2:
                addScore(1200 * level.reveal());
                break;
            case 3:
                addScore(1800 * level.reveal());
                break;
            case 4:
                addScore(2000 * level.reveal());
                break;
            default:
                System.out.println("ERROR: out of bound, check again!");
                break;
        }
    }

    /**
     * Runs after clearFullRows has emptied the full rows, so a board whose only blocks were in
     * those rows counts as empty. Only the visible rows are scanned; the inner break stops at the
     * first locked cell and the outer break then leaves both loops.
     */
    private void awardPerfectClear(int cleared) {
        boolean boardEmpty = true;
        for (int y = 0; y < BOARD_HEIGHT; y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                if (cells[x][y].active) {
                    boardEmpty = false;
                    break;
                }
            }
            if (!boardEmpty) {
                break;
            }
        }
        if (boardEmpty) {
            addLineScore(cleared);
        }
    }

    /**
     * Posts score, level and elapsed seconds; the callback is built with the effects executor,
     * which updateScene advances each frame. A 200 response with errorcode 0 is only logged,
     * another errorcode shows a toast, and a failed or non-200 response is ignored. The tracker
     * call runs right after the request is started, whatever its outcome.
     */
    private void submitScore(int score, int level, int time) {
        com.talvovex.slark.http.GameServerApi.submitTetrisScore(new HttpCallback(effects) {

            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    // A parse failure is logged here, so it does not escape the callback.
                    try {
                        ErrorableHttp response = GameServerApi
                                .parseJson(ErrorableHttp.class, body);
                        if (response.errorcode.intValue() == 0) {
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("error processing region top", ex);
                    }
                }

            }
        }, score, level, time);
        MinigameTracker.track("tetris", "ingame");
    }

    /**
     * Copies the falling piece into the grid as locked blocks carrying its colour index. Regions
     * are not set here, because drawPiece already painted the visible cells and the hidden rows
     * are never drawn. Every piece cell must lie inside the grid, hidden rows included.
     */
    private void lockPiece() {
        for (int i = 0; i < activePieceCells.length; i++) {
            activePieceCells[i].marked = false;
            cells[pieceX + activePieceCells[i].rowIndex][pieceY
                    + activePieceCells[i].colIndex].active = true;
            cells[pieceX + activePieceCells[i].rowIndex][pieceY + activePieceCells[i].colIndex].marked = false;
            cells[pieceX + activePieceCells[i].rowIndex][pieceY + activePieceCells[i].colIndex].rotation = currentColorIndex;
        }
        spawnPending = true;
    }

    /**
     * Repaints the piece's current cells as empty before a move or rotation; drawPiece then paints
     * the new position. Cells left of, right of or above the visible board are skipped, since
     * render draws only visible cells.
     */
    private void erasePieceCells() {
        for (int i = 0; i < activePieceCells.length; i++) {
            if (pieceX + activePieceCells[i].rowIndex < 0
                    || pieceX + activePieceCells[i].rowIndex >= BOARD_WIDTH
                    || pieceY + activePieceCells[i].colIndex >= BOARD_HEIGHT)
                continue;
            cells[pieceX + activePieceCells[i].rowIndex][pieceY
                    + activePieceCells[i].colIndex].region = cellAtlas
                    .findRegion(EMPTY_CELL_REGION);
            cells[pieceX + activePieceCells[i].rowIndex][pieceY + activePieceCells[i].colIndex].marked = false;
        }
    }

    private void hideRestartOverlay() {
        stage.getRoot().removeActor(restartOverlay);
    }

    /**
     * Empties every cell, the four hidden rows included, because checkOverlap ends the game on any
     * locked block there. dirty is reset only in the visible rows, the only rows clearFullRows
     * flags.
     */
    private void clearBoard() {
        int y = 0;
        for (y = 0; y < BOARD_HEIGHT; y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                cells[x][y].region = cellAtlas.findRegion(EMPTY_CELL_REGION);
                cells[x][y].rotation = 0;
                cells[x][y].active = false;
                cells[x][y].dirty = false;
            }
        }

        for (y = BOARD_HEIGHT; y < (BOARD_HEIGHT + 4); y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                cells[x][y].region = cellAtlas.findRegion(EMPTY_CELL_REGION);
                cells[x][y].rotation = 0;
                cells[x][y].active = false;
            }
        }
    }

    /**
     * Builds new counter instances and refreshes the three labels; comboCount starts at 0, so the
     * first clear of a game increments it to 1 and reads a multiplier of 0.
     */
    private void resetCounters() {
        score = new com.talvovex.jarvis.crypto.SecureInt(0);
        level = new com.talvovex.jarvis.crypto.SecureInt(1);
        linesCleared = new com.talvovex.jarvis.crypto.SecureInt(0);
        levelLabel.setText("" + level.reveal());
        scoreLabel.setText("" + score.reveal());
        linesLabel.setText("" + linesCleared.reveal());
        comboCount = new com.talvovex.jarvis.crypto.SecureInt(0);
    }

    private void recordPlay() {
        // A play is counted only when some score was earned. A lost game was already counted in
        // gameOver.
        if (score.reveal() > 0 && gameState != GameState.LOST) {
            // Record global play stats
            Game.profile.tetrisPlayTimes++;
            Game.sessionApi.playminigame();

            // Log
            if (!Game.profile.log_playminigame_once) {
                Game.profile.log_playminigame_once = true;
                Game.sessionApi.playminigame_once();
            }

            if (Game.profile.tetrisPlayTimes == 1) {
                Game.sessionApi.playminigame_tetris();
            }

            if (Game.profile.tetrisPlayTimes == 10) {
                Game.sessionApi.playminigame_tetris_10times();
            }
        }
    }

    /**
     * Adds to the running line total and shows it; checkLevelUp reads the new total right after.
     */
    private void addLines(int cleared) {
        linesCleared.add(cleared);
        linesLabel.setText("" + linesCleared.reveal());
    }

    /**
     * Raises the level by one once lines / 10 reaches the current level, up to a cap of 10. With
     * level 1 and 13 lines, 13 / 10 = 1 ≥ 1 gives level 2; at 15 lines, 1 < 2 leaves it at 2. The
     * faster drop interval applies from the next initGame.
     */
    private void checkLevelUp() {
        if (linesCleared.reveal() / 10 < level.reveal()) {
            return;
        }
        if (level.reveal() < 10) {
            level.add(1);
            levelLabel.setText("" + level.reveal());
        }
    }

    /**
     * Swipe entry point: repeating the held direction does nothing; otherwise releaseControls
     * first ends any hold or soft drop from the previous swipe before the new action starts.
     */
    private void applyDirection(Direction direction) {
        if (pendingDirection == direction) {
            return;
        }
        releaseControls();
        pendingDirection = direction;
        switch (direction) {
            case LEFT:
                startLeftHold();
                break;
            case RIGHT:
                startRightHold();
                break;
            case TOP:
                rotateLeft();
                break;
            case DOWN:
                startFastFall();
                break;
        }
    }

    private void addScore(int amount) {
        score.add(amount);
        scoreLabel.setText("" + score.reveal());
    }

    /**
     * Adds the touch control tables, which stay off the stage while NOT_STARTED and after
     * gameOver. The first piece spawns on the next updateGame because spawnPending is still true
     * from field setup or from the last lock.
     */
    private void startGame() {
        messageLabel.setText("");
        gameState = GameState.PLAYING;
        stage.addActor(actionTable);
        stage.addActor(controlsTable);
    }

    /**
     * Returns to the tap-to-start state and zeroes counters, board and input flags.
     * updateNextPreview rolls the first queued shape, which spawnPiece promotes once play begins.
     */
    private void resetGame() {
        gameState = GameState.NOT_STARTED;
        messageLabel.setText("TAP TO START");
        softDropping = false;
        lockedPending = false;
        leftHeld = false;
        rightHeld = false;
        dropInterval = 1f;
        dropTimer = 1f;
        startTime = System.currentTimeMillis();
        resetCounters();
        clearBoard();
        updateNextPreview();
    }

    /**
     * Polls key state rather than events, so left, right, up and down act on every call while
     * held, with no repeat delay; F and C act once per press. C adds one level directly, bypassing
     * checkLevelUp.
     */
    private void handleKeyboard() {

        if (Gdx.input.isKeyPressed(Input.Keys.LEFT))
            moveLeft();
        if (Gdx.input.isKeyPressed(Input.Keys.RIGHT))
            moveRight();
        if (Gdx.input.isKeyPressed(Input.Keys.UP))
            rotateRight();
        if (Gdx.input.isKeyPressed(Input.Keys.DOWN))
            accelerateFall();
        if (Gdx.input.isKeyPressed(Input.Keys.SHIFT_LEFT))
            stopFastFall();
        if (Gdx.input.isKeyJustPressed(Input.Keys.F))
            hardDrop();
        if (Gdx.input.isKeyJustPressed(Input.Keys.C))
            level.add(1);

        // T prints the visible grid with the top row first: 1 for a locked cell, - for a
        // falling-piece cell, 0 for an empty one.
        if (Gdx.input.isKeyJustPressed(Input.Keys.T)) {
            for (int y = BOARD_HEIGHT - 1; y >= 0; y--) {
                System.out.print("[ ");
                for (int x = 0; x < BOARD_WIDTH; x++) {
                    if (cells[x][y].active) {
                        System.out.print("1 ");
                    } else {
                        if (cells[x][y].marked) {
                            System.out.print("- ");
                        } else {
                            System.out.print("0 ");
                        }
                    }
                }
                System.out.print("]\n");
            }
            System.out.print("********************************\n");
        }
    }

    /**
     * Returns a new array of four {dx, dy} offsets from the piece origin, with dy pointing up.
     * Every offset lies in dx −1..1 and dy −1..2, the range the 3×4 preview grid can hold. O fills
     * the square up and to the right of the origin, and both rotate methods return early for it.
     */
    private int[][] shapeOffsets(TetrominoType shape) {
        switch (shape) {
            case I:
                return new int[][]{{0, 2}, {0, 1}, {0, 0}, {0, -1}};
            case J:
                return new int[][]{{0, 1}, {0, 0}, {-1, -1}, {0, -1}};
            case L:
                return new int[][]{{0, 1}, {0, 0}, {0, -1}, {1, -1}};
            case O:
                return new int[][]{{1, 0}, {1, 1}, {0, 0}, {0, 1}};
            case S:
                return new int[][]{{0, 1}, {1, 1}, {-1, 0}, {0, 0}};
            case T:
                return new int[][]{{0, 1}, {-1, 0}, {0, 0}, {1, 0}};
            case Z:
                return new int[][]{{-1, 1}, {0, 1}, {0, 0}, {1, 0}};
        }
        throw new IllegalArgumentException("Unknown tetromino shape");
    }

    /**
     * Base line score of 100, 200, 500 or 800 times the level for 1 to 4 rows; at level 3 a double
     * adds 600. The perfect-clear bonus, line total and level check follow in that order, so both
     * scores use the level from before any level-up.
     */
    private void awardLines(int cleared) {
        if (cleared == 0) {
            return;
        }
        switch (cleared) {
            case 1:
                addScore(100 * level.reveal());
                break;
            case 2:
                addScore(200 * level.reveal());
                break;
            case 3:
                addScore(500 * level.reveal());
                break;
            case 4:
                addScore(800 * level.reveal());
                break;
            default:
                System.out.println("ERROR: out of bound, check again!");
                break;
        }

        awardPerfectClear(cleared);
        addLines(cleared);
        checkLevelUp();
    }

    /**
     * Paints the piece's visible cells with its colour texture and marks them. Cells outside the
     * visible columns or above the top row are skipped, so a piece entering from the hidden rows
     * shows up one row at a time.
     */
    private void drawPiece() {
        for (int i = 0; i < activePieceCells.length; i++) {
            if (pieceX + activePieceCells[i].rowIndex < 0
                    || pieceX + activePieceCells[i].rowIndex >= BOARD_WIDTH
                    || pieceY + activePieceCells[i].colIndex >= BOARD_HEIGHT)
                continue;

            cells[pieceX + activePieceCells[i].rowIndex][pieceY
                    + activePieceCells[i].colIndex].region = cellAtlas
                    .findRegion(TETROMINO_REGION_PREFIX + currentColorIndex);

            cells[pieceX + activePieceCells[i].rowIndex][pieceY + activePieceCells[i].colIndex].marked = true;
        }
    }

    /**
     * Only locked cells count toward a full row. Full rows are emptied and flagged dirty for the
     * fade. The state moves to CLEARING, which stops updateGame until updateScene finishes the fade
     * and collapses the rows.
     */
    private void clearFullRows() {
        int y, removedRows = 0;

        for (y = 0; y < BOARD_HEIGHT; y++) {
            int count = 0;
            for (int x = 0; x < BOARD_WIDTH; x++) {
                if (cells[x][y].active) {
                    count++;
                }
            }
            if (count == BOARD_WIDTH) {
                gameState = GameState.CLEARING;
                clearFade = 1f;
                removedRows++;
                for (int x = 0; x < BOARD_WIDTH; x++) {
                    cells[x][y].active = false;
                    cells[x][y].dirty = true;
                    cells[x][y].region = cellAtlas.findRegion(EMPTY_CELL_REGION);
                }
            }
        }
        if (removedRows > 0) {
            clearSound.play();
            comboCount.add(1);
            // comboCount is incremented before the lookup, and counts of 15 or more use the last
            // entry.
            if (comboCount.reveal() < comboMultipliers.length) {
                addScore(comboMultipliers[comboCount.reveal()] * 50 * level.reveal());
            } else {
                addScore(comboMultipliers[comboMultipliers.length - 1]
                        * 50
                        * level.reveal());
            }

            awardLines(removedRows);
        } else {
            // −1 makes the next clearing lock read index 0. After such a reset, three clearing
            // locks in a row read multipliers 0, 0 and 1, so at level 3 only the third adds 1 × 50
            // × 3 = 150.
            comboCount.store(-1);
        }
    }

    /**
     * Runs right after each lock, before rows cleared by that lock have collapsed, so any block
     * locked in the hidden rows ends the game. It returns on the first hit so gameOver runs once.
     */
    private void checkOverlap() {
        for (int y = BOARD_HEIGHT; y < (BOARD_HEIGHT + 4); y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                if (cells[x][y].active) {
                    gameOver();
                    return;
                }
            }
        }
    }

    /**
     * Walks up from the bottom. A row whose column-0 cell is dirty was cleared as a whole, so
     * every column shifts: each cell above moves down one with its locked state, colour and dirty
     * flag, and the top hidden row ends empty. y is not advanced after a shift, so when two
     * cleared rows are adjacent, the upper one, now at y, collapses too.
     */
    private void collapseRows() {
        int y = 0;
        while (y < BOARD_HEIGHT) {
            if (cells[0][y].dirty) {
                for (int x = 0; x < BOARD_WIDTH; x++) {
                    cells[x][y].dirty = false;
                    // At each step, cell k − 1 was emptied by the step before it, or was already
                    // empty, so moving upward from y + 1 never overwrites a block.
                    for (int k = y + 1; k < BOARD_HEIGHT + 4; k++) {
                        if (cells[x][k].active) {
                            cells[x][k].active = false;
                            cells[x][k].region = cellAtlas
                                    .findRegion(EMPTY_CELL_REGION);
                            cells[x][k - 1].active = true;
                            cells[x][k - 1].rotation = cells[x][k].rotation;
                            // The texture is rebuilt from the moved colour index, since only the
                            // index travels with the block.
                            cells[x][k - 1].region = cellAtlas
                                    .findRegion(TETROMINO_REGION_PREFIX
                                            + cells[x][k - 1].rotation);
                        }
                        if (cells[x][k].dirty) {
                            cells[x][k].dirty = false;
                            cells[x][k - 1].dirty = true;
                        }
                    }

                }
                // the row above moved into this one, check it again
                continue;
            }
            y++;
        }
    }

    /**
     * Creates one Tile per cell, hidden rows included, once in create; later resets reuse these
     * objects.
     */
    private void initCells() {
        int y = 0;
        for (y = 0; y < BOARD_HEIGHT; y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                cells[x][y] = new Tile(cellAtlas.findRegion(EMPTY_CELL_REGION));
            }
        }

        for (y = BOARD_HEIGHT; y < (BOARD_HEIGHT + 4); y++) {
            for (int x = 0; x < BOARD_WIDTH; x++) {
                cells[x][y] = new Tile(cellAtlas.findRegion(EMPTY_CELL_REGION));
            }
        }
    }

    /**
     * Builds two tables that startGame adds and gameOver removes. The bottom-left one holds
     * rotate-left, left and right, with soft drop below; the bottom-right one holds rotate-right
     * and hard drop. Left, right and soft drop start on touch-down and stop on touch-up, while the
     * rotations and hard drop fire on click.
     */
    private void buildControls() {
        controlsTable = new Table();
        controlsTable.bottom().left();

        Actor rotateRightButton = Game.uiController.createButton(uiAtlas.findRegion("rotate_right_btn"), uiAtlas.findRegion("rotate_right_btn_touch"));
        rotateRightButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                rotateRight();
            }
        });

        Actor leftButton = Game.uiController.createButton(uiAtlas.findRegion("left_btn"), uiAtlas.findRegion("left_btn_touch"));
        leftButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                // startLeftHold moves once at once; updateGame repeats the move after half a
                // second of holding.
                startLeftHold();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                stopLeftHold();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Actor rightButton = Game.uiController.createButton(uiAtlas.findRegion("right_btn"), uiAtlas.findRegion("right_btn_touch"));
        rightButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                startRightHold();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                stopRightHold();
                super.touchUp(event, x, y, pointer, button);
            }
        });

        Actor rotateLeftButton = Game.uiController.createButton(uiAtlas.findRegion("rotate_left_btn"), uiAtlas.findRegion("rotate_left_btn_touch"));
        rotateLeftButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                rotateLeft();
            }
        });

        controlsTable.add(rotateLeftButton).size(200f).padBottom(50f)
                .colspan(2);
        controlsTable.row();
        controlsTable.add(leftButton).size(200f);
        controlsTable.add(rightButton).size(200f).padLeft(60f);
        controlsTable.row();
        controlsTable.padLeft(150f).padBottom(50f);

        actionTable = new Table();

        actionTable.setFillParent(true);
        actionTable.bottom().right();
        Actor dropButton = Game.uiController.createButton(uiAtlas.findRegion("drop_btn"), uiAtlas.findRegion("drop_btn_touch"));
        dropButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y,
                                     int pointer, int button) {
                startFastFall();
                return super.touchDown(event, x, y, pointer, button);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y,
                                int pointer, int button) {
                stopFastFall();
                super.touchUp(event, x, y, pointer, button);
            }

        });

        Actor hardDropButton = Game.uiController.createButton(uiAtlas.findRegion("harddrop_btn"), uiAtlas.findRegion("harddrop_btn_touch"));
        hardDropButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                hardDrop();
            }
        });

        // The rotate-right button built first goes into the right-hand table next to hard drop.
        actionTable.add(rotateRightButton).size(200f);
        actionTable.add(hardDropButton).size(200f).padLeft(60f);
        actionTable.padRight(150f).padBottom(50f);

        // Soft drop is appended as a third row under left and right, spanning both columns.
        controlsTable.row();
        controlsTable.add(dropButton).size(150f).colspan(2).center();
    }

    private void updateNextPreview() {
        nextShape = randomShape();
        int[][] offsets = shapeOffsets(nextShape);
        for (int i = 0; i < nextPreviewCells.length; i++) {
            nextPreviewCells[i].setRegion(cellAtlas.findRegion(EMPTY_CELL_REGION));
        }
        for (int i = 0; i < activePieceCells.length; i++) {
            // preview grid is 3 cells wide; offsets are shifted into it
            int idx = offsets[i][0] + offsets[i][1] * 3 + 1 + 3;
            nextPreviewCells[idx].setRegion(cellAtlas
                    .findRegion(TETROMINO_REGION_PREFIX + nextShapeIndex));
        }
    }

    private void showRestartButton() {
        stage.addActor(restartOverlay);
    }

    /**
     * Promotes the queued shape and colour to the falling piece, copying offsets into the reused
     * tiles, then rolls a new queued shape. initGame sets the position before this call, and the
     * piece is not drawn until its first step.
     */
    private void spawnPiece() {
        currentShape = nextShape;
        currentColorIndex = nextShapeIndex;
        int[][] offsets = shapeOffsets(currentShape);
        for (int i = 0; i < activePieceCells.length; i++) {
            activePieceCells[i].rowIndex = offsets[i][0];
            activePieceCells[i].colIndex = offsets[i][1];
            activePieceCells[i].marked = true;
        }
        updateNextPreview();
    }

    /**
     * When sound is disabled, every field gets a silent clip, so the play calls elsewhere need no
     * null or settings check. It runs last in create, so the sounds exist only once create
     * finishes.
     */
    private void loadSounds() {
        if (Game.audio.isSoundEnabled()) {
            moveSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "tetris_move.mp3"));
            placeSound = Gdx.audio
                    .newSound(Gdx.files.internal("minigames_runner/"
                            + "sound/" + "tetris_place.mp3"));
            clearSound = Gdx.audio
                    .newSound(Gdx.files.internal("minigames_runner/"
                            + "sound/" + "tetris_clear.mp3"));
            hardDropSound = Gdx.audio
                    .newSound(Gdx.files.internal("minigames_runner/"
                            + "sound/" + "tetris_harddrop.mp3"));
            loseSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "tetris_lose.mp3"));
        } else {
            moveSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "empty.wav"));
            placeSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "empty.wav"));
            clearSound = Gdx.audio
                    .newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "empty.wav"));
            hardDropSound = Gdx.audio
                    .newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "empty.wav"));
            loseSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/" + "sound/" + "empty.wav"));
        }
    }

    /**
     * Lays out the NEXT preview and the score, level and lines panels top-right, a pause button, a
     * centred message label and the restart overlay. It must run before resetGame, which writes
     * into the labels and preview cells created here. The overlay reaches the stage only through
     * showRestartButton.
     */
    private void buildHud() {
        Table topTable = new Table();
        topTable.setFillParent(true);
        topTable.top().right();
        Table rightBoard = new Table();
        rightBoard.setBackground(boardDrawable);
        nextLabel = new Label("NEXT", titleStyle);
        rightBoard.add(nextLabel).expandX();
        rightBoard.row();
        rightBoard.add();
        rightBoard.row();
        Table nextTable = new Table();
        // Rows are added top to bottom but indices run bottom-up: k starts at 9 and falls by 6
        // after each row of three, giving 9–11, 6–8, 3–5 and then 0–2.
        int k = 9;
        for (int y = 0; y < 4; y++) {
            for (int x = 0; x < 3; x++) {
                RegionImage cellImage = new RegionImage(
                        cellAtlas.findRegion(EMPTY_CELL_REGION));
                nextTable.add(cellImage).size(60f);
                nextPreviewCells[k] = cellImage;
                k++;
            }
            k = k - 6;
            nextTable.row();
        }
        nextTable.row();
        rightBoard.add(nextTable).left().padTop(20f);
        rightBoard.row();
        topTable.add(rightBoard).padRight(180f).padTop(20f).size(250f, 400f);
        topTable.row();

        rightBoard = new Table();
        rightBoard.setBackground(boardDrawable);

        rightBoard.add(new Label("SCORE", bodyStyle));
        rightBoard.row();
        scoreLabel = new Label("", titleStyle);
        rightBoard.add(scoreLabel);
        rightBoard.row();

        rightBoard.add(new Label("LEVEL", bodyStyle)).padTop(20f);
        rightBoard.row();
        levelLabel = new Label("", titleStyle);
        rightBoard.add(levelLabel);
        rightBoard.row();

        rightBoard.add(new Label("LINES", bodyStyle)).padTop(20f);
        rightBoard.row();
        linesLabel = new Label("", titleStyle);
        rightBoard.add(linesLabel);
        rightBoard.row();
        topTable.add(rightBoard).fillX().padRight(180f).padTop(20f)
                .size(250f, 380f);

        stage.addActor(topTable);

        Table menuTable = new Table();
        menuTable.setFillParent(true);
        menuTable.top().right();
        Actor menuButton = Game.uiController.createButton(uiAtlas.findRegion("pause_btn"), uiAtlas.findRegion("pause_btn_touch"));
        menuButton.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                togglePause();
            }
        });
        menuTable.add(menuButton).size(100f);
        stage.addActor(menuTable);

        Table centerTable = new Table();
        centerTable.setFillParent(true);
        messageLabel = new Label("", titleStyle);
        centerTable.add(messageLabel).center();
        stage.addActor(centerTable);
        restartButton = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(bagReader.get(
                        Game.services.homeButtonBrickGame, TextureRegion.class)),
                new TextureRegionDrawable(bagReader.get(
                        Game.services.homeButtonBrickGameTouch, TextureRegion.class)),
                null));
        restartOverlay = new Table();
        restartOverlay.bottom().right();
        restartOverlay.setFillParent(true);
        // The cell is twice the button's own width and height.
        restartOverlay.add(restartButton).size(restartButton.getWidth()*2, restartButton.getHeight()*2);
        // A restart puts the game in NOT_STARTED; the touch controls return only when play is
        // started again.
        restartButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetGame();
                hideRestartOverlay();
            }
        });
    }

    /**
     * Generates a 48-pixel bordered title font and a 30-pixel tinted body font from the same TTF,
     * disposing each generator once its font exists; the fonts themselves are kept until dispose.
     */
    private void loadFonts() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
                Gdx.files
                        .internal("minigames_runner/" + "super_boom.ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 48;
        parameter.borderWidth = 5f;
        parameter.borderColor = new Color(31 / 255f, 22 / 255f, 86 / 255f,
                1f);
        titleFont = generator.generateFont(parameter);
        titleFont.setColor(Color.WHITE);
        generator.dispose();
        titleStyle = new Label.LabelStyle();
        titleStyle.font = titleFont;

        generator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 30;
        parameter.color = new Color(255 / 255f, 238 / 255f, 200 / 255f, 1f);
        bodyFont = generator.generateFont(parameter);
        generator.dispose();
        bodyStyle = new Label.LabelStyle();
        bodyStyle.font = bodyFont;
    }

    private void updateGame(float delta) {
        // Hold timers run only while a direction button is held; stopLeftHold and stopRightHold
        // reset them.
        if (leftHeld) {
            leftHoldTimer += delta;
        }
        if (rightHeld) {
            rightHoldTimer += delta;
        }
        dropTimer += delta;
        // The spawn happens here rather than at lock time, and updateScene skips this method while
        // CLEARING, so a new piece appears only after any clear fade has collapsed the rows.
        if (spawnPending) {
            initGame();
        }
        // On landing, the piece locks where it is and the method returns, skipping soft drop and
        // hold repeat for that frame.
        if (dropTimer >= dropInterval) {
            if (isLanded()) {
                lockedPending = true;
                lockPiece();
                clearFullRows();
                checkOverlap();
                return;
            } else {
                if (softDropping) {
                    // Soft drop earns the level in points per row, so 8 rows at level 2 give 16.
                    addScore(level.reveal());
                }
                erasePieceCells();
                pieceY--;
                drawPiece();
                // Subtracting keeps the overshoot; the piece still moves at most one row per call,
                // even when dropTimer exceeds twice the interval.
                dropTimer = dropTimer - dropInterval;
            }
        }
        if (softDropping) {
            // accelerateFall adds eight times the frame time on top of the normal delta, so the
            // timer fills about nine times faster.
            accelerateFall();
        }

        // The first repeat comes after 0.5 s held. Subtracting 0.1 leaves 0.4, so later repeats
        // come every 0.1 s until release.
        if (leftHoldTimer >= 0.5f) {
            moveLeft();
            leftHoldTimer = leftHoldTimer - 0.1f;
        }
        if (rightHoldTimer >= 0.5f) {
            moveRight();
            rightHoldTimer = rightHoldTimer - 0.1f;
        }
    }

    /**
     * MathUtils.random(0, 700) includes both ends, so 701 values fold into 7: index 0 gets 101 of
     * them and each other index 100. The index also becomes the colour through nextShapeIndex.
     */
    private TetrominoType randomShape() {
        nextShapeIndex = MathUtils.random(0, 700);
        int n = 7;
        nextShapeIndex = nextShapeIndex % n;
        return TetrominoType.values()[nextShapeIndex];
    }

    /**
     * True when any piece cell sits on the floor or on a locked cell in the visible rows; a cell
     * whose square below is in the hidden rows is not checked. It plays the place sound each time
     * it returns true.
     */
    private boolean isLanded() {
        for (int i = 0; i < activePieceCells.length; i++) {
            if (pieceY + activePieceCells[i].colIndex - 1 < BOARD_HEIGHT
                    && (pieceY + activePieceCells[i].colIndex - 1 < 0
                    || cells[pieceX
                    + activePieceCells[i].rowIndex][pieceY
                    + activePieceCells[i].colIndex - 1].active)) {
                placeSound.play();
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of canMoveRight: true when a cell would pass column 0 or the cell to its left in the
     * visible rows is locked.
     */
    private boolean canMoveLeft() {
        for (int i = 0; i < activePieceCells.length; i++) {
            if (pieceX + activePieceCells[i].rowIndex - 1 < 0) {
                return true;
            }
            if (pieceY + activePieceCells[i].colIndex < BOARD_HEIGHT
                    && cells[pieceX + activePieceCells[i].rowIndex - 1][pieceY
                    + activePieceCells[i].colIndex].active) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();

        // Controls are bound in onResume and unbound here and in handleBack.
        InputBindings.unbindControls(this);
    }

    @Override
    public void render() {
        super.render();

        // Clears the screen behind everything; the UI camera then draws the background, and the
        // board camera the frame, fill and cells.
        Gdx.gl.glClearColor(0.20784314f, 0.21176471f, 0.22745098f, 1f);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        uiCamera.update();
        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();

        // Draws the repeating background at its pixel size with a source width of 2 ×
        // backgroundOffsetX + 200, starting at 140 − backgroundOffsetX, so it widens with the
        // screen's aspect ratio.
        batch.draw(backgroundTexture, -backgroundOffsetX + ((BOARD_WIDTH * CELL_SIZE) / 2) - 60, -60f, 0, 0, backgroundOffsetX * 2 + (BOARD_WIDTH * CELL_SIZE) / 2, 1180);
        batch.end();

        boardCamera.update();
        batch.setProjectionMatrix(boardCamera.combined);
        batch.begin();

        // The nine-patch frame extends 30 units past the grid on every side.
        boardDrawable.draw(batch, -30, -30, BOARD_WIDTH * CELL_SIZE + 60, BOARD_HEIGHT * CELL_SIZE + 60);

        batch.draw(boardTexture, 0, 0, BOARD_WIDTH * CELL_SIZE, BOARD_HEIGHT * CELL_SIZE);

        for (int x = 0; x < BOARD_WIDTH; x++) {
            for (int y = 0; y < BOARD_HEIGHT; y++) {
                batch.draw(cells[x][y].region, x * CELL_SIZE,
                        y * CELL_SIZE, CELL_SIZE, CELL_SIZE);
            }
        }
        batch.end();

        // During CLEARING, each dirty cell swaps to the clear texture only for its draw at alpha
        // clearFade and then back to empty, so its stored region stays empty.
        if (gameState == GameState.CLEARING) {
            batch.begin();
            for (int x = 0; x < BOARD_WIDTH; x++) {
                for (int y = 0; y < BOARD_HEIGHT; y++) {
                    Color oldColor = batch.getColor();
                    batch.setColor(oldColor.r, oldColor.g, oldColor.b, clearFade);
                    if (cells[x][y].dirty) {
                        cells[x][y].region = clearAtlas.findRegion(CLEAR_CELL_REGION);
                        batch.draw(cells[x][y].region, x * CELL_SIZE,
                                y * CELL_SIZE, CELL_SIZE, CELL_SIZE);
                        cells[x][y].region = cellAtlas.findRegion(EMPTY_CELL_REGION);
                    }
                }
            }
            Color restoreColor = batch.getColor();
            // Alpha goes back to 1 so later batches draw opaque.
            batch.setColor(restoreColor.r, restoreColor.g, restoreColor.b, 1f);
            batch.end();
        }

        // While paused or not started, an opaque fill is drawn over the cells, hiding the board.
        if (gameState == GameState.PAUSED || gameState == GameState.NOT_STARTED) {
            batch.begin();
            Color oldColor = batch.getColor();
            batch.setColor(oldColor.r, oldColor.g, oldColor.b, 1f);
            batch.draw(boardTexture, 0, 0, BOARD_WIDTH * CELL_SIZE, BOARD_HEIGHT * CELL_SIZE);
            batch.end();
        }

        // A white band at 40% alpha, 160 units high and as wide as the frame, drawn across the
        // board's vertical middle.
        if (gameState == GameState.LOST) {
            batch.begin();
            Color oldColor = batch.getColor();
            batch.setColor(oldColor.r, oldColor.g, oldColor.b, 0.4f);
            batch.draw(lostTexture, -30, center.y - 80,
                    BOARD_WIDTH * CELL_SIZE + 60, 160f);
            batch.end();
        }
        // The stage is drawn last, so the HUD and buttons sit above the board.
        stage.draw();
    }

    /**
     * Declares the two restart-button textures that buildHud reads through bagReader, plus two
     * pause textures.
     */
    @Override
    public ResourceBag getResources() {
        PointerGroup pointerGroup = new PointerGroup();
        ResourcePointer[] pointers = new ResourcePointer[2];
        SlarkCommonResources services = Game.services;
        pointers[0] = services.homeButtonBrickGame;
        pointers[1] = services.homeButtonBrickGameTouch;
        pointerGroup.addPointers(pointers);
        pointerGroup.addPointer(Game.services.inBattlePauseOn);
        pointerGroup.addPointer(Game.services.inBattlePauseOff);
        return Game.resources.batchOf(pointerGroup);
    }

    /**
     * Advances the executor, then the clear fade. When the fade drops below zero, the state
     * returns to PLAYING and the rows collapse before updateGame runs in the same frame, so the
     * next piece spawns onto the settled board. Every other state besides PLAYING freezes play.
     */
    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        effects.update(delta);
        if (gameState == GameState.CLEARING) {

            clearFade -= clearFadeSpeed * delta;
            if (clearFade < 0f) {
                clearFade = 0f;
                gameState = GameState.PLAYING;
                collapseRows();
            }
        }

        if (gameState != GameState.PLAYING) {
            return;
        }

        updateGame(delta);
    }

    /**
     * Ends both holds and soft drop and forgets the last swipe, so the next swipe in any direction
     * acts.
     */
    public void releaseControls() {
        stopLeftHold();
        stopRightHold();
        stopFastFall();
        pendingDirection = null;
    }

    /**
     * Returns this for chaining; handleBack then opens the leaderboard with returnToMinigames.
     */
    public TetrisScene markReplay() {
        fromReplay = true;
        return this;
    }

    /**
     * Converts the swipe to an angle from 0 to 360 degrees, with 57.295776 converting radians, and
     * picks the 90-degree sector centred on each axis. (−1, 0.2) gives about 169° and LEFT, and
     * (0, −1) gives −90 + 360 = 270 and DOWN. Exactly 45 counts as TOP and exactly 315 as RIGHT.
     */
    public void handleSwipe(Vector2 swipeVector) {
        float angle = MathUtils.atan2(swipeVector.y, swipeVector.x)
                * 57.295776f;
        if (angle < 0) {
            angle += 360f;
        }

        if (angle >= 45 && angle < 135) {
            applyDirection(Direction.TOP);
        } else if (angle >= 135 && angle < 225) {
            applyDirection(Direction.LEFT);
        } else if (angle >= 225 && angle < 315) {
            applyDirection(Direction.DOWN);
        } else {
            applyDirection(Direction.RIGHT);
        }
    }

    /**
     * Moves once at once, then updateGame repeats the move after the hold delay.
     */
    public void startLeftHold() {
        moveLeft();
        leftHeld = true;
    }

    /**
     * Resetting the timer makes the next hold wait the full 0.5 s again.
     */
    public void stopLeftHold() {
        leftHeld = false;
        leftHoldTimer = 0f;
    }

    /**
     * Called each frame by updateGame during soft drop and by the keyboard poll. It reads
     * Gdx.graphics.getDeltaTime itself, and the move sound plays only on the call that starts soft
     * dropping.
     */
    public void accelerateFall() {
        if (gameState != GameState.PLAYING) {
            return;
        }
        if (!softDropping) {
            softDropping = true;
            moveSound.play();
        }
        float delta = Gdx.graphics.getDeltaTime();
        dropTimer = dropTimer + delta * 8f;
    }

    /**
     * Erases the piece, then walks it down a row at a time, adding 2 × level points per row, until
     * isLanded reports contact; it then draws, locks and clears at that spot. At level 3 a ten-row
     * drop adds 60. lockedPending blocks moves until the next spawn.
     */
    public void hardDrop() {
        if (gameState != GameState.PLAYING) {
            return;
        }
        hardDropSound.play();
        lockedPending = true;

        erasePieceCells();
        for (int y = pieceY; y >= 0; y--) {
            for (int i = 0; i < activePieceCells.length; i++) {
                if (!isLanded()) {
                    continue;
                }
                drawPiece();
                lockPiece();
                clearFullRows();
                checkOverlap();
                return;
            }
            pieceY--;
            addScore(level.reveal() * 2);
        }
    }

    /**
     * Plays the move sound even when the move is refused. A move is refused when the piece is
     * blocked, after a lock, or outside PLAYING.
     */
    public void moveLeft() {
        moveSound.play();
        if (canMoveLeft() || lockedPending || gameState != GameState.PLAYING) {
            return;
        }
        erasePieceCells();
        pieceX--;
        drawPiece();
    }

    /**
     * As moveLeft, one column to the right.
     */
    public void moveRight() {
        moveSound.play();
        if (canMoveRight() || lockedPending || gameState != GameState.PLAYING) {
            return;
        }
        erasePieceCells();
        pieceX++;
        drawPiece();
    }

    /**
     * Switches only between PLAYING and PAUSED; in NOT_STARTED, LOST or CLEARING it changes
     * nothing.
     */
    public void togglePause() {
        if (gameState == GameState.NOT_STARTED) {
            return;
        }
        if (gameState == GameState.PLAYING) {
            messageLabel.setText("Pause");
            gameState = GameState.PAUSED;
        } else if (gameState == GameState.PAUSED) {
            messageLabel.setText("");
            gameState = GameState.PLAYING;
        }
    }

    /**
     * One bound action that starts a game, restarts after a loss or toggles pause. A restart lands
     * in NOT_STARTED, so starting play takes a second press.
     */
    public void onPrimaryAction() {
        if (gameState == GameState.NOT_STARTED) {
            startGame();
        } else if (gameState == GameState.LOST) {
            resetGame();
            hideRestartOverlay();
        } else {
            togglePause();
        }
    }

    /**
     * Returning false leaves key events to other processors; keys are read by polling in
     * handleKeyboard.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    public void startRightHold() {
        moveRight();
        rightHeld = true;
    }

    public void stopRightHold() {
        rightHeld = false;
        rightHoldTimer = 0f;
    }

    /**
     * Rotates clockwise about the piece origin: offset (dx, dy) becomes (dy, −dx), so the T cell
     * (1, 0) moves to (0, −1). All four targets are checked first; the rotation is refused if any
     * would pass a side wall or the floor or hit a locked visible cell, while targets above the
     * board are allowed.
     */
    public void rotateRight() {
        moveSound.play();
        if (currentShape == TetrominoType.O || lockedPending
                || gameState != GameState.PLAYING) {
            return;
        }
        for (int i = 0; i < activePieceCells.length; i++) {
            int cellX = pieceX + activePieceCells[i].colIndex;
            int cellY = pieceY - activePieceCells[i].rowIndex;
            if (cellX < 0 || cellY < 0
                    || cellX >= BOARD_WIDTH
                    || (cellX < BOARD_WIDTH && cellY < BOARD_HEIGHT && cells[cellX][cellY].active)) {
                return;
            }
        }
        erasePieceCells();
        for (int i = 0; i < activePieceCells.length; i++) {
            int oldRow = activePieceCells[i].rowIndex;
            activePieceCells[i].rowIndex = activePieceCells[i].colIndex;
            activePieceCells[i].colIndex = -oldRow;
        }
        drawPiece();
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    /**
     * Releases the atlases, executor, fonts, textures and sounds made in create and removes the
     * scene from the UI factory; effects is nulled once disposed.
     */
    @Override
    public void dispose() {
        super.dispose();

        cellAtlas.dispose();
        clearAtlas.dispose();
        uiAtlas.dispose();
        effects.dispose();
        effects = null;
        titleFont.dispose();
        bodyFont.dispose();
        boardTexture.dispose();
        lostTexture.dispose();
        backgroundTexture.dispose();
        backgroundRegion.getTexture().dispose();
        Game.uiFactory.remove(this);

        loseSound.dispose();
        hardDropSound.dispose();
        clearSound.dispose();
        moveSound.dispose();
        placeSound.dispose();
    }

    /**
     * Unprojects the touch through the board camera and tests it against boardBounds in the same
     * units. A tap on the board starts play or toggles pause and is consumed, even in LOST where
     * it changes nothing; other touches pass on.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer,
                             int button) {
        touchPoint.set(screenX, screenY, 0f);
        boardCamera.unproject(touchPoint);
        if (boardBounds.contains(touchPoint.x, touchPoint.y)) {
            if (gameState == GameState.NOT_STARTED) {
                startGame();
            } else {
                togglePause();
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    /**
     * Counts the play if recordPlay allows it, opens the leaderboard, using returnToMinigames
     * after markReplay, and unbinds the controls; returning true consumes the back action.
     */
    @Override
    public boolean handleBack() {
        super.handleBack();
        recordPlay();
        if (!fromReplay) {
            com.talvovex.slark.common.Game.sceneManager.pushScene(new LeaderboardScene());
        } else {
            com.talvovex.slark.common.Game.sceneManager.pushScene(new LeaderboardScene().returnToMinigames());
        }
        InputBindings.unbindControls(this);
        return true;
    }

    /**
     * Rotates counter-clockwise: (dx, dy) becomes (−dy, dx), so the T cell (1, 0) moves to (0, 1).
     * It uses the same target checks as rotateRight.
     */
    public void rotateLeft() {
        moveSound.play();
        if (currentShape == TetrominoType.O || lockedPending
                || gameState != GameState.PLAYING) {
            return;
        }
        for (int i = 0; i < activePieceCells.length; i++) {
            int cellX = pieceX - activePieceCells[i].colIndex;
            int cellY = pieceY + activePieceCells[i].rowIndex;
            if (cellX < 0 || cellY < 0
                    || cellX >= BOARD_WIDTH
                    || (cellX < BOARD_WIDTH && cellY < BOARD_HEIGHT && cells[cellX][cellY].active)) {
                return;
            }
        }
        erasePieceCells();
        for (int i = 0; i < activePieceCells.length; i++) {
            int oldRow = activePieceCells[i].rowIndex;
            activePieceCells[i].rowIndex = -activePieceCells[i].colIndex;
            activePieceCells[i].colIndex = oldRow;
        }
        drawPiece();
    }

    /**
     * Only sets the flag, and updateGame then calls accelerateFall each frame; unlike
     * accelerateFall it does not check the state.
     */
    public void startFastFall() {
        moveSound.play();
        softDropping = true;
    }

    public void stopFastFall() {
        softDropping = false;
    }

    /**
     * Binds the controls, passing this scene both as the scene and as its input processor.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();

        InputBindings.bindTetrisControls(this, this);
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public void create() {
        // The stage uses a 1920×1080 extend viewport, while both cameras are sized to the screen
        // in pixels and then zoomed.
        super.createStage(new ExtendViewport(1920f, 1080f));

		boardCamera = new OrthographicCamera();
		boardCamera.setToOrtho(false, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());

        // Four rows beyond the visible height form the hidden spawn band.
        cells = new Tile[BOARD_WIDTH][BOARD_HEIGHT + 4];
        cellAtlas = assetLoader.loadAtlas("minigames_runner/" + "tetris3.atlas");
        clearAtlas = assetLoader.loadAtlas("minigames_runner/" + "tetris4.atlas");
        uiAtlas = assetLoader.loadAtlas("minigames_runner/" + "tetris.atlas");
        // Nine-patch with 35-unit borders on every side.
        boardDrawable = new NinePatchDrawable(new NinePatch(
                uiAtlas.findRegion("board"), 35, 35, 35, 35));
        backgroundTexture = new Texture(Gdx.files.internal("minigames_runner/" + "background.png"));
        // Repeats horizontally so render can draw the background wider than the texture.
        backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
        backgroundRegion = new TextureRegion(backgroundTexture);
        uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        com.talvovex.slark.common.Game.uiFactory.add(this);

        // 1×1 textures stretched in render: a dark fill for the board and white for the game-over
        // band.
        Pixmap pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(new Color(24 / 255f, 27 / 255f, 31 / 255f, 1f));
        pixmap.fill();
        boardTexture = new Texture(pixmap);
        pixmap.dispose();
        pixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        lostTexture = new Texture(pixmap);
        pixmap.dispose();

        initCells();
        boardBounds = new Rectangle(0, 0, BOARD_WIDTH * CELL_SIZE, BOARD_HEIGHT * CELL_SIZE);
        // Grid centre; both cameras look at it, and render places the game-over band relative to
        // its y.
        center.set(BOARD_WIDTH * CELL_SIZE / 2, BOARD_HEIGHT * CELL_SIZE / 2, 0);
        boardCamera.position.set(center.cpy());
        uiCamera.position.set(center.cpy());
        // Zoom fixes the visible height on any screen: H × (720 / H) × 1.2 = 864 board units,
        // enough for the 800-unit grid and its 30-unit frame, and 720 × 0.75 = 540 units for the
        // UI camera.
        uiCamera.zoom = 720f / Gdx.graphics.getHeight() * 0.75f;
        boardCamera.zoom = 720f / Gdx.graphics.getHeight() * 1.20f;

        effects = new TaskExecutor();
        // Created before resetGame, because updateNextPreview loops over its length.
        activePieceCells = new Tile[4];
        for (int i = 0; i < activePieceCells.length; i++) {
            activePieceCells[i] = new Tile(cellAtlas.findRegion(EMPTY_CELL_REGION));
        }
        nextPreviewCells = new RegionImage[12];
        bestScore = new com.talvovex.jarvis.crypto.SecureInt(com.talvovex.slark.common.Game.profile.trSc);
        backgroundOffsetX = Math.round(((float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight()) * 800f) / 2;
        // Order matters: fonts come before the HUD that uses their styles, and HUD and controls
        // come before resetGame writes to labels and preview cells.
        loadFonts();
        buildHud();
        buildControls();
        resetGame();
        loadSounds();
    }
}
