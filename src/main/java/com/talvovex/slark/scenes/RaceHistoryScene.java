/*
 * Popup scene that lists past race results in three side-by-side columns for the daily, weekly and
 * monthly race types. Each column keeps its current level (1 to 3) on its title label, and up/down
 * buttons step that level and send a new request through GameServerApi. The HttpCallback for that
 * request is built with the scene's ticker, which updateScene advances every frame. On a
 * successful response it sets the date label, loads the reward's character resources into
 * resourceGroup and rebuilds the rank list. The first getLoadProgress call must pass requestLoad
 * true, since that is what creates resourceGroup.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.RaceResultHttp;
import com.talvovex.slark.http.model.RaceType;
import com.talvovex.slark.http.model.RaceUserInfoHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class RaceHistoryScene extends TablePopupScene {

	/**
	 * Inclusive level bounds; the level stored on each column's label never leaves this range, and
	 * the button states are derived from it.
	 */
	private static final int MIN_LEVEL = 1;
	private static final int MAX_LEVEL = 3;

	// ==========================================================================

	private NinePatchDrawable topBackground;
	private NinePatchDrawable cellBackground;
	private Button.ButtonStyle upButtonStyle;
	private Button.ButtonStyle downButtonStyle;
	/**
	 * Created empty in getLoadProgress and then replaced by the batch that addGroupToBatch returns
	 * each time a reward arrives; disposed with the scene.
	 */
	private ResourceBag resourceGroup;
	/**
	 * Passed to every HttpCallback, advanced in updateScene and disposed in dispose.
	 */
	private final TaskExecutor ticker = new TaskExecutor();

	// ==========================================================================

	public RaceHistoryScene() {
		// The popup takes 85% of the viewport width and 90% of its height.
		super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.90f);
	}

	// ==========================================================================

	private void loadStyles() {

		// Init ninepatch

		{
			TextureRegion region = bagReader.get(Game.services.commonHeroBorder, TextureRegion.class);
			// The 30-pixel borders on each side keep their size and only the middle stretches; the
			// cell patch below uses 25.
			NinePatch patch = new NinePatch(region, 30, 30, 30, 30);
			topBackground = new NinePatchDrawable(patch);
			UiSkinFactory.applyDrawableSizes(topBackground, 0f, 0f, 10f, 10f);
		}

		{
			TextureRegion region = bagReader.get(Game.services.commonRewardBorder, TextureRegion.class);
			NinePatch patch = new NinePatch(region, 25, 25, 25, 25);
			cellBackground = new NinePatchDrawable(patch);
			UiSkinFactory.applyDrawableSizes(cellBackground, 0f, 0f, 15f, 15f);
		}

		// Init button

		{
			TextureRegion upRegion = bagReader.get(Game.services.onlineBtnLeft, TextureRegion.class);
			TextureRegion downRegion = bagReader.get(Game.services.onlineBtnLeftDown, TextureRegion.class);
			TextureRegionDrawable upDrawable = new TextureRegionDrawable(upRegion);
			TextureRegionDrawable downDrawable = new TextureRegionDrawable(downRegion);
			// The up button uses the left-arrow textures, with no checked drawable.
			upButtonStyle = new Button.ButtonStyle(upDrawable, downDrawable, null);
			TextureRegion disabledRegion = bagReader.get(Game.services.onlineBtnLeftDisable, TextureRegion.class);
			TextureRegionDrawable disabledDrawable = new TextureRegionDrawable(disabledRegion);
			// The disabled drawable is what updateButtonStates shows when the level sits at
			// MAX_LEVEL.
			upButtonStyle.disabled = disabledDrawable;
		}

		{
			TextureRegion upRegion = bagReader.get(Game.services.onlineBtnRight, TextureRegion.class);
			TextureRegion downRegion = bagReader.get(Game.services.onlineBtnRightDown, TextureRegion.class);
			TextureRegionDrawable upDrawable = new TextureRegionDrawable(upRegion);
			TextureRegionDrawable downDrawable = new TextureRegionDrawable(downRegion);
			downButtonStyle = new Button.ButtonStyle(upDrawable, downDrawable, null);
			TextureRegion disabledRegion = bagReader.get(Game.services.onlineBtnRightDisable, TextureRegion.class);
			TextureRegionDrawable disabledDrawable = new TextureRegionDrawable(disabledRegion);
			downButtonStyle.disabled = disabledDrawable;
		}

	}

	private Table createRaceColumn(final RaceType type) {
		final Label levelLabel = Game.uiController.createNormalLabel(Game.tModel.race_type(type));
		// The label's user object is the column's only level state; both listeners read it back as
		// an Integer and write it back.
		levelLabel.setUserObject(MIN_LEVEL);

		final Label valueLabel = Game.uiController.createEmptyLabel();
		Table labelTable = Game.uiController.createTable();
		labelTable.add(levelLabel);
		labelTable.row().spaceTop(0f);
		labelTable.add(valueLabel);

		final Button upButton = new Button(upButtonStyle);
		final Button downButton = new Button(downButtonStyle);
		// Down starts disabled because the column opens at MIN_LEVEL.
		downButton.setDisabled(true);

		final RewardDisplay rewardDisplay = new RewardDisplay(resourceGroup, null, navigator);
		rewardDisplay.setBackground(cellBackground);
		final Table rankTable = Game.uiController.createTable();

		Table column = Game.uiController.createTable();
		column.top();
		column.setBackground(topBackground);
		column.add(upButton);
		column.add(labelTable).space(0, 5, 0, 5);
		column.add(downButton);
		column.row().spaceTop(5);
		column.add(rewardDisplay).colspan(3).fill();
		column.row().spaceTop(5);
		// The rank list scrolls and takes all the remaining height under the reward row.
		column.add(Game.uiController.createFadeScrollPane(true, rankTable)).expand().fill().colspan(3);

		// Register events

		upButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Example: at level 2, pressing up makes it 3, requests level 3, and then disables
				// up. At 3 a press changes nothing and sends no request, but the button states are
				// still refreshed.
				int level = (Integer) levelLabel.getUserObject();
				if (level < MAX_LEVEL) {
					level++;
					levelLabel.setUserObject(level);
					requestRaceResult(type, level, valueLabel, rewardDisplay, rankTable);
				}
				updateButtonStates(upButton, downButton, level);
			}
		});
		navigator.addFocusable(upButton);

		downButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				int level = (Integer) levelLabel.getUserObject();
				// Mirror of the up listener: from level 2 it drops to 1, requests that level, and
				// disables down.
				if (level > MIN_LEVEL) {
					level--;
					levelLabel.setUserObject(level);
					requestRaceResult(type, level, valueLabel, rewardDisplay, rankTable);
				}
				updateButtonStates(upButton, downButton, level);
			}
		});
		navigator.addFocusable(downButton);

		// First request

		navigator.focusActor(upButton);
		// Each column fetches level 1 as soon as it is built, and the last column built ends up
		// holding focus on its up button.
		requestRaceResult(type, MIN_LEVEL, valueLabel, rewardDisplay, rankTable);

		return column;
	}

	private void updateButtonStates(Button upButton, Button downButton, int level) {
		// The level decides each button's state: at 1 only up is enabled, at 3 only down, and at 2
		// both.
		upButton.setDisabled(level >= MAX_LEVEL);
		downButton.setDisabled(level <= MIN_LEVEL);
		Toast2.disableButtonFor(upButton, 1f);
		Toast2.disableButtonFor(downButton, 1f);
	}

	private void requestRaceResult(final RaceType type, final int level, final Label infoLabel,
			final RewardDisplay rewardDisplay, final Table rankTable) {
		GameServerApi.getRaceResult(type, level, new HttpCallback(ticker) {
			@Override
			protected void execute() {
				// A failed request or any status other than 200 is ignored, so the column keeps
				// showing its previous data.
				if (!success || responseCode != 200) {
					return;
				}
				try {
					RaceResultHttp value = GameServerApi.parseJson(RaceResultHttp.class, body);
					// Only the text before the first space of start is shown; a value of "x y"
					// displays as "x".
					infoLabel.setText(value.start.split(" ")[0]);

					// Reward

					DynamicIndex.Reward reward = new DynamicIndex.Reward(value.reward);

					PointerGroup pointer = new PointerGroup();
					ResourceCollector.addCharacterResources(pointer, reward);
					// The reward's character resources are merged into resourceGroup, and
					// waitUntilLoaded blocks until they are loaded, so the display below can draw
					// them.
					resourceGroup = Game.sharedResources.addGroupToBatch(resourceGroup, pointer);
					resourceGroup.waitUntilLoaded();

					rewardDisplay.setRewardData(reward);
					rewardDisplay.display(RewardDisplay.DisplayMode.Vertical);

					// Delete old rank

					fillRankTable(rankTable, value.list);
				} catch (Exception ex) {
					// A parse or display failure, including a null list, is only logged, so the
					// column may be left partly updated.
					AppLog.errorWithThrowable("parse race result error", ex);
				}
			}
		});
	}

	private void fillRankTable(Table rankTable, RaceUserInfoHttp[] list) {
		// Old rows are removed first, then a header row of rank, player and a cup label with a
		// blank text is added.
		rankTable.clearChildren();
		rankTable.top();
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.rank)).expandX();
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.player)).spaceLeft(5).expandX();
		rankTable.add(Game.uiController.createCupLabel(" ")).spaceLeft(5).expandX();
		rankTable.row().spaceTop(5);
		int index = 0;
		for (RaceUserInfoHttp info : list) {
			rankTable
					.add(Game.uiController.createNormalLabel(String.valueOf(info.rank != null ? info.rank : index + 1)));
			String name = LoginHelper.shortNameOrId(info.user_name, info.user_id);
			// Names longer than 12 characters are cut down by ellipsizeShared so the columns stay
			// aligned.
			name = TextFormat.ellipsizeShared(name, 12);
			rankTable.add(Game.uiController.createNormalLabel(name)).spaceLeft(5);
			rankTable.add(Game.uiController.createNormalLabel(TextFormat.format(info.score))).spaceLeft(5);
			index++;
			rankTable.row().spaceTop(5);
		}
	}

	// ==========================================================================

	@Override
	public float getLoadProgress(boolean requestLoad) {
		if (requestLoad) {
			PointerGroup pointerGroup = new PointerGroup();
			// Starts from an empty batch; rewards are added to it later as responses arrive.
			resourceGroup = Game.sharedResources.batchOf(pointerGroup);
		}
		resourceGroup.update();
		return resourceGroup.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the border and arrow button textures that loadStyles reads, on top of the parent
		// scene's resources.
		ResourceBag parent = super.getResources();
		PointerGroup pointerGroup = new PointerGroup();
		pointerGroup.addPointers(Game.services.commonHeroBorder, Game.services.commonRewardBorder);
		pointerGroup.addPointers(Game.services.onlineBtnLeft, Game.services.onlineBtnLeftDown,
				Game.services.onlineBtnLeftDisable, Game.services.onlineBtnRight, Game.services.onlineBtnRightDown,
				Game.services.onlineBtnRightDisable);
		return Game.resources.addGroupToBatch(parent, pointerGroup);
	}

	@Override
	public void updateScene(float dt) {
		// The ticker advances before the parent update, so any pending callbacks run first in each
		// frame.
		ticker.update(dt);
		super.updateScene(dt);
	}

	@Override
	public void create() {
		super.create();
		// The styles must exist before createRaceColumn runs, because each column builds its
		// buttons and backgrounds from them.
		loadStyles();

		final Label titleLabel = Game.uiController.createNormalLabel(Game.tModel.race_history);

		table.top().left();
		// The title spans all three race columns; the columns share the row below it equally.
		table.add(titleLabel).expandX().colspan(3);
		table.row().spaceTop(5);
		table.add(createRaceColumn(RaceType.Daily)).expand().fill();
		table.add(createRaceColumn(RaceType.Weekly)).spaceLeft(5).expand().fill();
		table.add(createRaceColumn(RaceType.Monthly)).spaceLeft(5).expand().fill();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the resources loaded for rewards and then the ticker that drives the callbacks.
		resourceGroup.dispose();
		ticker.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Each time the scene gains focus it hides the HUD's left panel, reloads ads and logs the
		// screen name for analytics.
		Game.hudView.leftPanel.hideElements();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("RACE_HISTORY_SCENE");
	}

	// ==========================================================================

}
