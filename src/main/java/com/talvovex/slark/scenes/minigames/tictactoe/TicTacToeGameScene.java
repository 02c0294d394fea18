/*
 * Runs one tic-tac-toe match screen. create builds a world viewport sized to the board and a
 * pixel-space UI camera, loads the stored win, lose and draw totals from the profile, and creates
 * the TaskExecutor that updateScene advances each frame. Touches are unprojected into board
 * coordinates and passed to the board, which draws itself and supplies the status text. Each
 * record method bumps a counter, copies it back into the profile, uploads a score and fires
 * play-count events; handleBack may record a loss before returning to the lobby. dispose releases
 * what create made, so create must have run first.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.Vector2;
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
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.Toast2;

public class TicTacToeGameScene extends NavigatingScene implements InputProcessor {
    private Viewport viewport;
    private OrthographicCamera camera, uiCamera;

    private TicTacToeBoard board;
    private BitmapFont font;

    private TaskExecutor scheduler;

    /**
     * Each total is kept in a SecureInt and copied into Game.profile after every change; create
     * seeds them from the profile values.
     */
    private SecureInt winCounter     = new SecureInt();
    private SecureInt loseCounter    = new SecureInt();
    private SecureInt drawCounter    = new SecureInt();
    /**
     * Raised by incrementRoundCount. handleBack records a loss only when this is above 1.
     */
    private int roundCount           = 0;

    /**
     * Assigned in create to the same Sprite object as board.sprite, so positioning it in render
     * also moves the board's sprite.
     */
    private Sprite symbolSprite;
    private Button restartButton;
    private Table buttonTable;

    private boolean debugMode = true;

    /**
     * Polls key state on each call: A flips debugMode, W and S grow or shrink the board sprite by
     * one unit on each axis, and R prints its scale and size to standard output.
     */
    private void handleDebugKeys() {
        // Toggle debug mode
        if (Gdx.input.isKeyJustPressed(Input.Keys.A)) {
            debugMode = !debugMode;
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.W)) {
            board.sprite.setSize(board.sprite.getWidth() + 1,board.sprite.getHeight() + 1);
        }

        if (Gdx.input.isKeyJustPressed(Input.Keys.S)) {
            board.sprite.setSize(board.sprite.getWidth() - 1,board.sprite.getHeight() - 1);
        }
        if (Gdx.input.isKeyJustPressed(Input.Keys.R)) {
            System.out.println("r: " + board.sprite.getScaleX() + " & " + board.sprite.getScaleY());
            System.out.println("t: " + board.sprite.getWidth() + " & " + board.sprite.getHeight());
        }
    }

    @Override
    public void create() {
        super.create();
        Game.uiFactory.add(this);

        // The world viewport's minimum size is the board's own size, so the board stays fully
        // visible at any aspect ratio while ExtendViewport lengthens one axis.
        viewport = new ExtendViewport(TicTacToeBoard.size.x,TicTacToeBoard.size.y);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        camera = (OrthographicCamera) viewport.getCamera();

        // Create a scene space in pixel coordinates
        uiCamera = new OrthographicCamera();
        uiCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        uiCamera.update();

        // Overrides the horizontal centring done by update(..., true), placing world x = 0 at the
        // middle of the screen; resize repeats this.
        camera.position.x = 0;

        // Create game level
        board = new TicTacToeBoard(this);
        winCounter.store(Game.profile.tictactoeWinCount);
        loseCounter.store(Game.profile.tictactoeLoseCount);
        drawCounter.store(Game.profile.tictactoeDrawCount);

        FreeTypeFontGenerator generator = FontManager.createGenerator();
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // Scales the font with screen height from 60 pixels at a 720-pixel height, using integer
        // arithmetic: at 1080 pixels high it gives 1080 * 60 / 720 = 90.
        parameter.size = Gdx.graphics.getHeight() * 60 / 720;
        font = generator.generateFont(parameter);
        font.setColor(Color.BLACK);
        // The generator is only needed to build the font, so it is disposed here while the
        // generated BitmapFont lives until dispose.
        generator.dispose();

        symbolSprite = board.sprite;

        // Also handed to every upload callback in submitResult, so it must exist before any result
        // is recorded.
        scheduler = new TaskExecutor();
    }

    @Override
    public void dispose() {
        super.dispose();

        Game.uiFactory.remove(this);
        board.dispose();
        font.dispose();

        scheduler.dispose();
        // Nulled after disposal, so a later updateScene call throws a NullPointerException instead
        // of using the disposed executor.
        scheduler = null;
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup p = new PointerGroup();
        // Lists the same two textures that createRestartButton reads through bagReader, so they
        // belong to this scene's resource batch.
        p.addPointers(Game.services.homeButtonTicTacToe,Game.services.homeButtonTicTacToeTouch);
        return Game.resources.batchOf(p);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showFlags(true, false);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        scheduler.update(delta);
    }

    @Override
    public void render() {
        super.render();

        // Clear the screen
        Gdx.gl.glClearColor(20 / 255.0f, 189 / 255.0f, 172 / 255.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // The stage, which holds the restart button when one exists, is drawn first; the board and
        // text below are drawn over it.
        stage.act();
        stage.draw();
        // Render game level
        viewport.apply();
        camera.update();

        // The board is drawn with the world camera; the projection then switches to uiCamera so
        // the text and symbol sprite are placed in screen pixels.
        batch.setProjectionMatrix(viewport.getCamera().combined);
        board.draw(batch);

        batch.setProjectionMatrix(uiCamera.combined);
        batch.begin();
        // Positions are given on a 1280x720 design grid and scaled to the real screen by toScreenX
        // and toScreenY.
        font.draw(batch, board.getStatusText(), toScreenX(10), toScreenY(550));
        if (!board.hasSymbol()) {
            font.draw(batch, "You are: ", toScreenX(10), toScreenY(550));
            // Moves the shared board sprite to design position (50, 400) next to the "You are: "
            // text.
            symbolSprite.setPosition(toScreenX(50), toScreenY(400));
            symbolSprite.draw(batch);
        }
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Adjust the viewport whenever the screen size changes
        viewport.update(width, height, true);
        // Keeps the UI camera at one unit per pixel after a resize, which the toScreenX and
        // toScreenY scaling relies on.
        uiCamera.setToOrtho(false, width, height);
        uiCamera.update();

        camera.position.x = 0;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // unproject turns screen pixels, with y pointing down, into world units of the board's
        // viewport, with y pointing up; returning true consumes the touch.
        Vector2 touch = viewport.unproject(new Vector2(screenX, screenY));
        board.handleTouch(touch);
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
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

    /**
     * Adds one win, saves it to the profile and submits a score of 6; the play-count bookkeeping
     * below is repeated unchanged in all three record methods.
     */
    public void recordWin() {
        winCounter.add(1);
        Game.profile.tictactoeWinCount = winCounter.reveal();
        submitResult(6);

        // tictactoePlayTimes counts results of every kind; the milestone events fire only when it
        // equals exactly 1 or 10.
        Game.profile.tictactoePlayTimes++;
        Game.sessionApi.playminigame();
        // The flag lives in the profile, so the once-event is sent only for the first recorded
        // minigame result.
        if (!Game.profile.log_playminigame_once) {
            Game.profile.log_playminigame_once = true;
            Game.sessionApi.playminigame_once();
        }
        if (Game.profile.tictactoePlayTimes == 1) {
            Game.sessionApi.playminigame_tictactoe();
        }
        if (Game.profile.tictactoePlayTimes == 10) {
            Game.sessionApi.playminigame_tictactoe_10times();
        }
    }

    /**
     * Same flow as recordWin with a submitted score of 0; handleBack also calls it.
     */
    public void recordLose() {
        loseCounter.add(1);
        Game.profile.tictactoeLoseCount = loseCounter.reveal();

        submitResult(0);

        Game.profile.tictactoePlayTimes++;
        Game.sessionApi.playminigame();

        if (!Game.profile.log_playminigame_once) {
            Game.profile.log_playminigame_once = true;
            Game.sessionApi.playminigame_once();
        }
        if (Game.profile.tictactoePlayTimes == 1) {
            Game.sessionApi.playminigame_tictactoe();
        }
        if (Game.profile.tictactoePlayTimes == 10) {
            Game.sessionApi.playminigame_tictactoe_10times();
        }
    }

    /**
     * Same flow as recordWin with a submitted score of 2.
     */
    public void recordDraw() {
        drawCounter.add(1);
        Game.profile.tictactoeDrawCount = drawCounter.reveal();

        submitResult(2);

        Game.profile.tictactoePlayTimes++;
        Game.sessionApi.playminigame();

        if (!Game.profile.log_playminigame_once) {
            Game.profile.log_playminigame_once = true;
            Game.sessionApi.playminigame_once();
        }
        if (Game.profile.tictactoePlayTimes == 1) {
            Game.sessionApi.playminigame_tictactoe();
        }
        if (Game.profile.tictactoePlayTimes == 10) {
            Game.sessionApi.playminigame_tictactoe_10times();
        }
    }

    /**
     * The response handler is built on the same TaskExecutor that updateScene ticks. It does
     * nothing on transport failure or a non-200 status, logs the body when errorcode is 0, shows a
     * toast for other codes, and logs parse exceptions; the local counters are saved before this
     * call, whatever the response.
     */
    private void submitResult(int score) {
        // Upload score
        GameServerApi.submitTicTacToeScore(new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                if (!success) {
                    return;
                }

                if (responseCode != 200) {
                    return;
                }

                try {
                    ErrorableHttp response = GameServerApi.parseJson(ErrorableHttp.class, body);
                    if (response.errorcode == 0) {
                        AppLog.debug(body);
                    } else {
                        Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                    }
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("error processing region top", ex);
                }
            }
        }, score);
        // Logged for every result submitted, independently of how the response handler turns out.
        MinigameTracker.logEvent("titactoe", "ingame");
    }

    /**
     * Puts a 150x176 restart button in the bottom-right corner of the stage. Pressing it restarts
     * the board and removes both the button and its table, so this must be called again to offer
     * the next restart; each call adds a new table.
     */
    public void createRestartButton() {

        restartButton = Game.uiController.createButton(new Button.ButtonStyle(
                                                                            new TextureRegionDrawable(bagReader.load(Game.services.homeButtonTicTacToe, TextureRegion.class)),
                                                                            new TextureRegionDrawable(bagReader.load(Game.services.homeButtonTicTacToeTouch, TextureRegion.class)),
                                                                            null));

        buttonTable = new Table();
        buttonTable.bottom().right();
        buttonTable.setFillParent(true);

        stage.addActor(buttonTable);
        buttonTable.add(restartButton).size(150, 176);

        restartButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                board.restart();
                restartButton.remove();
                buttonTable.remove();
            }
        });
    }

    public void incrementRoundCount() {
        roundCount++;
    }

    /**
     * Records a loss only when more than one round has begun, then switches to the lobby before
     * calling the superclass's back handling and returning its result.
     */
    @Override
    public boolean handleBack() {
        if (roundCount > 1)
            recordLose();
        Game.sceneManager.gotoScene(new TicTacToeLobbyScene());
        return super.handleBack();
    }

    /**
     * Maps an x on the 1280-wide design grid to pixels: on a 1920-pixel-wide screen, toScreenX(10)
     * = 1920 * 10 / 1280 = 15.
     */
    public float toScreenX(float x) {
        return Gdx.graphics.getWidth() * x / 1280;
    }

    /**
     * Maps a y on the 720-high design grid to pixels: on a 1080-pixel-high screen, toScreenY(550)
     * = 1080 * 550 / 720 = 825.
     */
    public float toScreenY(float y) {
        return Gdx.graphics.getHeight() * y / 720;
    }
}
