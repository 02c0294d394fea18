/*
 * Shows the tic-tac-toe lobby: a scrolling background, a leaderboard fetched from the game server,
 * the player's stored win, lose and draw totals, and a bottom-right button that opens
 * TicTacToeGameScene. create runs buildLayout first, which lays out the table and starts the
 * leaderboard request, then sets up the camera, viewport and background layer. The request's
 * callback is given the TaskExecutor that updateScene advances each frame, and it fills in the
 * table when it runs. render draws the background through the world camera and then the stage on
 * top.
 */
package com.talvovex.slark.scenes.minigames.tictactoe;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.utils.Toast2;

public class TicTacToeLobbyScene extends NavigatingScene {
    /**
     * Holds a single layer, created in create and released in dispose.
     */
    private ScrollingLayer[] backgrounds;

    private OrthographicCamera camera;
    private Viewport viewport;

    private Label loadingLabel;
    private TaskExecutor scheduler;

    /**
     * Rows grow downward from the top left: the title, the loading label, then leaderboard rows or
     * a failure label, then the player's own totals.
     */
    private Table rankTable;

    /**
     * Called from create before the camera and viewport exist. It also creates the scheduler that
     * updateScene depends on.
     */
    private void buildLayout() {
        rankTable = new Table();
        rankTable.top().left();
        Label label = Game.uiController.createLargeLabel("Leaderboard");
        rankTable.add(label).align(Align.left);
        rankTable.row();
        loadingLabel = Game.uiController.createLargeLabel("loading leaderboard...");
        rankTable.add(loadingLabel).align(Align.left);
        rankTable.padTop(100).padLeft(10);

        scheduler = new TaskExecutor();

        requestLeaderboard(new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                // On success the leaderboard rows are appended. A nonzero errorcode leaves
                // "loading leaderboard..." in place, and any other failure swaps it
                // for "LOAD FAILED".
                if (success && responseCode == 200) {
                    AppLog.debug(body);
                    try {
                        MinigamesLeaderboardHttp response = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, body);
                        if (response.errorcode == 0) {
                            showLeaderboard(response.list);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("error processing region top", ex);
                        rankTable.removeActor(loadingLabel);
                        rankTable.row();
                        loadingLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                        rankTable.add(loadingLabel).align(Align.left);
                    }
                }else {
                    // The extra empty rows put the failure label further down here than in the
                    // parse-failure branch.
                    rankTable.removeActor(loadingLabel);
                    rankTable.row();
                    rankTable.row();
                    rankTable.row();
                    loadingLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                    rankTable.add(loadingLabel).align(Align.left);
                }

                // Reached on every outcome, so the player's totals always appear below the
                // leaderboard or failure text.
                rankTable.row();

                // The leading newline leaves a blank line above the heading.
                Label label = Game.uiController.createLargeLabel("\nYour Info");
                rankTable.add(label).align(Align.left);
                rankTable.row();

                // Read from Game.profile, which TicTacToeGameScene's record methods update, so the
                // figures are the saved results at the time the callback runs.
                Label wl = Game.uiController.createNormalLabel("WIN: " + Game.profile.tictactoeWinCount + "\nLOSE: "+ Game.profile.tictactoeLoseCount +"\nDRAW: "+ Game.profile.tictactoeDrawCount);
                rankTable.add(wl).align(Align.left);
                rankTable.padTop(100).padLeft(10);
            }
        });

        // A frame with a 400x850 minimum size, pinned top-left with 70 pixels of top padding; it
        // is added to the stage before rankTable, so it is drawn underneath it.
        Table backgroundTable = new Table();
        BaseDrawable bg = Game.uiController.createFramePatchDrawable();
        bg.setMinWidth(400);
        bg.setMinHeight(850);
        backgroundTable.setBackground(bg);

        Container<Table> c = new Container<Table>();
        c.setFillParent(true);
        c.top().left();
        c.padLeft(0).padTop(70).padBottom(20);
        c.setActor(backgroundTable);
        stage.addActor(c);

        rankTable.setFillParent(true);
        stage.addActor(rankTable);
    }

    /**
     * Adds one row per user, numbered from 1: the first user with a highest score of 12 gives "1.
     * " plus the formatted name and three spaces on the left, and "12" on the right. The loading
     * label is removed after the rows; an empty array only removes it.
     */
    private void showLeaderboard(MinigamesLeaderboardHttp.LeaderboardUser[] users) {
        rankTable.row();
        for (int i = 0; i < users.length; i++) {
            Label username = Game.uiController.createNormalLabel((i + 1) + ". "
                                    + MinigameTracker.formatName(users[i].user_name) + "   ");
            Label score = Game.uiController.createNormalLabel(users[i].highestScore + "");
            rankTable.add(username).align(Align.left);
            rankTable.add(score).align(Align.right);
            rankTable.row();
        }
        rankTable.removeActor(loadingLabel);
    }

    @Override
    public void render() {
        super.render();

        Gdx.gl.glClearColor(1f, 1f, 1f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        viewport.apply();
        camera.update();

        // The background uses the world camera, and the stage is drawn afterwards so the UI
        // appears above it.
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        // Each layer is handed the current camera again before drawScrolled.
        for (ScrollingLayer l : backgrounds) {
            l.setCamera(camera);
            l.drawScrolled((SpriteBatch) batch);
        }
        batch.end();

        stage.draw();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup p = new PointerGroup();
        p.addPointers(Game.services.homeButtonTicTacToe,Game.services.homeButtonTicTacToeTouch);
        return Game.resources.batchOf(p);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Adjust the viewport whenever the screen size changes
        viewport.update(width, height, false);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        scheduler.update(delta);
    }

    /**
     * Overridable hook for where the leaderboard comes from; by default it requests the
     * tic-tac-toe top list.
     */
    protected void requestLeaderboard(HttpCallback httpCallback) {
        GameServerApi.getTicTacToeTop(httpCallback);
    }

    /**
     * Same 1280x720 design-grid mapping as in TicTacToeGameScene.
     */
    public float toScreenX(float x) {
        return Gdx.graphics.getWidth() * x / 1280;
    }

    public float toScreenY(float y) {
        return Gdx.graphics.getHeight() * y / 720;
    }

    @Override
    public void create() {
        super.create();
        buildLayout();
        camera = new OrthographicCamera();
        // The viewport uses the shared game dimensions; the camera it owns replaces the one
        // created above and is raised to y = 280.
        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera = (OrthographicCamera) viewport.getCamera();
        camera.position.y = 280;

        backgrounds = new ScrollingLayer[1];
        // This texture is freed in dispose through release on the layer.
        backgrounds[0] = new ScrollingLayer(new Texture(
                                                    "minigames_runner/BG.png"), 0.1f, true, false);
        backgrounds[0].setScale(1.3f, 1.3f);
        backgrounds[0].setOffset(0, -150);
        for (ScrollingLayer l : backgrounds) {
            l.setCamera(camera);
        }

        // Create start button
        Button homeButton = Game.uiController.createButton(new Button.ButtonStyle(
                                                                        new TextureRegionDrawable(bagReader.load(Game.services.homeButtonTicTacToe, TextureRegion.class)),
                                                                        new TextureRegionDrawable(bagReader.load(Game.services.homeButtonTicTacToeTouch, TextureRegion.class)),
                                                                        null));
        Table buttonTable = new Table();
        buttonTable.bottom().right();
        buttonTable.setFillParent(true);

        stage.addActor(buttonTable);
        buttonTable.add(homeButton);

        // Handle touch input
        homeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                Game.sceneManager.gotoScene(new TicTacToeGameScene());

                Game.uiFactory.remove(stage);

            }
        });

        MinigameTracker.logEvent("titactoe", "lobby");
    }

    @Override
    public void dispose() {
        super.dispose();

        scheduler.dispose();

        camera = null;
        // Only backgrounds[0] is released, matching the single layer made in create.
        backgrounds[0].release();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showFlags(true, false);
    }

    @Override
    public boolean handleBack() { 
        super.handleBack();
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true; 
    }
}
