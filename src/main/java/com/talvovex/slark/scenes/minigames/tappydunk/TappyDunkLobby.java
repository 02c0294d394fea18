/*
 * Shows the lobby for the tappy dunk minigame: an animated ball bounces through a hoop drawn in
 * two halves over two background layers, beside a framed leaderboard and a play button. create
 * sets up the stage, button, viewport, physics, layers, animation, hoop sprites and leaderboard
 * table, sends the score request, and then lays out the UI. render, resize and updateScene rely on
 * the fields create assigns. Each updateScene advances the executor holding the request callback,
 * then steps the ball. Play and back both leave the scene, with retryMode choosing the target, and
 * both unregister the stage.
 */
package com.talvovex.slark.scenes.minigames.tappydunk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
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

public class TappyDunkLobby extends NavigatingScene {
	/**
	 * Vertical acceleration, copied into acceleration in create. Against the launch speed of 700
	 * from resetBall, a hop lasts 1.4 seconds and rises 245 units above the reset line (700 * 700
	 * / (2 * 1000)).
	 */
	private static final float gravity = -1000;
    private static final float initialAngleUnused = 0f;
	private static final String assetDirectory = "minigames_runner/";
	private OrthographicCamera camera;
	private Viewport viewport;
	private ScrollingLayer[] backgrounds;
	private Animation<TextureRegion> ballAnimation;
	private TextureAtlas atlas;
	private TextureRegion[] frames;
	private static final float resetY = 700;

	private Vector2 position = new Vector2();
	private Vector2 acceleration = new Vector2();
	private Vector2 velocity = new Vector2();
	/**
	 * Allocated with the object rather than in create, so it exists from construction and is freed
	 * only in dispose.
	 */
	private SpriteBatch spriteBatch = new SpriteBatch();
	private float stateTime = 0f;
	/**
	 * Starts at 180 and stays there until the first reset because create never calls resetBall;
	 * every reset sets it to 300.
	 */
	private float angle = 180f;

	/**
	 * Executor handed to the leaderboard HttpCallback and advanced only in updateScene.
	 */
	private TaskExecutor loader;
	/**
	 * Both halves of the hoop are created and placed in create at a fixed world point, and dispose
	 * frees their textures.
	 */
	private Sprite frontRing;
	private Sprite backRing;

	/**
	 * Each frame is shown for 0.1 seconds, and the sequence repeats for as long as stateTime
	 * grows.
	 */
	private void initAnimation(TextureRegion[] frames) {
		ballAnimation = new Animation(0.1f, frames);
		ballAnimation.setPlayMode(Animation.PlayMode.LOOP);
	}

	/**
	 * Adds a table that only carries the frame, then the full-screen leaderboard table, so the
	 * leaderboard draws on top. Its top padding of 100 from create puts its text inside a frame
	 * that starts 70 from the top.
	 */
	private void buildLayout() {
		Table inner = new Table();
		BaseDrawable tableDrawable = Game.uiController
				.createFramePatchDrawable();
		tableDrawable.setMinWidth(400);
		tableDrawable.setMinHeight(650);
		inner.setBackground(tableDrawable);

		Container<Table> container = new Container<Table>();
		container.setFillParent(true);
		container.top().left();
		container.padLeft(0).padTop(70).padBottom(100);
		container.setActor(inner);
		stage.addActor(container);
		leaderboardTable.setFillParent(true);
		stage.addActor(leaderboardTable);
	}

	protected Table leaderboardTable;
	private Button playButton;
	private Label loadingLabel;



