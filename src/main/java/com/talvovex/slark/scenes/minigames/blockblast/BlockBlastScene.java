/*
 * Runs a drag-and-drop block puzzle on an 8 by 8 grid. The player drags one of three tray pieces
 * onto the board, full rows and columns are cleared for points, and the game ends when no tray
 * piece fits anywhere. create builds the cameras, textures, fonts and HUD, then starts a game and
 * may start a guided tutorial. updateScene advances timers and the phase, and render draws the
 * board, ghost, tray and overlays from the flags shared on each cell. Touch input runs touchDown,
 * then touchDragged (which builds a preview from the selected and visible flags), then touchUp
 * (placement, scoring, refill, game-over check, save), and progress goes to Game.profile arrays
 * that are read back when the reveal phase ends.
 */
package com.talvovex.slark.scenes.minigames.blockblast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.ExtendViewport;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.SlarkCommonResources;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.minigames.StickmanAssets;
import com.talvovex.slark.utils.Toast2;

/**
 * Scene that also takes touch callbacks; key, scroll and mouse-move callbacks return false, so
 * only touch is handled here.
 */
public class BlockBlastScene extends StageScene implements InputProcessor {

	// Size of the full-size blocks on the dragged piece and on the board
	private static final int boardBlockPx = 120;

	private static final float defaultScale = 1f;

	// Board dimensions expressed as block counts
	private static int boardWidth = 8;
	private static int boardHeight = 8;

	/**
	 * Block region names are this prefix plus a number: pieces append their gridWidth (0 to 6 from
	 * refillPiece), and filled cells append their colorIndex.
	 */
	private static String blockRegionPrefix = "tetromino";
	/**
	 * Region drawn at 0.9 alpha for every cell that is neither marked visible nor filled.
	 */
	private static String emptyRegionName = "tcell_empty";

	private StickmanAssets atlasLoader = new StickmanAssets();

	private TextureAtlas blockAtlas;
	private TextureAtlas altBlockAtlas;
	private TextureAtlas uiAtlas;

	/**
	 * The three tray pieces, indexed by tray slot with 0 at the bottom; touch, refill and save
	 * code all address a piece by this index.
	 */
	private BlockBlastState[] pieces;

	/**
	 * Board cells indexed [x][y], with x counted from the left and y from the bottom; cell (x, y)
	 * is drawn at world point (x * boardBlockPx, y * boardBlockPx).
	 */
	private BlockBlastCell[][] cells;

	private PieceGenerator pieceGenerator;

	/**
	 * Read by render, updateScene and the touch handlers; touch input is accepted only in PLAYING
	 * and TUTORIAL.
	 */
	private GamePhase2 state;

	/**
	 * World-space centre of the board, (480, 480) for 8 cells of 120. Both cameras are placed on
	 * it, and resize puts the world camera back on it.
	 */
	private Vector3 focus = new Vector3();

	/**
	 * Draws the board, ghost and pieces; touch coordinates are unprojected and popup positions
	 * projected through it.
	 */
	private OrthographicCamera worldCamera;

	/**
	 * Used only for the tiled background, with its own smaller zoom.
	 */
	private OrthographicCamera hudCamera;

	private NinePatchDrawable boardBackground;

	private Texture backgroundTexture;

	private TextureRegion backgroundRegion;

	/**
	 * Half of the background width in world units, taken from the screen aspect in create;
	 * 1920x1080 gives round(1.778 * 800) / 2 = 1422 / 2 = 711.
	 */
	private int backgroundHalfWidth;

	/**
	 * 1x1 texture stretched under the whole board.
	 */
	private Texture boardTexture;

	/**
	 * 1x1 white texture stretched into the translucent band drawn after a loss.
	 */
	private Texture overlayTexture;

	private BitmapFont bigFont;
	private BitmapFont smallFont;
	private BitmapFont accentFont;

	private Label.LabelStyle valueStyle;
	private Label.LabelStyle captionStyle;
	private Label.LabelStyle comboStyle;

	private Label statusLabel;

	// Live score label at top-left; shows a rollout so the number doesn't jump instantly
	private Label scoreLabel;

	// Small "+N" label that fades out after each placement to confirm points earned
	private Label bonusLabel;

	// Set when a placement completes a full row
	private boolean verticalClear;

	// Label that shows the combo text and the praise word ("GOOD!", "GREAT!", etc.) when lines are cleared
	private Label comboLabel;

	/**
	 * Points gained by the current move. addScore adds to it so the bonus label shows the move
	 * total, and updateTimers zeroes it every frame, so it spans a single touchUp.
	 */
	private int moveScore;

	/**
	 * Picks which LeaderboardScene variant handleBack pushes; set by enableResume.
	 */
	private boolean resume = false;

	// The restart button shown after game over
	private Table restartTable;
	private Button restartButton;

	/**
	 * Wraps comboLabel with transform enabled so the popup's scale actions apply to the label.
	 */
	private Container popupContainer;

	/**
	 * Points shown after the plus sign in the second half of the popup; set by awardLines and
	 * multiplied up by awardCombo.
	 */
	private int lastGain;

	/**
	 * Set in touchDown when a tray cell is hit and cleared in touchUp; selectedPiece is only
	 * meaningful while it is true or right after the drop.
	 */
	private boolean dragging;
	private int selectedPiece;
	/**
	 * Board cell of the dragged piece's anchor, to which every cell offset is added; ghostShown
	 * tells whether those cells are marked selected.
	 */
	private int ghostX;
	private int ghostY;
	private boolean ghostShown;
	/**
	 * Set by checkFullLines when the preview completes a line; resolveClears consumes it on the
	 * drop, and unmarkFullLines drops it when the drag moves.
	 */
	private boolean clearPending;
	/**
	 * Anchor cell of the last drop; animateClear overwrites one coordinate with a cleared line's
	 * index, and the popup is placed on the resulting cell.
	 */
	private int lastPlacedX;
	private int lastPlacedY;

	/**
	 * Score, level and lines toward the next level; these are read and changed only through
	 * reveal, store, add and subtract.
	 */
	private SecureInt scoreCounter;
	private SecureInt levelCounter;
	private SecureInt linesCounter;

	/**
	 * Count of clearing placements in a row; addLines raises it by one per clear, and consumeTry
	 * sets it to zero once remainingTries has run down to 1.
	 */
	private SecureInt comboCounter;

	// Placements without a clear left before the combo resets; refilled to 3 on each clear
	private SecureInt remainingTries;

	// The displayed score number animates upward toward the true score; this tracks
	// the current rolled-out value that's shown on screen
	private float displayedScore;

	/**
	 * Units per second that displayedScore climbs. addScore sets it to the whole gap when the gap
	 * is 100 or more, so large gains still roll out in about a second; otherwise it is 40.
	 */
	private float scoreRollSpeed = 40f;
	/**
	 * Time of the last playtime tally; saveScores adds the elapsed seconds to playSeconds and
	 * restarts the tally from now.
	 */
	private long lastTickMillis;
	private long nowMillis;
	/**
	 * Best score so far, seeded from the profile; endGame submits and stores a score only when it
	 * beats this.
	 */
	private SecureInt highScore;

	/**
	 * All five sounds are loaded in both audio settings; when sound is off each one plays a silent
	 * file, so play calls need no checks.
	 */
	private Sound moveSound;
	private Sound clearSound;
	private Sound hardDropSound;
	private Sound loseSound;
	private Sound placeSound;

	/**
	 * Runs queued work when updateScene calls update; the score-submit callback is built on it.
	 */
	private TaskExecutor coreUpdater;

	/**
	 * 80 by 80 hit box reused for every tray cell in touchDown, which moves it before each test.
	 */
	private Rectangle touchArea;

	private Texture tutorialTexture;
	private Image tutorialHand;
	/**
	 * Steps 0 and 1 are the two guided drops; setupStage turns any higher value into normal play.
	 */
	private int tutorialStep;

	// Time elapsed in the reveal phase at the start of a game
	private float prepareTimer;

	// Set when a placement completes a full column
	private boolean horizontalClear;
	/**
	 * Counted down by updateScene at clearSpeed per second while the phase is CLEARING.
	 */
	private float clearTimer;

	/**
	 * Whole seconds of play, stored in bbInfo[6] and restored from there.
	 */
	private int playSeconds = 0;

