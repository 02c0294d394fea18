/*
 * Runs a side-scrolling stick-figure fight minigame. create() builds the camera, parallax
 * backgrounds, hero, object pools, fonts, HUD and stage data, then resetStage() opens the first
 * phase. Each frame, updateScene advances timers, slow motion, screen shake, spawning, the death
 * sequence and every entity, and render draws the world first and the UI on top. Taps either jump
 * the hero at the farthest target under the finger or dash to an empty spot, and long drags launch
 * a dash attack. Its public methods take entities as arguments to test hits against the hero, read
 * per-stage scale factors, and return objects to the pools.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.scenes.minigames.ScrollingLayer;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightGameData;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightHeroSpine;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightSpine;
import com.talvovex.slark.scenes.minigames.stickmanflash.trail.TrailRenderer;

/**
 * Owns all per-run state. Phases advance when bossCount falls back to zero, and stageIndex walks
 * the shared stage data as phases pass each stage's endPhase.
 */
public class StickFightScene2 extends StageScene implements InputProcessor {

	private static final String ASSET_DIR = "minigames_runner/";
	public static final float MIN_DEPTH = -500;
	/**
	 * Height at which enemies and bosses appear, and the lowest y a dash may target.
	 */
	public static final float SPAWN_Y = -200;
	/**
	 * Camera height and zoom restored when the death sequence ends.
	 */
	private static final float CAMERA_Y = -30, DEFAULT_ZOOM = 0.75f;
	/**
	 * Set in create and cleared in dispose, so it is non-null only while the scene is live.
	 */
	public static StickFightScene2 INSTANCE;
	/**
	 * Starts at -0.8 in resetStage, and touches are ignored until it passes zero. It stops growing
	 * while the tutorial freezes delta.
	 */
	private float elapsedTime;
	public SecureInt score;
	private SpineCache spineCache;
	private PolygonSpriteBatch polygonBatch;
	private int stageIndex;
	private StickFightGameData.StickmanFlashData[] stages;
	/**
	 * Counts phases across all stages, because advancePhase never resets it. From phase 2 on,
	 * spawned enemies may lunge.
	 */
	private int phaseIndex;
	/**
	 * Loaded from enemyNumToSpawnBoss and decremented per defeated enemy. Bosses spawn once it is
	 * at or below zero and none are alive.
	 */
	private int bossSpawnCountdown;
	/**
	 * Incremented on each spawn. bossCount drops only in collectShard and enemyCount only in
	 * onEnemyDefeated.
	 */
	public int bossCount, enemyCount;
	public SecureInt shards;
	private SecureInt bestScore;
	private SecureInt bestShards;
	/**
	 * While zero or above, updateScene counts it down and divides the frame delta by 5.
	 */
	public float slowTimer;
	/**
	 * Makes the game-over scene get pushed only once per death.
	 */
	private boolean resultSent;
	private boolean tutorialActive;
	private int tutorialStep;
	/**
	 * onPlayerDeath sets DEAD, and only the revive branch in updateScene sets PLAYING.
	 */
	GameState state;
	private float tooltipX;
	private StickSoundPlayer soundPlayer;
	/**
	 * Holds the result of player.onDeath(). False sends updateScene down the heal-and-resume
	 * branch, and true leads to the game-over scene.
	 */
	private boolean survived;
	private boolean paused;
	/**
	 * Grows by the raw frame delta. Taps need at least 0.1, and a dash attack sets it to -1, so
	 * the next tap waits about 1.1 s.
	 */
	private float touchCooldown;
	private ResourceBag skeletonAssets;
	private BitmapFont titleFont;
	private Label.LabelStyle labelStyle;
	private Label scoreLabel;
	public Image shardIcon;
	public Label shardLabel;
	private BitmapFont hudFont;
	private Container hudContainer;
	private boolean tooltipVisible;
	private float tooltipY;
	private float tooltipWidth;
	private float tooltipHeight;
	public ObjectPools entityFactory;
	/**
	 * camera is the world camera taken from the viewport. uiCamera is screen-sized and used only
	 * to measure drag vectors.
	 */
	public OrthographicCamera camera, uiCamera;
	private Viewport viewport;
	private Image shardPopupImage;
	private Button.ButtonStyle backStyle;
	private Vector3 touchDownPos;
	public StickmanHero player;
	/**
	 * Set by a dash attack so one drag cannot fire twice. touchDown clears it.
	 */
	private boolean touchStarted;
	private Array<StickmanEnemy> enemies;
	/**
	 * Set by any drag movement. touchUp clears it when the finger ends within 200 UI units of
	 * where it went down.
	 */
	private boolean dragging;
	private Array<StickmanBoss> bosses;
	private Array<BossBullet> bullets;
	private Array<FloatingText> texts;
	private ScrollingLayer[] backgrounds;
	private TrailRenderer trail;
	public int maxTrailLength;
	private float deathTimer;

	/**
	 * Scratch rectangles shared by every collision method. Each check overwrites their positions,
	 * and some also their sizes, so a size set by one method persists into later ones that only
	 * move the rectangle.
	 */
	private Rectangle playerBounds = new Rectangle(),
			attackBounds = new Rectangle(),
			enemyBounds = new Rectangle(),
			bossBounds = new Rectangle(),
			targetBounds = new Rectangle();

	/**
	 * Used only for the background layers. The world entities draw through polygonBatch.
	 */
	private SpriteBatch spriteBatch = new SpriteBatch();

	/**
	 * Multiplies the delta given to entities and to the spawn timer. It is 0.2 during the death
	 * slow motion and 1 otherwise.
	 */
	public float timeScale = 1f;

	private float spawnTimer = 0;

	private boolean useAltExitFlag = false;
	/**
	 * Stage-space destination of the shard popup's flight.
	 */
	private Vector2 shardTarget = new Vector2();

	/**
	 * Both arrays are handed to SpineCache in create.
	 */
	private SecureInt[] skillSlots;
	private StickFightHeroSpine.PassiveID[] passiveIds;