	/**
	 * Applies the world viewport and refreshes the camera matrices before the batch takes the
	 * projection.
	 */
	private void renderScene() {
		viewport.apply();
		camera.update();
		spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
		spriteBatch.begin();
		for (ScrollingLayer bg : backgrounds) {
			bg.drawScrolled(spriteBatch);
		}

		// Back half of the ring goes behind the ball, front half in front of it
		backRing.draw(spriteBatch);
		// Draws the frame around its center. A w by h frame is scaled by h/w across and 2 - h/w
		// up, so a 30 by 40 frame becomes 40 by about 26.7 and a square frame keeps its size.
		spriteBatch.draw(
				ballAnimation.getKeyFrame(stateTime),
				position.x - 10,
				position.y - 10,
				ballAnimation.getKeyFrame(stateTime).getRegionWidth() / 2,
				ballAnimation.getKeyFrame(stateTime).getRegionHeight() / 2,
				ballAnimation.getKeyFrame(stateTime).getRegionWidth(),
				ballAnimation.getKeyFrame(stateTime).getRegionHeight(),
				(float) ballAnimation.getKeyFrame(stateTime).getRegionHeight()
                        / (float) ballAnimation.getKeyFrame(stateTime).getRegionWidth(),
				2f - (float) ballAnimation.getKeyFrame(stateTime).getRegionHeight()
                        / (float) ballAnimation.getKeyFrame(stateTime).getRegionWidth(), angle, false);
		frontRing.draw(spriteBatch);
		// The batch ends before stage.draw, so the UI is drawn over the world.
		spriteBatch.end();
		stage.draw();
	}

	/**
	 * Sets only velocity and angle. With an x speed of zero, the ball moves straight up and down
	 * at its starting x, and position is left unchanged.
	 */
	private void resetBall() {
		velocity.set(0, 700);
        angle = 300;
	}

	/**
	 * Adds one row per entry, rank and formatted name on the left and score on the right, then
	 * removes the loading label. An empty array leaves just the title. A null array throws inside
	 * the caller's try, which shows LOAD FAILED.
	 */
	private void populateLeaderboard(MinigamesLeaderboardHttp.LeaderboardUser[] list) {
        leaderboardTable.row();
		for (int i = 0; i < list.length; i++) {
			Label name = Game.uiController.createNormalLabel((i + 1) + ". "
					+ MinigameTracker.formatName(list[i].user_name) + "   ");
			Label height = Game.uiController.createNormalLabel(""
					+ list[i].highestScore);
			leaderboardTable.add(name).align(Align.left);
			leaderboardTable.add(height).align(Align.right);
            leaderboardTable.row();
		}

        leaderboardTable.removeActor(loadingLabel);
	}

	/**
	 * Steps by explicit Euler, velocity then position. From create's start, with zero velocity on
	 * the middle line and delta 0.02, velocity becomes (0, -20) and the ball drops 0.4, so it
	 * first falls until it reaches a third of the viewport height.
	 */
	private void updateWorld(float delta) {
		stateTime += delta;

		velocity.mulAdd(acceleration, delta);
		position.mulAdd(velocity, delta);

		// The reset line is a third of the viewport height, but the angle turns only above half.
		// Between those two heights the angle holds its value.
		if (position.y <= camera.viewportHeight / 3) {
			resetBall();
			return;
		} else if (position.y > camera.viewportHeight / 2) {
            // One degree per update while above 180, so the turning rate follows the frame rate
            // rather than elapsed time.
            if (!(angle <= 180))
				angle--;
        }

        // position.x never changes because every x velocity is zero. After the first update the
        // camera therefore sits at the viewport center, since the start x is center plus 200.
        camera.position.x = position.x - 200;
	}

	@Override
	public void render() {
		super.render();
		renderScene();
	}

	@Override
	public boolean handleBack() {
		// Picks the menu by retryMode, switches, then unregisters the stage added in create;
		// returns true on every call.
		if (retryMode) {
			Game.sceneManager.gotoScene(new MainMenuScene());
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}
		Game.uiFactory.remove(stage);
		return true;
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup group = new PointerGroup();
		// Both button textures are loaded through bagReader in create, so they must be in
		// this bag.
		group.addPointers(new ResourcePointer[] { Game.services.homeButtonTappyDunk, Game.services.homeButtonTappyDunkTouch });
		group.addPointer(Game.services.commonHeroBorder);
		return Game.resources.batchOf(group);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// false keeps the camera x set by updateWorld instead of recentering it.
		viewport.update(width, height, false);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// The leaderboard callback depends on this call, because it was given loader in create and
		// loader is advanced only here.
		loader.update(delta);
		this.updateWorld(delta);
	}

