/*
 * Fetches the Block Blast leaderboard from the game server and shows it in a scrolling panel over
 * a parallax background, with a back button. create builds the panel, which starts the request,
 * and then sets up the viewport camera and the background layer. The response arrives through a
 * task executor that updateScene advances each frame; the callback fills the table with ranked
 * rows or a failure label, then appends the player's own high score. fromMinigame decides which
 * scene the back button and the back key open.
 */
package com.talvovex.slark.scenes.minigames.blockblast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.utils.Toast2;

public class LeaderboardScene extends NavigatingScene {
    private OrthographicCamera camera;
    private Viewport viewport;
    private ScrollingLayer[] backgrounds;
    private TaskExecutor requestQueue;
    private Table leaderboardTable;
    private ScrollPane scrollPane;
    private Label statusLabel;
    private boolean fromMinigame = false;

    /**
     * Runs from create before the camera exists; it reads the header decoration through bagReader,
     * which getResources lists.
     */
    private void buildLayout() {
        leaderboardTable = new Table();
        leaderboardTable.top().left();

        Label rankingLabel = Game.uiController.createLargeLabel("Leaderboard");
        leaderboardTable.add(rankingLabel)
                .align(Align.left);
        leaderboardTable.row();

        statusLabel = Game.uiController.createLargeLabel("loading leaderboard...");
        leaderboardTable.add(statusLabel)
                .align(Align.left);
        leaderboardTable.padTop(20).padLeft(10).padBottom(20);

        // The callback is bound to this executor, which updateScene advances every frame. The executor
        // must exist before updateScene first runs.
        requestQueue = new TaskExecutor();
        this.submitRequest(new HttpCallback(requestQueue) {
            @Override protected void execute() {
                // A non-zero errorcode only toasts, so "loading leaderboard..." stays on screen in
                // that case.
                if (success && responseCode == 200) {
                    AppLog.debug(body);
                    try {

                        MinigamesLeaderboardHttp response = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, body);
                        if (response.errorcode == 0) {
                            addUserRows(response.list);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                        }

                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing region top", e);
                        statusLabel.setText("LOAD FAILED");
                    }
                } else {
                    // On a failed or non-200 request the status label is replaced by a new one
                    // reading LOAD FAILED, added on a fresh row.
                    leaderboardTable.removeActor(statusLabel);
                    leaderboardTable.row();
                    statusLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                    leaderboardTable.add(statusLabel)
                            .align(Align.left);
                    leaderboardTable.row();
                }

                // Runs in every outcome, so the player's own hi-score always follows the
                // leaderboard or the failure message.
                leaderboardTable.row();
                Label infoLabel = Game.uiController.createLargeLabel("\nYour Info");
                leaderboardTable.add(infoLabel)
                        .align(Align.left);
                leaderboardTable.row();

                Label hiScoreLabel = Game.uiController.createNormalLabel("HI-SCORE: " + Game.profile.bbScore);
                leaderboardTable.add(hiScoreLabel)
                        .align(Align.left);
                leaderboardTable.row();
            }
        });

        scrollPane = Game.uiController.createFadeScrollPane(true, leaderboardTable);
        scrollPane.setupFadeScrollBars(0, 0);
        // Scrolling is vertical only, and the pane fills its parent.
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setFillParent(true);

        Table scrollTable = Game.uiController.createTable();

        scrollTable.row().padTop(15);
        scrollTable.add(scrollPane)
                .expandX()
                .expandY()
                .fill();
        scrollTable.row().spaceTop(10);

        Container<Table> backgroundContainer = new Container<>(scrollTable).fill();
        backgroundContainer.setBackground(new NinePatchDrawable(Game.uiController.getHeaderPatch()));
        // The header patch sits behind the scroll table, with 10 units of left padding.
        backgroundContainer.pad(0, 10, 0, 0);

        Table rankingTable = Game.uiController.createTable();
        rankingTable.top().left();
        rankingTable.setWidth(450);
        rankingTable.setHeight(630);

        // The decoration sits above the panel, and the -30 top pad pulls the panel up under it;
        // toFront below keeps the decoration drawn over that overlap.
        Image decoImg = new Image(bagReader.get(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));
        rankingTable.add(decoImg).padTop(40).size(340, 80);
        rankingTable.row();
        rankingTable.add(backgroundContainer)
                .expand()
                .fillX()
                .top()
                .left()
                .padTop(-30)
                .padBottom(30);


        decoImg.toFront();

