/*
 * Runs a Gomoku match in libGDX in which the player places stones by touch and a GomokuAi answers
 * from a worker thread. create builds the cameras, font, sprites, board and grid actors, and a
 * flat array of BoardCell actors that is also indexed by row and column through cellGrid.
 * touchDown places the player's stone, flips turn and sets computerThinking with a short
 * moveDelay. updateScene advances the timers and calls startComputerMove every frame; that method
 * either handles a finished game once or starts the AI search and posts the reply back to the
 * render thread. Finished games update the profile counters, report the result to the server and
 * offer a restart, and the back action goes to the leaderboard.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.AdsBoostScene;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.Toast2;

public class GomokuScene extends NavigatingScene implements InputProcessor {

    private Viewport viewport;
    private OrthographicCamera worldCamera;
    private OrthographicCamera hudCamera;

    /**
     * Stepped by updateScene every frame and handed to the score callback in reportResult; dispose
     * disposes it and sets it to null.
     */
    private TaskExecutor ticker;

    private GomokuGame logic;
    private GomokuBoard board;
    private GomokuAi ai;
    /**
     * The player is always BLACK here, and turn starts as WHITE, so the computer makes the opening
     * move once startComputerMove sees that turn differs from playerStone.
     */
    private Stone playerStone;
    private Stone turn;

    private BitmapFont font;

    private Sprite circleSprite;
    private Sprite crossSprite;
    private Sprite boardSprite;
    private Sprite highlightSprite;

    private BoardActor boardActor;
    private GridCellActor grid;

    /**
     * Counted down in updateScene; startComputerMove waits while it is above zero.
     */
    private float moveDelay;
    /**
     * elapsed counts the player's time while computerThinking is false, and thinkTime counts while
     * it is true; render shows whichever applies.
     */
    private float elapsed = 0f;
    private float thinkTime;

    private Button restartButton;
    private Table buttonTable;


    /**
     * create fills it in order, one per column and row pair, and resetGame clears all 324 entries.
     */
    private BoardCell cells[];
    /**
     * The first index walks board.getColumns() in create and is stored as the cell's row; the
     * second walks getRows() and is stored as its column.
     */
    private BoardCell[][] cellGrid;
    /**
     * The cell of the most recent move; its mark is toggled off before the next move marks a new
     * cell.
     */
    private BoardCell lastCell;
    private boolean computerThinking = false;
    /**
     * Set while an AI search and its posted update are pending, so only one search runs at a time.
     */
    private boolean busy = false;
    private boolean gameOver = false;
    /**
     * Seeded from the profile in create; each result adds one and writes the revealed total back
     * to the profile.
     */
    private SecureInt winCounter = new SecureInt();
    private SecureInt loseCounter = new SecureInt();
    /**
     * Only the computer's posted move increments this, and handleBack reads it to decide whether
     * leaving counts as a loss.
     */
    private int moveCount = 0;

    private Thread moveThread = new Thread();

    /**
     * Handles any finished game, not only a win: it sets gameOver first so startComputerMove skips
     * later frames, and clears computerThinking so render shows the status text.
     */
    private void onPlayerWon() {
        gameOver = true;
        computerThinking = false;
        if (logic.getStatus() == GomokuGame.GameStatus.YOU_WON) {

            winCounter.add(1);
            Game.profile.caroWinCount = winCounter.reveal();

            reportResult(true);

            // Incremented after the result is reported, so the checks below see the new count; for
            // example, a first game moves it from 0 to 1 and fires playminigame_gomoku.
            Game.profile.caroPlayTimes++;

            Game.sessionApi.playminigame();

            if (!Game.profile.log_playminigame_once) {
                Game.profile.log_playminigame_once = true;
                Game.sessionApi.playminigame_once();
            }
            if (Game.profile.caroPlayTimes == 1) {
                Game.sessionApi.playminigame_gomoku();
            }
            if (Game.profile.caroPlayTimes == 10) {
                Game.sessionApi.playminigame_gomoku_10times();
            }

            // Only the winning branch pushes this scene; the loss path in onComputerWon does not.
            Game.sceneManager.pushScene(new AdsBoostScene(20, 1));

        } else if (logic.getStatus() == GomokuGame.GameStatus.COMPUTER_WON) {
            onComputerWon();
        }
    }

    /**
     * Also clears elapsed and moveCount, so leaving from the restart screen is not counted as a
     * loss by handleBack.
     */
    private void createRestartButton() {
        elapsed = 0f;
        moveCount = 0;
        // The up and down images come from the two regions that getResources lists, so those must
        // be loaded before this runs.
        restartButton = Game.uiController.createButton(new Button.ButtonStyle(new TextureRegionDrawable(assets.get(Game.services.homeButtonGomoku,
                TextureRegion.class)), new TextureRegionDrawable(assets.get(Game.services.homeButtonGomokuTouch,
                TextureRegion.class)), null));
        buttonTable = new Table();
        buttonTable.bottom().right();
        buttonTable.setFillParent(true);
        stage.addActor(buttonTable);
        buttonTable.add(restartButton).size(150, 150);
        // On press the game is rebuilt and both the button and its bottom-right table are removed,
        // so each finished game adds exactly one new pair.
        restartButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                resetGame();
                restartButton.remove();
                buttonTable.remove();
            }
        });
    }

    /**
     * Builds a fresh model and AI at the stored difficulty and restores BLACK for the player and
     * WHITE for turn, so the computer opens the new game too.
     */
    private void resetGame() {
        gameOver = false;
        logic = new GomokuGame();
        logic.reset();
        board = logic.getBoard();
        ai = new GomokuAi(difficulty);
        playerStone = Stone.BLACK;
        turn = Stone.WHITE;
        elapsed = 0f;
        for (int i = 0; i < 324; i++) {
            cells[i].clearStone();
        }
    }

    private void startComputerMove() {
        // Called every frame from updateScene. The gameOver flag makes the result handling run only
        // once: onPlayerWon sets it, so later frames return here until resetGame clears it.
        if (logic.isGameOver() && !busy) {
            if (gameOver) {
                return;
            } else {
                onPlayerWon();
                createRestartButton();
            }
        } else if (turn == playerStone || moveDelay > 0 || busy) {
        } else {
            // Set before the thread starts so the next frame falls into the waiting branch instead
            // of launching a second search.
            busy = true;
            // chooseMove runs off the render thread so frames keep drawing. The block below
            // updates scene state back on the render thread, and busy stays true until its last
            // step.
            moveThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the worker thread and passes the value of the side to move, which is
                    // the computer's colour at this point.
                    final BoardPosition pos = ai.chooseMove(board, turn.getValue());
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                    BoardCell cell = cellGrid[pos.getRow()][(pos.getCol())];
                    // The computer always takes the colour opposite to playerStone, WHITE while
                    // the player is BLACK.
                    cell.setStone(playerStone == Stone.WHITE ? Stone.BLACK : Stone.WHITE);
                    // The model receives the player's value with its sign flipped, the value that
                    // represents the computer's stones.
                    board.trySetCell(pos.getRow(), pos.getCol(), playerStone.getValue() * -1);
                    // flip turn
                    turn = (turn == Stone.WHITE ? Stone.BLACK : Stone.WHITE);
                    moveDelay = 0;
                    // Moves the last-move marker from the previous cell to the computer's cell.
                    if (lastCell != null) {
                        lastCell.toggleMarked();
                    }
                    lastCell = cell;
                    lastCell.toggleMarked();
                    // Switches updateScene back to counting elapsed for the player's turn and
                    // clears the thinking clock.
                    computerThinking = false;
                    thinkTime = 0f;
                    busy = false;
                    moveCount++;
                        }
                    });
                }
            });
            moveThread.start();
        }
    }

    /**
     * Reached from onPlayerWon when the status is COMPUTER_WON and from handleBack when an
     * unfinished game is abandoned.
     */
    private void onComputerWon() {
        loseCounter.add(1);
        Game.profile.caroLoseCount = loseCounter.reveal();

        reportResult(false);

        Game.profile.caroPlayTimes++;

        Game.sessionApi.playminigame();

        if (!Game.profile.log_playminigame_once) {
            Game.profile.log_playminigame_once = true;
            Game.sessionApi.playminigame_once();
        }
        if (Game.profile.caroPlayTimes == 1) {
            Game.sessionApi.playminigame_gomoku();
        }
        if (Game.profile.caroPlayTimes == 10) {
            Game.sessionApi.playminigame_gomoku_10times();
        }
    }

    /**
     * Sends playerWon to the server; on HTTP 200 the body is parsed, errorcode 0 is only logged
     * and any other code shows a toast, while failed or non-200 replies are ignored.
     */
    private void reportResult(boolean playerWon) {
        GameServerApi.submitGomokuScore(new HttpCallback(ticker) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp errorable = GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (errorable.errorcode == 0) {
                            // success
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(errorable.errorcode));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing region top", e);
                    }
                }
            }
        }, playerWon);

        // Runs right after the request is submitted, without waiting for the reply.
        MinigameTracker.track("gomoku", "ingame");
    }

    /**
     * Moves the world camera 5 units per key press on W, A, S and D, and R prints its position to
     * standard output.
     */
    private void handleCameraKeys() {
        if (Gdx.input.isKeyJustPressed(Input.Keys.D)) {
            worldCamera.position.x += 5;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.W)) {
            worldCamera.position.y += 5;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.A)) {
            worldCamera.position.x -= 5;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            worldCamera.position.y -= 5;
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            System.out.println("Cam: " + worldCamera.position);
        }
    }

    /**
     * Draws in three passes: the board sprite through the world viewport, then the stage actors,
     * then the HUD text in screen pixels through hudCamera.
     */
    @Override
    public void render() {
        super.render();
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        viewport.apply();
        worldCamera.update();

        batch.setProjectionMatrix(viewport.getCamera().combined);

        batch.begin();

        boardActor.getSprite().draw(batch);

        batch.end();

        stage.act();
        stage.draw();

        batch.setProjectionMatrix(hudCamera.combined);
        batch.begin();

        if (computerThinking) {
            // The thinking clock is truncated to whole seconds; 2.9 s shows as 2.
            font.draw(batch, "Computer is thinking:\n" + (int) (thinkTime), scaleX(10), scaleY(600));
        } else if (!logic.isGameOver()) {
            font.draw(batch, "Your turn:\n" + (int) (elapsed), scaleX(10), scaleY(600));
        }

        if (logic.isGameOver() && !computerThinking) {
            // Shows the status enum name with underscores turned into spaces, such as YOU_WON as
            // "YOU WON".
            font.draw(batch, logic.getStatus().toString().replace("_", " "), scaleX(440), scaleY(360));
        }

        batch.end();

    }

    @Override
    public ResourceBag getResources() {
        // Lists the two restart button regions that createRestartButton reads from assets.
        PointerGroup g = new PointerGroup();
        g.addPointers(Game.services.homeButtonGomoku,
                Game.services.homeButtonGomokuTouch
        );
        return Game.resources.batchOf(g);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Updating with centring moves the camera, so the fixed position from create is set again
        // afterwards.
        viewport.update(width, height, true);
        worldCamera.position.x = 311;
        worldCamera.position.y = 311;
    }

    /**
     * Order matters: the delay and timers advance before startComputerMove checks them. After
     * touchDown sets moveDelay to 0.1, at 60 frames per second the search starts roughly six
     * frames later.
     */
    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        ticker.update(dt);
        if (moveDelay > 0) {
            moveDelay -= dt;
        }
        if (computerThinking) {
            thinkTime += dt;
        } else {
            elapsed += dt;
        }
        startComputerMove();
    }

    @Override
    public void create() {
        super.create();

        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);

        worldCamera = (OrthographicCamera) viewport.getCamera();
        worldCamera.position.x = 311;
        worldCamera.position.y = 311;

        hudCamera = new OrthographicCamera();
        hudCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        hudCamera.update();

        FreeTypeFontGenerator gen = FontManager.createGenerator();
        FreeTypeFontGenerator.FreeTypeFontParameter params = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Scales the font from a 40-pixel size at 720 pixels tall using integer division; 1080
        // gives 60 and 800 gives 44.
        params.size = 40 * Gdx.graphics.getHeight() / 720;
        font = gen.generateFont(params);
        font.setColor(Color.BLACK);
        gen.dispose();

        thinkTime = 0f;
        moveDelay = 0f;

        logic = new GomokuGame();
        logic.reset();
        Game.uiFactory.add(this);
        board = logic.getBoard();
        cellGrid = new BoardCell[board.getColumns()][board.getRows()];
        ai = new GomokuAi(difficulty);
        playerStone = Stone.BLACK;
        turn = Stone.WHITE;

        moveCount = 0;

        ticker = new TaskExecutor();

        // These four textures are created here and disposed through getTexture in dispose.
        circleSprite = new Sprite(new Texture(Gdx.files.internal("minigames_runner/circle.png")));
        crossSprite = new Sprite(new Texture(Gdx.files.internal("minigames_runner/cross.png")));
        boardSprite = new Sprite(new Texture(Gdx.files.internal("minigames_runner/board.png")));
        highlightSprite = new Sprite(new Texture(Gdx.files.internal("minigames_runner/highlight.png")));

        grid = new GridCellActor();

        boardActor = new BoardActor(boardSprite);
        boardActor.setPosition(Gdx.graphics.getWidth() / 2 - boardActor.computeSize() / 2.0F, Gdx.graphics.getHeight()
                / 2 - boardActor.computeSize() / 2.0F);
        grid.setPosition(Gdx.graphics.getWidth() / 2 - grid.getWidth() / 2, Gdx.graphics.getHeight() / 2 - grid.getHeight()
                / 2);
        stage.addActor(boardActor);
        stage.addActor(grid);

        // The stage works in screen pixels, so touchDown can hit-test with the raw touch x and a
        // flipped y.
        stage.setViewport(new ExtendViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        Toast2.resizeStage(stage, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        cells = new BoardCell[324];
        int x = 0;

        for (int i = 0; i < board.getColumns(); i++) {
            for (int j = 0; j < board.getRows(); j++) {
                // The first position argument comes from the grid's y and the outer index, the
                // second from its x and the inner index, each stepped by GridCellActor.cellSize.
                cells[x] = new BoardCell((int) (grid.getY() + GridCellActor.cellSize * i), (int) (grid.getX()
                        + GridCellActor.cellSize * j), crossSprite, circleSprite, highlightSprite);
                stage.addActor(cells[x]);
                cellGrid[i][j] = cells[x];
                cells[x].setRow(i);
                cells[x].setCol(j);
                x++;
            }
        }

        winCounter.store(Game.profile.caroWinCount);
        loseCounter.store(Game.profile.caroLoseCount);
    }

    @Override
    public void dispose() {
        // Unregisters the scene from uiFactory and releases the font, the four textures and the
        // ticker created in create.
        super.dispose();
        Game.uiFactory.remove(this);
        font.dispose();
        hudCamera = null;
        circleSprite.getTexture().dispose();
        crossSprite.getTexture().dispose();
        boardSprite.getTexture().dispose();
        highlightSprite.getTexture().dispose();
        ticker.dispose();
        ticker = null;
    }

    /**
     * Maps a coordinate on a 1280-wide layout to the screen; on a 1920-pixel width scaleX(10)
     * gives 15.
     */
    public float scaleX(float x) {
        return (Gdx.graphics.getWidth() * x) / 1280.0F;
    }

    /**
     * Maps a coordinate on a 720-tall layout to the screen; on a 1080-pixel height scaleY(600)
     * gives 900.
     */
    public float scaleY(float y) {
        return (Gdx.graphics.getHeight() * y) / 720.0F;
    }

    public GomokuScene(int difficulty) {
        // The difficulty is handed to GomokuAi in create and again in each resetGame.
        this.difficulty = difficulty;
    }

    /** The menus open the game at the difficulty the leaderboard's play button uses. */
    public GomokuScene() {
        this(5);
    }

    private boolean returnToMenu = false;
    private int difficulty;

    /**
     * Returns this for chaining. When set, handleBack marks the leaderboard as opened from the game.
     */
    public GomokuScene setReturnToMenu() {
        this.returnToMenu = true;
        return this;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Input y grows downward while stage y grows upward, so y is flipped before the hit test.
        Actor actor = stage.hit(x, Gdx.graphics.getHeight() - y, false);
        // A move is accepted only while the game runs, it is the player's turn and the hit actor
        // is an empty BoardCell; every touch is still reported as handled.
        if (!logic.isGameOver() && turn == playerStone) {
            if (actor != null && actor instanceof BoardCell) {
                BoardCell cell = (BoardCell) actor;
                if (cell.isEmpty()) {
                    if (lastCell != null) {
                        lastCell.toggleMarked();
                    }
                    cell.setStone(playerStone);
                    board.trySetCell(cell.getRow(), cell.getCol(), playerStone.getValue());
                    // Flipping turn away from the player makes further taps ignored until the
                    // computer's posted step flips it back.
                    turn = (turn == Stone.WHITE ? Stone.BLACK : Stone.WHITE);
                    lastCell = cell;
                    cell.toggleMarked();
                    // Switches the timer in updateScene to thinkTime. The 0.1 s moveDelay holds back
                    // startComputerMove, and elapsed restarts for the next player turn.
                    computerThinking = true;
                    moveDelay = 0.1f;
                    elapsed = 0f;
                }
            }
        }
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean handleBack() {
        super.handleBack();
        if (!gameOver && moveCount > 3) {
            onComputerWon();
        }
        if (!returnToMenu) {
            Game.sceneManager.gotoScene(new GomokuLeaderboardScene());
        } else {
            Game.sceneManager.gotoScene(new GomokuLeaderboardScene().markFromGame());
        }
        return true;
    }
}
