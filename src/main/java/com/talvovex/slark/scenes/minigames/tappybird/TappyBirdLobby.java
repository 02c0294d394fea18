/*
 * Shows the lobby for the tappy bird minigame: an animated bird hops across two background layers
 * beside a framed leaderboard and a play button. create builds everything in order: stage
 * registration, button, viewport and camera, the bird's start state, layers, animation,
 * leaderboard table, the score request, and then the layout. render, resize and updateScene read
 * the fields that create assigns, so create must run first. Each updateScene advances the executor
 * that holds the request callback, then steps the bird. Play and back both leave the scene, with
 * retryMode choosing the target, and both unregister the stage.
 */
package com.talvovex.slark.scenes.minigames.tappybird;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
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

public class TappyBirdLobby extends NavigatingScene {

	/**
	 * Folder prefix for the background textures and the bird atlas loaded in create.
	 */
	private static final String assetDirectory = "minigames_runner/";
	private OrthographicCamera camera;
	private Viewport viewport;
	private ScrollingLayer[] backgrounds;
	private Animation<TextureRegion> birdAnimation;
	private TextureAtlas atlas;
	private TextureRegion[] frames;
	/**
	 * Minimum width of the framed panel behind the leaderboard; buildLayout sets its minimum
	 * height to 650.
	 */
	private static final float panelWidth = 400;
	/**
	 * Vertical acceleration in world units per second squared, copied into acceleration in create.
	 * With the launch speed of 400 from resetBird, a hop lasts 0.8 seconds and peaks 80 units
	 * above the middle line (400 * 400 / (2 * 1000)).
	 */
	private static final float gravity = -1000;

	/**
	 * Used twice: the bird starts this far right of the viewport center, and updateWorld keeps the
	 * camera this far left of the bird, so the bird holds a fixed screen x while it moves right.
	 */
	private static final float spawnOffsetX = 200;

	private Vector2 position = new Vector2();
	private Vector2 acceleration = new Vector2();
	private Vector2 velocity = new Vector2();
	/**
	 * Allocated with the object rather than in create, so it exists from construction and is freed
	 * only in dispose.
	 */
	private SpriteBatch spriteBatch = new SpriteBatch();
	/**
	 * Seconds accumulated by updateWorld that pick the key frame; the LOOP play mode makes it wrap
	 * through the frames however large it grows.
	 */
	private float stateTime = 0f;
	/**
	 * Rotation in degrees passed to the batch draw; resetBird sets it to 300 and updateWorld
	 * lowers it toward 180.
	 */
	private float birdAngle = 0f;

	/**
	 * Executor handed to the leaderboard HttpCallback and advanced only in updateScene.
	 */
	private TaskExecutor loader;

	/**
	 * Each frame is shown for 0.1 seconds, and the sequence repeats.
	 */
	private void initAnimation(TextureRegion[] frames) {
		birdAnimation = new Animation(0.1f, frames);
		birdAnimation.setPlayMode(Animation.PlayMode.LOOP);
	}

	// --------- UI

	private void buildLayout() {
		// Table that only carries the frame background; the leaderboard is a separate full-screen
		// table added after it, so it draws on top of the frame.
		Table inner = new Table();
		BaseDrawable tableDrawable = Game.uiController
				.createFramePatchDrawable();
		tableDrawable.setMinWidth(panelWidth);
		tableDrawable.setMinHeight(650);
		inner.setBackground(tableDrawable);

		Container<Table> container = new Container<Table>();
		container.setFillParent(true);
		container.top().left();
		// The leaderboard table is padded 100 from the top in create, which places its text inside
		// this frame that starts 70 from the top.
		container.padLeft(0).padTop(70).padBottom(100);
		container.setActor(inner);
		stage.addActor(container);
		leaderboardTable.setFillParent(true);
		stage.addActor(leaderboardTable);
	}

	protected Table leaderboardTable;
	private Button playButton;
	private Label loadingLabel;

	// --------- Rendering