	/**
	 * Only stores the loadout. Everything else is built in create after loading.
	 */
	public StickFightScene2(SecureInt[] skillSlots, StickFightHeroSpine.PassiveID[] passiveIds) {
		this.skillSlots = skillSlots;
		this.passiveIds = passiveIds;
	}

	// --- Lifecycle & Setup ---

	private void resetStage() {
		// Restarts the run at stage 0. Best values come from the profile, and a zero best score
		// turns on the tutorial.
		stageIndex = 0;
		phaseIndex = 0;
		// The spawn timer starts one second short of the spawn rate, so the first wave comes after
		// about 1 s of scaled time. For example, with a rate of 3 the timer starts at 2.
		spawnTimer = stages[0].spawnRate.get() - 1.0f;
		// A negative start blocks input for the first 0.8 s, because touchDown and touchUp require
		// elapsedTime > 0.
		elapsedTime = -0.8f;
		score = new SecureInt(0);
		bestScore = new SecureInt(Game.profile.sfScore1.reveal());
		shards = new SecureInt();
		bestShards = new SecureInt(Game.profile.sfShard1.reveal());
		if (bestScore.reveal() == 0) {
			tutorialActive = true;
		}

		// advancePhase acts only when bossCount is zero. With no boss counted, this moves
		// phaseIndex from 0 to 1 and loads the boss countdown.
		advancePhase();

	}

	private void initSounds() {
		this.soundPlayer = new StickSoundPlayer();
	}