        stage.addActor(rankingTable);
    }

    /**
     * Rows are numbered from 1 in array order, so the server's list order decides rank; two
     * entries give rows "1. name" and "2. name" with their scores right-aligned. The status label
     * is removed only after the rows are added.
     */
    private void addUserRows(MinigamesLeaderboardHttp.LeaderboardUser[] userArr) {
        leaderboardTable.row();
        for (int i = 0; i < userArr.length; i++) {
            // The trailing spaces keep a gap between the name and score columns.
            Label nameLabel = Game.uiController.createNormalLabel((i+1) + ". " + MinigameTracker.formatUserName(userArr[i].user_name) + "   ");
            Label scoreLabel = Game.uiController.createNormalLabel("" + userArr[i].highestScore);
            leaderboardTable.add(nameLabel).align(Align.left);
            leaderboardTable.add(scoreLabel).align(Align.right);
            leaderboardTable.row();
        }
        leaderboardTable.removeActor(statusLabel);
    }

    @Override
    public void render() {
        super.render();

        // The white clear and the background are drawn after super.render, and the stage is drawn
        // last on top of them.
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        viewport.apply();
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
        for (ScrollingLayer bg : backgrounds) {
            bg.setCamera(camera);
            // The cast assumes the scene's batch is a SpriteBatch at runtime.
            bg.drawScrolled((SpriteBatch) batch);
        }
        batch.end();

        stage.draw();
    }

    @Override
    public ResourceBag getResources() {
        // Declares the three texture pointers that create and buildLayout read through bagReader.
        PointerGroup pg = new PointerGroup();
        pg.addPointers(new ResourcePointer[]{Game.services.homeButtonBlockPuzzle,
                Game.services.homeButtonBlockPuzzleTouch});
        pg.addPointer(Game.services.commonSpecialHeaderDecoration);
        return Game.resources.batchOf(pg);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // false leaves the camera where create placed it instead of centring it, so the background
        // position holds across resizes.
        viewport.update(width, height, false);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        // Drives pending HTTP callbacks, so the leaderboard rows appear on the frame this runs
        // their task.
        requestQueue.update(delta);
    }

    /**
     * Overriding this changes where the leaderboard comes from without touching the layout.
     */
    protected void submitRequest(HttpCallback callback) {
        GameServerApi.getBlockTop(callback);
    }
    
    /**
     * Returns this so it can be chained when the scene is built. It changes both the back-button
     * target and the menu handleBack opens.
     */
    public LeaderboardScene setFromMinigame() {
    	this.fromMinigame = true;
    	return this;
    }

    @Override
    public void create() {
        super.create();

        // Built before the camera; the request starts here, and only updateScene later delivers
        // its result.
        buildLayout();

        camera = new OrthographicCamera();
        viewport = new ExtendViewport(
                GameConfig.viewportWidth,
                GameConfig.viewportHeight
        );
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        // The viewport's own camera replaces the one made above, so viewport.update and resize act
        // on the camera the background reads.
        camera = (OrthographicCamera) viewport.getCamera();

        // Only y is set, and x keeps the camera's starting value; with speed 0.1, a y of 280 puts
        // the background's source origin 28 texels in.
        camera.position.y = 280;
        backgrounds = new ScrollingLayer[1];
        // Repeats horizontally only; vertically it spans the texture height times 1.3, and the
        // offset shifts it down 150 units.
        backgrounds[0] = new ScrollingLayer(new Texture(StickmanAssets.BASE_PATH + "BG.png"), 0.1f, true, false);
        backgrounds[0].setScale(1.3f, 1.3f);
        backgrounds[0].setOffset(0, -150);

        for (ScrollingLayer bg : backgrounds) {
            bg.setCamera(camera);
        }


        Button backBtn = Game.uiController.createButton(new Button.ButtonStyle(
                new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBlockPuzzle, TextureRegion.class)),
                new TextureRegionDrawable(bagReader.get(Game.services.homeButtonBlockPuzzleTouch, TextureRegion.class)),
                null
        ));

        Table navigationTable = new Table();
        navigationTable.bottom().right();
        navigationTable.setFillParent(true);
        stage.addActor(navigationTable);

        navigationTable.add(backBtn);

        backBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A return from the minigame resumes the Block Blast scene; otherwise a fresh one
                // starts.
                if (!fromMinigame) {
	            	Game.sceneManager.gotoScene(new BlockBlastScene());
                } else {
	            	Game.sceneManager.gotoScene(new BlockBlastScene().enableResume());
                }
	            // The stage is detached from the UI factory after the scene switch is requested.
	            Game.uiFactory.remove(stage);
            }
        });

        navigator.addFocusable(backBtn);
        navigator.focusActor(backBtn);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Disposes the executor, and releasing the background frees its texture.
        requestQueue.dispose();
        camera = null;
        backgrounds[0].release();
    }
    
    @Override
    public void onFocusGained() {
    	super.onFocusGained();

		Game.hudView.leftPanel.showFlags(Boolean.TRUE, Boolean.FALSE);
    }
    
    @Override
    public boolean handleBack() {
    	// Always consumes the back key and leaves for one of two main menus, chosen by
    	// fromMinigame.
    	super.handleBack();
    	if (this.fromMinigame) {
    		Game.sceneManager.gotoScene(new MainMenuScene());
    	} else {
    		Game.sceneManager.gotoScene(new MainMenuScene2());
    	}
    	return true;
    }
    
    
}