	private void renderScene() {
		// Applies the world viewport and refreshes the camera matrices, so the camera x set in
		// updateWorld takes effect this frame.
		viewport.apply();
		camera.update();
		spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
		spriteBatch.begin();
		// Render backgrounds
		for (ScrollingLayer bg : backgrounds) {
			bg.drawScrolled(spriteBatch);
		}

		// Draws the frame around its own center. A frame w wide and h tall is scaled by h/w across
		// and 2 - h/w up, so a 40 by 30 frame becomes 30 by 37.5 and a square frame keeps its
		// size. Each argument fetches the key frame again with the same stateTime.
		spriteBatch.draw(
				birdAnimation.getKeyFrame(stateTime),
				position.x - 10,
				position.y - 10,
				birdAnimation.getKeyFrame(stateTime).getRegionWidth() / 2,
				birdAnimation.getKeyFrame(stateTime).getRegionHeight() / 2,
				birdAnimation.getKeyFrame(stateTime).getRegionWidth(),
				birdAnimation.getKeyFrame(stateTime).getRegionHeight(),
				(float) birdAnimation.getKeyFrame(stateTime).getRegionHeight() / (float) birdAnimation.getKeyFrame(stateTime).getRegionWidth(),
				2f - (float) birdAnimation.getKeyFrame(stateTime).getRegionHeight() / (float) birdAnimation.getKeyFrame(stateTime).getRegionWidth(),
				birdAngle, false);

		// The batch ends before stage.draw, so the leaderboard and button are drawn over the
		// world.
		spriteBatch.end();
		stage.draw();
	}

	/**
	 * Restarts a hop by changing only velocity and angle. position keeps its value, so the bird
	 * continues right from where it dropped to the middle line, moving 160 units per 0.8-second
	 * hop at an x speed of 200.
	 */
	private void resetBird() {
		velocity.set(200, 400);
		birdAngle = 300;
	}

	/**
	 * Adds one row per entry, with rank and formatted name on the left and score on the right; the
	 * first entry's rank text is "1. ". An empty array adds no rows and only removes the loading
	 * label. A null array throws, and the caller's catch turns that into LOAD FAILED.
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
	 * Steps by explicit Euler: velocity first takes gravity times delta, then position takes the
	 * new velocity times delta. With delta 0.016 right after resetBird, velocity becomes (200,
	 * 384) and position moves by (3.2, 6.144).
	 */
	private void updateWorld(float delta) {
		stateTime += delta;

		// Apply gravity to velocity
		velocity.mulAdd(acceleration, delta);

		// Apply velocity to position
		position.mulAdd(velocity, delta);

		// Relaunch the bird once it falls to the middle of the view
		if (position.y <= camera.viewportHeight / 2) {
			// Returning here skips the angle step and the camera move for this frame, so the
			// camera catches up on the next update.
			resetBird();
			return;
		} else if (position.y > camera.viewportHeight / 2) {
			// Lowers the angle by one degree per update, not per second, while it is above 180. At
			// 60 updates per second, a 0.8-second hop takes it from 300 to about 252 before the
			// next reset.
			if (!(birdAngle <= 180))
				birdAngle--;
		}

		// move camera
		camera.position.x = position.x - spawnOffsetX;
	}

	// --------- SCREEN METHODS

	@Override
	public void render() {
		super.render();
		renderScene();
	}