	/**
	 * Builds three full-screen tables: the score label top-right, the shard icon and count
	 * bottom-left, and a back button top-left that calls handleBack. The textures made here are
	 * disposed through their drawables in dispose.
	 */
	private void buildHud() {
		Table table = new Table();// scores
		table.setFillParent(true);
		table.right().top();

		Table innerTable = new Table();
		innerTable.add(scoreLabel = new Label("0", labelStyle)).center();
		table.add(innerTable);
		table.row();

		Table shardTable = new Table();// shards
		shardTable.setFillParent(true);
		shardTable.left().bottom();
		Table t = new Table();

		shardIcon = new Image(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/shard.png")));
		shardLabel = new Label("0", labelStyle);
		t.add(shardIcon).width(50).height(67).center();
		t.add(shardLabel).height(50).center();
		shardTable.add(t).height(96).fill();
		shardTable.row();
		stage.addActor(table);
		stage.addActor(shardTable);

		Button.ButtonStyle style = new Button.ButtonStyle();
		style.up = new TextureRegionDrawable(
				new TextureRegion(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/ui/back.png"))));
		style.down = new TextureRegionDrawable(
				new TextureRegion(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/ui/back_pushed.png"))));
		// Kept so dispose can reach the up and down textures.
		backStyle = style;
		Actor actor = Game.uiController.createButton(style);
		table = new Table();
		table.top().left();
		table.setFillParent(true);
		stage.addActor(table);
		table.add(actor).padTop(20).padLeft(20).size(64);

		actor.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
	}

	private void loadFonts() {
		// --- TITLE FONT ---
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(ASSET_DIR + "super_boom.ttf"));
		// Generates two fonts from one TTF: a 60 px white font with a 5 px black border for
		// labels, and a 30 px one for the HUD. Each generator is disposed right after use because
		// the generated BitmapFont is independent of it. Linear filtering smooths the fonts when
		// scaled.
		FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
		param.size = 60;
		param.color = new Color(1, 1, 1, 1);
		param.borderWidth = 5;
		param.borderColor = new Color(0, 0, 0, 1);
		titleFont = generator.generateFont(param);
		generator.dispose();

		labelStyle = new Label.LabelStyle();
		labelStyle.font = titleFont;
		Texture fontTexture = labelStyle.font.getRegion().getTexture();
		fontTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		// --- HUD FONT (smaller) ---
		FreeTypeFontGenerator hudGen = new FreeTypeFontGenerator(Gdx.files.internal(ASSET_DIR + "super_boom.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter hudParam = new FreeTypeFontGenerator.FreeTypeFontParameter();
		hudParam.size = 30;
		hudParam.color = new Color(1, 1, 1, 1);
		hudFont = hudGen.generateFont(hudParam);
		hudGen.dispose();
		hudFont.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

		hudContainer = new Container<Label>();
		hudContainer.setTransform(true);
	}

	// --- Death & Restart ---
	private void onPlayerDeath() {
		// Starts the death sequence that updateScene drives through deathTimer. While state is
		// DEAD, touches are ignored and the camera stops following the hero.
		state = GameState.DEAD;
		timeScale = 0.2f; // Slow motion
		camera.position.x = player.position.x; // Focus camera
		deathTimer = 0;
		// When onDeath() returns false, nothing is saved and updateScene later heals the hero and
		// resumes play.
		if (!player.onDeath()) {
			survived = false;
			return;
		}
		survived = true;
		// The best score keeps the maximum. For example, a best of 120 and a run of 150 store 150.
		if (bestScore.reveal() < score.reveal()) {
			bestScore.store(score.reveal());
			Game.profile.sfScore1.store(bestScore.reveal());
		}
		// Shards accumulate instead. For example, a total of 10 plus 3 this run stores 13.
		bestShards.add(shards.reveal());
		Game.profile.sfShard1.store(bestShards.reveal());
		recordPlay();
	}

	private void recordPlay() {
		// Counts the play and reports it every time. The one-time flag and the exact counts 1 and
		// 10 each fire their event once.
		Game.profile.stickfightPlayTimes++;
		Game.sessionApi.playminigame();

		if (!Game.profile.log_playminigame_once) {
			Game.profile.log_playminigame_once = true;
			Game.sessionApi.playminigame_once();
		}
		if (Game.profile.stickfightPlayTimes == 1) {
			Game.sessionApi.playminigame_stickfight();
		}
		if (Game.profile.stickfightPlayTimes == 10) {
			Game.sessionApi.playminigame_stickfight_10times();
		}
		return;
	}

	private void loadStageData() {
		// Shares the stage array from dynamic data. stageIndex must stay inside it.
		stages = Game.dynamicData.stickFightIndex.stickFightGameData.listPhase;
	}

	private void restart() {
		resetStage();
	}

	/**
	 * Spawns a boss just off-screen. The parity of a random 0..300 picks the side, and the value
	 * itself adds distance. For example, 37 is odd, so x = camera left - 100 - 37.
	 */
	private void spawnBoss(int i) {
		bossCount++;
		float minX = getCameraLeft() - 100f;
		float maxX = getCameraRight() + 100f;
		int color = MathUtils.random(0, 300);
		StickmanBoss bossActor = entityFactory.obtainTable(camera, i);
		if (color % 2 == 1) {
			bossActor.setPosition(minX - color, SPAWN_Y);
		} else {
			bossActor.setPosition(maxX + color, SPAWN_Y);
		}
		// Picks a random entry of the stage's bossList, which must be non-empty or the modulo
		// throws ArithmeticException. stageId keeps that index.
		int boss = MathUtils.random(0, 1000) % stages[stageIndex].bossList.length;
		bossActor.stageId = boss;
		bossActor.loadSkeleton(stages[stageIndex].bossList[boss].id);
		bosses.add(bossActor);
	}

	/**
	 * Uses the same off-screen placement as spawnBoss with a 0..200 roll. For example, 64 is even,
	 * so x = camera right + 100 + 64.
	 */
	private void spawnEnemy() {
		enemyCount++;
		float minX = getCameraLeft() - 100f;
		float maxX = getCameraRight() + 100f;
		int color = MathUtils.random(0, 200);
		StickmanEnemy enemy = entityFactory.obtainEntry();
		if (color % 2 == 1) {
			enemy.setPosition(minX - color, SPAWN_Y);
		} else {
			enemy.setPosition(maxX + color, SPAWN_Y);
		}
		enemies.add(enemy);

		// From phase 2, about half the rolls (the 50 odd values out of 0..100) make the new enemy
		// lunge.
		int rushRoll = MathUtils.random(0, 100);
		if (phaseIndex >= 2 && (rushRoll % 2 == 1)) {
			// Rush
			enemy.lunge();
		}
	}

	private void updateSpawning(float delta) {
		// This runs before the DEAD check, so bosses can still appear during the death sequence.
		// Each boss gets its loop index.
		if (bossSpawnCountdown <= 0 && bosses.size == 0) {
			for (int index = 0; index < stages[stageIndex].numberOfBoss.get(); index++) {
				spawnBoss(index);
			}
		}
		if (state == GameState.DEAD)
			return;
		// Stages whose hasEnemy is false pause regular spawning while any boss is counted.
		if (bossCount > 0 && !stages[stageIndex].hasEnemy)
			return;
		spawnTimer += delta * timeScale;
		// When the timer reaches the stage's rate, it resets and spawns up to numberOfEnemy,
		// stopping at maxEnemy. For example, with max 5, count 3 and number 4, two enemies spawn.
		if (spawnTimer >= stages[stageIndex].spawnRate.get()) {
			spawnTimer = 0;
			int numberOfEnemy = stages[stageIndex].numberOfEnemy.get();
			if (enemyCount < stages[stageIndex].maxEnemy.get()) {
				for (int index = 0; index < numberOfEnemy; index++) {
					spawnEnemy();
					if (enemyCount >= stages[stageIndex].maxEnemy.get()) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Takes a pooled floating text. Style 2 is green and any other value is white, so the
	 * tutorial's 4 shows white.
	 */
	public void showText(float x, float y, String string, int i) {
		FloatingText ft = entityFactory.obtainItem();
		ft.setText(string);
		ft.jitterPosition(x, y);
		texts.add(ft);
		if (i == 2)
			ft.setGreen();
		else
			ft.setWhite();
	}

	public void addScore(float delta) {
		// The fractional part is dropped, so 12.9 adds 12.
		score.add((int) delta);
		scoreLabel.setText(score.reveal() + "");
	}

	/**
	 * Leaves for a fresh menu scene, in ranked mode if setUseAltExit was called.
	 */
	public void returnToMenu() {
		if (!useAltExitFlag) {
			Game.sceneManager.gotoScene(new StickFightScene());
		} else {
			Game.sceneManager.gotoScene(new StickFightScene().setRankedMode());
		}
	}

	@Override
	public void render() {
		// Drawing order: clear the screen, apply the viewport, take the projection for
		// polygonBatch, then backgrounds, world entities, the UI stage, and floating texts last.
		super.render();

		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		viewport.apply();
		camera.update();
		polygonBatch.getProjectionMatrix().set(viewport.getCamera().combined);
		float zoom = camera.zoom;
		// camera.update() already ran, so this temporary zoom of 10 is not in the projection
		// matrices. Only code reading camera.zoom during drawHorizontal (the layers hold the
		// camera) sees it, and it is restored before the batch ends.
		camera.zoom = 10;
		// Draw scrolling background layers and ground

		spriteBatch.setProjectionMatrix(viewport.getCamera().combined);
		spriteBatch.begin();
		for (int index = 0; index < backgrounds.length; index++) {
			backgrounds[index].drawHorizontal(spriteBatch);
		}
		camera.zoom = zoom;
		spriteBatch.end();

		// components
		trail.draw(camera, polygonBatch);
		for (StickmanBoss boss : bosses) {
			boss.draw(camera, polygonBatch);
		}
		for (StickmanEnemy e : enemies) {
			e.draw(camera, polygonBatch);
		}
		for (BossBullet b : bullets) {
			b.draw(camera, polygonBatch);
		}

		player.draw(camera, polygonBatch);

		stage.draw();

		// Floating texts draw after stage.draw(), so they appear above the HUD.
		for (FloatingText t : texts) {
			t.render(this.camera, polygonBatch);
		}

	}

	@Override
	public float getLoadProgress(boolean first) {
		// The first call queues every in-game skeleton listed in the spine data. Later calls only
		// poll progress. create later hands skeletonAssets to SpineCache, and dispose releases it.
		if (first) {
			PointerGroup rg = new PointerGroup();
			StickFightSpine.AssetData[] datas = Game.dynamicData.stickFightIndex.stickFightSpine.listData;
			for (StickFightSpine.AssetData data : datas) {
				rg.addPointer(data.SpineSkeletonInGame);
			}
			skeletonAssets = Game.sharedResources.batchOf(rg);
		}
		skeletonAssets.update();
		return skeletonAssets.getProgress();
	}

	/**
	 * Runs after a dash. It builds the hero's reach box ahead of the facing side and triggers an
	 * attack on the first living enemy it touches, or else on the first grounded, living boss.
	 */
	public void checkPlayerHit() {
		if (player.skeletonContainer.getFlipX()) {
			bossBounds.setSize(player.getHeight(), player.getWidth());
			bossBounds.setPosition(player.position.x - bossBounds.width, player.position.y);
		} else {
			bossBounds.setSize(player.getHeight(), player.getWidth());
			bossBounds.setPosition(player.position.x, player.position.y);
		}
		// Records the reach box through showTooltip.
		showTooltip(bossBounds.x, bossBounds.y, bossBounds.width, bossBounds.height);

		// Player & enemies
		for (StickmanEnemy e : enemies) {
			if (e.isDying())
				continue;
			targetBounds.setPosition(e.position.x - 30, e.position.y);
			if (bossBounds.overlaps(targetBounds)) {
				player.hitCount = 0;
				player.attack();
				return;
			}
		}
		// Player & Boss
		playerBounds.set(bossBounds);
		for (StickmanBoss b : bosses) {
			if (b.isDying())
				continue;
			if (b.airborne)
				continue;
			bossBounds.setPosition(b.position.x - 30, b.position.y);
			// Bosses use a 60x120 box centred on their x.
			bossBounds.setSize(60, 120);
			if (playerBounds.overlaps(bossBounds)) {

				player.hitCount = 0;
				player.attack();
				return;
			}
		}

	}

	@Override
	public OverlayScene getLoadingOverlay() {
		return new LoadingScene();
	}

	/**
	 * enemyBounds (60x80 from create) sits on the enemy's facing side. The hero's attackBounds is
	 * 60x80 centred on its x.
	 */
	public boolean isEnemyInReach(StickmanEnemy e) {
		if (e.skeletonContainer.getFlipX()) {
			enemyBounds.setPosition(e.position.x - enemyBounds.width, e.position.y);
		} else {
			enemyBounds.setPosition(e.position.x, e.position.y);
		}
		attackBounds.setPosition(player.position.x - 30, player.position.y);

		if (enemyBounds.overlaps(attackBounds)) {
			return true;
		}
		return false;
	}

	@Override
	public ResourceBag getResources() {
		// Returns an empty batch. The skeletons load through getLoadProgress instead.
		PointerGroup rg = new PointerGroup();
		return Game.resources.batchOf(rg);
	}

	/**
	 * Unlike checkPlayerHit, this hits every overlapping target, not just the first. Each hit
	 * starts a shake of strength 12 lasting 0.3 s. Airborne bosses are skipped.
	 */
	public void checkPlayerAttack(float delta) {
		if (player.skeletonContainer.getFlipX()) {
			// Only the position changes here, so the size left by create or checkPlayerHit is
			// kept.
			playerBounds.setPosition(player.position.x - playerBounds.width, player.position.y);
		} else {
			playerBounds.setPosition(player.position.x, player.position.y);
		}
		for (StickmanEnemy e : enemies) {
			if (e.isDying())
				continue;
			targetBounds.setPosition(e.position.x - 30, e.position.y);
			if (playerBounds.overlaps(targetBounds)) {
				e.onKilledBy(player, delta);
				ScreenShake.startShake(12f, 0.3f);
			}
		}

		for (StickmanBoss b : bosses) {
			if (b.isDying())
				continue;
			if (b.airborne)
				continue;
			bossBounds.setPosition(b.position.x - 30, b.position.y);
			bossBounds.setSize(60, 120);
			if (playerBounds.overlaps(bossBounds)) {
				b.takeDamage(player, delta);
				ScreenShake.startShake(12f, 0.3f);
			}
		}

	}

	@Override
	public void resize(int w, int h) {
		super.resize(w, h);

	}

	public BitmapFont getHudFont() {
		return hudFont;
	}

	/**
	 * "melee" always returns true and "ranger" always returns false. Any other type is a coin
	 * flip: 51 of the 101 values in 0..100 are even.
	 */
	public boolean isMeleeBoss(int i) {

		if (stages[stageIndex].bossList[i].bossType.equals("melee")) {
			return true;
		}
		if (stages[stageIndex].bossList[i].bossType.equals("ranger")) {
			return false;
		}
		return MathUtils.random(0, 100) % 2 == 0;
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// The cooldown uses the raw delta, so it keeps running during the tutorial freeze and slow
		// motion.
		touchCooldown += delta;
		// After 1.7 s of the tutorial, the hint shows once and delta is forced to 0. The world
		// stays frozen until the first tap on a target clears tutorialActive in touchUp.
		if (tutorialActive && elapsedTime >= 1.7f) {
			if (tutorialStep == 0) {
				showText(player.position.x - 70, player.position.y + 150, "Tap Enemy \nto attack", 4);
				tutorialStep = 1;
			}
			delta = 0;
		}
		elapsedTime += delta * timeScale;
		// The shake offset is applied each frame. When the duration reaches exactly zero, the
		// accumulated translation is applied once and then cleared.
		if (ScreenShake.getShakeDuration() > 0) {
			ScreenShake.updateShake(delta);
			camera.translate(ScreenShake.getOffset());
			if (ScreenShake.getShakeDuration() == 0) {
				camera.translate(ScreenShake.getAccumulated());
				ScreenShake.resetAccumulated();
			}
		}

		// This comes after elapsedTime has advanced, so only spawning, the death timer and
		// entities slow down. triggerSlowMotion gives about 0.1 s of one-fifth speed.
		if (slowTimer >= 0) {
			slowTimer -= delta;
			delta /= 5f;
		}
		updateSpawning(delta);

		// For the first 0.5 s the camera zooms from 1 to 0.3 and drops from hero+200 to hero+30.
		// For example, at 0.25 the zoom is 0.65 and y is hero+115. Past 3 s the time scale, zoom
		// and height are restored.
		if (deathTimer <= 3f && state == GameState.DEAD) {
			deathTimer += delta;
			if (deathTimer <= 0.5f) {
				camera.zoom = 1 - deathTimer * 1.4f;
				camera.position.y = player.position.y + 200 - deathTimer * 340;
			}
			if (deathTimer > 3) {
				timeScale = 1;
				camera.zoom = DEFAULT_ZOOM;
				camera.position.y = CAMERA_Y;
			}
		}
		// After another half second (past 3.5), the hero either is healed and play resumes, or the
		// game-over scene is pushed once with the final score and shards.
		if (deathTimer > 3f) {
			deathTimer += delta;
			if (deathTimer > 3.5f && !survived) {
				// Player Survived
				player.fullHeal();
				state = GameState.PLAYING;
				timeScale = 1;
				camera.position.x = player.position.x;
				deathTimer = 0;
			} else if (deathTimer > 3.5 && !resultSent) {
				resultSent = true;
				Game.sceneManager.pushScene(new GameOverScene(score.reveal(), shards.reveal()));
			}
		}

		// update components
		for (StickmanBoss b : bosses) {
			b.update(delta * timeScale);
		}

		for (StickmanEnemy e : enemies) {
			e.update(delta * timeScale);
		}

		for (BossBullet b : bullets) {
			b.update(delta * timeScale);
		}

		player.update(delta * timeScale);

		// Floating texts
		for (FloatingText t : texts) {
			t.fade(delta * timeScale);
		}

		if (state == GameState.DEAD) {
			return;
		}

		// Follow camera
		if (player.getX() > camera.position.x + 20) {
			camera.translate(4.5f, 0, 0);
		} else if (player.getX() < camera.position.x - 20) {
			camera.translate(-4.5f, 0, 0);
		}
	}

	public void addActor(ValueBarActor a) {
		stage.addActor(a);
	}

	/**
	 * Builder-style. It returns this so it can be chained on construction.
	 */
	public StickFightScene2 setUseAltExit() {
		this.useAltExitFlag = true;
		return this;
	}

	public void addOverlay(ValueBarActor a) {
		stage.addActor(a);
	}

	/**
	 * Runs only when state is not DEAD and player.isAlive() returns false.
	 */
	public void checkBossCollision(StickmanBoss i) {
		if (state == GameState.DEAD || player.isAlive())
			return;
		// if player reached the end of boss's sword hit box
		bossBounds.setSize(i.getHeight(), i.getWidth());
		if (i.skeletonContainer.getFlipX()) {
			bossBounds.setPosition(i.position.x - bossBounds.width, i.position.y);
		} else {
			bossBounds.setPosition(i.position.x, i.position.y);
		}
		attackBounds.setPosition(player.position.x - 30, player.position.y);
		if (bossBounds.overlaps(attackBounds)) {
			if (player.takeDamage(i, i)) {
				onPlayerDeath();
			}
		}
	}

	/**
	 * Multiplies by the stage factor. For example, 10 at a factor of 1.5 gives 15.
	 */
	public float scaleBossAttack(float delta) {
		return delta * stages[stageIndex].bossAttackScale.get();
	}

	/**
	 * The popup image is created once and reused. A new call clears any running flight, so the
	 * flight restarts from the new point.
	 */
	public void showShardPopup(float x, float y) {
		if (shardPopupImage == null)
			shardPopupImage = new Image(
					new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/shard.png")));
		shardPopupImage.setScale(0.3f);
		Vector3 worldPos = new Vector3(x, y, 0);
		// The world point becomes screen pixels through camera.project and is then scaled to stage
		// units. For example, a 1080 px wide screen with a 540 wide stage halves x.
		Vector3 screenPos = camera.project(new Vector3(worldPos));

		shardPopupImage.setPosition(screenPos.x * (stage.getWidth() / Gdx.graphics.getWidth()),
				screenPos.y * (stage.getHeight() / Gdx.graphics.getHeight()));

		RunnableAction action = Actions.run(new Runnable() {
			@Override
			public void run() {
				// Reads the shard total when the flight ends, so the label updates on arrival.
				shardLabel.setText(shards.reveal() + "");

			}
		});

		SequenceAction flightAction = Actions.sequence(
				Actions.show(), Actions.parallel(Actions.moveTo(shardTarget.x, shardTarget.y, 1.5f)),
				action, Actions.hide());

		if (shardPopupImage.getActions().size > 0)
			shardPopupImage.getActions().clear();

		shardPopupImage.addAction(flightAction);

		// Group.addActor first detaches an actor from its old parent, so repeated calls do not
		// stack copies.
		this.stage.addActor(shardPopupImage);

	}

	public void onOverlayRemoved(ValueBarActor a) {

	}

	public void onActorRemoved(ValueBarActor a) {

	}

	/**
	 * Collecting a boss's shard is what lowers bossCount. The phase moves on once the last counted
	 * boss is collected.
	 */
	public void collectShard() {
		shards.add(1);
		bossCount--;
		advancePhase();
	}

	public float scaleBossHp(float hp) {
		return hp * stages[stageIndex].bossHpScale.get();
	}

	/**
	 * Range attacks use a 160x160 box and melee attacks a 120x120 box, both 20 units below the
	 * boss and shifted by facing. For example, a flipped range boss at x=500 covers 355 to 515.
	 */
	public void checkBossHit(StickmanBoss b, boolean isRange) {
		if (state == GameState.DEAD || player.isAlive())
			return;
		if (isRange) {
			bossBounds.setSize(160, 160);
			if (b.skeletonContainer.getFlipX()) {
				bossBounds.setPosition(b.position.x - 145, b.position.y - 20);
			} else {
				bossBounds.setPosition(b.position.x - 15, b.position.y - 20);
			}
		} else {
			bossBounds.setSize(120, 120);
			if (b.skeletonContainer.getFlipX()) {
				bossBounds.setPosition(b.position.x - 65, b.position.y - 20);
			} else {
				bossBounds.setPosition(b.position.x - 55, b.position.y - 20);
			}
		}
		attackBounds.setPosition(player.position.x - 30, player.position.y);
		if (bossBounds.overlaps(attackBounds)) {
			if (player.takeDamage(b, b)) {
				onPlayerDeath();
			}
		}
	}

	public float getBossScoreScale() {
		return stages[stageIndex].bossScoreScale.get();
	}

	/**
	 * Bullets use a 60x60 box lowered by 25. Its x offset depends on the bullet's facing.
	 */
	public void checkBulletHit(BossBullet b) {
		if (state == GameState.DEAD || player.isAlive())
			return;
		if (b.skeletonContainer.getFlipX()) {
			bossBounds.setPosition(b.position.x, b.position.y - 25);
		} else {
			bossBounds.setPosition(b.position.x - 30, b.position.y - 25);
		}
		bossBounds.setSize(60, 60);
		attackBounds.setPosition(player.position.x - 30, player.position.y);
		if (bossBounds.overlaps(attackBounds)) {
			if (player.takeDamage(b, b)) {
				onPlayerDeath();
			}
		}
	}

	/**
	 * A bullet is removed once it is 500 units beyond the camera edge it travels toward. A zero x
	 * velocity counts as rightward.
	 */
	public void cullBullet(BossBullet b) {
		if (b.velocity.x >= 0) {
			if (b.position.x > getCameraRight() + 500) {
				removeBullet(b);
			}
		} else {
			if (b.position.x < getCameraLeft() - 500) {
				removeBullet(b);
			}
		}
	}

	/**
	 * Does nothing while bosses are counted. phaseIndex is never reset, so each stage's endPhase
	 * is a running phase number. For example, with an endPhase of 3, phase 4 moves to the next
	 * stage.
	 */
	public void advancePhase() {
		if (bossCount == 0) {
			phaseIndex++;
			if (phaseIndex > stages[stageIndex].gamePhase.endPhase.get()) {
				stageIndex++;
				// A next stage whose endPhase is 0 keeps play on the current stage. The array must
				// hold such an entry after the last playable stage.
				if (stages[stageIndex].gamePhase.endPhase.get() == 0) {
					stageIndex--;
				}
			}
			// The countdown is read from the stage current after any move.
			bossSpawnCountdown = stages[stageIndex].enemyNumToSpawnBoss.get();
		}
	}

	public void triggerSlowMotion() {
		// Gives about 0.1 s at one-fifth speed, as counted down in updateScene.
		slowTimer = 0.1f;
	}

	@Override
	public void create() {
		super.create();
		spineCache = new SpineCache(skillSlots, passiveIds, skeletonAssets);
		maxTrailLength = 100;
		INSTANCE = this;
		camera = new OrthographicCamera();
		uiCamera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		polygonBatch = new PolygonSpriteBatch();
		touchDownPos = new Vector3(0, 0, 0);
		enemies = new Array<>();
		bosses = new Array<>();
		bullets = new Array<>();
		texts = new Array<>();
		viewport = new ExtendViewport(GameConfig.viewportWidth, GameConfig.viewportHeight);
		// The first camera is replaced by the viewport's own camera. All world projection goes
		// through this one.
		camera = (OrthographicCamera) viewport.getCamera();
		camera.zoom = DEFAULT_ZOOM;
		camera.position.y = CAMERA_Y;
		viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// Background layers, farthest first
		backgrounds = new ScrollingLayer[4];
		backgrounds[0] = new ScrollingLayer(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/4.png")),
				0.05f, true, false);
		backgrounds[0].setScale(1.2f, 1.2f);
		backgrounds[0].setOffset(0, -20);
		backgrounds[1] = new ScrollingLayer(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/3.png")),
				0.2f, true, false);
		backgrounds[1].setScale(1.2f, 1.2f);
		backgrounds[1].setOffset(0, -20);
		backgrounds[2] = new ScrollingLayer(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/2.png")),
				0.4f, true, false);
		backgrounds[2].setScale(1.2f, 1.2f);
		backgrounds[2].setOffset(0, -20);
		backgrounds[3] = new ScrollingLayer(new Texture(Gdx.files.internal(ASSET_DIR + "stickmanflash/1.png")),
				1.0f, true, false);
		backgrounds[3].setScale(1.2f, 1.2f);
		backgrounds[3].setOffset(0, -30);
		for (ScrollingLayer layer : backgrounds) {
			layer.setCamera(camera);
		}

		// Paired with Game.uiFactory.remove in dispose.
		Game.uiFactory.add(this);
		player = new StickmanHero();
		camera.position.x = player.getX();
		// Initial collision sizes: the hero box uses height by width, attack and enemy boxes are
		// 60x80, and the target box is 60x90.
		playerBounds.set(player.position.x, player.position.y, player.getHeight(), player.getWidth());
		attackBounds.set(player.position.x - 30, player.position.y, 60, 80);
		enemyBounds.set(player.position.x, player.position.y, 60, 80);
		targetBounds.set(0, player.position.y, 60, 90);
		timeScale = 1;
		trail = new TrailRenderer(100);
		entityFactory = new ObjectPools();
		loadFonts();
		buildHud();
		loadStageData();
		initSounds();
		resetStage();
	}

	public void hideTooltip() {
		this.tooltipVisible = false;
	}

	@Override
	public void dispose() {
		// Releases the skeleton batch, pools, live entities, trail, sounds and batches. It also
		// disposes the textures created by buildHud and showShardPopup through their drawables.
		super.dispose();
		skeletonAssets.dispose();
		player.dispose();
		spriteBatch.dispose();
		for (ScrollingLayer layer : backgrounds) {
			layer.release();
		}
		Game.uiFactory.remove(this);
		// Cleared before the pools and entities are torn down.
		INSTANCE = null;
		entityFactory.disposeAll();
		for (StickmanEnemy e : enemies) {
			e.dispose();
		}
		for (StickmanBoss b : bosses) {
			b.dispose();
		}
		for (BossBullet b : bullets) {
			b.dispose();
		}
		for (FloatingText t : texts) {
			t.onFinished();
		}
		trail.dispose();
		spineCache.clearSkeletons();
		soundPlayer.disposeSounds();
		((TextureRegionDrawable) shardIcon.getDrawable()).getRegion().getTexture().dispose();
		((TextureRegionDrawable) backStyle.up).getRegion().getTexture().dispose();
		((TextureRegionDrawable) backStyle.down).getRegion().getTexture().dispose();
		if (shardPopupImage != null)
			((TextureRegionDrawable) shardPopupImage.getDrawable()).getRegion().getTexture().dispose();
		polygonBatch.dispose();
		titleFont.dispose();
		hudFont.dispose();
	}

	/**
	 * Positive damage shows "-N" with the fraction dropped, so 12.7 shows "-12". Zero or less
	 * shows "Immune". Style 0 is orange, 1 is red, and anything else is white.
	 */
	public void showDamageText(float x, float y, float damag, int i) {
		FloatingText ft = entityFactory.obtainItem();
		if (damag > 0) {
			ft.setText("-" + (int) damag);
		} else {
			ft.setText("Immune");
		}
		ft.jitterPosition(x, y);
		texts.add(ft);
		if (i == 0) {
			ft.setOrange();
		} else if (i == 1) {
			ft.setRed();
		} else {
			ft.setWhite();
		}

	}

	/**
	 * Stores the rectangle and turns visibility on. hideTooltip turns it off.
	 */
	public void showTooltip(float x, float y, float width, float height) {
		tooltipVisible = true;
		this.tooltipX = x;
		this.tooltipY = y;
		this.tooltipWidth = width;
		this.tooltipHeight = height;
	}

	/**
	 * Runs only outside DEAD and when player.isAlive() returns false. The enemy's 60x80 box on its
	 * facing side is tested against the hero's attack box.
	 */
	public void checkEnemyHit(StickmanEnemy enemy) {

		if (state == GameState.DEAD || player.isAlive())
			return;
		if (enemy.skeletonContainer.getFlipX()) {
			enemyBounds.setPosition(enemy.position.x - enemyBounds.width, enemy.position.y);
		} else {
			enemyBounds.setPosition(enemy.position.x, enemy.position.y);
		}
		attackBounds.setPosition(player.position.x - 30, player.position.y);

		if (enemyBounds.overlaps(attackBounds)) {
			if (player.takeDamage(enemy, enemy)) {
				onPlayerDeath();
			}
		}
	}

	public float scaleEnemyAttack(float delta) {
		return delta * stages[stageIndex].enemyAttackScale.get();
	}

	/**
	 * The countdown may go below zero, which the <= 0 test in updateSpawning accepts. A
	 * replacement enemy spawns at once and the timer resets, except while a boss is active on a
	 * stage without regular enemies.
	 */
	public void onEnemyDefeated() {
		bossSpawnCountdown--;
		enemyCount--;
		if (bossCount > 0 && !stages[stageIndex].hasEnemy) {
			return;
		}
		spawnEnemy();
		spawnTimer = 0f;
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

	}

	public float getEnemyScore() {
		// Regular enemies score nothing while any boss is counted.
		if (bossCount > 0)
			return 0;
		return stages[stageIndex].enemyScoreScale.get();
	}

	public Vector2 getPlayerPosition() {
		return player.position;
	}

	public float getBossDelay() {
		return stages[stageIndex].bossDelay.get();
	}

	public SecureInt[] getBossSkills(int i) {
		return stages[stageIndex].bossList[i].skills;
	}

	public int getStageIndex() {
		return stageIndex;
	}

	public float getCameraLeft() {
		// The camera edges scale half the viewport by zoom. For example, width 800, zoom 0.75 and
		// x 1000 give edges at 700 and 1300.
		return camera.position.x - camera.viewportWidth * camera.zoom / 2;
	}

	public float getCameraRight() {
		return camera.position.x + camera.viewportWidth * camera.zoom / 2;
	}

	public float getCameraTop() {
		return camera.position.y + camera.viewportHeight * camera.zoom / 2;
	}

	public void removeBoss(StickmanBoss boss) {
		// The object is removed by identity, then returned to its pool. The same holds for
		// bullets, texts and enemies below.
		bosses.removeValue(boss, true);
		entityFactory.releaseTable(boss);
	}

	public void removeBullet(BossBullet bullet) {
		bullets.removeValue(bullet, true);
		entityFactory.releaseSlot(bullet);
	}

	public void removeText(FloatingText text) {
		texts.removeValue(text, true);
		entityFactory.releaseItem(text);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Ignores the touch while dead, during the 0.8 s start, before the tutorial hint, while
		// paused, for non-left buttons, or within 0.1 s of the last tap.
		if (state == GameState.DEAD)
			return false;
		if (elapsedTime <= 0)
			return false;
		if (tutorialActive && tutorialStep == 0)
			return false;
		if (paused)
			return false;
		if (button != Input.Buttons.LEFT)
			return false;
		if (touchCooldown < 0.1f)
			return false;
		if (button == Input.Buttons.LEFT) {
			// press down
			this.touchDownPos = new Vector3(screenX, screenY, 0);
			uiCamera.unproject(touchDownPos);
			touchStarted = false;
		}
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (state == GameState.DEAD)
			return false;
		// Any drag movement marks the gesture as a drag. touchUp decides whether it was long
		// enough.
		dragging = true;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (state == GameState.DEAD)
			return false;
		if (elapsedTime <= 0)
			return false;
		if (tutorialActive && tutorialStep == 0)
			return false;
		if (paused)
			return false;
		if (button != Input.Buttons.LEFT)
			return false;
		if (touchCooldown < 0.1f)
			return false;
		// Hero attack
		if (button == Input.Buttons.LEFT) {
			if (dragging) {
				Vector3 touchUpPos = new Vector3(screenX, screenY, 0);
				uiCamera.unproject(touchUpPos);
				// Drags shorter than 200 UI units count as taps.
				if (touchUpPos.dst(touchDownPos) < 200f) {
					dragging = false;
				}
			}
			if (!dragging) {
				touchCooldown = 0;
				float dist = 0;
				Vector3 touch = new Vector3(screenX, screenY, 0);
				player.velocity.set(0, 0);
				camera.unproject(touch);
				StickFighter target = null;
				// The touch box keeps the size last given to playerBounds.
				playerBounds.setPosition(touch.x, touch.y);
				// Find the enemy
				for (StickmanEnemy e : enemies) {
					if (e.isDying())
						continue;
					if (e.skeletonContainer.getFlipX()) {
						targetBounds.setPosition(e.position.x - 30, e.position.y);
					} else {
						targetBounds.setPosition(e.position.x - 10, e.position.y);
					}
					// Requiring a greater distance keeps the overlapping candidate farthest from
					// the touch. Bosses are checked after enemies, so a boss must beat the enemy's
					// distance.
					if (playerBounds.overlaps(targetBounds)
							&& Math.abs(touch.x - e.position.x) > dist) {
						dist = Math.abs(touch.x - e.position.x);
						target = e;
					}
				}
				// Find the boss
				for (StickmanBoss b : bosses) {
					if (b.isDying())
						continue;
					if (b.skeletonContainer.getFlipX()) {
						bossBounds.setPosition(b.position.x - 70, b.position.y);
						bossBounds.setSize(120, 120);
					} else {
						bossBounds.setPosition(b.position.x - 40, b.position.y);
						bossBounds.setSize(120, 120);
					}
					if (playerBounds.overlaps(bossBounds)
							&& Math.abs(touch.x - b.position.x) > dist) {
						dist = Math.abs(touch.x - b.position.x);
						target = b;
					}
				}
				if (target == null) {
					// We didn't find target
					if (tutorialActive) {
						return false;
					}

					// The dash aims half the hero's width below the touch and never below SPAWN_Y.
					touch.y -= player.getWidth() / 2f;
					if (touch.y < SPAWN_Y) {
						touch.y = SPAWN_Y;
					}
					// keep the dash inside the camera view
					if (touch.x > getCameraRight() - 100) {
						touch.x = getCameraRight() - 100;
					} else if (touch.x < getCameraLeft() + 100) {
						touch.x = getCameraLeft() + 100;
					}
					// The trail runs a quarter of the hero's width above the start and end points.
					this.trail.addSegment(new Vector2(player.position.x,
							player.position.y + player.getWidth() / 4f),
							new Vector2(touch.x, touch.y + player.getWidth() / 4f));
					player.dashTo(touch.x, touch.y);

					// After dashing, the hero attacks if its reach box already touches a foe.
					checkPlayerHit();
					return true;
				}
				// The first tap on a target ends the tutorial and unfreezes updateScene.
				if (tutorialActive) {
					tutorialActive = false;
					tutorialStep = 2;
				}

				// The hero lands one body height from the target on the side it came from. The
				// flag is true when it lands left of the target.
				if (!player.isAttacking()) {
					player.hitCount = 0;
					float targetX;
					// player is on the left of the target
					if (player.position.x <= target.position.x) {
						targetX = target.position.x - player.getHeight() * 6 / 6;
					} else {
						targetX = target.position.x + player.getHeight() * 6 / 6;
					}
					this.trail.addSegment(new Vector2(player.position.x,
							player.position.y + player.getWidth() / 4f), new Vector2(targetX,
									target.position.y + player.getWidth() / 4f));
					player.jumpTo(targetX, target.position.y, targetX <= target.position.x);
					player.attack();
				}

			} else {
				// Dash
				if (!dragging)
					return false;
				// Ignored while the tutorial runs or if this drag already fired.
				if (touchStarted)
					return false;
				if (tutorialActive) {
					return false;
				}
				touchStarted = true;
				// A cooldown of -1 makes the next tap wait about 1.1 s.
				touchCooldown = -1f;
				resetTargets();
				Vector3 touchUpPos = new Vector3(screenX, screenY, 0);
				uiCamera.unproject(touchUpPos);
				// The direction is the normalised vector from the down point to the up point in UI
				// coordinates. sub() changes touchUpPos in place.
				Vector3 dir = touchUpPos.sub(touchDownPos).nor();
				player.dashTo(player.position.x, player.position.y);
				player.dashAttack(dir.x, dir.y);
				dragging = false;
				return true;
			}
		}
		return false;
	}

	public void removeEnemy(StickmanEnemy enemy) {
		enemies.removeValue(enemy, true);
		entityFactory.releaseEntry(enemy);
	}

	public void removeActor(ValueBarActor a) {
		stage.getRoot().removeActor(a);
	}

	/**
	 * Clears the airborne flag on every boss and enemy. checkPlayerHit and checkPlayerAttack skip
	 * airborne bosses.
	 */
	public void resetTargets() {
		for (StickmanBoss b : bosses) {
			b.airborne = false;
		}
		for (StickmanEnemy e : enemies) {
			e.airborne = false;
		}
	}

	@Override
	public boolean handleBack() {
		super.handleBack();
		paused = !paused;
		if (state == GameState.DEAD)
			return false;
		Game.sceneManager.pushResultScene(new YesNoDialogScene("PAUSED", "Do you want to quit?"),
				new Listener2<Boolean>() {

					@Override
					public void accept(Object sender, Boolean o) {
						boolean b = o;
						if (b) {
							returnToMenu();
						} else {
							paused = false;
						}
					}
				});

		return true;
	}

	// ============ InputProcessor ============

	@Override
	public boolean keyDown(int keycode) {
		// Keys are not handled. Returning false leaves them to other processors.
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
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	/**
	 * Takes a pooled bullet that flies left or right along x at the given speed scale and records
	 * its owning boss.
	 */
	public void spawnBullet(boolean isLeft, float x, float y, float scale, StickmanBoss b) {
		BossBullet bullet = entityFactory.obtainSlot();
		bullet.setSpeedScale(scale);
		if (isLeft) {
			bullet.setDirection(-1, 0);
		} else {
			bullet.setDirection(1, 0);
		}
		bullet.moveTo(x, y);
		bullet.setOwner(b);
		bullets.add(bullet);
	}

	public enum GameState {
		PREPARE, DEAD, PLAYING
	}
}
