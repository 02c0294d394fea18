/*
 * Shows the leaderboard that GameServerApi.getBrickTop returns, in a scrollable table over a
 * scrolling background. create builds the table with a loading label and sends the request. The
 * response callback runs through the ticker that updateScene advances, and it replaces the label
 * with ranked rows or a failure message, then appends the player's own high score. Each frame,
 * render clears the screen, draws the background through the viewport's camera and then draws the
 * stage. The home button and handleBack choose the next scene from the fromMinigame flag.
 */
package com.talvovex.slark.scenes.minigames.tetris;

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
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.utils.Toast2;

public class LeaderboardScene extends NavigatingScene {
	private OrthographicCamera camera;
	private Viewport viewport;

	private TaskExecutor ticker;

	/**
	 * Drawn in array order before the stage in render; create fills it with a single layer.
	 */
	private ScrollingLayer[] backgrounds;
	private Table leaderboardTable;
	private ScrollPane scrollPane;
	/**
	 * Always refers to the status label currently in the table, so the callback and
	 * addLeaderboardRows can remove it.
	 */
	private Label statusLabel;
	private boolean fromMinigame = false;

	/**
	 * Build the UI state for this screen
	 */
	private void buildUi() {

		// construct leaderboard table
		leaderboardTable = new Table();
		leaderboardTable.top().left();

		// add header and loading status
		Label headerLabel = Game.uiController.createLargeLabel("Leaderboard");
		leaderboardTable.add(headerLabel).align(Align.left);
		leaderboardTable.row();

		// Stays visible until the callback removes it; if the server answers with a nonzero
		// errorcode, only a toast appears and this label remains.
		statusLabel = Game.uiController.createLargeLabel("loading leaderboard...");
		leaderboardTable.add(statusLabel).align(Align.left);
		leaderboardTable.padTop(20).padLeft(10).padBottom(20);

		// launch leaderboard request
		ticker = new TaskExecutor();
		// The callback is tied to the ticker, which updateScene advances every frame, so the ticker
		// must exist before the first update.
		requestLeaderboard(new HttpCallback(ticker) {
			@Override
			protected void execute() {
				// A failed request or any status other than 200 swaps the loading label for LOAD
				// FAILED without parsing the body.
				if (!this.success || this.responseCode != 200) {
					leaderboardTable.removeActor(statusLabel);
					leaderboardTable.row();

					// show failure status
					statusLabel = Game.uiController.createLargeLabel("LOAD FAILED");
					leaderboardTable.add(statusLabel).align(Align.left);
					leaderboardTable.row();

				} else {
					AppLog.debug(this.body);
					try {
						MinigamesLeaderboardHttp leaderBoardHttp = GameServerApi.parseJson(MinigamesLeaderboardHttp.class, this.body);
						if (leaderBoardHttp.errorcode == 0) {
							// display leaderboard entries
							addLeaderboardRows(leaderBoardHttp.list);
							AppLog.debug(this.body);
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(leaderBoardHttp.errorcode));
						}

					} catch (Exception ex) {
						// invalid leaderboard entries
						AppLog.errorWithThrowable("error processing region top", ex);
						// Parse errors and exceptions thrown by addLeaderboardRows, such as one
						// from a null list, end here with the LOAD FAILED label.
						leaderboardTable.removeActor(statusLabel);
						leaderboardTable.row();
						statusLabel = Game.uiController.createLargeLabel("LOAD FAILED");
						leaderboardTable.add(statusLabel).align(Align.left);
						leaderboardTable.row();
					}

				}

				// add high score
				leaderboardTable.row();
				// Runs for every outcome, so the player's own score shows even when the list
				// failed; the leading newline puts a blank line above the header.
				Label highScoreHeaderLabel = Game.uiController.createLargeLabel("\nYour Info");
				leaderboardTable.add(highScoreHeaderLabel).align(Align.left);
				leaderboardTable.row();
				Label highScoreLabel = Game.uiController.createNormalLabel("HI-SCORE: " + Game.profile.trSc);
				leaderboardTable.add(highScoreLabel).align(Align.left);
				leaderboardTable.row();
			}
		});

		// enable touch scrolling for leaderboard
		scrollPane = Game.uiController.createFadeScrollPane(true, leaderboardTable);
		scrollPane.setupFadeScrollBars(0, 0);
		// Only vertical scrolling is allowed, because the table grows downward as rows are added.
		scrollPane.setScrollingDisabled(true, false);
		scrollPane.setFillParent(true);

		// now add leaderboard table to container for border/background/etc.
		Table containerTable = Game.uiController.createTable();
		containerTable.row().padTop(15);
		containerTable.add(scrollPane).expandX().expandY().fill();
		containerTable.row().spaceTop(10);

		Container<Table> tableContainer = new Container<Table>(containerTable).fill();
		tableContainer.setBackground(new NinePatchDrawable(Game.uiController.getHeaderPatch()));
		tableContainer.pad(0, 10, 0, 0);

		// create leaderboard table and header
		Table windowTable = Game.uiController.createTable();
		windowTable.top().left();
		windowTable.setWidth(450);
		windowTable.setHeight(630);

		// Reads a region from the batch that getResources declares, so any new image read here
		// needs its pointer added there.
		Image headerImage = new Image(bagReader.getTyped(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));

		windowTable.add(headerImage).padTop(40).size(340, 80);
		windowTable.row();
		// The negative top padding pulls the content box up under the header image, and toFront
		// below keeps the image drawn over it.
		windowTable.add(tableContainer).expand().fillX().top().left().padTop(-30).padBottom(30);

