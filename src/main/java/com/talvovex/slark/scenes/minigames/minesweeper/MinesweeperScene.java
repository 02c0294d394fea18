/*
 * Runs one Minesweeper game on a grid drawn through a libGDX camera, with a scene2d HUD on top,
 * sized by the difficulty level given to the constructor. Touches are unprojected into board
 * cells: touchDown marks a pressed or chord cell, updateScene times long presses, and touchUp
 * chooses between flagging, opening and chording. Opening floods through zero cells and can win or
 * lose. Mines are placed only on the first open, so the first cell opened is never a mine. A win
 * or a mine hit updates the profile counters, sends the result to the game server through an
 * HttpCallback run by updater, and shows a restart button that calls resetGame.
 */
package com.talvovex.slark.scenes.minigames.minesweeper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.AdsBoostScene;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.scenes.minigames.tool.MinigameTracker;
import com.talvovex.slark.uinew.FontManager;
import com.talvovex.slark.utils.Toast2;

public class MinesweeperScene extends NavigatingScene implements InputProcessor {

	/**
	 * Board size and mine count are static and the constructor overwrites them, so they hold the
	 * last constructed scene's level; a level outside 0 to 3 leaves the previous values in place.
	 */
	private static int columns = 30;
	
	private static int rows = 16;
	
	private static int mineCount = 100;

	private StickmanAssets atlasLoader = new StickmanAssets();

	/**
	 * Seconds a finger must stay on a hidden cell before release toggles a flag instead of opening
	 * it.
	 */
	private static final float LONG_PRESS_SECONDS = 0.5f;

	/**
	 * Side of one cell in world units; cell (x, y) is drawn at x*40, y*40, with row 0 at the
	 * bottom.
	 */
	private static final int CELL_SIZE = 40;

	private static String NORMAL_REGION = "cell_normal_up";

	private static String FLAG_REGION = "cell_flag_up";

	private static String FLAG_DOWN_REGION = "cell_flag_down";

	private static String PRESSED_REGION = "cell_empty";

	private static String EMPTY_REGION = "cell_empty";

	private static String WRONG_REGION = "cell_wrong";

	private static String MINE_REGION = "cell_mine";

	private static String FLAG_WRONG_REGION = "cell_flag_wrong";

	private OrthographicCamera camera;
	private Rectangle boardBounds;
	private Vector3 touchPoint = new Vector3();
	private Vector3 cameraCenter = new Vector3();

	private Label timeLabel;
	private Label mineLabel;
	private Label statusLabel;
	
	private Button restartButton;

	private enum GameState {
		NOT_STARTED, PLAYING, WON, LOST
	}

	/**
	 * Indexed [column][row]; each Cell2 holds the region render draws, so every state change swaps
	 * region.
	 */
	private Cell2[][] cells;
	private TextureAtlas atlas;
	private GameState state;

	/**
	 * Cell indices stored as floats: pressedCell is the hidden cell under the current touch,
	 * chordCell the revealed one; touchUp acts only if the release lands on the same cell.
	 */
	private Vector2 pressedCell;
	private Vector2 chordCell;
	private int flagCount;
	private boolean flagMode;

	/**
	 * holdTimer counts seconds of the current touch while holding is set; touchUp resets both.
	 */
	private float holdTimer = 0f;
	private boolean holding = false;
	private float elapsedSeconds = 0f;

	/**
	 * Limits the long-press vibration and hint to once per touch; touchUp clears it.
	 */
	private boolean vibrated = false;
	
	/**
	 * Win and loss totals for this level, seeded from the profile in create and copied back after
	 * each result.
	 */
	private SecureInt winCounter = new SecureInt();
	private SecureInt loseCounter = new SecureInt();

	private TaskExecutor updater;

	private float lastTouchX;
	private float lastTouchY;
	private boolean dragStarted = false;
	private float maxCameraX;
	private float minCameraX;
	private float maxCameraY;
	private float minCameraY;
	
	private Table bottomTable;

	private BitmapFont flagFont;
	
	private int level;

