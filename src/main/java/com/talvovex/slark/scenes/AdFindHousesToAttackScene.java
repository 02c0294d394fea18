/*
 * Shows a popup listing opponent houses that can be attacked in one ad region, each as a card with
 * rank, point difference, tower, boost, hero and a choose button. create() builds the layout and
 * calls loadHouses, which syncs server time through HouseListCallback. That callback renews or
 * checks the daily attack chances, then either requests houses through HouseListRequest, which
 * ends in showHouses and one createHouseRow per house, or calls showBuyAttackChances. httpGroup is
 * shared by all those callbacks and only advances in updateScene. getLoadProgress(true) must run
 * before any card is built, because it creates loadedResources.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

public class AdFindHousesToAttackScene extends TablePopupScene {

	private static final float DEFAULT_SCALE = 2f;

	/**
	 * Executor handed to every HTTP callback started from this scene; its tasks are advanced only
	 * from updateScene and released in dispose.
	 */
	final TaskExecutor httpGroup = new TaskExecutor();
	/**
	 * Region whose id is sent with the server calls and analytics and is used to fetch
	 * adHouseUserData.
	 */
	final com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion attackerProfile;
	final String userId;
	/**
	 * Player's own points, subtracted from each house's point_gain_per_hour to show the difference
	 * on its card.
	 */
	private final int currentPoints;
	final com.talvovex.slark.dynamic.DynamicIndex.AttackDefend dynamicConfig;
	/**
	 * Per-region attack chance counters shared by reference with the callbacks; readers call
	 * checkHashAttackChances first and writers call makeHashAttackChances after changing
	 * attackChances.
	 */
	final AdHouseUserData adHouseUserData;
	/**
	 * Content area inside the scroll pane; loadHouses, showHouses, showBuyAttackChances and the
	 * callbacks each clear and refill it.
	 */
	Table houseListTable;
	Label todayChancesLabel;
	/**
	 * Bag that collects hero and tower textures for the cards; it is created in getLoadProgress
	 * and disposed in dispose.
	 */
	private ResourceBag loadedResources;
	private NinePatchDrawable containerBackground;
	private NinePatchDrawable panelBackground;

	/**
	 * Builds one card, adds it to houseListTable in the same row as earlier cards and returns its
	 * choose button so showHouses can focus it. A null hero loads only the tower icon, shows the
	 * no_hero label and passes a null level to createSlotTable.
	 */
	private Actor createHouseRow(HousesToAttackHttp.HouseToAttackHttp house) {
		DynamicIndex.CommonEntry hero = Game.dynamicData.getHero(house.details.hero);

		// Prepare resources
		PointerGroup pointers = new PointerGroup();
		if (hero != null) {
			pointers.addPointer(hero.icon);
		}
		pointers.addPointer(dynamicConfig.tower
				.getIcon(house.details.tower_level));
		// Blocks until the hero icon and tower texture are in loadedResources, because towerImage
		// reads the texture a few lines below.
		Game.sharedResources.addGroupToBatch(loadedResources, pointers);
		loadedResources.waitUntilLoaded();

		// Prepare elements
		Actor rankLabel = Game.uiController.createTinyLabel(TextFormat
				.groupedBuilder(house.place));
		rankLabel.setColor(Color.GREEN);
		Label nameLabel = Game.uiController.createNormalLabel(TextFormat
				.ellipsizeShared(house.user_name, 16));
		Image towerImage = new Image(loadedResources.getResourceTyped(
				dynamicConfig.tower.getIcon(house.details.tower_level),
				TextureRegion.class));
		Actor towerLabel = Game.uiController.createSmallLabel(TextFormat
				.joinShared(house.details.tower_level));
		towerLabel.setColor(UiSkinFactory.COLOR_WHITE);
		Stack towerStack = new Stack();
		towerStack.add(towerImage);
		towerStack.add(new Container<Actor>(towerLabel).bottom().left()
				.padLeft(8));
		Label towerBoostLabel = Game.uiController.createNormalLabel("");
		towerBoostLabel.setColor(UiSkinFactory.COLOR_YELLOW);
		// Boost is a percentage of the maximum, rounded up; the 1f forces float division. Example:
		// boost_duration 90 with maxBoostDuration 360 gives 90/360*100 = 25; a duration of 1 still
		// shows 1.
		if (house.boost_duration > 0) {
			towerBoostLabel
					.setText(Game.tModel
							.boost_percent(MathUtils
									.ceil(house.boost_duration
											* 1f
											/ dynamicConfig.maxBoostDuration
													.reveal() * 100)));
		}
		Label heroNameLabel = Game.uiController.createNormalLabel(hero != null ? hero.name : Game.tModel.no_hero);
		ContentButtonStack heroStack = Game.uiController.createSlotTable(loadedResources, hero, hero != null ? house.details.hero_level : null);
		// A "+" is prefixed only when the difference is zero or positive, since negative numbers
		// carry their own minus sign: gain 120 and points 100 give "+20", gain 80 gives "-20",
		// equal values give "+0".
		LabelledTable pointGainLabel = Game.uiController.createCupLabel(TextFormat
				.joinToString((house.point_gain_per_hour >= currentPoints ? "+"
						: ""), house.point_gain_per_hour - currentPoints));
		Table pointGainTable = Game.uiController.createTable();
		pointGainTable.add(pointGainLabel);
		pointGainTable.add(Game.uiController
				.createNormalLabel(Game.tModel.per_hour));
		Actor button = Game.uiController
				.createTextButtonLarge(Game.tModel.choose);

		Table elementTable = Game.uiController.createTable();
		elementTable.setBackground(panelBackground);
		elementTable.pad(5);
		elementTable.add(
				Game.uiController.createNormalLabel(Game.tModel.rank)).right();
		elementTable.add(rankLabel).left().spaceLeft(10);
		elementTable.row().spaceTop(5);
		elementTable.add(pointGainTable).colspan(2);
		elementTable.row().spaceTop(10);
		elementTable.add(nameLabel).colspan(2);
		elementTable.row().spaceTop(0);
		elementTable.add(towerStack).size(72).colspan(2);
		elementTable.row().spaceTop(0);
		elementTable.add(towerBoostLabel).colspan(2);
		elementTable.row().spaceTop(5);
		elementTable.add(heroNameLabel).colspan(2);
		elementTable.row().spaceTop(0);
		elementTable.add(heroStack).size(64).colspan(2);
		elementTable.row().spaceTop(15);
		elementTable.add(button).expandX().fill().height(60).colspan(2)
				.pad(0, 5, 10, 5);

		// The panel sits inside a framed container; each card is 190 wide with 20 space before it.
		Container<Table> elementContainer = new Container<Table>(elementTable)
				.fill();
		elementContainer.setBackground(containerBackground, false);
		elementContainer.pad(10);

		houseListTable.add(elementContainer).expandY().fill().width(190)
				.spaceLeft(20);

		// Setup button
		button.addListener(new AttackButtonListener(this, house));

		navigator.addFocusable(button);
		return button;
	}

	/**
	 * Builds the two nine-patch drawables from sceneResources; both textures are added in
	 * getResources. Min sizes of 0 let the cards shrink below the patch borders.
	 */
	private void initBackgrounds() {
		TextureRegion txContainerBg = sceneResources.getResourceTyped(
				Game.services.frameTexture, TextureRegion.class);
		NinePatch patchContainerBg = new NinePatch(txContainerBg, 15, 15, 15,
				15);
		this.containerBackground = new NinePatchDrawable(patchContainerBg);
		this.containerBackground.setMinWidth(0);
		this.containerBackground.setMinHeight(0);

		TextureRegion txPanelBg = sceneResources.getResourceTyped(
				Game.services.panelBackground, TextureRegion.class);
		// Panel patch keeps 50 on the left and right and 25 on the top and bottom unstretched.
		NinePatch patchPanelBg = new NinePatch(txPanelBg, 50, 50, 25, 25);
		this.panelBackground = new NinePatchDrawable(patchPanelBg);
		this.panelBackground.setMinWidth(0);
		this.panelBackground.setMinHeight(0);
	}

	/**
	 * Shown instead of the list when no attack chance remains; an empty price array shows only the
	 * out-of-chances message.
	 */
	final void showBuyAttackChances() {
		houseListTable.clear();
		houseListTable.center();

        if (dynamicConfig.oneMoreAttackGemsPrices.length > 0) {
            houseListTable.add(Game.uiController
                    .createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more, Align.center));

            // Price index is the number of chances bought today, clamped to the last entry: prices
            // of length 3 and 5 bought gives index 2, so every later purchase costs the last
            // price.
            final SimpleSecureInt price = dynamicConfig.oneMoreAttackGemsPrices[MathUtils
                    .clamp(adHouseUserData.boughtAttackChances.reveal(),
                            0, dynamicConfig.oneMoreAttackGemsPrices.length - 1)];
            Actor actor = new ValueButton(Game.tModel.buy, 0,
                    price.reveal());

            houseListTable.row().spaceTop(10);
            houseListTable.add(actor).minWidth(120);

            actor.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The hash is checked before the counters are read and rebuilt after both
                    // change. loadHouses then reruns the whole flow, which now sees a chance and
                    // fetches houses.
                    adHouseUserData.checkHashAttackChances();
                    if (CostUtils.canAffordGoldGems(0, price.reveal())) {
                        adHouseUserData.boughtAttackChances.add(1);
                        adHouseUserData.attackChances.add(1);
                        adHouseUserData.makeHashAttackChances();
                        loadHouses();
                        AnalyticsLogger.logAdOneMoreAttack(attackerProfile.id, price.reveal());
                    }
                }
            });

            navigator.addFocusable(actor);
        } else {
            houseListTable
                    .add(Game.uiController
                    .createNormalLabel(Game.tModel.ad_out_of_attack_chances));
        }
	}

	/**
	 * Creates one card per entry; only the first card's button gets initial focus, and an empty
	 * list shows a not-found message instead.
	 */
	final void showHouses(HousesToAttackHttp.HouseToAttackHttp[] list) {
		houseListTable.clear();
		houseListTable.center();
		int i = 0;
		for (HousesToAttackHttp.HouseToAttackHttp ele : list) {
			Actor button = createHouseRow(ele);
			// Set first one to be initial focused element
			if (i == 0) {
				navigator.focusActor(button);
			}
			i++;
		}
		if (list.length == 0) {
			houseListTable.add(
                    Game.uiController
                            .createNormalLabel(Game.tModel.ad_can_not_find_opponent, Align.center));
		}
	}

	/**
	 * Replaces the content with a loading label and starts the time sync; the house fetch
	 * continues in HouseListCallback.onTick, and a failed sync shows the connection error from
	 * onFinish.
	 */
	private void loadHouses() {
		houseListTable.clear();
		houseListTable.center();
		houseListTable.add(Game.uiController.createNormalLabel(Game.tModel.loading_dot));
		GameServerApi.syncServerTime(httpGroup, new HouseListCallback(this));
	}

	/**
	 * On the first call, this starts an empty bag so loadedResources exists before createHouseRow
	 * loads textures into it. Later calls only advance loading.
	 */
	@Override
	public float getLoadProgress(boolean firstTime) {
		if (firstTime) {
			PointerGroup pointers = new PointerGroup();
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Adds the frame and panel textures that initBackgrounds reads to the bag returned by the
		// parent.
		ResourceBag prev = super.getResources();
		PointerGroup pointers = new PointerGroup();
		pointers.addPointer(Game.services.frameTexture);
		pointers.addPointer(Game.services.panelBackground);
		return Game.resources.addGroupToBatch(prev, pointers);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Without this tick the HTTP callbacks built on httpGroup would not run.
		httpGroup.update(delta);
	}

	@Override
	public void create() {
		super.create();

		// Shifts the popup content 25 units down.
		table.moveBy(0, -25);

		// Must come before any card is built, since createHouseRow uses both drawables.
		initBackgrounds();

		Label headLabel = Game.uiController
				.createNormalLabel(Game.tModel.ad_choose_opponent);
		Label descLabel = Game.uiController
				.createNormalLabel(Game.tModel.ad_choose_opponent_description);
        final TextButton refreshButton = Game.uiController
				.createTextButtonLarge(Game.tModel.refresh);
        refreshButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The refresh button is disabled for 2 seconds before the list is reloaded.
                Toast2.disableButtonFor(refreshButton, 2.0f);
                loadHouses();
            }
        });
		navigator.addFocusable(refreshButton);
		navigator.focusActor(refreshButton);
		Table leftTable = Game.uiController.createTable();
		leftTable.add(headLabel).row();
		leftTable.add(descLabel).expandX().fillX();
		table.add(refreshButton).fill();
		table.add(leftTable);
		// houseListTable and todayChancesLabel are created before loadHouses because the callbacks
		// write to both.
		houseListTable = Game.uiController.createTable();
		todayChancesLabel = Game.uiController.createNormalLabel("");
		table.row().spaceTop(5);
		table.add(
				Game.uiController.createFadeScrollPane(true, houseListTable))
				.expand().fill().colspan(2);
		table.row().spaceTop(5);
		table.add(todayChancesLabel).colspan(2);
		loadHouses();
	}

	@Override
	public void dispose() {
		super.dispose();
		// loadedResources was created in getLoadProgress and is owned by this scene.
		loadedResources.dispose();
		httpGroup.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showSubset(false, false, true, true);
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("AD_FIND_HOUSES_TO_ATTACK_SCENE");
	}

	/**
	 * Popup is 70% of the viewport width and 87% of its height; the attack config and counters are
	 * read once here and kept for the scene's life.
	 */
	public AdFindHousesToAttackScene(com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion attackerProfile, String userId, int currentPoints) {
		super(GameConfig.viewportWidth * 0.7f,
				GameConfig.viewportHeight * 0.87f, true);
		this.attackerProfile = attackerProfile;
		this.userId = userId;
		this.currentPoints = currentPoints;
		this.dynamicConfig = Game.dynamicData.attackDefend;
		this.adHouseUserData = Game.profile.getAdHouseUserData(attackerProfile.id);
	}

	@Override
	public boolean handleBack() {
		// Back closes the popup and reports the key as handled.
		close();
		return true;
	}

}
