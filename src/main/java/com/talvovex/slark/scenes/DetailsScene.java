/*
 * A popup that shows one hero, skill, equipment or unit in an UpgradeDetailPanel, with previous
 * and next arrows to walk the list the item came from. A caller builds it with forViewType and
 * then calls one show method, which stores the item, its list and its index and creates a new
 * panel; both must happen before loading and create, which read those fields. getLoadProgress
 * loads the icons, create lays out the panel and arrows, and each arrow press calls the matching
 * show method again with the neighbouring item and then refreshView swaps the new panel in.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UpgradeDetailPanel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.ResourceCollector;

public class DetailsScene extends TablePopupScene {

	private DynamicIndex.Hero hero;

	private DynamicIndex.Skill skill;
	private int skillLevel;
	private DynamicIndex.Skill[] skills;

	private DynamicIndex.Equipment equip;
	private DynamicIndex.Equipment[] equips;
	/**
	 * Per-item levels that run parallel to equips, read at the same index as the shown item.
	 */
	private int[] equipLevels;

	private DynamicIndex.UnitData unit;
	private DynamicIndex.UnitData[] units;

	private UpgradeData upgradeData;
	private DynamicIndex.Equipment[] upgradeOptions;
	private boolean isEquipable;
	private boolean locked;
	/**
	 * Level handed to the panel; skills keep their own level in skillLevel and set this to 0.
	 */
	private int level;
	/**
	 * Index of the shown item in its list, used to move to the previous or next item
	 */
	private int currentViewIndex;

	private Button previousButton;
	private Button nextButton;

	private UpgradeDetailPanel detailsView;
	private Cell<?> viewCell;
	private ResourceBag itemResources;
	/**
	 * Chooses which list the arrows walk and which icons are loaded; Hero has no list, so both
	 * arrows stay hidden for it.
	 */
	private UpgradeDetailPanel.ItemKind2 viewType;

	// -----------------------------------------

	private DetailsScene(final UpgradeDetailPanel.ItemKind2 viewType) {
		// The popup takes half the scaled width and 80 percent of the scaled height.
		super(GameConfig.scaledWidth * 0.5f, GameConfig.scaledHeight * 0.8f,
				true, true);
		this.viewType = viewType;
	}

	/**
	 * The constructor is private, so this is the only way to get an instance; a show method must
	 * follow before the scene is loaded.
	 */
	public static DetailsScene forViewType(
			final UpgradeDetailPanel.ItemKind2 viewType) {
		return new DetailsScene(viewType);
	}

	// -----------------------------------------

	private void layoutView() {
		table.top().left();
		// The cell is kept so refreshView can put a rebuilt panel in the same place.
		viewCell = table.add(detailsView).top().left().expand().fill();
		detailsView.setNavigator(navigator);
		detailsView.setAtlas(itemResources).show();
	}

	/**
	 * Matches by reference, not equals; returns -1 for a null array or an element that is not in
	 * it.
	 */
	private static <T> int indexOfElement(T[] arr, T ele) {
		if (arr == null) {
			return -1;
		}
		for (int i = 0, n = arr.length; i < n; i++) {
			if (arr[i] == ele) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Both arrows are hidden first, so for Hero or a null list they stay hidden.
	 */
	private void updateNavButtons() {
		previousButton.setVisible(false);
		nextButton.setVisible(false);

		DynamicIndex.CommonEntry[] items = null;
		switch (viewType) {
		case Unit:
			items = units;
			break;
		case Equip:
			items = equips;
			break;
		case Skill:
			items = skills;
			break;
		}
		if (items == null) {
			return;
		}
		// For a list of 3: index 0 shows only next, index 1 shows both, and index 2 shows only
		// previous.
		if (currentViewIndex > 0) {
			previousButton.setVisible(true);
		}
		if (currentViewIndex < items.length - 1) {
			nextButton.setVisible(true);
		}
	}

	/**
	 * Each show call made a new panel, so it is set into the cell and built in Normal mode, then
	 * its buttons are dropped from focus and the arrows are updated for the new index.
	 */
	private void refreshView() {
		viewCell.setActor(detailsView);
		detailsView.setAtlas(itemResources).build(
				UpgradeDetailPanel.DisplayMode.Normal);
		removeViewButtons();
		updateNavButtons();
	}

	/**
	 * The panel may lack any of its upgrade, sell or equip buttons; only the ones present are
	 * taken out of the navigator's focus.
	 */
	private void removeViewButtons() {
		ValueButton upgradeButton = detailsView.getUpgradeButton();
		if (upgradeButton != null) {
			navigator.removeFocusable(upgradeButton);
		}

		ValueButton sellButton = detailsView.getSellButton();
		if (sellButton != null) {
			navigator.removeFocusable(sellButton);
		}

		// Equip button is TextButton
		TextButton equipButton = detailsView
				.getEquipButton();
		if (equipButton != null) {
			navigator.removeFocusable(equipButton);
		}
	}

	// -----------------------------------------

	@Override
	public float getLoadProgress(boolean async) {
		// The async call builds the group and bag once and must come first, since the other branch
		// only updates that bag; for Equip, Skill and Unit the whole list's icons are loaded when
		// a list was given, else only the single item's icon.
		if (async) {
			PointerGroup group = new PointerGroup();
			switch (viewType) {
			case Equip:
				if (equips != null) {
					ResourceCollector.addItemArrayResources(group, equips);
				} else {
					group.addPointer(equip.icon);
				}
				break;
			case Hero:
				group.addPointer(hero.icon);
				break;
			case Skill:
				if (skills != null) {
					ResourceCollector.addItemArrayResources(group, skills);
				} else {
					group.addPointer(skill.icon);
				}
				break;
			case Unit:
				if (units != null) {
					ResourceCollector.addItemArrayResources(group, units);
				} else {
					group.addPointer(unit.icon);
				}
				break;
			}

			itemResources = Game.sharedResources.batchOf(group);
		} else {
			itemResources.update();
		}
		return itemResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds an empty group to the parent's bag; item icons are held separately in
		// itemResources.
		ResourceBag parentResources = super.getResources();
		PointerGroup group = new PointerGroup();
		return Game.resources.addGroupToBatch(parentResources, group);
	}

	@Override
	public void create() {
		super.create();

		// Shifts the table down by 25 units.
		table.moveBy(0, -25);

		layoutView();
		// A long name in the view runs past the table's edge; the close button stays above it.
		closeButton.toFront();

		UiSkinFactory ui = Game.uiController;

		previousButton = ui.createButton(ui.getButtonStyleIconB());
		previousButton.setSize(60, 71);
		table.addActor(previousButton);

		nextButton = ui.createButton(ui.getButtonStyleIconB());
		// The next arrow is the previous arrow's style mirrored: with transform on and the origin
		// at its horizontal middle, a scaleX of -1 flips it in place.
		nextButton.setTransform(true);
		nextButton.setSize(60, 71);
		nextButton.setOrigin(nextButton.getWidth() / 2, 0);
		nextButton.setScaleX(-1f);
		table.addActor(nextButton);

		// Each arrow sits outside the table, offset by its own width plus 10: previous on the
		// left, next on the right.
		ActorLayout.alignVerticalCenterAt(previousButton, table, -previousButton.getWidth()
				- 10);
		ActorLayout.alignRightVerticalCenter(nextButton, table, -nextButton.getWidth() - 10);

		ChangeListener listener = new ChangeListener() {
			@Override
			public void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Next steps by +1 and previous by -1; updateNavButtons hides an arrow at a list
				// end, so the index plus diff stays inside the array.
				int diff = event.getListenerActor() == nextButton ? 1 : -1;
				switch (viewType) {
				case Equip:
					showEquip(equips, equips[currentViewIndex + diff],
							locked, 0, equipLevels);
					break;
				case Skill:
					showSkill(skills, skills[currentViewIndex + diff],
							skillLevel, upgradeData, upgradeOptions, isEquipable);
					break;
				case Unit:
					showUnit(units, units[currentViewIndex + diff],
							upgradeData, upgradeOptions, isEquipable, level);
					break;
				}
				refreshView();
			}
		};

		previousButton.addListener(listener);
		nextButton.addListener(listener);

		// The panel's buttons and both arrows are taken out of focus navigation and the close
		// button is added, so the navigator starts on close.
		removeViewButtons();
		navigator.removeFocusable(nextButton);
		navigator.removeFocusable(previousButton);
		navigator.addFocusable(closeButton);
		updateNavButtons();
	}

	@Override
	public void dispose() {
		super.dispose();
		// itemResources is the bag created in getLoadProgress, so it is released here after the
		// parent's resources.
		itemResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		// Music is switched off while this popup has focus.
		Game.audio.setMusicEnabled(false);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("DETAILS_VIEW_SCENE");
	}

	/**
	 * Unlocked and without per-item levels, so the given level is used for the item.
	 */
	public DetailsScene showEquipSimple(DynamicIndex.Equipment[] equips,
			DynamicIndex.Equipment equip, int level) {
		return this.showEquip(equips, equip, false, level, null);
	}

	/**
	 * With realAcquiredLevels, the level comes from the item's index: equips [a, b, c], equip b
	 * and levels [1, 4, 2] give index 1 and level 4; without it defLevel is used.
	 */
	public DetailsScene showEquip(DynamicIndex.Equipment[] equips,
			DynamicIndex.Equipment equip, boolean locked, int defLevel,
			int[] realAcquiredLevels) {
		this.equips = equips;
		this.equip = equip;
		this.currentViewIndex = indexOfElement(equips, equip);
		this.locked = locked;
		this.equipLevels = realAcquiredLevels;
		if (realAcquiredLevels != null) {
			this.level = realAcquiredLevels[currentViewIndex];
		} else {
			this.level = defLevel;
		}

		// Each call replaces the panel with a new one, which create or refreshView then places in
		// the table.
		this.detailsView = UpgradeDetailPanel.create(this.viewType, navigator);

		this.detailsView.setEquipItem(this.equip, this.locked, this.level);
		this.detailsView.setRefreshListener(this);

		return this;
	}

	public DetailsScene showHero(DynamicIndex.Hero hero, UpgradeData upgradeData,
			DynamicIndex.Equipment[] upgradeOptions, boolean isEquipable,
			boolean locked, int level) {
		this.hero = hero;
		this.upgradeData = upgradeData;
		this.upgradeOptions = upgradeOptions;
		this.isEquipable = isEquipable;
		this.locked = locked;
		this.level = level;

		this.detailsView = UpgradeDetailPanel.create(this.viewType, navigator);

		this.detailsView.setHeroItem(this.hero, this.upgradeData,
				this.upgradeOptions, this.isEquipable, this.locked, this.level);
		this.detailsView.setRefreshListener(this);

		return this;
	}

	public DetailsScene showSkill(DynamicIndex.Skill[] skills, DynamicIndex.Skill skill,
			int level, UpgradeData upgradeData,
			DynamicIndex.Equipment[] upgradeOptions, boolean isEquipable) {
		this.skills = skills;
		this.skill = skill;
		this.currentViewIndex = indexOfElement(skills, skill);
		this.skillLevel = level;
		this.upgradeData = upgradeData;
		this.upgradeOptions = upgradeOptions;
		this.isEquipable = isEquipable;
		// Skills keep their level in skillLevel, so the shared level is reset to 0.
		this.level = 0;

		this.detailsView = UpgradeDetailPanel.create(this.viewType, navigator);

		this.detailsView.setSkillItem(this.skill, this.skillLevel,
				this.upgradeData, this.upgradeOptions, this.isEquipable);
		this.detailsView.setRefreshListener(this);

		return this;
	}

	public DetailsScene showUnit(DynamicIndex.UnitData[] units, DynamicIndex.UnitData unit,
			UpgradeData upgradeData, DynamicIndex.Equipment[] upgradeOptions,
			boolean isEquipable, int level) {
		// Shows the unit unlocked.
		return showUnitDetailed(units, unit, upgradeData, upgradeOptions,
				isEquipable, false, level);
	}

	public DetailsScene showUnitDetailed(DynamicIndex.UnitData[] units,
			DynamicIndex.UnitData unit, UpgradeData upgradeData,
			DynamicIndex.Equipment[] upgradeOptions, boolean isEquipable,
			boolean locked, int level) {
		this.units = units;
		this.unit = unit;
		this.currentViewIndex = indexOfElement(units, unit);
		this.upgradeData = upgradeData;
		this.upgradeOptions = upgradeOptions;
		this.isEquipable = isEquipable;
		this.locked = locked;
		this.level = level;

		this.detailsView = UpgradeDetailPanel.create(this.viewType, navigator);

		this.detailsView.setUnitItem(this.unit, this.upgradeData,
				this.upgradeOptions, this.isEquipable, this.locked, this.level);
		this.detailsView.setRefreshListener(this);

		return this;
	}

	@Override
	public boolean handleBack() {
		// Looks up an open AcademyScene by class; it is null when none is open.
		AcademyScene academy = (AcademyScene) Game.sceneManager
				.findScene(AcademyScene.class);
		// A suspend is added to an open AcademyScene whenever the back key closes this popup.
		if (academy != null) {
			academy.addSuspend();
		}
		return super.handleBack();
	}
}