	private float clearSpeed = 1f;

	/**
	 * Indexed by cleared lines minus one in showScorePopup: one line gets no word, two get GOOD!,
	 * and any count above five uses the last entry.
	 */
	private String[] praises = {"", "\nGOOD!", "\nGREAT!", "\nAWESOME!", "\nEXCELLENT!"};

	/**
	 * Seconds until the bonus label is blanked; addScore sets it to 1.
	 */
	private float bonusTimer;
	/**
	 * Template for the clear effect; animateClear builds a fresh Image from its drawable for each
	 * cleared line.
	 */
	private Image particleImage;

	// Whether the tutorial piece is currently growing or shrinking in its size pulse
	private boolean pulseGrowing = true;

	// Speed of the tutorial piece's size pulse
	private float pulseSpeed = 20f;

	/**
	 * Side of each particle in stage units, and also the spacing between neighbouring line
	 * positions in animateClear.
	 */
	private float particleSize = 112f;

	// Five phases the game can be in; controls what updateScene and render do each frame
	private enum GamePhase2 {
		PREPARING,  // initial reveal as cells fill bottom-up
		PLAYING,    // normal interactive state
		CLEARING,   // counts down clearTimer, then resets the cleared-cell flags
		TUTORIAL,   // first-time tutorial with pulsing piece and touch hand
		LOST,       // no valid moves remain
	}

	private void hideRestartTable() {
		stage.getRoot().removeActor(restartTable);
	}

