/*
 * Shows a leaderboard scene with a play button. create builds a table holding a title and a
 * loading label, then sends a server request. The request's callback runs through a TaskExecutor
 * that updateScene advances. The callback either replaces the loading label with ranked rows or
 * shows a failure label, and in every case appends the player's win and loss counts. markFromGame
 * changes where both the play button and the back action lead, and create must run before
 * updateScene or dispose.
 */
package com.talvovex.slark.scenes.minigames.gomoku;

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
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.MainMenuScene;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.model.MinigamesLeaderboardHttp;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.Toast2;

public class GomokuLeaderboardScene extends NavigatingScene {
	private OrthographicCamera camera;
	private ScrollingLayer[] backgrounds;
	/**
	 * Created in initLeaderboard, advanced in updateScene and disposed in dispose; the HTTP
	 * callback's execute runs through it.
	 */
	private TaskExecutor scheduler;

	private Table leaderboardTable;
	private Label statusLabel;

	private Viewport viewport;

	/**
	 * Set only by markFromGame; read by the play button listener and handleBack.
	 */
	private boolean fromGame = false;

	private void initLeaderboard() {
		leaderboardTable = new Table();
		leaderboardTable.top().left();

		Label title = Game.uiController.createLargeLabel("Leaderboard");
		leaderboardTable.add(title).align(Align.left);

		leaderboardTable.row();

		statusLabel = Game.uiController.createLargeLabel("loading leaderboard...");
		leaderboardTable.add(statusLabel).align(Align.left);

		// The callback applies the same padding again after it appends its rows.
		leaderboardTable.padTop(100).padLeft(10);

		// The callback is built with this executor, and updateScene advances it every frame. updateScene
		// dereferences it, so it must exist before the first update.
		scheduler = new TaskExecutor();
		sendRequest(new HttpCallback(scheduler) {

			@Override
			protected void execute() {
				// A transport failure or any status other than 200 takes this branch: the loading
				// label is removed and "LOAD FAILED" is added after three row breaks.
				if (!success || responseCode != 200) {
					leaderboardTable.removeActor(statusLabel);
					leaderboardTable.row();
					leaderboardTable.row();
					leaderboardTable.row();

					statusLabel = Game.uiController
							.createLargeLabel("LOAD FAILED");
					leaderboardTable.add(statusLabel).align(Align.left);
				} else {
					AppLog.debug(this.body);
					try {

						MinigamesLeaderboardHttp respObj = GameServerApi
								.parseJson(MinigamesLeaderboardHttp.class,
										this.body);
						// Rows are added only for error code 0; any other code shows a toast and
						// leaves the loading label in place.
						if (respObj.errorcode == 0) {
							addUserRows(respObj.list);
							AppLog.debug(this.body);
						} else {
							Toast2.showToast(Game.tModel
									.unknown_return_code(respObj.errorcode));
						}

					} catch (Exception e) {
						// Any exception from parsing or from building the rows gives the same
						// failure layout as the HTTP failure branch.
						AppLog.errorWithThrowable("error processing region top",
								e);
						leaderboardTable.removeActor(statusLabel);
						leaderboardTable.row();
						leaderboardTable.row();
						leaderboardTable.row();

						statusLabel = Game.uiController
								.createLargeLabel("LOAD FAILED");
						leaderboardTable.add(statusLabel).align(Align.left);
					}
				}
				// The "Your Info" block is appended after success, failure or a toast alike.
				leaderboardTable.row();
				Label yourInfo = Game.uiController.createLargeLabel("\nYour Info");
				leaderboardTable.add(yourInfo).align(Align.left);
				leaderboardTable.row();
				// For example, 3 wins and 1 loss give 3 * 100 / 4 = "75.00%". When both counts are
				// zero or below, "0%" is used and the division by zero is never reached.
				String winRate = (Game.profile.caroWinCount <= 0 && Game.profile.caroLoseCount <= 0 ? "0%" : String.format("%.2f", (float) Game.profile.caroWinCount * 100.0f / (Game.profile.caroWinCount + Game.profile.caroLoseCount)) + "%");
				Label userInfo = Game.uiController.createNormalLabel("WIN: " + Game.profile.caroWinCount + "\n" + "LOSE: " + Game.profile.caroLoseCount + "\n" + "WIN RATE: " + winRate);
				leaderboardTable.add(userInfo).align(Align.left);
				leaderboardTable.padTop(100).padLeft(10);
			}
		});

		// A framed background, at least 400 by 850, sits top-left 70 pixels from the top. It is
		// added to the stage before leaderboardTable, so it is drawn behind the text.
		Table table = new Table();
		BaseDrawable backgroundTexture = Game.uiController.createFramePatchDrawable();
		backgroundTexture.setMinWidth(400);
		backgroundTexture.setMinHeight(850);
		table.setBackground(backgroundTexture);
		
		Container<Table> c = new Container<Table>();
		c.setFillParent(true);
		c.top().left();
		c.padLeft(0);
		c.padTop(70);
		c.padBottom(20);
		c.setActor(table);
		stage.addActor(c);
		leaderboardTable.setFillParent(true);
		stage.addActor(leaderboardTable);

	}