		headerImage.toFront();

		stage.addActor(windowTable);

	}

	/**
	 * Adds one row per entry, numbered from 1, with the rank and formatted name on the left and
	 * the score on the right; for example, index 0 gives "1. " followed by the name. An empty list
	 * adds no rows but still removes the loading label.
	 */
	private void addLeaderboardRows(MinigamesLeaderboardHttp.LeaderboardUser[] list) {
		leaderboardTable.row();

		// attempt to list each leaderboard rank
		for (int i = 0; i < list.length; i++) {
			Label rankLabel = Game.uiController.createNormalLabel((i + 1) + ". " + MinigameTracker.formatName(list[i].user_name) + "   ");
			Label scoreLabel = Game.uiController.createNormalLabel(list[i].highestScore + "");

			leaderboardTable.add(rankLabel).align(Align.left);
			leaderboardTable.add(scoreLabel).align(Align.right);
			leaderboardTable.row();

		}

		leaderboardTable.removeActor(statusLabel);

	}

	@Override
	public void render() {
		super.render();
		// The white clear shows wherever the background layer does not cover.
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Applying the viewport sets the GL viewport and the camera size before the background is
		// drawn with the camera's combined matrix.
		viewport.apply();
		camera.update();

		// begin rendering background
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		for (ScrollingLayer layer : backgrounds) {
			layer.setCamera(camera);
			// The cast requires the scene's batch to be a SpriteBatch.
			layer.drawScrolled((SpriteBatch) batch);
		}
		batch.end();

		// renders scene2d stage
		stage.draw();
	}

	@Override
	public ResourceBag getResources() {
		// Lists the regions that buildUi and create read through bagReader.
		PointerGroup pg = new PointerGroup();
		SlarkCommonResources cmr = Game.services;
		pg.addPointers(new ResourcePointer[] { cmr.homeButtonBrickGame, cmr.homeButtonBrickGameTouch });
		pg.addPointer(Game.services.commonSpecialHeaderDecoration);
		return Game.resources.batchOf(pg);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Passing false keeps the camera where create placed it instead of recentering it, so the
		// y of 280 survives a resize.
		viewport.update(width, height, false);
	}

	@Override
	public void updateScene(float deltaTime) {
		super.updateScene(deltaTime);

		ticker.update(deltaTime);

		refreshHud();
	}

	private void refreshHud() {
	}

	/** request a HTTP leaderboard JSON dump */
	protected void requestLeaderboard(HttpCallback httpCallback) {
		GameServerApi.getBrickTop(httpCallback);
	}

	public float toScreenWidth(float x) {
		// Scales an x from a 1280-wide layout to the current screen; at 1920 pixels wide, 640
		// becomes 960.
		return Gdx.graphics.getWidth() * x / 1280;
	}

	public float toScreenHeight(float y) {
		// Scales a y from a 720-high layout; on a 1080-pixel-tall screen, 360 becomes 540.
		return Gdx.graphics.getHeight() * y / 720;
	}

	/**
	 * Returns this so it can be chained onto the constructor. The flag changes where the home
	 * button and handleBack lead.
	 */
	public LeaderboardScene returnToMinigames() {
		this.fromMinigame = true;
		return this;
	}

	@Override
	public void create() {
		super.create();
		// buildUi creates the ticker, so create must run before the first updateScene or dispose.
		buildUi();

		camera = new OrthographicCamera();
		viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// The camera used for drawing is the viewport's own, replacing the one made above, so
		// viewport.apply and resize act on it.
		camera = (OrthographicCamera) viewport.getCamera();
		// Raises the view by 280 world units; together with the layer's offset below, this sets
		// which part of the background shows.
		camera.position.y = 280f;

		// initialize background scrolling layers
		backgrounds = new ScrollingLayer[] {
			new ScrollingLayer(new Texture("minigames_runner/BG.png"), 0.1f, true, false),
		};

		backgrounds[0].setScale(1.3f, 1.3f);
		backgrounds[0].setOffset(0, -150);

		for (ScrollingLayer l : backgrounds) {
			l.setCamera(camera);
		}

		// The up and pressed images are the two home-button regions from getResources; no checked
		// image is given.
		Actor homeButton = Game.uiController
				.createButton(new Button.ButtonStyle(new TextureRegionDrawable(bagReader.getTyped(Game.services.homeButtonBrickGame, TextureRegion.class)),
						new TextureRegionDrawable(bagReader.getTyped(Game.services.homeButtonBrickGameTouch, TextureRegion.class)), null));

		Table buttonTable = new Table();
		// Because the table fills the stage, this alignment puts the button in the bottom-right
		// corner.
		buttonTable.bottom().right();
		buttonTable.setFillParent(true);
		stage.addActor(buttonTable);
		buttonTable.add(homeButton);
		homeButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (!LeaderboardScene.this.fromMinigame) {
					Game.sceneManager.gotoScene(new TetrisScene());
				} else {
					Game.sceneManager.gotoScene(new TetrisScene().markReplay());
				}
				Game.uiFactory.remove(LeaderboardScene.this.stage);
			}
		});
		navigator.addFocusable(homeButton);
		navigator.addFocusable(homeButton);

		MinigameTracker.track("tetris", "lobby");
	}

	@Override
	public void dispose() {
		super.dispose();

		ticker.dispose();

		camera = null;
		// Only the one layer that create made is released.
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

		if (fromMinigame) {
			Game.sceneManager.gotoScene(new MainMenuScene());
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}

		// Always reports the back press as handled, after super.handleBack runs.
		return true;
	}
}
