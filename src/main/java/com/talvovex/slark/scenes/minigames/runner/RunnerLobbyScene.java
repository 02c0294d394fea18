/*
 * Shows the lobby for the runner minigame: a tiled background, a stickman animation the player can
 * cycle with a tap or the X key, a start button and a leaderboard fetched from the game server.
 * create builds everything in order: textures and camera, the start button, three random
 * animations, then the leaderboard table, the request whose callback fills it, and finally the
 * stage layout. render advances the animation clock and draws the background and stickman before
 * the stage, so the UI sits on top. The fromGame flag, set through markFromGame, decides which
 * runner variant the start button opens and which main menu the back action returns to.
 */
package com.talvovex.slark.scenes.minigames.runner;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle;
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
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class RunnerLobbyScene extends NavigatingScene {
    private Texture background;
    private TextureRegion backgroundRegion;
    private SpriteBatch spriteBatch;
    private OrthographicCamera camera;
    private Viewport viewport;

    private Animation<TextureRegion> animation;
    /**
     * Index into animationFrames of the animation now playing; nextAnimation wraps it back to zero
     * past the last entry.
     */
    private int frameIndex;
    /**
     * Seconds since the current animation started, reset whenever the animation changes so it
     * restarts from its first frame.
     */
    private float stateTime;
    private Button startButton;

    private List<AnimationFrames> animationFrames = new ArrayList();
    private String[] animationNames = {
            "idle",
            "run",
            "walk-normal",
            "idle-active",
            "idle-fight-pose",
            "jab-double",
            "kick-high",
            "kick-low",
            "kick-straight",
            "salto-kick"
    };
    /**
     * Kept so dispose can release every atlas that loadRandomAnimations opened, one per chosen
     * animation.
     */
    private TextureAtlas[] atlases;
    private boolean fromGame = false;

    /**
     * Picks numberOfRandomFrames distinct indices from fromNumber to maximumNumber inclusive and
     * loads one atlas per index. The count must not exceed the size of that range, or the while
     * loop never ends. With create's call (0, 9, 3), nextInt(10) gives 0..9, matching the ten
     * entries of animationNames. The animations are stored in HashSet iteration order, not draw
     * order.
     */
    private void loadRandomAnimations(int fromNumber, int maximumNumber, int numberOfRandomFrames) {
        Random rand = new Random();
        Set<Integer> set = new HashSet<>();
        while (set.size() < numberOfRandomFrames) {
            set.add(rand.nextInt(maximumNumber - fromNumber + 1) + fromNumber);
        }

        StickmanAssets stickmanAssets = new StickmanAssets();
        stickmanAssets.useDefaults();
        stickmanAssets.buildFolderPath();
        atlases = new TextureAtlas[numberOfRandomFrames];
        int index = 0;
        for (Integer i : set) {
            atlases[index] = stickmanAssets.loadAtlasByName(animationNames[i]);
            TextureRegion[] frames = stickmanAssets.toRegions(atlases[index]);
            animationFrames.add(new AnimationFrames(frames));
            index++;
        }
    }

    /**
     * Steps cyclically through the loaded animations. With three entries the index goes 0, 1, 2,
     * 0, and each one loops at 0.1 seconds per frame.
     */
    private void nextAnimation() {
        if(frameIndex >= animationFrames.size() - 1) {
            frameIndex = 0;
        }
        else {
            frameIndex++;
        }
        stateTime = 0f;
        animation = new Animation(.1f, animationFrames.get(frameIndex).regions);
        animation.setPlayMode(Animation.PlayMode.LOOP);
    }

    public class AnimationFrames {
        private TextureRegion[] regions;
        public AnimationFrames(TextureRegion[] regions) {
            this.regions = regions;
        }
    }

    private void drawBackground() {
        // Clears to a blue backdrop in case the background region does not cover the whole
        // viewport.
        Gdx.gl.glClearColor(67f / 255f, 132f / 255f, 255f / 255f, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        viewport.apply();
        camera.update();
        spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
        spriteBatch.begin();
        // Anchors the background at the camera's bottom-left corner, shifted 280 world units down.
        // The stickman is drawn at a quarter of the viewport width and y = 200.
        spriteBatch.draw(
                backgroundRegion,
                camera.position.x - camera.viewportWidth / 2f,
                camera.position.y - camera.viewportHeight / 2f - 280);
        spriteBatch.draw(animation.getKeyFrame(stateTime), camera.viewportWidth / 4f, 200);
        spriteBatch.end();
    }

    private Label statusLabel;
    /**
     * Adds one two-column row per user, with the 1-based rank and formatted name on the left and
     * the best score on the right. It then drops the loading label, which sits above these rows in
     * the table.
     */
    private void populateLeaderboard(MinigamesLeaderboardHttp.LeaderboardUser[] userList) {
        leaderboardTable.row();
        for(int i = 0; i < userList.length; i++) {
            Label rank = Game.uiController.createNormalLabel((i + 1) + ". " + MinigameTracker.formatUserName(userList[i].user_name) + "   ");
            Label highestScore = Game.uiController.createNormalLabel(userList[i].highestScore + "");
            leaderboardTable.add(rank).align(Align.left);
            leaderboardTable.add(highestScore).align(Align.right);
            leaderboardTable.row();
        }
        leaderboardTable.removeActor(statusLabel);
    }

    @Override
    public void render() {
        super.render();
        float delta = Gdx.graphics.getDeltaTime();

        // Input is checked before stateTime is advanced, so a switched animation starts this frame
        // at time zero plus delta.
        if(Gdx.input.isKeyJustPressed(Input.Keys.X) || Gdx.input.justTouched()) {
            nextAnimation();
        }

        stateTime += delta;

        // The background and stickman are drawn before stage.draw so the button and leaderboard
        // render over them.
        drawBackground();

        stage.act();
        stage.draw();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup pg = new PointerGroup();
        pg.addPointers(new ResourcePointer[]{Game.services.homeButtonStickmanRun, Game.services.homeButtonStickmanRunTouch});
        pg.addPointer(Game.services.commonHeroBorder);
        return Game.resources.batchOf(pg);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing false keeps the camera at the position set in create (280, 320) instead of
        // recentring it on every resize.
        viewport.update(width, height, false);
    }

    private TaskExecutor httpRequests;
    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Advances the executor that was handed to the leaderboard callback.
        httpRequests.update(delta);
    }

    /**
     * Protected so a subclass can fetch a different leaderboard while keeping the same callback
     * handling.
     */
    protected void sendRequest(HttpCallback responseListener) {
        GameServerApi.getRunnerTop(responseListener);
    }

    /**
     * Scales a coordinate from a 1280x720 reference layout to the real screen; for example, x =
     * 640 on a 1920-pixel-wide screen gives 960.
     */
    public float toScreenX(float x) {
        return Gdx.graphics.getWidth() * x / 1280f;
    }
    public float toScreenY(float y) {
        return Gdx.graphics.getHeight() * y / 720f;
    }

    @Override
    public void create() {
        super.create();
        frameIndex = 0;

        Game.uiFactory.add(stage);

        // Layout
        background = new Texture("minigames_runner/BG.png");
        // Horizontal Repeat lets the region, set wider than the texture below, tile across;
        // ClampToEdge stops vertical tiling.
        background.setWrap(TextureWrap.Repeat, TextureWrap.ClampToEdge);
        camera = new OrthographicCamera();
        spriteBatch = new SpriteBatch();

        Table table = new Table();
        table.bottom().right();
        table.setFillParent(true);
        stage.addActor(table);

        startButton = Game.uiController.createButton(new ButtonStyle(
                new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickmanRun, TextureRegion.class)),
                new TextureRegionDrawable(bagReader.get(Game.services.homeButtonStickmanRunTouch, TextureRegion.class)),
                null));
        table.add(startButton).padBottom(30).padRight(30);
        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // A lobby reached from a finished game opens the runner with withSkipToNext;
                // otherwise a plain RunnerScene is opened.
                if(!fromGame) {
                    Game.sceneManager.gotoScene(new RunnerScene());
                } else {
                    Game.sceneManager.gotoScene(new RunnerScene().withSkipToNext());
                }

                // Unregistered when leaving through the start button.
                Game.uiFactory.remove(stage);
            }
        });

        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        // The camera from the viewport replaces the one built above, so the sprite batch and the
        // viewport share a single camera.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        camera = (OrthographicCamera) viewport.getCamera();

        camera.position.y = 320;
        camera.position.x = 280;

        backgroundRegion = new TextureRegion(background);
        // The width is twice the viewport width times 1.42; for example, a viewport width of 1280
        // gives 3635 texels, tiled by the Repeat wrap.
        backgroundRegion.setRegionWidth((int) (camera.viewportWidth * 2 * 1.42f));
        backgroundRegion.setRegionHeight((int) (background.getHeight() * 1.42f));

        // Must run before the next line, which reads animationFrames at index 0.
        loadRandomAnimations(0, 9, 3);
        animation = new Animation(.1f, animationFrames.get(frameIndex).regions);
        animation.setPlayMode(Animation.PlayMode.LOOP);
        stateTime = 0f;

        Game.hudView.leftPanel.showFlags(true, false);

        /**
         * load leaderboard
         */
        leaderboardTable = new Table();
        leaderboardTable.top().left();
        Label header = Game.uiController.createLargeLabel("Leaderboard");
        leaderboardTable.add(header).align(Align.left);
        leaderboardTable.row();
        statusLabel = Game.uiController.createLargeLabel("loading leaderboard...");
        leaderboardTable.add(statusLabel).align(Align.left);
        leaderboardTable.padTop(100).padLeft(10);

        httpRequests = new TaskExecutor();
        sendRequest(new HttpCallback(httpRequests) {
            @Override
            protected void execute() {
                // Only a successful call with HTTP 200 is parsed. A nonzero server errorcode shows
                // a toast. A parse exception or any other response swaps the loading label for
                // LOAD FAILED.
                if(success && responseCode == 200) {
                    AppLog.debug(body);
                    try {
                        MinigamesLeaderboardHttp leaderboardResult = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, body);
                        if (leaderboardResult.errorcode == 0) {
                            populateLeaderboard(leaderboardResult.list);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(leaderboardResult.errorcode));
                        }
                    } catch (Exception exp) {
                        AppLog.errorWithThrowable("error processing region top", exp);
                        leaderboardTable.removeActor(statusLabel);
                        statusLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                        leaderboardTable.add(statusLabel).align(Align.left);
                    }
                }
                else {
                    leaderboardTable.removeActor(statusLabel);
                    // Empty rows push the failure message down below the header.
                    leaderboardTable.row(); leaderboardTable.row(); leaderboardTable.row();
                    statusLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                    leaderboardTable.add(statusLabel).align(Align.left);
                }
                // Runs on every path, so the player's own best score from the profile is always
                // appended under whatever the table shows.
                leaderboardTable.row();
                Label highestScore = Game.uiController.createNormalLabel("\nYour Score: " + Game.profile.runnerHighestScore);
                leaderboardTable.add(highestScore).align(Align.left);
            }
        });

        layoutLeaderboard();

        navigator.addFocusable(startButton);
        navigator.focusActor(startButton);

        MinigameTracker.trackScreen("runner", "lobby");
    }

    protected Table leaderboardTable;
    private void layoutLeaderboard() {

        /**
         * create leaderboard container
         */
        Table leaderboard = new Table();
        // The dark panel is at least 400x650 and sits behind the leaderboard text as a separate
        // actor.
        BaseDrawable leaderboardBackground = Game.uiController.createDarkPatchDrawable();
        leaderboardBackground.setMinWidth(400);
        leaderboardBackground.setMinHeight(650);
        leaderboard.setBackground(leaderboardBackground);

        // Pinned to the top-left with 70 units of top padding; the text table has 100 of its own,
        // so the rows start inside the panel.
        Container<Table> leaderboardStupidContainer = new Container<Table>();
        leaderboardStupidContainer.setFillParent(true);
        leaderboardStupidContainer.top().left();
        leaderboardStupidContainer.padLeft(0).padTop(70).padBottom(100);
        leaderboardStupidContainer.setActor(leaderboard);
        stage.addActor(leaderboardStupidContainer);

        /**
         * add leaderboard
         */
        leaderboardTable.setFillParent(true);
        // Added after the panel container, so the stage draws the text above the panel.
        stage.addActor(leaderboardTable);
    }

    /**
     * Returns this so the call can be chained on a new lobby scene before the scene manager
     * switches to it.
     */
    public RunnerLobbyScene markFromGame() {
        fromGame = true;
        return this;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The executor is disposed first, before the textures its callback might touch are
        // released.
        httpRequests.dispose();

        spriteBatch.dispose();
        background.dispose();
        backgroundRegion.getTexture().dispose();
        for(AnimationFrames af : animationFrames) {
            for(TextureRegion tR : af.regions) {
                tR.getTexture().dispose();
            }
        }
        for(TextureRegion tR : animation.getKeyFrames()) {
            tR.getTexture().dispose();
        }
        // Releases each atlas opened by loadRandomAnimations; atlases has exactly as many entries
        // as were loaded.
        for(TextureAtlas atlas : atlases) {
            atlas.dispose();
        }

        spriteBatch = null;
        background = null;
        camera = null;
        viewport = null;
        backgroundRegion = null;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Reapplies the same HUD flags as create whenever the scene comes back into focus.
        Game.hudView.leftPanel.showFlags(true, false);
    }

    @Override
    public boolean handleBack() {
        // Go back to main menu
        Game.uiFactory.remove(stage);
        if(fromGame) {
            Game.sceneManager.gotoScene(new MainMenuScene());
        }
        else {
            Game.sceneManager.gotoScene(new MainMenuScene2());
        }
        return true;
    }
}