	/**
	 * Overridable to fetch a different top list; the callback built in create handles the reply.
	 */
	protected void sendRequest(HttpCallback callback) {
		GameServerApi.getTappydunkTop(callback);
	}

	/**
	 * Set by setRetry. It selects MainMenuScene over MainMenuScene2 on back, and withRestart on
	 * the game scene on play.
	 */
	private boolean retryMode = false;

	/**
	 * Returns this so it can be chained on construction, as in new TappyDunkLobby().setRetry().
	 */
	public TappyDunkLobby setRetry() {
		retryMode = true;
		return this;
	}

	@Override
	public void create() {
		super.create();

        Game.uiFactory.add(stage);

		Table playButtonTable = new Table();
		playButtonTable.bottom().right();
		playButtonTable.setFillParent(true);
		stage.addActor(playButtonTable);
		// The first two drawables are the up and down images; the third slot, the checked image,
		// is null.
		playButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bagReader.loadAsset(
						Game.services.homeButtonTappyDunk, TextureRegion.class)),
				new TextureRegionDrawable(bagReader.loadAsset(
						Game.services.homeButtonTappyDunkTouch,	TextureRegion.class)), null));

		playButtonTable.add(playButton).padBottom(30).padRight(30);

		// Each branch creates a fresh game scene, and the stage is unregistered only after
		// gotoScene.
		playButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!retryMode) {
					Game.sceneManager.gotoScene(new TappyDunkScene());
				} else {
					Game.sceneManager
							.gotoScene(new TappyDunkScene().withRestart());
				}
				Game.uiFactory.remove(stage);
			}
		});

        viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
        // Sizes the viewport to the window once here; later changes arrive through resize.
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        /* Create camera and move it to the center of the screen */
        camera = (OrthographicCamera) viewport.getCamera();
        // Fixed camera height; updateWorld moves only x.
        camera.position.y = 280;

		// Set acceleration to world gravity
		acceleration.set(0, gravity);

		// Starts 200 right of center on the middle line. The ball frame is drawn 10 left of and 10
		// below this point, which puts it 20 inside the left edge of the hoop placed below.
		position = new Vector2(camera.viewportWidth / 2 + 200, camera.viewportHeight / 2);

        // Layers are drawn in array order in renderScene, so the road is drawn over the far
        // background.
        backgrounds = new ScrollingLayer[2];
        backgrounds[0] = new ScrollingLayer(new Texture(assetDirectory + "BG.png"), 0.1f, true, false);
        backgrounds[0].setScale(1.3f, 1.3f);
        backgrounds[0].setOffset(0, -150);
        backgrounds[1] = new ScrollingLayer(new Texture(assetDirectory + "road.png"), 1.0f, true, false);
        backgrounds[1].setOffset(0, -280);
        // Set the camera for each layer
        for (ScrollingLayer l : backgrounds) {
            l.setCamera(camera);
        }

        StickmanAssets stickmanAssets = new StickmanAssets();
        stickmanAssets.useDefaults();
        stickmanAssets.buildFolderPath();
        // Frames come from the ball atlas; dispose frees the atlas and each frame's texture.
        atlas = stickmanAssets.loadAtlas(assetDirectory + "ball.atlas");
        frames = stickmanAssets.toRegions(atlas);
        initAnimation(frames);

        // Rings
        frontRing = new Sprite(new Texture(Gdx.files.internal(assetDirectory
                + "ringf.png")));
        backRing = new Sprite(new Texture(Gdx.files.internal(assetDirectory
                + "ringb.png")));
        // Both halves get the same 111 by 30 size and the same bottom-left corner, 170 right of
        // the viewport center on the middle line; they differ only in texture and draw order.
        frontRing.setSize(111, 30);
        backRing.setSize(111, 30);
        backRing.setPosition(camera.viewportWidth / 2 + 200 - 30,
                camera.viewportHeight / 2);
        frontRing.setPosition(camera.viewportWidth / 2 + 200 - 30,
                camera.viewportHeight / 2);

		// initialize the leaderboard
		leaderboardTable = new Table();
		// The table is built before the request and buildLayout because buildLayout adds it to the
		// stage and the callback writes into it.
		Label label = Game.uiController.createLargeLabel("Leaderboard");
		leaderboardTable.top().left();
		leaderboardTable.add(label).align(Align.left);
		leaderboardTable.row();
		loadingLabel = Game.uiController.createLargeLabel("loading leaderboard...");
        leaderboardTable.add(loadingLabel).align(Align.left);
        leaderboardTable.padTop(100).padLeft(10);

		// send requests
		loader = new TaskExecutor();
		// The callback runs through the executor's update in updateScene, after buildLayout has added
		// the table to the stage.
		this.sendRequest(new HttpCallback(loader) {
			@Override
			protected void execute() {
				// A nonzero errorcode leaves the loading label in place. A failed or non-200
				// request, or a reply that cannot be processed, swaps it for LOAD FAILED. The score
				// row is appended on every path.
				if (success && responseCode == 200) {
					try {
						MinigamesLeaderboardHttp tmp = GameServerApi
								.parseJson(MinigamesLeaderboardHttp.class, body);
						if (tmp.errorcode == 0) {
							populateLeaderboard(tmp.list);
						} else {
							Toast2.showToast(Game.tModel
									.unknown_return_code(tmp.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable(
								"error processing region top", e);
						leaderboardTable.removeActor(loadingLabel);
						leaderboardTable.row();
						loadingLabel = Game.uiController.createLargeLabel("LOAD FAILED");
						leaderboardTable.add(loadingLabel).align(Align.left);
					}
				} else {
					leaderboardTable.removeActor(loadingLabel);
                    leaderboardTable.row();
                    leaderboardTable.row();
                    leaderboardTable.row();
					loadingLabel = Game.uiController.createLargeLabel("LOAD FAILED");
                    leaderboardTable.add(loadingLabel).align(Align.left);
                }
                // The leading \n leaves a blank line above the player's own best score, taken from
                // tappyDunkHighestScore.
                leaderboardTable.row();
                Label myScore = Game.uiController
                        .createNormalLabel("\nYour Score: "
                                + Game.profile.tappyDunkHighestScore);
                leaderboardTable.add(myScore).align(Align.left);
            }
        });
		this.buildLayout();

		// Registers the play button with the navigator and puts focus on it first.
		navigator.addFocusable(playButton);
		navigator.focusActor(playButton);
		
		MinigameTracker.logEvent("tappydunk", "lobby");
	}

	@Override
	public void dispose() {
		// Frees the executor, layers, batch, atlas, frame textures and both hoop textures, then
		// nulls the fields, so render, resize and updateScene must not run afterward.
		super.dispose();
		loader.dispose();
		for (ScrollingLayer l : backgrounds) {
			l.release();
		}
		spriteBatch.dispose();
		atlas.dispose();
		for (TextureRegion r : frames) {
			r.getTexture().dispose();
		}
		frontRing.getTexture().dispose();
		backRing.getTexture().dispose();

		camera = null;
		viewport = null;
		ballAnimation = null;
		spriteBatch = null;
		atlas = null;
		frames = null;
		frontRing = null;
		backRing = null;
	}

	@Override
	public void onFocusGained() {
        super.onFocusGained();
		Game.hudView.leftPanel.showFlags(true, false);
	}

}