	@Override
	public boolean handleBack() {
		// After the base handling, retryMode picks the menu. The stage is unregistered after the
		// switch, balancing the add in create, and the method returns true on every call.
		super.handleBack();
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
		// Both button textures are loaded through bagReader in create, so they must be part
		// of this bag.
		group.addPointers(new ResourcePointer[] { Game.services.homeButtonTappyBird, Game.services.homeButtonTappyBirdTouch });
		group.addPointer(Game.services.commonHeroBorder);
		return Game.resources.batchOf(group);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// false keeps the camera where updateWorld put it instead of recentering it.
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
	 * Overridable to fetch a different top list; the callback built in create handles whatever
	 * reply arrives.
	 */
	protected void sendRequest(HttpCallback callback) {
		GameServerApi.getTappybirdTop(callback);
	}

	/**
	 * Set by setRetry. It selects MainMenuScene over MainMenuScene2 on back, and enableRestart on
	 * the game scene on play.
	 */
	private boolean retryMode = false;

	/**
	 * Returns this so it can be chained on construction, as in new TappyBirdLobby().setRetry().
	 */
	public TappyBirdLobby setRetry() {
		retryMode = true;
		return this;
	}

	@Override
	public void create() {
		super.create();

		// Balanced by remove in the play button listener and in handleBack, after navigating.
		Game.uiFactory.add(stage);

		Table playButtonTable = new Table();
		playButtonTable.bottom().right();
		playButtonTable.setFillParent(true);
		stage.addActor(playButtonTable);
		// The first two drawables are the up and down images; the third style slot, the checked
		// image, is null.
		playButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bagReader.loadAsset(
						Game.services.homeButtonTappyBird, TextureRegion.class)),
				new TextureRegionDrawable(bagReader.loadAsset(
						Game.services.homeButtonTappyBirdTouch, TextureRegion.class)), null));

		playButtonTable.add(playButton).padBottom(30).padRight(30);

		// Each branch creates a fresh game scene, and the stage is unregistered only after
		// gotoScene.
		playButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!retryMode) {
					Game.sceneManager.gotoScene(new TappyBirdScene());
				} else {
					Game.sceneManager
							.gotoScene(new TappyBirdScene().enableRestart());
				}
				Game.uiFactory.remove(stage);
			}
		});

		viewport = new ExtendViewport(GameConfig.viewportWidth,
				GameConfig.viewportHeight);
		// Sizes the viewport to the window once here; later size changes arrive through resize.
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		/* Create camera and move it to the center of the screen */
		camera = (OrthographicCamera) viewport.getCamera();
		// Fixed camera height; updateWorld moves only x.
		camera.position.y = 280;

		// Set acceleration to world gravity
		acceleration.set(0, gravity);

		// Starts 200 right of center on the middle line, which is also the reset line, so the
		// first update launches the bird upward from it.
		position = new Vector2(camera.viewportWidth / 2 + spawnOffsetX,
				camera.viewportHeight / 2);
		resetBird();

		// Layers are drawn in array order in renderScene, so the road is drawn over the far
		// background.
		backgrounds = new ScrollingLayer[2];
		backgrounds[0] = new ScrollingLayer(new Texture(assetDirectory
				+ "BG.png"), 0.1f, true, false);
		backgrounds[0].setScale(1.3f, 1.3f);
		backgrounds[0].setOffset(0, -150);
		backgrounds[1] = new ScrollingLayer(new Texture(assetDirectory
				+ "road.png"), 1.0f, true, false);
		backgrounds[1].setOffset(0, -280);

		// Set the camera for each layer
		for (ScrollingLayer l : backgrounds) {
			l.setCamera(camera);
		}

		// Bird animation
		StickmanAssets stickmanAssets = new StickmanAssets();
		// Frames come from the bird atlas; dispose frees both the atlas and each frame's texture.
		stickmanAssets.useDefaults();
		stickmanAssets.buildFolderPath();
		atlas = stickmanAssets.loadAtlas(assetDirectory + "bird.atlas");
		frames = stickmanAssets.toRegions(atlas);
		initAnimation(frames);

		// initialize the leaderboard
		leaderboardTable = new Table();
		// The table is built before sendRequest and buildLayout because buildLayout adds it to the
		// stage and the callback writes into it.
		Label label = Game.uiController.createLargeLabel("Leaderboard");
		leaderboardTable.top().left();
		leaderboardTable.add(label).align(Align.left);
		leaderboardTable.row();
		loadingLabel = Game.uiController
				.createLargeLabel("loading leaderboard...");
		leaderboardTable.add(loadingLabel).align(Align.left);
		leaderboardTable.padTop(100).padLeft(10);

		// send requests
		loader = new TaskExecutor();
		this.sendRequest(new HttpCallback(loader) {
			@Override
			protected void execute() {
				// On a nonzero errorcode, the loading label stays. A parse exception or a failed
				// or non-200 request replaces it with LOAD FAILED. Every path appends the
				// score row.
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
						loadingLabel = Game.uiController
								.createLargeLabel("LOAD FAILED");
						leaderboardTable.add(loadingLabel).align(Align.left);
					}
				} else {
					leaderboardTable.removeActor(loadingLabel);
					leaderboardTable.row();
					leaderboardTable.row();
					leaderboardTable.row();
					loadingLabel = Game.uiController
							.createLargeLabel("LOAD FAILED");
					leaderboardTable.add(loadingLabel).align(Align.left);
				}
				// The leading \n leaves a blank line above the player's own best score, taken from
				// flappyHighestScore.
				leaderboardTable.row();
				Label myScore = Game.uiController
						.createNormalLabel("\nYour Score: "
								+ Game.profile.flappyHighestScore);
				leaderboardTable.add(myScore).align(Align.left);
			}
		});
		this.buildLayout();

		// Registers the play button with the navigator and puts focus on it first.
		navigator.addFocusable(playButton);
		navigator.focusActor(playButton);
		
		MinigameTracker.logEvent("tappybird", "lobby");
	}

	@Override
	public void dispose() {
		// Frees the executor, layers, batch, atlas and frame textures, then nulls the fields, so
		// render, resize and updateScene must not run afterward.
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

		camera = null;
		viewport = null;
		birdAnimation = null;
		spriteBatch = null;
		atlas = null;
		frames = null;
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showFlags(true, false);
	}

}