	/**
	 * Each user gets a 1-based rank and a formatted name with trailing spaces in the left column,
	 * and the highest score right-aligned in the right column; index 0 gives "1. name   ". The
	 * loading label is removed after the loop, so an empty array leaves only the title.
	 */
	private void addUserRows(MinigamesLeaderboardHttp.LeaderboardUser[] users) {
		leaderboardTable.row();
		for (int i = 0; i < users.length; i++) {
			String name = (i + 1) + ". "
					+ MinigameTracker.formatUserName(users[i].user_name) + "   ";
			Label nameLabel = Game.uiController.createNormalLabel(name);
			Label hsLabel = Game.uiController.createNormalLabel(users[i].highestScore + "");

			leaderboardTable.add(nameLabel).align(Align.left);
			leaderboardTable.add(hsLabel).align(Align.right);
			leaderboardTable.row();
		}
		leaderboardTable.removeActor(statusLabel);
	}

	@Override
	public void render() {
		super.render();
		Gdx.gl.glClearColor(1, 1, 1, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The viewport is applied and the camera updated before the projection is set, so the
		// background uses the viewport's camera; the stage is drawn last, over it.
		viewport.apply();
		camera.update();
		batch.setProjectionMatrix(camera.combined);

		batch.begin();
		for (ScrollingLayer bg : backgrounds) {
			bg.setCamera(camera);
			bg.drawScrolled((SpriteBatch) batch);
		}
		batch.end();
		stage.draw();
	}

	@Override
	public ResourceBag getResources() {
		// Declares the two play-button textures so that create can read them from bagReader.
		PointerGroup rs = new PointerGroup();
		rs.addPointers(new ResourcePointer[] {
				Game.services.homeButtonGomoku,
				Game.services.homeButtonGomokuTouch
		});
		return Game.resources.batchOf(rs);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		// Passing false keeps the camera where create put it (y = 280) instead of re-centring it.
		viewport.update(width, height, false);
	}

	@Override
	public void updateScene(float elapse) {
		super.updateScene(elapse);
		scheduler.update(elapse);
	}

	/**
	 * Kept protected so that a subclass can replace how the request is sent.
	 */
	protected void sendRequest(HttpCallback callback) {
		GameServerApi.send(callback);
	}

	public float toDesignX(float x) {
		// Scales from a 1280-wide design: x = 640 on a 1920-wide screen gives 960.
		return x * Gdx.graphics.getWidth() / 1280;
	}

	public float toDesignY(float y) {
		// Scales from a 720-high design: y = 360 on a 1080-high screen gives 540.
		return y * Gdx.graphics.getHeight() / 720;
	}

	/**
	 * Returns this so that the call can be chained onto the constructor.
	 */
	public GomokuLeaderboardScene markFromGame() {
		fromGame = true;
		return this;
	}

	@Override
	public void create() {
		super.create();

		// This must run first: it creates the scheduler that updateScene advances.
		initLeaderboard();
		
		camera = new OrthographicCamera();
		viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// From here on the viewport's camera is the one used by render and by the background
		// layer.
		camera = (OrthographicCamera) viewport.getCamera();
		// Shifts the view up; resize keeps this because it does not re-centre the camera.
		camera.position.y = 280;

		backgrounds = new ScrollingLayer[1];

		backgrounds[0] = new ScrollingLayer(
			new Texture("minigames_runner/BG.png"), 0.1f, true, false);

		// The single background layer is scaled 1.3 and offset 150 downward.
		backgrounds[0].setScale(1.3f, 1.3f);

		backgrounds[0].setOffset(0, -150);
		

		for (ScrollingLayer bg : backgrounds) {
			bg.setCamera(camera);
		}

		UiSkinFactory uiFactory = Game.uiController;
		Actor playBtn = uiFactory.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bagReader.get(
						Game.services.homeButtonGomoku, TextureRegion.class)),
				new TextureRegionDrawable(bagReader.get(
						Game.services.homeButtonGomokuTouch, TextureRegion.class)), null));
		Table btnTable = new Table();
		btnTable.bottom().right();
		btnTable.setFillParent(true);
		stage.addActor(btnTable);
		btnTable.add(playBtn);
		playBtn.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Opened from a game, the new GomokuScene also gets setReturnToMenu; either way
				// the stage is then removed from the UI factory.
				if (!fromGame) {
					Game.sceneManager.gotoScene(new GomokuScene(5));
				} else {
					Game.sceneManager.gotoScene(new GomokuScene(5).setReturnToMenu());
				}
				Game.uiFactory.remove(stage);
			}

		});
		
		MinigameTracker.trackScreen("gomoku", "lobby");
	}

	@Override
	public void dispose() {
		super.dispose();
		// Needs create to have run, since both the scheduler and the background are built there.
		scheduler.dispose();
		camera = null;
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
		// Leaving the leaderboard returns to the scene it was opened from
		if (fromGame) {
			Game.sceneManager.gotoScene(new MainMenuScene());
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}
		// The back event is always consumed after switching scenes.
		return true;
	}

}