	/**
	 * Unmarks the cells that showGhost flagged, using the previous ghostX and ghostY. It must run
	 * before those fields are overwritten, which is why touchDragged calls it first. Cells that
	 * fall off the board are skipped.
	 */
	private void clearGhost() {
		if (ghostShown) {
			ghostShown = false;
			for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
				int rx = pieces[selectedPiece].cells[i].row + ghostX;
				int ry = pieces[selectedPiece].cells[i].column + ghostY;
				if (rx < 0 || rx >= boardWidth) {
					continue;
				}
				if (ry < 0 || ry >= boardHeight) {
					continue;
				}
				cells[rx][ry].selected = false;
			}
		}
	}

	/**
	 * Empties the board for a new game; the selected, visible and locked flags are left as they
	 * are.
	 */
	private void clearOccupied() {
		for (int j = 0; j < boardHeight; j++) {
			for (int i = 0; i < boardWidth; i++) {
				cells[i][j].filled = false;
			}
		}
	}

	/**
	 * Level starts at 1 and tries at 3. This writes to statusLabel and scoreLabel, so buildHud
	 * must run before it.
	 */
	private void resetCounters() {
		setStatus("");
		scoreCounter = new SecureInt(0);
		levelCounter = new SecureInt(1);
		linesCounter = new SecureInt(0);
		comboCounter = new SecureInt(0);
		remainingTries = new SecureInt(3);
		displayedScore = 0;
		updateScoreLabel();
	}

	/**
	 * Allocates the save layout: 64 board entries, 9 piece entries (type, colour and rotation for
	 * each of the three slots) and 7 info slots. All start at zero, so bbInfo[0] reads as no saved
	 * game.
	 */
	private void initProfileArrays() {
		Game.profile.bbBoards = new int[boardWidth * boardHeight];
		Game.profile.bbBlocks = new int[3 * 3];
		Game.profile.bbInfo = new int[7];
	}

	/**
	 * Turns the piece by quarter turns, mapping each offset (row, column) to (column, -row). The
	 * loop runs time + 1 times, so 0 gives one turn and 3 gives four turns, which is the starting
	 * shape; (1, 0) becomes (0, -1), then (-1, 0).
	 */
	private void rotatePiece(int time, int index) {
		for (int rot = 0; rot <= time; rot++) {
			for (int j = 0; j < pieces[index].cells.length; j++) {
				int oldr = pieces[index].cells[j].row;
				pieces[index].cells[j].row = pieces[index].cells[j].column;
				pieces[index].cells[j].column = -oldr;
			}
		}
	}

	/**
	 * Plays two pop-and-fade phases on comboLabel, first the combo text and then the gain with its
	 * praise word. The text is set by run actions inside the sequence, so it changes just before
	 * each phase shows.
	 */
	private void showScorePopup(final int praiseIndex) {

		RunnableAction populateLabel = Actions.run(new Runnable() {
			@Override
			public void run() {
				// comboCounter already counts this clear because addLines runs first. So a first
				// clear (1) shows nothing, a second clear in a row shows COMBO, and a third shows
				// COMBO 2.
				if (comboCounter.reveal() >= 2) {
					if (comboCounter.reveal() == 2) {
						comboLabel.setText("COMBO");
					}
					else {
						comboLabel.setText("COMBO " + (comboCounter.reveal() - 1));
					}
				}
				else {
					comboLabel.setText("");
				}
			}
		});
		RunnableAction populateGainLabel = Actions.run(new Runnable() {
			@Override
			public void run() {
				// For example, praiseIndex 1 with lastGain 20 shows +20 with GOOD! on a second
				// line; any index past the end reuses EXCELLENT!.
				if (praiseIndex >= praises.length) {
					comboLabel.setText("+" + lastGain + praises[praises.length - 1]);
				}
				else {
					comboLabel.setText("+" + lastGain + praises[praiseIndex]);
				}
			}
		});
		// Drops a popup that is still running so a new clear starts again from the first phase.
		if (popupContainer.getActions().size > 0) {
			popupContainer.getActions().clear();
		}

		// Each phase: hidden at 10% scale and full opacity, text set, shown, grown to 150% in 0.1
		// s, then faded over 0.5 s. The two phases take about 1.2 s in all.
		SequenceAction combo = Actions.sequence(
				Actions.hide(),
				Actions.scaleTo(0.1f, 0.1f, 0),
				Actions.fadeIn(0),
				populateLabel,
				Actions.show(),
				Actions.scaleTo(1.5f, 1.5f, 0.1f),
				Actions.fadeOut(0.5f),
				Actions.hide(),
				Actions.scaleTo(0.1f, 0.1f, 0),
				Actions.fadeIn(0),
				populateGainLabel,
				Actions.show(),
				Actions.scaleTo(1.5f, 1.5f, 0.1f),
				Actions.fadeOut(0.5f));
		popupContainer.addAction(combo);
		stage.addActor(popupContainer);
	}

	/**
	 * Draws only the middle tray piece during the tutorial. In the tray its cells keep 60-unit
	 * spacing, but each block is drawn at the pulsing size from pulseTutorial (60 to 66). While it
	 * is dragged, it is drawn at full board size at the finger offset.
	 */
	private void drawTutorial(Batch batch) {
		batch.begin();
		Color curColor = batch.getColor();
		batch.setColor(curColor.r, curColor.g, curColor.b, 1f);
		if (pieces[1].gameOver == false) {
			for (int i = 0; i < pieces[1].cells.length; i++) {
				float ox = pieces[1].velocity.x + pieces[1].cells[i].row * 60;
				float oy = pieces[1].velocity.y + pieces[1].cells[i].column * 60;
				batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[1].gridWidth), ox, oy, pieces[1].elapsed, pieces[1].elapsed);
			}
		}
		else {
			for (int i = 0; i < pieces[1].cells.length; i++) {
				float ox = pieces[1].position.x + pieces[1].cells[i].row * boardBlockPx + pieces[1].target.x;
				float oy = pieces[1].position.y + pieces[1].cells[i].column * boardBlockPx + pieces[1].target.y;
				batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[1].gridWidth), ox, oy, boardBlockPx, boardBlockPx);
			}
		}
		batch.end();
	}

	/**
	 * bbBlocks layout for three pieces: slots 0 to 2 hold the type ordinal, 3 to 5 the gridWidth
	 * (colour), and 6 to 8 the gridHeight (rotation count). restorePieces reads the same layout.
	 */
	private void saveBlocks() {
		for (int i = 0; i < pieces.length; i++) {
			Game.profile.bbBlocks[i] = pieces[i].score;
			Game.profile.bbBlocks[pieces.length + i] = pieces[i].gridWidth;
			Game.profile.bbBlocks[(pieces.length * 2) + i] = pieces[i].gridHeight;
		}
	}

	/**
	 * Stores the board as entries x * 8 + y, with colorIndex for filled cells and -1 for empty
	 * ones; restoreBoard reads the same order. If there is no save marker, the arrays are reset
	 * and bbInfo[0] is set to 1, which restoreGame and showTutorial test.
	 */
	private void saveBoard() {
		if (Game.profile.bbInfo == null || Game.profile.bbInfo[0] == 0) {
			this.initProfileArrays();
			Game.profile.bbInfo[0] = 1;
		}
		int count = 0;
		for (int x = 0; x < boardHeight; x++) {
			for (int y = 0; y < boardHeight; y++) {
				if (cells[x][y].filled) {
					Game.profile.bbBoards[count] = cells[x][y].colorIndex;
				}
				else {
					Game.profile.bbBoards[count] = -1;
				}
				count++;
			}

		}
	}

	/**
	 * After a loss, this clears the save marker and arrays so the next start is fresh, counts the
	 * play, and reports the play events: every play, the first minigame ever, and the first and
	 * tenth block game. Otherwise it writes the board, the pieces and the counters.
	 */
	private void saveProgress() {
		if (state == GamePhase2.LOST) {
			Game.profile.bbInfo[0] = 0;
			initProfileArrays();
			Game.profile.blockblastPlayTimes += 1;
			Game.sessionApi.playminigame();
			if (!Game.profile.log_playminigame_once) {
				Game.profile.log_playminigame_once = true;
				Game.sessionApi.playminigame_once();
			}
			if (Game.profile.blockblastPlayTimes == 1) {
				Game.sessionApi.playminigame_blockblast();
			}
			if (Game.profile.blockblastPlayTimes == 10) {
				Game.sessionApi.playminigame_blockblast_10times();
			}
		}
		else if (Game.profile.bbInfo.length <= 7) {
			initProfileArrays();
			saveBoard();
			saveBlocks();
			saveScores();
		}
		else {
			saveBoard();
			saveBlocks();
			saveScores();
		}
	}

	/**
	 * bbInfo slots 1 to 6 hold score, level, lines, tries, combo and play seconds. Playtime is
	 * rounded at each save: 2,600 ms since the last tally adds 3 seconds, and 400 ms adds none.
	 */
	private void saveScores() {
		Game.profile.bbInfo[1] = scoreCounter.reveal();
		Game.profile.bbInfo[2] = levelCounter.reveal();
		Game.profile.bbInfo[3] = linesCounter.reveal();
		Game.profile.bbInfo[4] = remainingTries.reveal();
		Game.profile.bbInfo[5] = comboCounter.reveal();
		nowMillis = System.currentTimeMillis();
		float msdt = nowMillis - lastTickMillis;
		playSeconds += Math.round(msdt / 1000f);
		Game.profile.bbInfo[6] = playSeconds;
		lastTickMillis = System.currentTimeMillis();
	}

	private void setStatus(String text) {
		statusLabel.setText(text);
	}

	/**
	 * Called once per clearing placement. It refills tries to 3 and raises the combo; reaching 10
	 * lines raises the level and takes 10 off, so 9 + 1 gives one more level and lines back at 0.
	 */
	private void addLines(int lines) {
		remainingTries.store(3);
		comboCounter.add(1);
		linesCounter.add(lines);

		if (linesCounter.reveal() >= 10) {
			linesCounter.subtract(10);
			levelCounter.add(1);
		}
	}

	/**
	 * Adds to the real score at once, and the label catches up through updateTimers. The first
	 * call in a frame (moveScore 0) starts the bonus label's one-second fade; later calls in the
	 * same move only update its text.
	 */
	private void addScore(int amount) {
		scoreCounter.add(amount);
		if (moveScore == 0) {
			if (bonusLabel.getActions().size > 0) {
				bonusLabel.addAction(Actions.fadeIn(0f));
			}
			bonusLabel.addAction(
					Actions.sequence(Actions.parallel(Actions.fadeOut(1f)), Actions.fadeIn(0f)));
		}
		moveScore += amount;
		bonusLabel.setText("+" + moveScore);
		bonusTimer = 1.0f;

		// For example, a gap of 250 sets speed 250, which reaches the score in one second; a gap
		// of 50 rolls at 40 per second and takes 1.25 s.
		if (scoreCounter.reveal() - displayedScore >= 100) {
			scoreRollSpeed = scoreCounter.reveal() - displayedScore;
		}
		else {
			scoreRollSpeed = 40;
		}
	}

	private void updateScoreLabel() {
		int outputscore = Math.round(displayedScore);
		scoreLabel.setText(outputscore + "");
	}

	/**
	 * Replaces every tray slot with a fresh random piece.
	 */
	private void createPieces() {
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new BlockBlastState();
			this.refillPiece(i);
		}
	}

	/**
	 * The order matters: counters are reset and the board emptied before the reveal phase starts.
	 * restoreGame later runs from updateTimers, when PREPARING ends, on top of this fresh state.
	 */
	private void startNewGame() {
		this.lastTickMillis = System.currentTimeMillis();
		state = GamePhase2.PREPARING;
		prepareTimer = 0f;
		this.resetCounters();
		clearOccupied();
		this.createPieces();
	}

	/**
	 * Swings the tutorial piece's drawn size between 60 and 66 at pulseSpeed units per second, so
	 * each direction takes 0.3 s; it stops while the piece is dragged.
	 */
	private void pulseTutorial(float delta) {
		if (state == GamePhase2.TUTORIAL && !dragging) {
			if (pulseGrowing) {
				pieces[1].elapsed += delta * pulseSpeed;
				if (pieces[1].elapsed >= 66f) {
					pieces[1].elapsed = 66f;
					pulseGrowing = false;
				}
			}
			else {
				pieces[1].elapsed -= delta * pulseSpeed;
				if (pieces[1].elapsed <= 60f) {
					pulseGrowing = true;
					pieces[1].elapsed = 60f;
				}
			}
		}
	}

	/**
	 * Marks the cells under the dragged piece at the ghost anchor. touchDragged calls it only
	 * after checking that every cell is on the board and empty, so there is no bounds check here.
	 */
	private void showGhost() {
		for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
			int rx = pieces[selectedPiece].cells[i].row + ghostX;
			int ry = pieces[selectedPiece].cells[i].column + ghostY;
			cells[rx][ry].selected = true;
		}
	}

	/**
	 * Runs after a drop. If the drag preview marked full lines, those cells are emptied and
	 * locked, and the number of lines comes from the cell count: one line of 8 cells gives 1, a
	 * crossing row and column of 15 cells gives round(1.875) = 2, and two rows of 16 cells give 2.
	 * A drop with no clear spends a try.
	 */
	private void resolveClears() {
		if (clearPending) {
			clearSound.play();
			clearPending = false;
			int sum = 0;
			for (int i = 0; i < boardWidth; i++) {
				for (int j = 0; j < boardHeight; j++) {
					if (cells[i][j].visible) {
						sum++;
						cells[i][j].filled = false;
						cells[i][j].visible = false;
						cells[i][j].locked = true;
					}
				}
			}
			int lines = Math.round((float) sum / boardWidth);
			awardLines(lines);
			awardCombo(lines);
			showScorePopup(lines - 1);
		}
		else {
			consumeTry();
		}

	}

	/**
	 * When one placement clears both a column and a row, combo = round(lines * 0.75); with 2 lines
	 * that is 2, so the move's points are added twice more and lastGain triples. Both flags are
	 * reset in every case.
	 */
	private void awardCombo(int lines) {
		// bonus when a column and a row are cleared by the same placement
		if (horizontalClear && verticalClear) {
			int combo = Math.round(lines * 0.75f);
			addScore(moveScore * combo);
			lastGain += combo * lastGain;
		}
		this.horizontalClear = false;
		this.verticalClear = false;
	}

	/**
	 * Builds the preview for touchDragged. For each piece cell it tests the cell's whole column
	 * and row, counting cells that are filled or under the ghost and stopping at the first gap. A
	 * full line sets clearPending and marks its cells visible, so render tints them with the
	 * piece's colour.
	 */
	private void checkFullLines() {
		for (int w = 0; w < pieces[selectedPiece].cells.length; w++) {
			int ix = pieces[selectedPiece].cells[w].row + ghostX;
			int iy = pieces[selectedPiece].cells[w].column + ghostY;
			int countVert = 0;
			for (int iyt = 0; iyt < boardHeight; iyt++) {
				if (cells[ix][iyt].filled || cells[ix][iyt].selected) {
					countVert++;
				}
				else {
					break;
				}
			}
			if (countVert == boardHeight) {
				clearPending = true;
				horizontalClear = true;
				for (int n = 0; n < boardHeight; n++) {
					cells[ix][n].visible = true;
				}
			}
			int countHor = 0;
			for (int ixt = 0; ixt < boardWidth; ixt++) {
				if (cells[ixt][iy].filled || cells[ixt][iy].selected) {
					countHor++;
				}
				else {
					break;
				}
			}
			if (countHor == boardHeight) {
				clearPending = true;
				verticalClear = true;
				for (int m = 0; m < boardHeight; m++) {
					cells[m][iy].visible = true;
				}
			}
		}
	}

	/**
	 * Starts the guided tutorial only when the profile has no best score and no saved game. The
	 * hand slides from the tray piece to the middle over 2 s, waits 0.5 s, jumps back and waits
	 * 0.5 s, and the sequence runs these moves in order forever. Its start is the piece's slot
	 * projected through worldCamera, then scaled from screen pixels to stage units.
	 */
	private void showTutorial() {
		if (Game.profile.bbScore == 0 && Game.profile.bbInfo[0] == 0) {
			this.state = GamePhase2.TUTORIAL;
			tutorialTexture = new Texture(Gdx.files.internal("minigames_runner/" + "blockblast/tutorial_touch.png"));
			tutorialStep = 0;
			setupStage(tutorialStep);
			worldCamera.update();
			tutorialHand = new Image(tutorialTexture);
			Vector3 smallStart = worldCamera.project(new Vector3(focus.x + pieces[1].velocity.x + 100, focus.y + pieces[1].velocity.y - 100, 0));
			tutorialHand.setPosition(smallStart.x, smallStart.y);
			tutorialHand.setSize(450, 150);
			Vector3 firstStart = new Vector3(pieces[1].velocity.x, pieces[1].velocity.y, 0f);
			Vector3 start = worldCamera.project(new Vector3(firstStart));

			tutorialHand.setPosition(start.x * (stage.getWidth() / Gdx.graphics.getWidth()) - 175, start.y * (stage.getHeight() / Gdx.graphics.getHeight()) - 75);
			ParallelAction p = new SequenceAction();
			p.addAction(Actions.moveTo(stage.getWidth() / 2f - 225, stage.getHeight() / 2f - 40, 2f));
			p.addAction(Actions.moveTo(stage.getWidth() / 2f - 225, stage.getHeight() / 2f - 40, 0.5f));
			p.addAction(Actions.moveTo(start.x * (stage.getWidth() / Gdx.graphics.getWidth()) - 175, start.y * (stage.getWidth() / Gdx.graphics.getWidth()) - 75, 0f));
			p.addAction(Actions.moveTo(start.x * (stage.getWidth() / Gdx.graphics.getWidth()) - 175, start.y * (stage.getWidth() / Gdx.graphics.getWidth()) - 75, 0.5f));
			tutorialHand.addAction(Actions.forever(p));
			stage.addActor(tutorialHand);
		}
	}

	/**
	 * Tries every tray piece at every anchor. A fit needs all of the piece's cells on the board
	 * and empty; off-board cells are skipped, so they are never counted. The first fit ends the
	 * search, and finding no fit ends the game.
	 */
	private void checkGameOver() {
		// stays 1 unless some piece fits somewhere on the board
		int check = 1;
		block:
		for (int i = 0; i < pieces.length; i++) {
			for (int x = 0; x < boardWidth; x++) {
				for (int y = 0; y < boardHeight; y++) {
					int Tiles = 0;
					for (int k = 0; k < pieces[i].cells.length; k++) {
						int nx = pieces[i].cells[k].row + x;
						int ny = pieces[i].cells[k].column + y;
						if (nx < 0 || ny < 0) {
							continue;
						}
						if (nx >= boardWidth || ny >= boardHeight) {
							continue;
						}
						if (!cells[nx][ny].filled) {
							Tiles++;
						}
					}
					if (Tiles == pieces[i].cells.length) {
						check = 0;
						break block;

					}
				}
			}
		}
		if (check == 1) {
			this.endGame();
		}
	}

	/**
	 * Releases the lock that resolveClears put on emptied cells; called when CLEARING ends.
	 */
	private void clearLineFlags() {
		for (int y = 0; y < boardHeight; y++) {
			for (int x = 0; x < boardWidth; x++) {
				if (cells[x][y].locked) {
					cells[x][y].locked = false;
				}
			}
		}
	}

	/**
	 * Builds a piece. score holds the PieceGenerator type ordinal whose shape offsets become the
	 * cells, gridWidth is its colour suffix, and gridHeight is its rotation count. The tray slot
	 * is stored in velocity: x = 8 * 120 + 350 = 1310, and y = 960 * (i + 0.5) / 3, which is 160,
	 * 480 and 800 for slots 0, 1 and 2.
	 */
	private void setupPiece(int i, int score, int gridWidth, int gridHeight) {
		pieces[i].score = score;

		int[][] shape = pieceGenerator.getShape(PieceGenerator.PieceType.values()[pieces[i].score]);
		pieces[i].cells = new BlockBlastCell[shape.length];
		for (int p = 0; p < shape.length; p++) {
			pieces[i].cells[p] = new BlockBlastCell();
			pieces[i].cells[p].row = shape[p][0];
			pieces[i].cells[p].column = shape[p][1];
		}

		pieces[i].gridWidth = gridWidth;
		pieces[i].position = new Vector2();
		pieces[i].velocity = new Vector2(boardWidth * boardBlockPx + 350, boardHeight * boardBlockPx * ((i + 0.5f) / 3f));
		pieces[i].gridHeight = gridHeight;
		rotatePiece(pieces[i].gridHeight, i);
	}

	/**
	 * Must run before anything reads cells, since the array starts out empty.
	 */
	private void initCells() {
		for (int y = 0; y < boardHeight; y++) {
			for (int x = 0; x < boardWidth; x++) {
				cells[x][y] = new BlockBlastCell();
			}
		}
	}

	/**
	 * Needs comboStyle, so it must run after loadFonts.
	 */
	private void createPopup() {
		particleImage = new Image(new Texture(Gdx.files.internal("minigames_runner/" + "blockblast/particle.png")));
		particleImage.setSize(particleSize, particleSize);
		comboLabel = new Label("", comboStyle);
		comboLabel.setAlignment(Align.center);
		popupContainer = new Container<Label>(comboLabel);
		popupContainer.setTransform(true);
	}

	/**
	 * Each game over adds one listener that removes itself on the first click, then restarts and
	 * hides the button.
	 */
	private void showRestart() {
		stage.addActor(restartTable);

		restartButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				restartButton.removeListener(this);
				startNewGame();
				hideRestartTable();
			}
		});
	}

	private void loadSounds() {
		if (Game.audio.isSoundEnabled()) {
			moveSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "tetris_move.mp3"));
			placeSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "tetris_place.mp3"));
			clearSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "bb_clear.mp3"));
			hardDropSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "tetris_harddrop.mp3"));
			loseSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "tetris_lose.mp3"));
		}
		else {
			moveSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "empty.wav"));
			placeSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "empty.wav"));
			clearSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "empty.wav"));
			hardDropSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "empty.wav"));
			loseSound = Gdx.audio.newSound(Gdx.files.internal("minigames_runner/sound/" + "empty.wav"));
		}
	}

	/**
	 * Builds three fonts from the same TrueType file: 48 with a border for values, 30 for
	 * captions, and 48 with a border for the combo popup. Each generator is disposed once its font
	 * exists.
	 */
	private void loadFonts() {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameterBack = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameterBack.size = 48;
		parameterBack.borderWidth = 5f;
		parameterBack.borderColor = new Color(31.f / 255.f, 22.f / 255.f, 86.f / 255.f, 1f);
		bigFont = generator.generateFont(parameterBack);
		bigFont.setColor(Color.WHITE);
		generator.dispose();
		valueStyle = new Label.LabelStyle();
		valueStyle.font = bigFont;

		FreeTypeFontGenerator smallGenerator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter smallParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		smallParameter.size = 30;
		smallParameter.color = new Color(255.f / 255.f, 238.f / 255.f, 200.f / 255.f, 1f);
		smallFont = smallGenerator.generateFont(smallParameter);
		smallGenerator.dispose();
		captionStyle = new Label.LabelStyle();
		captionStyle.font = smallFont;

		FreeTypeFontGenerator accentGenerator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/" + "super_boom.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter accentParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		accentParameter.size = 48;
		accentParameter.borderWidth = 5f;
		accentParameter.borderColor = new Color(134.f / 255.f, 47.f / 255.f, 47.f / 255.f, 1f);
		accentParameter.color = new Color(255.f / 255.f, 228.f / 255.f, 119.f / 255.f, 1f);
		accentFont = accentGenerator.generateFont(accentParameter);
		accentGenerator.dispose();
		comboStyle = new Label.LabelStyle();
		comboStyle.font = accentFont;
	}

	/**
	 * Builds each tutorial board. In step 0 the middle slot gets type 3, colour 2 and one turn,
	 * and columns 2 to 5 are filled on every row except 4, leaving the gap to be filled at anchor
	 * (3, 4). In step 1 the piece gets two turns, and rows 2 to 5 are filled on every column
	 * except 4, with the target at anchor (4, 4). Any later step switches to PLAYING with a new
	 * random middle piece.
	 */
	private void setupStage(int n) {
		if (n == 0) {
			pieces[1] = new BlockBlastState();
			pieces[1].elapsed = 60f;
			setupPiece(1, 3, 2, 0);
			int count = 0;
			for (int y = 0; y < boardHeight; y++) {
				if (y != 4) {
					for (int x = 2; x < 6; x++) {
						cells[x][y].filled = true;
						// count advances only after a filled row, so the seven rows get colours 0
						// to 6.
						cells[x][y].colorIndex = count;
					}
				}
				else {
					continue;
				}
				count++;
			}
		}
		else if (n == 1) {
			pieces[1] = new BlockBlastState();
			pieces[1].elapsed = 60f;
			setupPiece(1, 3, 2, 1);
			int count = 0;
			for (int x = 0; x < boardHeight; x++) {
				if (x != 4) {
					for (int y = 2; y < 6; y++) {
						cells[x][y].filled = true;
						cells[x][y].colorIndex = count;
					}
				}
				else {
					continue;
				}
				count++;
			}
		}
		else {
			state = GamePhase2.PLAYING;
			int index = 1;
			refillPiece(index);
		}
	}

	/**
	 * Puts the score panel at the left with the bonus label below it, and a centred status label.
	 * It also builds the restart table, anchored bottom right at double size, which showRestart
	 * adds to the stage later.
	 */
	private void buildHud() {
		Table outer = new Table();
		outer.setFillParent(true);
		outer.left();

		Table boardPanel = new Table();
		boardBackground.setMinWidth(300);
		boardBackground.setMinHeight(100);
		boardPanel.setBackground(boardBackground);
		Label scoreTitle = new Label("SCORE", captionStyle);
		scoreLabel = new Label("", valueStyle);

		boardPanel.add(scoreTitle).center();

		boardPanel.row();
		boardPanel.add(scoreLabel).center();
		Table lowerHud = new Table();
		bonusLabel = new Label("", valueStyle);
		lowerHud.add(bonusLabel);
		outer.add(boardPanel);
		outer.row();
		outer.add(lowerHud);
		outer.padLeft(40);

		stage.addActor(outer);
		Table statusWrap = new Table();
		statusWrap.setFillParent(true);
		statusLabel = new Label("", valueStyle);
		statusWrap.add(statusLabel).center();

		stage.addActor(statusWrap);

		SlarkCommonResources atlas = Game.services;
		restartButton = Game.uiController.createButton(new Button.ButtonStyle(
				new TextureRegionDrawable(bagReader.load(atlas.homeButtonBlockPuzzle, TextureRegion.class)),
				new TextureRegionDrawable(bagReader.load(atlas.homeButtonBlockPuzzleTouch, TextureRegion.class)),
				null
		));

		restartTable = new Table();
		restartTable.bottom().right();
		restartTable.setFillParent(true);
		restartTable.add(restartButton).size(restartButton.getWidth() * 2f, restartButton.getHeight() * 2f);
	}

	/**
	 * Scores cleared lines using the combo from before this clear. One line gives (combo * 10 +
	 * 10) * level; n > 1 lines give (combo * 10 + 10) * n * (n - 1) with no level factor, so combo
	 * 0 with 2 lines gives 20 and with 3 lines gives 60. addLines then counts one line.
	 */
	private void awardLines(int n) {
		if (n == 0) {
			return;
		}
		if (n == 1) {
			addScore((comboCounter.reveal() * 10 + 10) * levelCounter.reveal());
			this.lastGain = (comboCounter.reveal() * 10 + 10) * levelCounter.reveal();
		}
		else if (n > 1) {
			addScore((comboCounter.reveal() * 10 + 10) * n * (n - 1));
			this.lastGain = (comboCounter.reveal() * 10 + 10) * n * (n - 1);
		}
		this.addLines(1);
	}

	/**
	 * Spawns a particle at the stage centre, offset by (clearPosition - 4) * 112, which fades over
	 * 0.5 s while it stretches and is then removed. It also sets lastPlacedX or lastPlacedY to the
	 * cleared line, so the popup moves onto that line.
	 */
	private void animateClear(boolean vertical, int clearPosition) {
		Image particle = new Image(particleImage.getDrawable());
		float resolveX, resolveY;
		particle.setSize(particleImage.getWidth(), particleImage.getHeight());
		particle.setOrigin(Align.center);
		if (vertical) {
			particle.setRotation(90);
			resolveX = stage.getWidth() / 2f - particleSize / 2f;
			resolveY = stage.getHeight() / 2f + (clearPosition - 4) * particleSize;
			lastPlacedY = clearPosition;
			particle.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleBy(0, 7f, 0.2f)), Actions.removeActor()));
		}
		else {
			resolveX = stage.getWidth() / 2f + (clearPosition - 4) * particleSize;
			resolveY = stage.getHeight() / 2f - particleSize / 2f;
			lastPlacedX = clearPosition;
			particle.addAction(Actions.sequence(Actions.parallel(Actions.fadeOut(0.5f), Actions.scaleBy(0, 7f, 0.2f)), Actions.removeActor()));
		}
		particle.setPosition(resolveX, resolveY);
		stage.addActor(particle);
		positionPopup(lastPlacedX, lastPlacedY);
	}

	/**
	 * Runs after the drop has filled its cells. It scans all 8 columns and all 8 rows for full
	 * lines and animates each one, but only when the drag preview predicted a clear.
	 */
	private void detectFullLines() {
		if (!clearPending) {
			return;
		}
		for (int x = 0; x < boardHeight; x++) {
			int countVert = 0;
			for (int y = 0; y < boardWidth; y++) {
				if (cells[x][y].filled) {
					countVert++;
				}
				else {
					break;
				}
			}
			if (countVert == boardHeight) {
				animateClear(false, x);
			}
		}
		for (int y = 0; y < boardWidth; y++) {
			int countHor = 0;
			for (int itx = 0; itx < boardHeight; itx++) {
				if (cells[itx][y].filled) {
					countHor++;
				}
				else {
					break;
				}
			}
			if (countHor == boardWidth) {
				animateClear(true, y);
			}
		}
	}

	/**
	 * Turns the centre of board cell (x, y) into stage coordinates: world to screen pixels through
	 * worldCamera.project, then scaled by stage size over screen size. Cell (3, 4) has its centre
	 * at world (420, 540).
	 */
	private void positionPopup(int x, int y) {
		Vector3 worldStart = new Vector3(x * boardBlockPx + boardBlockPx / 2f, y * boardBlockPx + boardBlockPx / 2f, 0);
		Vector3 start = worldCamera.project(new Vector3(worldStart));
		popupContainer.setPosition(start.x * (stage.getWidth() / Gdx.graphics.getWidth()), start.y * (stage.getHeight() / Gdx.graphics.getHeight()));
	}

	/**
	 * Reads bbBlocks in the layout saveBlocks writes; setupPiece reapplies the saved rotation
	 * count, so each shape comes back as it was.
	 */
	private void restorePieces() {
		for (int i = 0; i < pieces.length; i++) {
			setupPiece(i, Game.profile.bbBlocks[i], Game.profile.bbBlocks[pieces.length + i], Game.profile.bbBlocks[(pieces.length * 2) + i]);
		}
	}

	/**
	 * Only fills cells, since startNewGame has already emptied the board.
	 */
	private void restoreBoard() {
		int count = 0;
		for (int x = 0; x < boardHeight; x++) {
			for (int y = 0; y < boardHeight; y++) {
				if (Game.profile.bbBoards[count] != -1) {
					cells[x][y].filled = true;
					cells[x][y].colorIndex = Game.profile.bbBoards[count];
				}
				count++;
			}
		}
	}

	/**
	 * Runs only when a save marker exists; it is called from updateTimers at the end of the reveal
	 * phase.
	 */
	private void restoreGame() {
		if (Game.profile.bbInfo != null && Game.profile.bbInfo[0] != 0) {
			restoreBoard();
			restorePieces();
			restoreCounters();
		}
	}

	/**
	 * Setting moveScore to the score before addScore(0) makes the bonus label show the whole score
	 * without restarting its fade. It also sets the roll speed so the display climbs to the
	 * restored score, and moveScore is zeroed again on the next frame.
	 */
	private void restoreCounters() {
		scoreCounter.store(Game.profile.bbInfo[1]);
		moveScore = Game.profile.bbInfo[1];
		addScore(0);
		levelCounter.store(Game.profile.bbInfo[2]);
		linesCounter.store(Game.profile.bbInfo[3]);
		remainingTries.store(Game.profile.bbInfo[4]);
		comboCounter.store(Game.profile.bbInfo[5]);
		playSeconds = Game.profile.bbInfo[6];
	}

	/**
	 * Submits only a new best score, then pushes GameOverScene with the final and best scores.
	 * saveProgress, called right after in touchUp, then sees LOST.
	 */
	private void endGame() {
		loseSound.play();
		if (highScore.reveal() < scoreCounter.reveal()) {
			this.submitScore(scoreCounter.reveal(), levelCounter.reveal(), playSeconds);
			highScore.store(scoreCounter.reveal());
			Game.profile.bbScore = highScore.reveal();
		}
		state = GamePhase2.LOST;
		setStatus("NO SPACE LEFT");
		showRestart();
		Game.sceneManager.pushScene(new GameOverScene(scoreCounter.reveal(), highScore.reveal()));
	}

	/**
	 * Ends the reveal after one second and restores any saved game. moveScore is zeroed every
	 * frame, so the next move starts a new total and a new fade.
	 */
	private void updateTimers(float delta) {
		if (state == GamePhase2.PREPARING) {
			if (prepareTimer >= 1f) {
				state = GamePhase2.PLAYING;
				restoreGame();
			}
			else {
				prepareTimer += delta;
			}
		}

		moveScore = 0;

		// The timer is decremented only while it is not negative, so crossing zero blanks the
		// label once.
		if (bonusTimer >= 0 && (bonusTimer -= delta) < 0) {
			bonusLabel.setText("");
		}

		// The clamp stops the rolled value from passing the real score.
		if (displayedScore < scoreCounter.reveal()) {
			displayedScore = MathUtils.clamp(displayedScore + delta * scoreRollSpeed, 0f, scoreCounter.reveal());
			updateScoreLabel();
		}
	}

	/**
	 * The combo survives two drops without a clear: tries go from 3 to 2 and then to 1, and the
	 * third such drop resets the combo. Tries stay at 1 until addLines refills them.
	 */
	private void consumeTry() {
		if (remainingTries.reveal() > 1) {
			remainingTries.subtract(1);
		}
		else {
			comboCounter.store(0);
		}
	}

	/**
	 * gridWidth 0 to 6 picks the colour region, and gridHeight 0 to 3 gives one to four quarter
	 * turns.
	 */
	public void refillPiece(int i) {
		PieceGenerator.PieceType newType = pieceGenerator.next();
		int newGridWidth = MathUtils.random(0, 1000) % 7;
		int newGridHeight = MathUtils.random(0, 1000) % 4;
		setupPiece(i, newType.ordinal(), newGridWidth, newGridHeight);
	}


	/**
	 * Each placed block is worth the current level.
	 */
	private void addBlockScore(int blockCount) {
		addScore(blockCount * levelCounter.reveal());
	}

	/**
	 * The callback is built with coreUpdater, which updateScene advances every frame.
	 */
	private void submitScore(int score, int level, int time) {
		GameServerApi.submitBlockScore(new HttpCallback(coreUpdater) {
			@Override
			protected void execute() {
				// Parses only a 200 response. Error code 0 logs the body, any other code shows a
				// toast, and parse failures are logged.
				if (success && responseCode == 200) {
					try {
						ErrorableHttp result = GameServerApi.parseJson(ErrorableHttp.class, body);
						if (result.errorcode.intValue() == 0) {
							AppLog.debug(body);
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(result.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error processing region top", e);
					}
				}
			}
		}, score, level, time);
	}

	/**
	 * Called at each drag step before the preview is rebuilt, so marks from earlier positions do
	 * not linger.
	 */
	private void unmarkFullLines() {
		if (clearPending) {
			clearPending = false;
			for (int i = 0; i < boardWidth; i++) {
				for (int j = 0; j < boardWidth; j++) {
					cells[i][j].visible = false;
				}
			}
		}
	}

	@Override
	public void onFocusLost() {
		super.onFocusLost();
	}

	/**
	 * Draws in layers. The background goes through hudCamera; the frame, backing and cells go
	 * through worldCamera; then come the phase overlays, ghost, tray and loss band, with the stage
	 * last on top.
	 */
	@Override
	public void render() {
		super.render();

		Gdx.gl.glClearColor(53.f / 255.f, 54.f / 255.f, 58.f / 255.f, 1f);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		hudCamera.update();
		batch.setProjectionMatrix(hudCamera.combined);
		Color curColor = batch.getColor();
		batch.begin();
		batch.setColor(curColor.r, curColor.g, curColor.b, 1f);
		// backgroundTexture repeats horizontally, so a source width larger than the image tiles it
		// across the drawn area.
		batch.draw(backgroundTexture, -backgroundHalfWidth + boardWidth * boardBlockPx / 2 - boardBlockPx / 2f, -boardBlockPx / 2f, 0, 0, backgroundHalfWidth * 2 + boardWidth * boardBlockPx / 2, boardWidth * boardBlockPx + boardBlockPx / 2 + boardBlockPx * 2);
		batch.end();
		worldCamera.update();
		batch.setProjectionMatrix(worldCamera.combined);
		batch.begin();
		boardBackground.draw(batch, -30, -30, boardWidth * boardBlockPx + 60, boardHeight * boardBlockPx + 60);
		batch.draw(boardTexture, 0, 0, boardWidth * boardBlockPx, boardHeight * boardBlockPx);

		for (int x = 0; x < boardWidth; x++) {
			for (int y = 0; y < boardHeight; y++) {
				batch.setColor(curColor.r, curColor.g, curColor.b, 1f);
				// Visible cells are the preview of a clear and use the dragged piece's colour.
				if (cells[x][y].visible) {
					batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[selectedPiece].gridWidth), x * boardBlockPx, y * boardBlockPx, boardBlockPx, boardBlockPx);
				}
				else if (cells[x][y].filled) {
					batch.draw(blockAtlas.findRegion(blockRegionPrefix + cells[x][y].colorIndex), x * boardBlockPx, y * boardBlockPx, boardBlockPx, boardBlockPx);
				}
				else {
					batch.setColor(curColor.r, curColor.g, curColor.b, 0.9f);
					batch.draw(blockAtlas.findRegion(emptyRegionName), x * boardBlockPx, y * boardBlockPx, boardBlockPx, boardBlockPx);
				}
			}
		}
		batch.end();
		// The tutorial skips the ghost, tray and overlays; drawTutorial draws only the middle
		// piece.
		if (state == GamePhase2.TUTORIAL) {
			drawTutorial(batch);
			this.stage.draw();
			return;
		}
		if (state == GamePhase2.PREPARING) {
			batch.begin();
			// The reveal shows rows from the bottom up at 8 rows per second, so 0.5 s shows 4
			// rows.
			int rows = Math.min(boardHeight, Math.round(prepareTimer * (boardHeight / 1f)));
			for (int x = 0; x < boardWidth; x++) {
				for (int y = 0; y < rows; y++) {
					batch.setColor(curColor.r, curColor.g, curColor.b, 1f);
					batch.draw(blockAtlas.findRegion(blockRegionPrefix + cells[x][y].colorIndex), x * boardBlockPx, y * boardBlockPx, boardBlockPx, boardBlockPx);
				}
			}
			batch.end();
		}

		if (ghostShown) {
			batch.begin();
			batch.setColor(curColor.r, curColor.g, curColor.b, 0.4f);
			for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
				int rx = pieces[selectedPiece].cells[i].row + ghostX;
				int ry = pieces[selectedPiece].cells[i].column + ghostY;
				batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[selectedPiece].gridWidth), rx * boardBlockPx, ry * boardBlockPx, boardBlockPx, boardBlockPx);
			}
			batch.end();
		}
		// Tray pieces are drawn at half size, 60 units per block at velocity; the dragged piece is
		// drawn full size at position + target.
		if (state != GamePhase2.PREPARING) {
			batch.begin();
			batch.setColor(curColor.r, curColor.g, curColor.b, 1f);
			for (int p = 0; p < pieces.length; p++) {
				if (pieces[p].gameOver == false) {
					for (int i = 0; i < pieces[p].cells.length; i++) {
						float ox = pieces[p].velocity.x + pieces[p].cells[i].row * 60;
						float oy = pieces[p].velocity.y + pieces[p].cells[i].column * 60;
						batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[p].gridWidth), ox, oy, 60, 60);

					}
				}
				else {
					for (int i = 0; i < pieces[p].cells.length; i++) {
						float ox = pieces[p].position.x + pieces[p].cells[i].row * boardBlockPx + pieces[p].target.x;
						float oy = pieces[p].position.y + pieces[p].cells[i].column * boardBlockPx + pieces[p].target.y;
						batch.draw(blockAtlas.findRegion(blockRegionPrefix + pieces[p].gridWidth), ox, oy, boardBlockPx, boardBlockPx);
					}
				}
			}
			batch.end();
		}

		if (state == GamePhase2.LOST) {
			batch.begin();
			batch.setColor(curColor.r, curColor.g, curColor.b, 0.4f);
			// The band is 480 units tall, centred on the board's vertical middle.
			batch.draw(overlayTexture, -30, focus.y - 240, boardWidth * boardBlockPx + 60, 480);
			batch.end();
		}
		stage.draw();
	}


	/**
	 * Lists the home button images used by buildHud and the pause toggles, returned as one batch.
	 */
	@Override
	public ResourceBag getResources() {
		PointerGroup pointers = new PointerGroup();

		{
			SlarkCommonResources atlas = Game.services;

			ResourcePointer[] buttonPointers = new ResourcePointer[2];
			buttonPointers[0] = atlas.homeButtonBlockPuzzle;
			buttonPointers[1] = atlas.homeButtonBlockPuzzleTouch;
			pointers.addPointers(buttonPointers);
			pointers.addPointer(atlas.inBattlePauseOn);
			pointers.addPointer(atlas.inBattlePauseOff);
			return Game.resources.batchOf(pointers);
		}
	}

	/**
	 * setToOrtho moves the camera, so it is put back on the board centre.
	 */
	@Override
	public void resize(int w, int h) {
		super.resize(w, h);
		worldCamera.setToOrtho(false, w, h);
		worldCamera.position.set(focus.cpy());
	}

	/**
	 * coreUpdater is advanced first so pending callbacks run; then come the CLEARING countdown,
	 * the tutorial pulse and the timers.
	 */
	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);

		coreUpdater.update(delta);

		if (state == GamePhase2.CLEARING) {
			clearTimer -= clearSpeed * delta;
			if (clearTimer < 0f) {
				clearTimer = 0;
				state = GamePhase2.PLAYING;
				clearLineFlags();
			}
		}

		pulseTutorial(delta);
		updateTimers(delta);
	}

	/**
	 * Returns this, so it can be chained after the constructor.
	 */
	public BlockBlastScene enableResume() {
		resume = true;
		return this;
	}

	/**
	 * The order matters: cells before startNewGame, fonts before buildHud and createPopup,
	 * buildHud before startNewGame (which writes its labels), and showTutorial last, since it
	 * reads the pieces, the world camera and the stage.
	 */
	@Override
	public void create() {
		super.createStage(new ExtendViewport(1920, 1080));
		pieceGenerator = new PieceGenerator();

		worldCamera = new OrthographicCamera();
		worldCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		cells = new BlockBlastCell[boardWidth][boardHeight];

		blockAtlas = atlasLoader.loadAtlas("minigames_runner/" + "tetris3.atlas");
		altBlockAtlas = atlasLoader.loadAtlas("minigames_runner/" + "tetris4.atlas");
		uiAtlas = atlasLoader.loadAtlas("minigames_runner/" + "tetris.atlas");
		boardBackground = new NinePatchDrawable(new NinePatch(uiAtlas.findRegion("board"), 35, 35, 35, 35));

		backgroundTexture = new Texture(Gdx.files.internal("minigames_runner/" + "background.png"));
		backgroundTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.ClampToEdge);
		backgroundRegion = new TextureRegion(backgroundTexture);

		hudCamera = new OrthographicCamera();
		hudCamera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

		Pixmap boardPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		boardPixmap.setColor(new Color(24.f / 255.f, 27.f / 255.f, 31.f / 255.f, 1f));
		boardPixmap.fill();
		boardTexture = new Texture(boardPixmap);
		boardPixmap.dispose();

		Pixmap overlayPixmap = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
		overlayPixmap.setColor(Color.WHITE);
		overlayPixmap.fill();
		overlayTexture = new Texture(overlayPixmap);
		overlayPixmap.dispose();

		initCells();

		focus.set(boardWidth * boardBlockPx / 2, boardHeight * boardBlockPx / 2, 0);
		worldCamera.position.set(focus.cpy());
		hudCamera.position.set(focus.cpy());
		// At 1920x1080 the height over width is 0.5625, so world zoom is 720 / 1080 * 1.6 ≈ 1.07
		// and HUD zoom 0.5. At 1024x768 the ratio 0.75 exceeds 0.6, so world zoom becomes 1080 /
		// 1024 * 1.87 ≈ 1.97.
		hudCamera.zoom = (720f / Gdx.graphics.getHeight()) * 0.75f;
		worldCamera.zoom = (720f / Gdx.graphics.getHeight()) * 1.6f;
		if (((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()) > 0.6f) {
			worldCamera.zoom = (1080f / Gdx.graphics.getWidth()) * 1.87f;
		}

		coreUpdater = new TaskExecutor();

		// The tray is filled here, and startNewGame fills it again through createPieces.
		pieces = new BlockBlastState[3];
		for (int i = 0; i < pieces.length; i++) {
			pieces[i] = new BlockBlastState();
			refillPiece(i);
		}
		highScore = new SecureInt(Game.profile.bbScore);
		backgroundHalfWidth = Math.round(((float) Gdx.graphics.getWidth() / (float) Gdx.graphics.getHeight()) * 800f) / 2;
		// Only the 80 by 80 size matters, since touchDown moves the box before every test.
		touchArea = new Rectangle(boardWidth * boardBlockPx + 300, boardHeight * boardBlockPx / 2, 80, 80);
		Game.uiFactory.add(this);
		loadSounds();
		loadFonts();
		buildHud();
		startNewGame();
		createPopup();
		showTutorial();
	}

	/**
	 * Frees textures, atlases, fonts and sounds. The tutorial texture and hand exist only if
	 * showTutorial started the tutorial, hence the null checks.
	 */
	@Override
	public void dispose() {
		super.dispose();

		blockAtlas.dispose();
		altBlockAtlas.dispose();
		uiAtlas.dispose();
		this.coreUpdater.dispose();
		coreUpdater = null;
		backgroundTexture.dispose();
		boardBackground.getPatch().getTexture().dispose();
		backgroundRegion.getTexture().dispose();
		Game.uiFactory.remove(this);
		loseSound.dispose();
		hardDropSound.dispose();
		clearSound.dispose();
		moveSound.dispose();
		placeSound.dispose();
		bigFont.dispose();
		smallFont.dispose();
		accentFont.dispose();
		boardTexture.dispose();
		overlayTexture.dispose();
		if (tutorialTexture != null) {
			tutorialTexture.dispose();
		}
		if (tutorialHand != null) {
			tutorialHand.clear();
			tutorialHand.remove();
		}
		statusLabel.remove();
		statusLabel = null;
		scoreLabel.remove();
		scoreLabel = null;
		bonusLabel.remove();
		bonusLabel = null;
		valueStyle = null;
		captionStyle = null;
		particleImage.remove();
		((TextureRegionDrawable) particleImage.getDrawable()).getRegion().getTexture().dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
	}

	/**
	 * Accepts only the first pointer, only when no drag is in progress, and only in PLAYING or
	 * TUTORIAL. Each tray cell's hit box has its corner at velocity + offset * 60. Any accepted
	 * touch returns true, even if no piece was hit.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (dragging || pointer != 0) {
			return false;
		}
		if (!(state == GamePhase2.PLAYING || state == GamePhase2.TUTORIAL)) {
			return false;
		}
		moveSound.play();
		Vector3 screen = new Vector3(screenX, screenY, 0);
		worldCamera.unproject(screen);
		Vector2 tap = new Vector2(screen.x, screen.y);
		for (int p = 0; p < pieces.length; p++) {
			if (state == GamePhase2.TUTORIAL && p != 1) {
				continue;
			}
			for (int i = 0; i < pieces[p].cells.length; i++) {
				touchArea.setPosition(new Vector2(pieces[p].velocity.x + pieces[p].cells[i].row * boardBlockPx / 2, pieces[p].velocity.y + pieces[p].cells[i].column * boardBlockPx / 2));
				if (touchArea.contains(tap)) {
					selectedPiece = p;
					// gameOver true makes render draw this piece full size under the finger
					// instead of in its slot.
					pieces[selectedPiece].gameOver = true;
					dragging = true;
					break;
				}
			}
			if (dragging) {
				break;
			}
		}
		if (dragging) {
			if (state == GamePhase2.TUTORIAL && tutorialStep == 0) {
				stage.getRoot().removeActor(tutorialHand);
			}
			Vector3 start = new Vector3(screenX, screenY, 0);
			worldCamera.unproject(start);
			pieces[selectedPiece].position.x = start.x;
			pieces[selectedPiece].position.y = start.y;
			// target shifts the dragged piece 350 units left (960 - 1310) and 60 down from the
			// finger. A finger at (720, 540) puts the anchor at (370, 480), which is board cell
			// (round(3.08), round(4.0)) = (3, 4).
			float tx = -(pieces[selectedPiece].velocity.x - boardWidth * boardBlockPx);
			pieces[selectedPiece].target = new Vector2(tx, -boardBlockPx / 2);
		}
		return true;
	}

	/**
	 * Follows the finger and rebuilds the preview on each move. Old ghost and line marks are
	 * cleared, the anchor cell is (position + target) / 120 rounded, and the ghost shows only if
	 * every cell lands on an empty board cell. In the tutorial, only the scripted anchor counts.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (!dragging || pointer != 0) {
			return false;
		}
		Vector3 start = new Vector3(screenX, screenY, 0);
		worldCamera.unproject(start);
		pieces[selectedPiece].position.x = start.x;
		pieces[selectedPiece].position.y = start.y;
		clearGhost();
		unmarkFullLines();
		Vector2 tap = new Vector2(pieces[selectedPiece].position.x + pieces[selectedPiece].target.x, pieces[selectedPiece].position.y + pieces[selectedPiece].target.y);
		boolean overflow = false;
		for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
			int nx = Math.round(tap.x / boardBlockPx) + pieces[selectedPiece].cells[i].row;
			int ny = Math.round(tap.y / boardBlockPx) + pieces[selectedPiece].cells[i].column;
			if (nx >= boardWidth || ny >= boardHeight || nx < 0 || ny < 0) {
				overflow = true;
				break;
			}
			else if (cells[nx][ny].filled) {
				overflow = true;
				break;
			}
		}
		if (!overflow) {
			ghostShown = true;
			ghostX = Math.round(tap.x / boardBlockPx);
			ghostY = Math.round(tap.y / boardBlockPx);
			if (state == GamePhase2.TUTORIAL) {
				if (tutorialStep == 0) {
					if (ghostX != 3 || ghostY != 4) {
						ghostShown = false;
						return true;
					}
				}
				else if (tutorialStep == 1) {
					if (ghostX != 4 || ghostY != 4) {
						ghostShown = false;
						return true;
					}
				}
			}
			showGhost();
			checkFullLines();
		}
		return true;
	}

	/**
	 * The drop uses the position stored by the last drag, not these coordinates. On success it
	 * fills the cells, scores the blocks, refills the slot and scores the lines marked during the
	 * drag; in normal play it then checks for game over and saves. A misfit plays a sound, and the
	 * piece goes back to its slot because gameOver is false again.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!dragging || pointer != 0) {
			return false;
		}
		dragging = false;
		pieces[selectedPiece].gameOver = false;
		clearGhost();
		Vector2 tap = new Vector2(pieces[selectedPiece].position.x + pieces[selectedPiece].target.x, pieces[selectedPiece].position.y + pieces[selectedPiece].target.y);
		if (state == GamePhase2.TUTORIAL) {
			if (tutorialStep == 0) {
				int firstx = Math.round(tap.x / boardBlockPx);
				int firsty = Math.round(tap.y / boardBlockPx);
				// A wrong drop in step 0 puts the hand back and leaves the board unchanged.
				if (firstx != 3 || firsty != 4) {
					stage.addActor(tutorialHand);
					return true;
				}
				else {
					tutorialStep += 1;
				}
			}
			else if (tutorialStep == 1) {
				int firstx = Math.round(tap.x / boardBlockPx);
				int firsty = Math.round(tap.y / boardBlockPx);
				if (firstx == 4 && firsty == 4) {
					tutorialStep += 1;
				}
				else {
					return true;
				}
			}
		}
		lastPlacedX = Math.round(tap.x / boardBlockPx);
		lastPlacedY = Math.round(tap.y / boardBlockPx);
		boolean overflow = false;
		for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
			int nx = Math.round(tap.x / boardBlockPx) + pieces[selectedPiece].cells[i].row;
			int ny = Math.round(tap.y / boardBlockPx) + pieces[selectedPiece].cells[i].column;
			if (nx >= boardWidth || ny >= boardHeight || nx < 0 || ny < 0) {
				overflow = true;
				break;
			}
			else if (cells[nx][ny].filled) {
				overflow = true;
				break;
			}
		}
		if (!overflow) {
			placeSound.play();
			for (int i = 0; i < pieces[selectedPiece].cells.length; i++) {
				int nx = Math.round(tap.x / boardBlockPx) + pieces[selectedPiece].cells[i].row;
				int ny = Math.round(tap.y / boardBlockPx) + pieces[selectedPiece].cells[i].column;
				// Placed cells take the piece's colour suffix.
				cells[nx][ny].colorIndex = pieces[selectedPiece].gridWidth;
				cells[nx][ny].filled = true;
			}
			addBlockScore(pieces[selectedPiece].cells.length);

			// The slot is refilled before the game-over check, so the new piece is tested too.
			refillPiece(selectedPiece);
			detectFullLines();
			resolveClears();
			// Tutorial drops return before checkGameOver and saveProgress, so they are never
			// saved; setupStage builds the next step.
			if (state == GamePhase2.TUTORIAL) {
				setupStage(tutorialStep);
				return true;
			}
			checkGameOver();
			saveProgress();
		}
		else {
			hardDropSound.play();
			pieces[selectedPiece].position = new Vector2(pieces[selectedPiece].velocity.x, pieces[selectedPiece].velocity.y);
		}
		return true;
	}

	/**
	 * Always pushes the leaderboard; enableResume picks the from-minigame variant.
	 */
	@Override
	public boolean handleBack() {
		super.handleBack();
		if (!resume) {
			Game.sceneManager.pushScene(new LeaderboardScene());
		}
		else {
			Game.sceneManager.pushScene(new LeaderboardScene().setFromMinigame());
		}
		return true;
	}

	/**
	 * The remaining input callbacks return false and leave those events unhandled.
	 */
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

	@Override
	public boolean mouseMoved(int x, int y) {
		return false;
	}
}