	public MinesweeperScene(int level) {
		super();
		this.level = level;
		
		// Presets: level 0 is 9x9 with 10 mines, 1 is 16x16 with 40, 2 is 30x16 with 100, 3 is
		// 30x20 with 130.
		if(level==0){
			columns = 9;
			
			rows = 9;
			
			mineCount = 10;
		}
		else if(level==1){
			columns = 16;
			
			rows = 16;
			
			mineCount = 40;
		}
		else if(level==2){
			columns = 30;
			
			rows = 16;
			
			mineCount = 100;
		}
		else if(level==3){
			columns = 30;
			
			rows = 20;
			
			mineCount = 130;
		}
	}

	/**
	 * Builds the left-side Flag check box with its own generated font, kept in flagFont so dispose
	 * can free it; font height is 30 px per 720 px of screen, e.g. 45 on a 1080 px screen.
	 */
	private void createFlagCheckBox() {
		FreeTypeFontGenerator fontGenerator = FontManager.createGenerator();
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = Gdx.graphics.getHeight() * 30 / 720;
		parameter.color = Color.BLACK;
		parameter.borderColor = Color.BLACK;
		CheckBox.CheckBoxStyle style = new CheckBox.CheckBoxStyle();
		style.font = flagFont = fontGenerator.generateFont(parameter);
		style.checkboxOff = Game.uiController.getUpDrawable();
		style.checkboxOn = Game.uiController.getCheckedDrawable();
		final CheckBox flag = new CheckBox("Flag", style);
		// The generator is only needed to create the font, which outlives it.
		fontGenerator.dispose();
		
		// setChecked runs before the listener is added, so it doesn't flip flagMode back.
		if(flagMode){
			flag.setChecked(true);
			statusLabel.setText("Flag Enabled");
		}
		
		flag.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// flagMode is toggled rather than read from isChecked, so it relies on the box and
				// the flag starting in step; it changes even after the game ends, but the label is
				// only touched while playing.
				flagMode = !flagMode;
				if (state != GameState.PLAYING) {
					return;
				}
				
				if (flag.isChecked()) {
					statusLabel.setText("Flag Enabled");
				} else {
					statusLabel.setText("                  ");
				}
			}
		});

		Table tb = new Table();
		tb.left();
		tb.setFillParent(true);
		tb.add(flag);

		stage.addActor(tb);
	}

	// Opens all unflagged neighbours once the flags around a number match it.
	private void chordOpen(int x, int y) {
		// The local mineCount shadows the field and holds this cell's number.
		int mineCount = cells[x][y].adjacentMines;
		int flags = 0;
		// Counts flags among the in-bounds neighbours: eight inside the board, five on an edge,
		// three in a corner.
		for (int x2 = -1; x2 < 2; x2++) {
			for (int y2 = -1; y2 < 2; y2++) {
				if (x2 == 0 && y2 == 0) {
					continue;
				}
				int newX = x + x2;
				if (newX < 0) {
					continue;
				}
				int newY = y + y2;
				if (newY < 0) {
					continue;
				}
				if (newX >= columns || newY >= rows) {
					continue;
				}
				Cell2 cell = cells[newX][newY];
				if (cell.flagged) {
					flags++;
				}
			}
		}

		// Example: a 2 with two flagged neighbours opens the rest; with one or three flags nothing
		// opens.
		if (flags == mineCount) {
			for (int y2 = -1; y2 < 2; y2++) {
				for (int x2 = -1; x2 < 2; x2++) {
					if (x2 == 0 && y2 == 0) {
						continue;
					}
					int newX = x + x2;
					if (newX < 0) {
						continue;
					}
					int newY = y + y2;
					if (newY < 0) {
						continue;
					}
					if (newX >= columns || newY >= rows) {
						continue;
					}
					Cell2 cell = cells[newX][newY];
					if (!cell.flagged) {
						openCell(newX, newY);
						// Stops at the first mine, because loseGame has already recorded the loss
						// and shown the restart button, and opening another mine would repeat
						// both.
						if (state == GameState.LOST) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Replaces every cell with a fresh hidden Cell2, clearing mines, flags and counts; the array
	 * itself must already be columns by rows.
	 */
	private void initCells(int columns, int rows) {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				cells[x][y] = new Cell2(atlas.findRegion(NORMAL_REGION));
			}
		}
	}

	/**
	 * Creates a new button and bottom-right table on each call; the listener restarts the game and
	 * removes both, so the next game end adds fresh ones. Its textures come from the bag declared
	 * in getResources.
	 */
	private void showRestartButton() {
		Drawable openDrawable = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonMinesweeper, TextureRegion.class));
		Drawable clickedDrawable = new TextureRegionDrawable(bagReader.get(Game.services.homeButtonMinewweeperTouch, TextureRegion.class));

		Button.ButtonStyle backButtonStyle = new Button.ButtonStyle(openDrawable, clickedDrawable, null);
		restartButton = Game.uiController.createButton(backButtonStyle);
		
		bottomTable = new Table();
		bottomTable.bottom().right();
		bottomTable.setFillParent(true);
		stage.addActor(bottomTable);
		bottomTable.add(restartButton).size(150,176);
		
		restartButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				resetGame();
				
				restartButton.remove();
				
				bottomTable.remove();
			}
		});
	}
	private void buildHud() {
		Table tb = new Table();
		BaseDrawable bg = Game.uiController.createDarkPatchDrawable();
		bg.setMinWidth(600);
		bg.setMinHeight(10);
		tb.setBackground(bg);

		Container<Table> cont = new Container<Table>();
		cont.setFillParent(true);
		cont.top();
		cont.padTop(0);
		cont.setActor(tb);

		createFlagCheckBox();
		stage.addActor(cont);

		tb.add(Game.uiController.createNormalLabel("" + difficultyName(level))).left();
		tb.add().expandX();
		
		
		// Mines left minus flags, zero-padded to three characters: 100-3 gives "097" and 10-3
		// gives "007", while two more flags than mines gives "00-2".
		tb.add(mineLabel = Game.uiController.createNormalLabel("" + (mineCount-flagCount<100?"0":"")
														+ (mineCount-flagCount<10?"0":"") +  (mineCount-flagCount))).left();
		tb.add().expandX();
		// The cast applies to elapsedSeconds before dividing, giving minutes:seconds, e.g. 65.4 s
		// shows 1:05.
		tb.add(timeLabel = Game.uiController.createNormalLabel("" + (int) elapsedSeconds / 60 + ":"
				+ (((int) elapsedSeconds % 60 < 10) ? "0" : "") + (int) elapsedSeconds % 60))
				.center();
		
		tb.add().expandX();
		tb.add(statusLabel = Game.uiController.createNormalLabel("Open any cell to start")).right();

	}

	/**
	 * Mine cells are skipped and keep 0; the 3x3 scan includes the cell itself, which adds nothing
	 * since it isn't a mine.
	 */
	private void computeNeighbourCounts() {
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (cells[x][y].mine) {
					continue;
				}
				int mines = 0;
				for (int x2 = -1; x2 <= 1; x2++) {
					for (int y2 = -1; y2 <= 1; y2++) {
						int newX = x + x2;
						if (newX < 0) {
							continue;
						}
						int newY = y + y2;
						if (newY < 0) {
							continue;
						}
						if (newX >= columns || newY >= rows) {
							continue;
						}
						Cell2 cell = cells[newX][newY];
						if (cell.mine) {
							mines++;
						}
					}
				}
				cells[x][y].adjacentMines = mines;
			}
		}
	}

	/**
	 * Rejection sampling: random(n) returns 0 to n inclusive, and a draw is retried when it hits
	 * an existing mine or the first-opened cell. mineCount must stay below columns*rows or the
	 * loop never ends; the largest preset uses 130 of 600 cells.
	 */
	private void placeMines(int mineCount, int safeX, int safeY) {
		int minesPlaced = 0;
		while (minesPlaced < mineCount) {
			int randX = MathUtils.random(columns-1);
			int randY = MathUtils.random(rows-1);
			if (cells[randX][randY].mine) {
				continue;
			}
			if (randX == safeX && randY == safeY) {
				continue;
			}
			cells[randX][randY].mine = true;
			minesPlaced++;
		}
	}

	/**
	 * The failed cell keeps the WRONG_REGION set by openCell, and correctly flagged mines keep
	 * their flag.
	 */
	private void loseGame(int failX, int failY) {
		state = GameState.LOST;
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				if (x == failX && y == failY) {
					continue;
				}
				if (cells[x][y].mine && !cells[x][y].flagged) {
					cells[x][y].region = atlas.findRegion(MINE_REGION);
				}
				if (!cells[x][y].mine && cells[x][y].flagged) {
					cells[x][y].region = atlas.findRegion(FLAG_WRONG_REGION);
				}
			}
		}
		statusLabel.setText("YOU LOSE");
		
		recordLoss();
		
		showRestartButton();
	}

	/**
	 * Already revealed or flagged cells are ignored, which ends the flood recursion and counts
	 * each cell once; revealed is set before recursing so neighbours don't reopen this cell.
	 */
	private void openCell(int x, int y) {
		if (cells[x][y].revealed || cells[x][y].flagged) {
			return;
		}
		cells[x][y].revealed = true;
		if (cells[x][y].mine) {
			cells[x][y].region = atlas.findRegion(WRONG_REGION);
			loseGame(x, y);
			return;
		}
		if (cells[x][y].adjacentMines > 0) {
			// Numbered cells use regions named by their count, e.g. "cell3".
			cells[x][y].region = atlas.findRegion("cell" + cells[x][y].adjacentMines);
		} else {
			cells[x][y].region = atlas.findRegion(EMPTY_REGION);
			// A zero cell opens all in-bounds neighbours recursively; none of them can be a mine
			// because the count is zero, and flagged ones stay closed.
			for (int x2 = -1; x2 <= 1; x2++) {
				for (int y2 = -1; y2 <= 1; y2++) {
					int newX = x + x2;
					if (newX < 0) {
						continue;
					}
					int newY = y + y2;
					if (newY < 0) {
						continue;
					}
					if (newX >= columns || newY >= rows) {
						continue;
					}
					openCell(newX, newY);
				}
			}
		}

		// On a 9x9 board with 10 mines the 71st revealed cell wins. A mine hit returns above, so
		// it is never counted.
		revealedCount++;
		if (revealedCount == columns * rows - mineCount) {
			winGame();
		}
	}

	/**
	 * Posts result 1 for a win or 0 for a loss with a one-based level. The callback runs through
	 * updater, ignores failed requests and, on HTTP 200, shows a toast for any nonzero errorcode.
	 * The tracker event is logged without waiting for the reply.
	 */
	private void submitResult(int result, int level){
		GameServerApi.submitMinesweeperScore(
				new HttpCallback(updater) {

					@Override
					protected void execute() {
						if (!success) {
							return;
						}

						if (responseCode == 200) {
							try {
								ErrorableHttp eh = GameServerApi.parseJson(
										ErrorableHttp.class, this.body);
								if(eh.errorcode == 0){
									AppLog.debug(body);
								}
								else{
									Toast2.showToast(Game.tModel.unknown_return_code(eh.errorcode));
								}
							} catch (Exception ex) {
								AppLog.errorWithThrowable(
										"error processing region top", ex);
							}
						}
					}
				}, 
				result, 
				level);
		
		MinigameTracker.logEvent("minesweeper", "ingame");
	}

	private int revealedCount;

	/**
	 * Returns to NOT_STARTED with no mines; they are placed on the next first open. flagMode is
	 * kept, and the clock label resets to 0:00.
	 */
	private void resetGame() {
		initCells(columns, rows);
		flagCount = 0;
		revealedCount = 0;
		state = GameState.NOT_STARTED;
		elapsedSeconds = 0f;
		pressedCell = null;
		chordCell = null;
		statusLabel.setText("Open any cell to start");
		
		mineLabel.setText("" + (mineCount-flagCount<100?"0":"")
														+ (mineCount-flagCount<10?"0":"") +  (mineCount-flagCount));
		timeLabel.setText(""+(int)elapsedSeconds/60+":"+((((int)elapsedSeconds%60<10)?"0":""))+(int)(elapsedSeconds)%60);
	}

	/**
	 * Called by loseGame and handleBack. Bumps the loss total, mirrors it into the profile,
	 * submits the result and counts a play; the first-play and tenth-play events fire only when
	 * minesweeperPlayTimes is exactly 1 or 10.
	 */
	private void recordLoss() {
		loseCounter.add(1);
		Game.profile.mineLose[level] = loseCounter.reveal();
		
		submitResult(0, level+1);
		
		Game.profile.minesweeperPlayTimes++;
		Game.sessionApi.playminigame();
		if(!Game.profile.log_playminigame_once){
			Game.profile.log_playminigame_once = true;
			Game.sessionApi.playminigame_once();
		}
		
		if(Game.profile.minesweeperPlayTimes==1){
			Game.sessionApi.playminigame_minesweeper();
		}
		if(Game.profile.minesweeperPlayTimes==10){
			Game.sessionApi.playminigame_minesweeper_10times();
		}
	}
	/**
	 * Revealed cells can't be flagged; flagCount feeds the mines-left label.
	 */
	private void toggleFlag(int x, int y) {
		if (cells[x][y].revealed) {
			return;
		}
		if (!cells[x][y].flagged) {
			cells[x][y].flagged = true;
			cells[x][y].region = atlas.findRegion(FLAG_REGION);
			flagCount++;
		} else {
			cells[x][y].flagged = false;
			cells[x][y].region = atlas.findRegion(NORMAL_REGION);
			flagCount--;
		}
	}

	/**
	 * Same bookkeeping as recordLoss for a win, then pushes AdsBoostScene with (level+1)*10, e.g.
	 * 30 on level 2.
	 */
	private void winGame() {
		state = GameState.WON;
		statusLabel.setText("YOU WIN");

		winCounter.add(1);
		Game.profile.mineWin[level] = winCounter.reveal();
		showRestartButton();
		
		submitResult(1, level+1);
		
		Game.profile.minesweeperPlayTimes++;
		Game.sessionApi.playminigame();
		if(!Game.profile.log_playminigame_once){
			Game.profile.log_playminigame_once = true;
			Game.sessionApi.playminigame_once();
		}
		
		if(Game.profile.minesweeperPlayTimes==1){
			Game.sessionApi.playminigame_minesweeper();
		}
		if(Game.profile.minesweeperPlayTimes==10){
			Game.sessionApi
			.playminigame_minesweeper_10times();
		}
		
		Game.sceneManager.pushScene(new AdsBoostScene((level+1)*10, 1));
	}

	@Override
	public void render() {
		super.render();
		
		// Clears to grey, then draws the board through the panning camera; the stage is drawn last
		// so the HUD stays fixed on top.
		Gdx.gl.glClearColor(192/ 255.0f, 192/ 255.0f, 192/ 255.0f, 1.0f);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < columns; x++) {
				TextureRegion region = cells[x][y].region;
				batch.draw(region, x * CELL_SIZE, y * CELL_SIZE, CELL_SIZE, CELL_SIZE);
			}
		}
		batch.end();

		stage.draw();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup mainGroup = new PointerGroup();
		// The two textures that showRestartButton reads through bagReader.
		mainGroup.addPointers(new ResourcePointer[] {
				Game.services.homeButtonMinesweeper,
				Game.services.homeButtonMinewweeperTouch
				});
		return Game.resources.batchOf(mainGroup);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// The clock and mine counter advance only while playing.
		if (state == GameState.PLAYING) {
			elapsedSeconds += delta;
			timeLabel.setText(""+(int)elapsedSeconds/60+":"+((((int)elapsedSeconds%60<10)?"0":""))+(int)(elapsedSeconds)%60);
			mineLabel.setText("" + (mineCount-flagCount<100?"0":"") 
					+ (mineCount-flagCount<10?"0":"") +  (mineCount-flagCount));
		}
		// A long press switches the pending touch to flagging.
		if (holding) {
			holdTimer += delta;
			// In flag mode every tap already flags, so no hint is given. Vibration is Android
			// only, but vibrated is set on every platform so this block runs once per touch.
			if (holdTimer >= LONG_PRESS_SECONDS && !flagMode) {
				if (!vibrated) {
					if (Game.sessionApi.platform == RunConfig.Platform.Android) {
						Gdx.input.vibrate(200);
					}
					vibrated = true;
					if(state == GameState.PLAYING)statusLabel.setText("Flag Enabled");
				}
			}
		}
		
		updater.update(delta);
	}

	@Override
	public void create() {
		super.create();
		state = GameState.NOT_STARTED;

		camera = new OrthographicCamera();
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		// The array must exist and the atlas must be loaded before initCells, which looks up
		// regions in it.
		cells = new Cell2[columns][rows];
		atlas = atlasLoader.loadAtlas("minigames_runner/" + "pack" + ".atlas");
		initCells(columns, rows);

		boardBounds = new Rectangle(0, 0, columns * CELL_SIZE, rows * CELL_SIZE);
		cameraCenter.set(columns * CELL_SIZE / 2, rows * CELL_SIZE / 2, 0);

		camera.position.set(cameraCenter.cpy());
		// Zoom scales with screen height, so the view is always 288 world units tall (about seven
		// cells): 720 px gives 0.4 and 1080 px about 0.267.
		camera.zoom = 720f
				/ Gdx.graphics.getHeight()
				* 0.4f;

		Game.uiFactory.add(this);

		// Pan limits keep the camera centre 190 and 100 world units inside the board edges.
		minCameraX = 190f;
		minCameraY = 100f;
		maxCameraX = columns * CELL_SIZE - 190f;
		maxCameraY = rows * CELL_SIZE - 100f;

		buildHud();
		
		// Reads the profile arrays at the level set by the constructor.
		winCounter.store(Game.profile.mineWin[level]);
		loseCounter.store(Game.profile.mineLose[level]);
		
		// submitResult hands this executor to each HttpCallback. It advances only in updateScene and
		// is disposed with the scene.
		updater = new TaskExecutor();
	}

	@Override
	public void dispose() {
		super.dispose();
		Game.uiFactory.remove(this);
		// Frees the atlas, the check-box font and the executor that create and createFlagCheckBox
		// made.
		atlas.dispose();
		if (flagFont != null) {
			flagFont.dispose();
		}
		updater.dispose();
		updater = null;
	}

	/**
	 * Maps a length on a 1280x720 layout to this screen, e.g. 100 becomes 150 on a 1920 px wide
	 * screen.
	 */
	public float scaleX(float sizeToScale) {
		return Gdx.graphics.getWidth() * sizeToScale / 1280f;
	}

	public float scaleY(float sizeToScale) {
		return Gdx.graphics.getHeight() * sizeToScale / 720f;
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
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Unprojects to world coordinates so the zoomed, panned view maps onto cells. Touches
		// outside the board, or after a win or loss, return false.
		touchPoint.set(screenX, screenY, 0);
		camera.unproject(touchPoint);
		if (state == GameState.PLAYING || state == GameState.NOT_STARTED) {
			if (!boardBounds.contains(touchPoint.x, touchPoint.y)) {
				return false;
			}
		}
		else{
			return false;
		}

		// Integer division picks the cell: world x 85 is column 2.
		int x = (int) touchPoint.x / CELL_SIZE;
		int y = (int) touchPoint.y / CELL_SIZE;

		if (x < 0 || x >= columns || y < 0 || y >= rows) {
			return true;
		}

		// Hidden cells get a pressed image and start the long-press timer; revealed cells become
		// chord candidates.
		if (!cells[x][y].revealed) {
			holding = true;
			pressedCell = new Vector2(x, y);
			if (!cells[x][y].flagged) {
				cells[x][y].region = atlas.findRegion(PRESSED_REGION);
			} else {
				cells[x][y].region = atlas.findRegion(FLAG_DOWN_REGION);
			}
		} else {
			chordCell = new Vector2(x, y);
		}

		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		dragStarted = false;
		
		touchPoint.set(screenX, screenY, 0);
		camera.unproject(touchPoint);

		holding = false;
		vibrated = false;
		if (state == GameState.PLAYING || state == GameState.NOT_STARTED) {
			int x = (int) touchPoint.x / CELL_SIZE;
			int y = (int) touchPoint.y / CELL_SIZE;

			if (x >= 0 && x < columns && y >= 0 && y < rows) {
				if (pressedCell != null) {
					// pressedCell is cleared before acting so the restore step below doesn't
					// overwrite the new region.
					if (x == pressedCell.x && y == pressedCell.y) {
						pressedCell = null;
						if (holdTimer >= LONG_PRESS_SECONDS || flagMode) {
							toggleFlag(x, y);
						} else {
							// First open: mines go in with this cell excluded, then the counts are
							// computed, then the clock starts.
							if (state == GameState.NOT_STARTED) {
								placeMines(mineCount, x, y);
								computeNeighbourCounts();
								state = GameState.PLAYING;
							}
							// Reached only by a short tap outside flag mode; a flagged cell just
							// gets its flag image back.
							if (!cells[x][y].flagged) {
								openCell(x, y);
							} else {
								cells[x][y].region = atlas.findRegion(FLAG_REGION);
							}
						}
					}
				}

				// Chording needs a started game and a release on the same revealed cell.
				if (chordCell != null) {
					if (state == GameState.PLAYING) {
						if (x == chordCell.x && y == chordCell.y) {
							chordOpen(x, y);
						}
					}
				}
			}
		}

		// A release on another cell or off the board restores the image the press replaced.
		if (pressedCell != null) {
			cells[(int) pressedCell.x][(int) pressedCell.y].region = !cells[(int) pressedCell.x][(int) pressedCell.y].flagged ? atlas
					.findRegion(NORMAL_REGION) : atlas.findRegion(FLAG_REGION);
			pressedCell = null;
		}
		// Clears the long-press hint; flag mode keeps its label.
		if(!flagMode){
			if (state == GameState.PLAYING) {
				statusLabel.setText("                  ");
			}
		}
		holdTimer = 0f;
		chordCell = null;
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// The first drag event only records the position, so a new drag never jumps from the
		// previous drag's last point.
		if (!dragStarted) {
			lastTouchX = screenX;
			lastTouchY = screenY;
			dragStarted = true;
		}

		// Screen-pixel deltas are applied without scaling by zoom; screen y grows downward, hence
		// the opposite signs on the two axes.
		float deltaX = screenX - lastTouchX;
		float deltaY = screenY - lastTouchY;
		lastTouchX = screenX;
		lastTouchY = screenY;

		Vector3 cameraPos = camera.position;
		float cameraX = cameraPos.x;
		float cameraY = cameraPos.y;

		// A step that would leave the limits is dropped on that axis, not clamped.
		if (cameraX - deltaX >= minCameraX && cameraX - deltaX <= maxCameraX) {
			cameraPos.x = cameraX - deltaX;
		}
		if (cameraY + deltaY >= minCameraY && cameraY + deltaY <= maxCameraY) {
			cameraPos.y = cameraY + deltaY;
		}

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
	public boolean handleBack() {
		// Leaving counts as a loss only while a game is in progress; unstarted or finished games
		// are not recorded.
		if((state==GameState.PLAYING) && !(state==GameState.LOST)){
			recordLoss();
		}
		
		Game.sceneManager.gotoScene(new MinesweeperLobby(level));
		return super.handleBack();
	}
	
	private String difficultyName(int lv){
		// Any level other than 0 to 2 is named Hell.
		return lv==0?"Easy":(lv==1)?"Medium":(lv==2)?"Hard":"Hell";
	}
}
