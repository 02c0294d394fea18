/*
 * Shows one house of the attack–defend mode as a popup. The popup has an income panel with rank,
 * hourly points and a claim button, a scrollable history, the tower level with upgrade and boost
 * controls, and the hero placed at the house. create builds the layout and wires the listeners,
 * then loadHouse asks the server for the house and its history. Both answers arrive through the
 * scene's own TaskExecutor, which updateScene advances each frame, and they feed applyHouseData,
 * applyDetails and setHero in that order. Tower upgrades, hero syncs and leaving the scene send
 * the house state back through sendHouseUpdate. BoostClickListener and BoostResponseHandler reach
 * the package-private fields to run the boost flow.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureFloat;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.dynamic.DynamicIndex.Skill;
import com.talvovex.slark.dynamic.DynamicIndex.Skill2;
import com.talvovex.slark.dynamic.DynamicIndex.TowerDetails;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ClaimAdPointResultHttp;
import com.talvovex.slark.http.model.HouseHistoryHttp;
import com.talvovex.slark.http.model.HouseHttp;
import com.talvovex.slark.ingame.UpgradeCalculator;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.UpgradeStatsPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.SoundPlayer;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;

/**
 * The popup is sized in the constructor and laid out in create, which reads the house icon from
 * the assets batch that getLoadProgress creates.
 */
public class AdHouseScene extends TablePopupScene {

	// --------------------------------
	// Fields
	// --------------------------------

	private ResourceBag assets;
	/**
	 * Rebuilt from scratch by showHistory on each history response and shown inside a fading
	 * scroll pane.
	 */
	private Table historyTable;

	/**
	 * Holds the tower icon and its level label; applyDetails clears and refills it whenever the
	 * level changes.
	 */
	private Stack towerStack;
	private ValueButton towerUpgradeButton;
	/**
	 * Package-private so BoostResponseHandler can redraw the boost stats after a successful boost.
	 */
	BoostPanel boostPanel;
	private Table incomeTable;
	/**
	 * Package-private so the boost listener and handler can disable it around a request; only its
	 * third value is used, holding the ticket price.
	 */
	ValueButton boostButton;

	private Container<Actor> heroContainer;
	private TextButton chooseHeroButton;
	private ValueButton heroUpgradeButton;
	private UpgradeStatsPanel heroInfoPanel;
	private UnitGrid<Skill> skillsList;
	private Button attackButton;
	/**
	 * The boost particle effect and sound are loaded in loadResources and played by
	 * BoostResponseHandler.
	 */
	ParticleEffectPool effectPool;
	SoundPlayer soundPlayer;

	private Label rankLabel;
	private LabelledTable pointsPerHourLabel;
	private LabelledTable currentPointsLabel;
	private LabelledTable maxPointsLabel;
	private Button claimButton;

	// --------------------------------
	// Data fields
	// --------------------------------

	final AdRegion house;
	/**
	 * Shared attack–defend data; the tower details, level increments and maxBoostDuration all come
	 * from here.
	 */
	final AttackDefend gameModel;
	private final AdHouseUserData userData;
	/**
	 * Tower level as last applied from a server response; it stays 0 until applyDetails runs, and
	 * onExit relies on that to skip sending an update.
	 */
	SecureInt currentTowerLevel;
	/**
	 * Hero placed at the house, or null when none; the attack and hero-upgrade buttons act only
	 * while it is set.
	 */
	private String heroId;
	/**
	 * Hourly point gain from the last house response, handed to the opponent search scene.
	 */
	private int pointsPerHour;
	/**
	 * Set by applyDetails when a next tower level exists; updateScene clears it and enables the
	 * upgrade button once GameServerApi allows a retry.
	 */
	private boolean upgradePending = false;

	// --------------------------------
	// Actions fields
	// --------------------------------

	final TaskExecutor executor = new TaskExecutor();

	// --------------------------------
	// Override methods
	// --------------------------------

	@Override
	public void create() {
		super.create();

		table.moveBy(-20, -25);

		// The boost effect and sound must be loaded before any listener below can play them.
		loadResources();

		// ============ Income Table ==============
		{
			Table sumTable = Game.uiController.createTable();
			Table detailTable = Game.uiController.createTable();

			// assets must already hold house.icon, which getLoadProgress put into the batch.
			Image icon = new Image(assets.getResourceTyped(house.icon,
					TextureRegion.class));
			Label lbName = Game.uiController.createLargeLabel(house.name);

			// Starts empty; applyHouseData writes the house rank into it.
			rankLabel = Game.uiController.createTinyLabel(null);
			rankLabel.setColor(Color.GREEN);
			TextButton rankButton = Game.uiController
					.createTextButtonLarge("");
			// Removes the empty text cell so the button shows only the leaderboard icon.
			rankButton.clearChildren();
			rankButton
					.add(
							new com.badlogic.gdx.scenes.scene2d.ui.Image(
									bagReader
											.load(Game.services.attackDefendLeaderIcon,
													TextureRegion.class)))
					.size(25);
			rankButton.addListener(new ChangeListener() {

				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// Opens the ranking scene for this house.
					Game.sceneManager.pushScene(new RegionTopScene3(house));
				}

			});
			navigator.addFocusable(rankButton);

			Table labelTable = Game.uiController.createTable();
			Table rankTable = Game.uiController.createTable();

			labelTable.add(
					Game.uiController.createLargeLabel(Game.tModel.rank_colon_space))
					.left().row();
			labelTable.add(rankLabel).left().fill().expand().padLeft(10)
					.row();
			labelTable.add(rankButton).width(100).left();

			rankTable.add(lbName).top().row();
			rankTable.add(icon).size(100).row();

			sumTable.add(rankTable).spaceRight(5)
					.top().left();
			// A 1-unit-wide tinted blank image acts as a vertical divider between the icon column
			// and the rank column.
			sumTable.add(
					createTintedImage(255, 255, 255, 0.1f)).width(1)
					.fillY().spaceRight(5);
			sumTable.add(labelTable).left().expand()
					.fill();

			// Filled by applyHouseData; currentPointsLabel shows 0 until that response arrives.
			pointsPerHourLabel = Game.uiController.createCupLabel(null);

			Table tempTable = Game.uiController.createTable();
			tempTable.add(pointsPerHourLabel);
			tempTable.add(
					Game.uiController.createNormalLabel(Game.tModel.per_hour));

			currentPointsLabel = Game.uiController.createCupLabel(0);
			maxPointsLabel = Game.uiController.createCupLabel(null);
			claimButton = Game.uiController
					.createTextButtonLarge(Game.tModel.claim);
			// Enabled only when applyHouseData sees points waiting on the server.
			claimButton.setDisabled(true);

			detailTable.add(Game.uiController.createNormalLabel(
					Game.tModel.rank_income)).left();
			detailTable.add(tempTable).left().row();
			detailTable.add(Game.uiController.createNormalLabel(
					Game.tModel.current_rooks)).left();
			detailTable.add(currentPointsLabel).left().row();
			detailTable.add(Game.uiController.createNormalLabel(
					Game.tModel.max_claim_rooks)).left();
			detailTable.add(maxPointsLabel).left().row();
			detailTable.add(claimButton).expand().minWidth(140)
					.colspan(2);

			incomeTable = Game.uiController.createTable();
			incomeTable.add(sumTable).expandX().fillX()
					.spaceBottom(10).row();
			incomeTable.add(detailTable).expandX().fillX();

		}

		// ============ History Table =============
		historyTable = Game.uiController.createTable();
		// The scroll pane is focusable so the navigator can move into the history list.
		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(
				true, historyTable);
		navigator.addFocusable(scrollPane);

		// ============ Lv and boost panel ========
		towerStack = new Stack();
		// The outer stack exists so particle actors added on upgrade or boost survive applyDetails
		// clearing the inner towerStack.
		Stack towerStackContainer = new Stack();
		towerStackContainer.add(towerStack);
		towerUpgradeButton = new ValueButton(Game.tModel.upgrade, 0, 0);
		// Stays disabled until applyDetails finds a next-level price and updateScene then sees the
		// server allows retries.
		towerUpgradeButton.setDisabled(true);

		Table towerTable = Game.uiController.createTable();
		towerTable.add(Game.uiController.createNormalLabel(gameModel.tower.name));
		towerTable.row().spaceTop(5);
		towerTable.add(towerStackContainer).size(96);
		towerTable.row().spaceTop(5);
		towerTable.add(towerUpgradeButton).expandX().fill();
		towerTable.add();

		boostPanel = new BoostPanel();
		// Only the third value is set later, to the ticket price of a boost at the current level.
		boostButton = new ValueButton(TextFormat.joinToString("\n", Game.tModel.boost),
				0, 0, 0);
		boostButton.setDisabled(true);
		Image boostImage = new Image(bagReader.load(
				Game.services.attackDefendBoostIcon, TextureRegion.class));
		Container<Image> tempContainer = new Container<Image>(boostImage)
				.prefSize(40).top().padTop(10);
		// The icon sits above the button in the stack; making it untouchable lets taps fall
		// through to the button.
		tempContainer.setTouchable(Touchable.disabled);
		Stack boostStack = new Stack();
		boostStack.add(boostButton);
		boostStack.add(tempContainer);

		Table upperTable = Game.uiController.createTable();
		upperTable.add(towerTable).fill().width(140);
		upperTable.add(boostPanel).spaceLeft(5).expand().fill();
		upperTable.add(boostStack).minWidth(130).height(120).spaceLeft(5);

		// ============ Hero panel ================
		chooseHeroButton = Game.uiController
				.createTextButtonLarge(Game.tModel.choose);
		// Stays disabled until setHero runs after the house response.
		chooseHeroButton.setDisabled(true);
		// Fixed 96-unit slot; setHero swaps the hero slot table or an empty placeholder into it.
		heroContainer = new Container<Actor>().size(96);
		Stack heroStack = new Stack();
		heroStack.add(heroContainer);
		heroUpgradeButton = new ValueButton(Game.tModel.upgrade, 0, 0);
		heroUpgradeButton.setDisabled(true);

		Table heroTable = Game.uiController.createTable();
		heroTable.add(chooseHeroButton);
		heroTable.row().spaceTop(5);
		heroTable.add(heroStack);
		heroTable.row().spaceTop(5);
		heroTable.add(heroUpgradeButton).expandX().fill();

		heroInfoPanel = new UpgradeStatsPanel(navigator);

		// Shows the chosen hero's skills as 48-unit items; setHero fills it and clears it when no
		// hero is set.
		skillsList = new UnitGrid<Skill>(false, navigator).setItemSpacing(9);
		skillsList.setItemSize(48);

		Table tempTable = Game.uiController.createTable();
		tempTable.add(heroInfoPanel).expand().fill();
		tempTable.row().spaceTop(5);
		tempTable.add(skillsList).fill().height(64);

		Table lowerTable = Game.uiController.createTable();
		lowerTable.add(heroTable).fill().width(140);
		lowerTable.add(tempTable).expand().fill().spaceLeft(5);
		attackButton = Game.uiController
				.createTextButtonLarge(Game.tModel.attack);
		// Enabled by setHero only while a hero is chosen.
		attackButton.setDisabled(true);

		Table dTable = Game.uiController.createTable();
		dTable.add(upperTable).colspan(2).expand().fill();
		dTable.row();
		dTable.add(new Image(bagReader.load(
				Game.services.commonUiSplitPattern, TextureRegion.class)))
				.height(15).colspan(2);
		dTable.row();
		dTable.add(lowerTable).expand().fill();
		dTable.add(attackButton).spaceLeft(5).minWidth(130)
				.height(120);

		dTable.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.load(Game.services.commonHeroBorderFill,
						TextureRegion.class), 50, 50, 25, 25)));
		dTable.pad(10);

		Table borderedTable = Game.uiController.createTable();
		borderedTable.add(incomeTable).colspan(3)
				.expandX().fill();
		borderedTable.row();
		// The two divider lines on either side of the history title form a centred three-column
		// heading row.
		borderedTable.add(createTintedImage(255, 255, 255, 0.4f))
				.height(1).expandX().fill().pad(5);
		borderedTable.add(Game.uiController.createNormalLabel(Game.tModel.history));
		borderedTable.add(
				createTintedImage(255, 255, 255, 0.4f)).height(1)
				.expandX().fill().pad(5);
		borderedTable.row().spaceTop(0);
		borderedTable.add(scrollPane).colspan(3).expand()
				.fill();

		Container<Table> borderedContainer = new Container<Table>(borderedTable)
				.fill();
		borderedContainer.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.load(Game.services.commonMissionBg,
						TextureRegion.class), 10, 10, 10, 10)));

		borderedTable.setBackground(new NinePatchDrawable(new NinePatch(
				bagReader.load(Game.services.commonHeroBorder,
						TextureRegion.class), 15, 15, 15, 15)));

		this.table.add(borderedContainer).expandY().fill();
		this.table.add(dTable).expand().fill()
				.padTop(2).padBottom(2);

		// ================ Listeners =================

		claimButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Disabled at once so a second tap cannot send another claim while this request is
				// open.
				claimButton.setDisabled(true);
				// This callback runs through Game.core, not the scene executor, so it does not
				// wait for updateScene.
				GameServerApi.claimHousePoint(house.id,
						new HttpCallback(Game.core) {

							@Override
							protected void execute() {
								if (success && responseCode == 200) {

									try {
										ClaimAdPointResultHttp response = GameServerApi
												.parseJson(
														ClaimAdPointResultHttp.class,
														this.body);
										if (response.errorcode == 0) {
											// The cap is the tower's base maxAdPoints plus the
											// increment at index level-1, the same formula
											// applyHouseData uses for the max label.
											int point = gameModel.tower.getDetails().maxAdPoints.reveal()
											+ UpgradeCalculator.getLevelIntValue( gameModel.tower.getDetails().incLevels, currentTowerLevel.reveal() -1, "max_ad_point_can_hold");
											// The credited amount is the smaller of the server's
											// value and the cap; e.g. a server value of 620 with a
											// cap of 500 credits 500.
											point = (int) Math.min(
													response.point, point);

											// Credits the points through the fourth value of
											// CostUtils.add.
											CostUtils.add(0, 0, 0, point);
											Toast2.showToast(Game.tModel.receive_ad_point(point));

											// The label reset and disable are queued on the scene
											// executor, so they run on a later updateScene, after
											// this callback has re-enabled the button below.
											new ExecutorTask(executor) {

												@Override
												protected void execute() {
													currentPointsLabel
															.setText("0");
													claimButton
															.setDisabled(true);
												}

											}.schedule();
											AnalyticsLogger.logAdClaimPoint(
													house.id, point);
										} else {
											Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
										}
									} catch (Exception e) {
										AppLog.errorWithThrowable("error processing claim", e);
									}
								} else {
									Toast2.showToast(Game.tModel.can_not_connect_to_server);
								}
								// Re-enabled on every outcome so a failed request can be retried;
								// after a success the queued task above disables it again.
								claimButton.setDisabled(false);
							}

						});
			}
		});
		navigator.addFocusable(claimButton);

		towerUpgradeButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Price of the next level reads index currentTowerLevel-1; e.g. at level 3 it
				// reads index 2 and the request below asks for level 4.
				final PriceData price = GameDataUtils
						.computeBoostRewards(gameModel.tower,
								currentTowerLevel.reveal() - 1);
				if (price != null && CostUtils.canAffordPrice(price)) {
					// The profile level goes up before the server answers; if the update fails,
					// sendHouseUpdate adds the price back and subtracts this level again.
					userData.towerLevel.add(1);
					// Stays disabled until a later applyDetails sets upgradePending and
					// updateScene re-enables it.
					towerUpgradeButton.setDisabled(true);

					// currentTowerLevel itself rises only when the response reaches applyHouseData
					// and applyDetails through the executor.
					sendHouseUpdate(currentTowerLevel.reveal() + 1, heroId,
							price);

					// Saves and uploads the profile with the raised level straight away.
					Game.profileStore.save();
					GameServerApi.updateProfile(true, null, null, false);

					// The particle effect goes on the outer stack so the rebuild of towerStack
					// does not remove it.
					towerStackContainer.add(new ParticleActor(Game.uiController.particlePool
							.obtain()));
					Game.uiController.soundClick.play();
				}
			}

		});
		navigator.addFocusable(towerUpgradeButton);

		// The boost flow lives in BoostClickListener, which receives the outer stack for its
		// particle effect.
		boostButton.addListener(new BoostClickListener(this, towerStackContainer));
		navigator.addFocusable(boostButton);
		navigator.setNeighbors(boostButton, towerUpgradeButton, null, null, null);

		chooseHeroButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Opens hero selection with the current hero preselected; the choice comes back
				// through the Listener2 below.
				HeroSelectScene2 scene = new HeroSelectScene2(true, false, true,
						false);
				scene.setSelectedHero(heroId);
				Game.sceneManager.pushResultScene(scene,
						new Listener2<String>() {

							@Override
							public void accept(Object sender, String hero) {
								// A null result means nothing was picked, and the hero stays
								// unchanged.
								if (hero != null) {
									if (hero.equals(heroId)) {
										// Deselect
										setHero(null);
									} else if ((!hero.equals(Game.profile.hero) || RewardUtils
											.promoteAvailableHero())) {
										// Any other hero is accepted, except the profile's main
										// hero, which needs RewardUtils.promoteAvailableHero() to
										// return true first.
										setHero(hero);
									} else {
										// Reached only when the profile's main hero was picked and
										// promoteAvailableHero returned false.
										Toast2.showMessageSimple(
												Game.tModel.not_enough_heroes,
												Game.tModel.must_have_more_than_1_hero_to_pick);
									}
								}
							}

						});
			}

		});
		navigator.addFocusable(chooseHeroButton);

		heroUpgradeButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (heroId != null) {
					// A negative cost means the hero is at max level, so the tap does nothing.
					int price = GameDataUtils.getNextLevelGoldCost(
							Game.dynamicData.getHero(heroId),
							Game.profile.upgradeData);
					if (price >= 0) {
						if (CostUtils.canAffordGold(price)) {
							Game.profile.upgradeData.upgradeOneLevel(heroId);
							// setHero reloads the slot, stats, skills and next cost for the new
							// level.
							setHero(heroId);
							heroStack.add(new ParticleActor(Game.uiController.particlePool
									.obtain()));
							Game.uiController.soundClick.play();
						}
					}
				}
			}

		});
		navigator.addFocusable(heroUpgradeButton);

		attackButton.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (heroId != null) {
					// Hands the house, hero and hourly gain to the opponent search; without a hero
					// the tap does nothing.
					Game.sceneManager
							.pushScene(new AdFindHousesToAttackScene(house, heroId,
									pointsPerHour));
					AnalyticsLogger.logAdFindOpponent(house.id);
				}
			}

		});
		navigator.addFocusable(attackButton);
		// The attack button gets the initial focus.
		navigator.focusActor(attackButton);

		// The fetch starts only after every widget exists, because the responses write into them.
		loadHouse();
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Advancing the executor here delivers the house and history responses and the queued UI
		// tasks; without it none of them run.
		executor.update(delta);
		// Enables the upgrade button once per applyDetails call, and only after the server API
		// allows a retry.
		if (upgradePending && GameServerApi.isRetryAllowed()) {
			towerUpgradeButton.setDisabled(false);
			upgradePending = false;
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// assets is the batch made in getLoadProgress and later extended with tower and hero
		// resources.
		assets.dispose();
		executor.dispose();
	}

	@Override
	public boolean handleBack() {
		// Back closes the popup and reports the event as handled.
		close();
		return true;
	}

	@Override
	public float getLoadProgress(boolean first) {
		// The first call creates the batch holding the house icon; every call advances loading and
		// returns the batch's progress.
		if (first) {
			PointerGroup res = new PointerGroup();
			res.addPointer(house.icon);

			assets = Game.sharedResources.batchOf(res);
		}
		assets.update();
		return assets.getProgress();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();

		Game.hudView.leftPanel.setRowState(false, true, true, true, true);

		// Rebuilds the hero panel from current profile data each time the scene regains focus, so
		// level changes made while another scene was on top show here.
		if (heroId != null) {
			setHero(heroId);
		}

		AdHelper.reloadAds();
		
		AnalyticsLogger.logScreen("AD_HOUSE_SCENE");
	}

	@Override
	public void onExit() {
		// Skipped while the level is still 0, that is, before any house response was applied.
		if (currentTowerLevel.reveal() > 0) {
			if (heroId != null) {
				// Records in the profile which house this hero is placed at.
				Game.profile.heroAtAdRegionMap.put(heroId, house.id);
			}
			// Sent without a price, so a failed request adds nothing back and leaves userData
			// unchanged.
			sendHouseUpdate(currentTowerLevel.reveal(), heroId, null);
			Game.profileStore.save();
		}
	}

	@Override
	public ResourceBag getResources() {
		// Adds the backgrounds, trend icons, leader and boost icons, effect and sound used by
		// create, showHistory and loadResources to the base scene's resources.
		ResourceBag ret = super.getResources();

		PointerGroup res = new PointerGroup();
		res.addPointer(Game.services.commonMissionBg);
		res.addPointer(Game.services.commonHeroBorder);
		res.addPointer(Game.services.commonHeroBorderFill);
		res.addPointers(Game.services.attackDefendLvUp,
				Game.services.attackDefendLvDown);

		res.addPointer(Game.services.commonUiSplitPattern);
		res.addPointer(Game.services.attackDefendLeaderIcon);
		res.addPointer(Game.services.attackDefendBoostIcon);
		res.addPointers(Game.services.boostTowerAdEffect,
				Game.services.boostSound);

		ret = Game.resources.addGroupToBatch(ret, res);

		return ret;
	}

	// --------------------------------
	// Constructor
	// --------------------------------

	public AdHouseScene(AdRegion house) {
		// The popup covers 91% of the viewport width and 85% of its height.
		super(GameConfig.viewportWidth * 0.91f,
				GameConfig.viewportHeight * 0.85f, true);
		this.house = house;
		this.gameModel = Game.dynamicData.attackDefend;
		// Per-house profile data; its towerLevel is the local copy that applyHouseData reconciles
		// with the server's value.
		this.userData = Game.profile.getAdHouseUserData(house.id);
		this.currentTowerLevel = new SecureInt(0);
		this.heroId = null;
		this.pointsPerHour = 0;
	}

	// --------------------------------
	// Private helpers
	// --------------------------------

	private void loadResources() {
		effectPool = bagReader.load(Game.services.boostTowerAdEffect,
				ParticleEffectPool.class);
		soundPlayer = new SoundPlayer(bagReader.load(
				Game.services.boostSound, Sound.class));
	}

	private void showHeroInfo(String heroId) {
		// Only records the hero's placement at this house through GameDataUtils and builds no UI;
		// a null hero is passed on as is.
		GameDataUtils.setHeroAtAdRegion(heroId, house.id);
	}

	private static Image createTintedImage(float r, float g, float b, float a) {
		// A blank drawable tinted with the given colour; used for the thin divider lines.
		Image image = new Image(Game.uiController.createBlankDrawable());
		image.setColor(r, g, b, a);
		return image;
	}

	/**
	 * Returns true when the server's copy of the hero differs from the profile: a different hero
	 * level, a different level for any skill, or fewer skill levels than the hero has skills. With
	 * no hero it returns false.
	 */
	private boolean needsHeroSync(HouseHttp.HouseDetailsHttp details) {
		boolean sync = false;

		String heroId = details.hero;
		if (heroId != null) {
			UpgradeData upgradeData = Game.profile.upgradeData;
			// Levels are compared as index + 1, the same form sendHouseUpdate sends.
			if (upgradeData.getLevelIndexOf(heroId) + 1 == details.hero_level) {
				Hero hero = Game.dynamicData.getHero(details.hero);
				Skill[] skills = hero.loadDetails().skills;
				for (int i = 0; i < skills.length; i++) {
					// Skill levels are matched by position in the hero's skill array.
					if (i < details.hero_skills_level.length) {
						if (upgradeData.getLevelIndexOf(skills[i].lid) + 1 != details.hero_skills_level[i]) {
							return true;
						}
					} else {
						// A shorter server array counts as out of date.
						return true;
					}
				}
			} else {
				return true;
			}
		}

		return sync;
	}

	private void showHistory(HouseHistoryHttp.HouseHistoryTrackHttp[] historyArray) {
		// Clears before rebuilding so repeated responses do not stack entries.
		historyTable.clear();
		historyTable.top();

		for (HouseHistoryHttp.HouseHistoryTrackHttp track : historyArray) {
			// Attacks that left the place unchanged (type 1 with offset 0) are not listed.
			if (track.type != 1 || track.place_offset != 0) {
				Table item = Game.uiController.createTable();

				// A negative offset means the rank number fell, shown with the up icon in green;
				// e.g. -3 shows an up arrow and 3, while +2 shows a down arrow and 2 in red.
				Image trendIcon = new Image(bagReader.load(
						track.place_offset < 0 ? Game.services.attackDefendLvUp
								: Game.services.attackDefendLvDown,
						TextureRegion.class));
				Label placeOffsetLabel = Game.uiController
						.createNormalLabel(TextFormat.groupedBuilder(
								Math.abs(track.place_offset), '.'));
				if (track.place_offset < 0) {
					placeOffsetLabel.setColor(Color.GREEN);
				} else {
					placeOffsetLabel.setColor(Color.RED);
				}

				// Entries flagged start_attacking keep two empty cells so the text column still
				// lines up.
				if (track.start_attacking) {
					item.add().size(25);
					item.add().spaceLeft(0).spaceRight(10);
				} else {
					item.add(trendIcon).size(25);
					item.add(placeOffsetLabel).spaceLeft(0).spaceRight(10);
				}

				java.lang.CharSequence text;
				// Type 1 names the defender and type 2 names the attacker, each ellipsized at 8;
				// any other type gets no text.
				if (track.type == 1) {
					text = Game.tModel.attack_space_x(TextFormat
							.ellipsizeShared(track.defender_user_name, 8));
				} else if (track.type == 2) {
					text = Game.tModel.attacked_by_space_x(TextFormat
							.ellipsizeShared(track.attacker_user_name, 8));
				} else {
					text = "";
				}
				item.add(Game.uiController.createNormalLabel(text)).expandX().fill();

				item.row();

				// The timestamp goes on its own row under the entry, spanning all three columns at
				// 80% font size.
				Label timeLabel = Game.uiController.createNormalLabel(DateUtils
						.sqlDateTimeToDayMonthTime(track.time));
				timeLabel.setFontScale(0.8f);
				item.add(timeLabel).right().colspan(3).padRight(10);

				historyTable.row();
				// A faint divider goes above each entry and fills 60% of the width.
				historyTable.add(createTintedImage(255, 255, 255, 0.1f))
						.pad(2).height(1).expandX().fill(0.6f, 1);
				historyTable.row();
				historyTable.add(item).expandX().fill();
				// Each entry is focusable so the navigator can step through the list.
				navigator.addFocusable(item);
			}
		}
	}

	private void applyHouseData(final HouseHttp response) {
		// Reconciles the tower level. With no local level, the server's value is adopted, saved
		// and uploaded; otherwise the lower of the two wins. E.g. local 3 and server 5 rewrite the
		// response to 3, while local 5 and server 3 store 3 locally.
		if (userData.towerLevel.reveal() <= 0) {
			userData.towerLevel.store(response.details.tower_level);
			Game.profile.increaseSaveCount(100);
			Game.profileStore.save();
			GameServerApi.updateProfile(true, null, null, false);
		} else if (userData.towerLevel.reveal() < response.details.tower_level) {
			response.details.tower_level = userData.towerLevel.reveal();
		} else if (userData.towerLevel.reveal() > response.details.tower_level) {
			userData.towerLevel.store(response.details.tower_level);
		}

		// update income panel data
		this.pointsPerHour = response.point_gain_per_hour;
		// The income panel is filled from the response, and every level-based value below uses the
		// reconciled tower level.
		rankLabel.setText(TextFormat.formatGrouped(response.place));
		pointsPerHourLabel.setText(TextFormat
				.formatGrouped(response.point_gain_per_hour));
		// Max claimable points = base maxAdPoints + increment at index level-1; e.g. level 1 reads
		// index 0.
		int maxPoints = gameModel.tower.getDetails().maxAdPoints.reveal()
				+ UpgradeCalculator.getLevelIntValue(
						gameModel.tower.getDetails().incLevels,
						response.details.tower_level - 1, "max_ad_point_can_hold");

		// Current points are capped at that maximum, the same cap the claim listener applies when
		// crediting.
		currentPointsLabel.setText(TextFormat.formatGrouped(Math.min(
				response.point_current, maxPoints)));
		maxPointsLabel.setText(TextFormat.formatGrouped((long) maxPoints));
		// A claim is possible only when the server reports points above zero.
		claimButton.setDisabled(response.point_current <= 0);

		// Apply the house's boost info
		boostPanel.showLevel(response.details.tower_level,
				response.boost_duration);
		// A boost is offered only while the remaining boost time is below the maximum; the button
		// then shows this level's ticket price, and otherwise 0 and disabled.
		if (response.boost_duration < gameModel.maxBoostDuration.reveal()) {
			int tickets = UpgradeCalculator.getLevelIntValue(
					gameModel.tower.getDetails().incLevels,
					response.details.tower_level - 1, "boost_tickets_price");
			boostButton.setThirdValue(tickets);
			boostButton.setDisabled(false);
		} else {
			boostButton.setThirdValue(0);
			boostButton.setDisabled(true);
		}

		showHeroInfo(response.details.hero);
		// Pushes the profile's hero and skill levels to the server and keeps the tower level; no
		// price is passed, so a failure adds nothing back.
		if (needsHeroSync(response.details)) {
			sendHouseUpdate(response.details.tower_level,
					response.details.hero, null);
		}

		// applyDetails runs last because it stores currentTowerLevel and heroId, which the
		// listeners read.
		applyDetails(response.details);
	}

	private void applyDetails(HouseHttp.HouseDetailsHttp details) {
		// These two fields are what the upgrade, boost, attack and exit paths read.
		currentTowerLevel.store(details.tower_level);
		heroId = details.hero;
		// Adds this level's tower icon to the batch and blocks until it is loaded, so the Image
		// below can read it at once.
		Game.sharedResources.addPointerToBatch(assets,
				gameModel.tower.getIcon(details.tower_level));
		assets.waitUntilLoaded();
		// Next-level price at index level-1; null means the tower is at max level.
		final PriceData price = GameDataUtils
				.computeBoostRewards(gameModel.tower,
						details.tower_level - 1);

		if (price != null) {
			towerUpgradeButton.setText(Game.tModel.upgrade);
			towerUpgradeButton.setValuesFrom(price);
			// The button is not enabled here. updateScene enables it once the server API allows a
			// retry.
			upgradePending = true;
		} else {
			towerUpgradeButton.setText(Game.tModel.max_UP);
			towerUpgradeButton.setValues(0, 0, 0);
			towerUpgradeButton.setDisabled(true);
		}

		// Clears only the inner stack, so particles on the outer stack are kept.
		towerStack.clear();
		towerStack.add(new Image(assets.getResourceTyped(
				gameModel.tower.getIcon(details.tower_level),
				TextureRegion.class)));
		// The level number sits in the bottom-left corner over the icon.
		Label labelLv = Game.uiController.createSmallLabel(TextFormat
				.joinShared(details.tower_level));
		labelLv.setColor(UiSkinFactory.COLOR_WHITE);
		towerStack.add(new Container<Label>(labelLv).bottom().left().padLeft(8));

		// Also refreshes the hero panel for the hero stored on the server.
		setHero(details.hero);
	}

	private void loadHouse() {
		// Without a local tower level, the profile is uploaded first and the fetch runs from the
		// Runnable passed to that call.
		if (userData.towerLevel.reveal() <= 0) {
			GameServerApi.updateProfile(true, new Runnable() {
				@Override
				public void run() {
					fetchHouseAndHistory();
				}
			}, null, true);
		} else {
			fetchHouseAndHistory();
		}
	}

	private void fetchHouseAndHistory() {
		// Both responses are delivered through the scene's executor, which updateScene advances.
		GameServerApi.getHouse(house.id, new HttpCallback(executor) {
			@Override
			protected void execute() {
				// A failed connection or non-200 status shows a toast; a server error code shows
				// it with the code.
				if (success && responseCode == 200) {
					try {
						HouseHttp response = GameServerApi.parseJson(
								HouseHttp.class, this.body);
						if (response.errorcode == 0) {
							// A banned player gets the scene closed and a message instead of the
							// data.
							if (response.banned) {
								AdHouseScene.this.close();
								Toast2.showMessageSimple(
										Game.tModel.banned,
										Game.tModel.banned_description);
							} else {
								applyHouseData(response);
							}
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error processing house", e);
					}
				} else {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
				}
			}
		});

		// History errors are logged or toasted like the house request, but a failed connection
		// shows nothing.
		GameServerApi.getHouseHistory(house.id, new HttpCallback(executor) {
			@Override
			protected void execute() {
				if (success && responseCode == 200) {
					try {
						HouseHistoryHttp response = GameServerApi.parseJson(
								HouseHistoryHttp.class, this.body);
						if (response.errorcode == 0) {
							showHistory(response.list);
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable(
								"error processing house history", e);
					}
				}
			}
		});
	}

	/**
	 * Stores heroId and rebuilds the hero panel; null resets the panel and disables upgrade and
	 * attack.
	 */
	private void setHero(String heroId) {
		this.heroId = heroId;
		if (heroId != null) {
			UpgradeData upgradeData = Game.profile.upgradeData;
			Hero hero = Game.dynamicData.getHero(heroId);

			PointerGroup group = new PointerGroup();
			// Hero resources are added to the batch and loaded synchronously before the slot and
			// skill grid read them.
			ResourceCollector.addHeroBasicResources(group, hero);
			Game.sharedResources.addGroupToBatch(assets, group);
			assets.waitUntilLoaded();

			chooseHeroButton.setText(hero.name);
			chooseHeroButton.setDisabled(false);
			// The slot shows the level index + 1, e.g. index 0 as level 1.
			heroContainer.setActor(Game.uiController.createSlotTable(assets, hero,
					upgradeData.getLevelIndexOf(heroId) + 1));

			Skill[] skills = hero.loadDetails().skills;
			skillsList
					.setItemsArray(assets, skills, upgradeData, Toast2
							.createSkillSelectListener(skills,
									upgradeData.getLevelIndexOf(hero.lid), upgradeData,
									null, true));

			heroInfoPanel.setUpgradeData(upgradeData);
			heroInfoPanel.setHeroUpgrade(hero, true);

			// A non-negative cost means another level exists; a negative one shows the max label
			// and disables the button.
			int price = GameDataUtils.getNextLevelGoldCost(hero, upgradeData);
			if (price >= 0) {
				heroUpgradeButton.setText(Game.tModel.upgrade);
				heroUpgradeButton.setFirstValue(price);
				heroUpgradeButton.setDisabled(false);
			} else {
				heroUpgradeButton.setText(Game.tModel.max_UP);
				heroUpgradeButton.setFirstValue(0);
				heroUpgradeButton.setDisabled(true);
			}
			// A hero is required to attack.
			attackButton.setDisabled(false);
		} else {
			chooseHeroButton.setText(Game.tModel.choose);
			chooseHeroButton.setDisabled(false);
			// Empty placeholder slot shown when no hero is placed.
			heroContainer.setActor(Game.uiController.createActorTable(null, 1, null));
			skillsList.clear();
			heroInfoPanel.hide();
			heroUpgradeButton.setText(Game.tModel.upgrade);
			heroUpgradeButton.setFirstValue(0);
			heroUpgradeButton.setDisabled(true);
			attackButton.setDisabled(true);
		}
	}

	private void sendHouseUpdate(final int towerLevel, final String heroId,
			final PriceData price) {
		// Builds the house details from the profile: the given tower level, the hero and, when
		// there is a hero, its level and each skill's level as index + 1. A non-null price marks a
		// paid tower upgrade, which is undone on failure.
		UpgradeData upgradeData = Game.profile.upgradeData;
		HouseHttp.HouseDetailsHttp details = new HouseHttp.HouseDetailsHttp();

		details.tower_level = towerLevel;
		details.hero = heroId;
		if (heroId != null) {
			details.hero_level = upgradeData.getLevelIndexOf(heroId) + 1;
			Skill[] skills = Game.dynamicData.getHero(details.hero)
					.loadDetails().skills;
			// One entry per skill in the hero's skill order, the order needsHeroSync compares them
			// in.
			details.hero_skills_level = new Integer[skills.length];
			int idx = 0;
			for (Skill skill : skills) {
				details.hero_skills_level[idx++] = upgradeData
						.getLevelIndexOf(skill.lid) + 1;
			}
		}

		String json = GameServerApi.toJsonString(details);

		// Runs through Game.core; work on the scene's widgets is moved to the scene executor
		// below.
		GameServerApi.updateHouseDetails(house.id, json, new HttpCallback(
				Game.core) {

			@Override
			protected void execute() {
				boolean checkPrice = false;
				if (success && responseCode == 200) {

					try {
						final HouseHttp response = GameServerApi.parseJson(
								HouseHttp.class, this.body);
						if (response.errorcode == 0) {
							AppLog.debug("update house details success");

							// The profile level follows the server's answer first.
							userData.towerLevel
									.store(response.details.tower_level);
							// Once the level is stored, later failures are only logged
							try {
								showHeroInfo(response.details.hero);

								// Applying the response is queued on the scene executor, so it
								// runs during updateScene.
								new ExecutorTask(AdHouseScene.this.executor) {
									@Override
									protected void execute() {
										applyHouseData(response);
									}
								}.schedule();

								AnalyticsLogger.logAdUpgradeHouse(house.id,
										response.details.tower_level - 1);
							} catch (Exception e) {
								AppLog.errorWithThrowable("error updating house details", e);
							}
						} else {
							Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
							// A server error code, a parse failure and a failed request each set
							// checkPrice.
							checkPrice = true;
						}
					} catch (Exception e) {
						AppLog.errorWithThrowable("error updating house details", e);
						checkPrice = true;
					}
				} else {
					AppLog.debug("update house details failed");
					checkPrice = true;
				}
				// Only paid upgrades are undone: the price goes back through CostUtils.add and the
				// level raised by the upgrade listener is taken off again.
				if (checkPrice && price != null) {
					Toast2.showToast(Game.tModel.can_not_connect_to_server);
					CostUtils.add(price.gold.reveal(), price.gems.reveal(),
							price.tickets.reveal());
					userData.towerLevel.subtract(1);
				}
			}
		});
	}

	// --------------------------------
	// Inner classes
	// --------------------------------

	static class BoostPanel extends Table {

		/**
		 * Tower details are read once in the constructor, and showLevel derives every value from
		 * them.
		 */
		private final TowerDetails levelData;
		private Table detailTable;

		/**
		 * A title row sits above a fading scroll pane whose content showLevel replaces.
		 */
		public BoostPanel() {
			super();
			levelData = Game.dynamicData.attackDefend.tower.getDetails();
			detailTable = Game.uiController.createTable();

			add(Game.uiController.createNormalLabel(Game.tModel.boost)).right().expandX();
			row();
			add(Game.uiController.createFadeScrollPane(true, detailTable)).expand()
					.fill();
		}

		/**
		 * Rebuilds the stats for a tower level and the remaining boost time in seconds; the boost
		 * bonuses scale with that time over maxBoostDuration.
		 */
		public void showLevel(int level, int boostDuration) {
			detailTable.clear();
			detailTable.top();

			HashMap<String, SimpleSecureFloat>[] incLevels = levelData.incLevels;
			// Damage comes from the first skill of this level's tower.
			Skill2 skill = levelData.getSkills(level)[0].details;
			// Level increments are indexed from 0, so level 1 reads index 0.
			int index = level - 1;
			// Ratio of remaining to maximum boost time; e.g. 1800 of 7200 gives 0.25.
			float durationRatio = (boostDuration * 1.0f / Game.dynamicData.attackDefend.maxBoostDuration
					.reveal());

			long health = levelData.health.reveal()
					+ UpgradeCalculator.getLevelIntValue(incLevels, index,
							"health");
			int armor = levelData.armor.reveal()
					+ UpgradeCalculator.getLevelIntValue(incLevels, index,
							"armor");
			// Boost armor and damage are scaled by the ratio and rounded up; e.g. 40 × 0.25 gives
			// 10 and 41 × 0.25 gives 11.
			int boostArmor = MathUtils.ceil((levelData.boostArmor.reveal() + UpgradeCalculator
					.getLevelIntValue(incLevels, index, "boost_armor"))
					* durationRatio);
			int damage = skill.damage.reveal()
					+ UpgradeCalculator.getLevelIntValue(
							skill.levelIncrements, index, "damage");
			int boostDamage = MathUtils.ceil((levelData.boostDamage.reveal() + UpgradeCalculator
					.getLevelIntValue(incLevels, index, "boost_damage"))
					* durationRatio);
			// Reflect is a fraction, shown as a percentage further down.
			float reflect = levelData.reflectDamageRatio.reveal()
					+ UpgradeCalculator.getLevelValue(incLevels, index,
							"reflect_damage_ratio");

			java.lang.String durationString;
			if (boostDuration > 0) {
				// Splits the seconds into hours, minutes and seconds; e.g. 3725 gives 1 h, 2 min,
				// 5 s, and any part that is 0 is left out.
				int hours = boostDuration / 3600;
				int temp = boostDuration - hours * 3600;
				int minutes = MathUtils.floor(temp / 60f);
				int seconds = temp - minutes * 60;

				com.badlogic.gdx.utils.StringBuilder builder =
						TextFormat.joinShared(Game.tModel.boost_duration_colon_space);
				if (hours > 0) {
					builder.append(hours).append(Game.tModel.hour_space);
				}
				if (minutes > 0) {
					builder.append(minutes).append(Game.tModel.minute_space);
				}
				if (seconds > 0) {
					builder.append(seconds).append(Game.tModel.second_space);
				}
				durationString = builder.toString();
			} else {
				durationString = Game.tModel.boost_duration_none;
			}

			int maxPoints;
			// The next level's cap is shown only when index + 1 still exists in incLevels; -1
			// hides that row at max level.
			if (index < incLevels.length - 1) {
				maxPoints = levelData.maxAdPoints.reveal()
						+ UpgradeCalculator.getLevelIntValue(incLevels,
								index + 1, "max_ad_point_can_hold");
			} else {
				maxPoints = -1;
			}

			Label healthLabel = Game.uiController.createNormalLabel(TextFormat
					.formatGrouped(health));
			healthLabel.setColor(UiSkinFactory.COLOR_WHITE);
			// Health has no boost bonus, so its boost column shows a dash.
			Label healthBoostLabel = Game.uiController.createNormalLabel("-");
			healthBoostLabel.setColor(UiSkinFactory.COLOR_YELLOW);

			Label armorLabel = Game.uiController.createNormalLabel(TextFormat
					.formatGrouped(armor));
			armorLabel.setColor(UiSkinFactory.COLOR_WHITE);
			Label armorBoostLabel = Game.uiController.createNormalLabel(TextFormat
					.joinShared('+', TextFormat.formatGrouped(boostArmor)));
			armorBoostLabel.setColor(UiSkinFactory.COLOR_YELLOW);

			Label damageLabel = Game.uiController.createNormalLabel(TextFormat
					.formatGrouped(damage));
			damageLabel.setColor(UiSkinFactory.COLOR_WHITE);
			Label damageBoostLabel = Game.uiController.createNormalLabel(TextFormat
					.joinShared('+', TextFormat.formatGrouped(boostDamage)));
			damageBoostLabel.setColor(UiSkinFactory.COLOR_YELLOW);

			Label reflectLabel = null, reflectBoostLabel = null;
			// Reflect labels exist only for a positive ratio, and the matching row is added under
			// the same test.
			if (reflect > 0) {
				reflectLabel = Game.uiController.createNormalLabel(TextFormat
						.joinShared(TextFormat.round2(reflect * 100), '%'));
				reflectLabel.setColor(UiSkinFactory.COLOR_WHITE);
				reflectBoostLabel = Game.uiController.createNormalLabel("-");
				reflectBoostLabel.setColor(UiSkinFactory.COLOR_YELLOW);
			}

			Label boostDurationLabel = Game.uiController.createNormalLabel(durationString);

			LabelledTable nextMaxTable = null;
			if (maxPoints >= 0) {
				nextMaxTable = Game.uiController.createCupLabel(TextFormat
						.joinShared(Game.tModel.next_max_colon_space, maxPoints));
			}

			detailTable.add(Game.uiController.createNormalLabel(Game.tModel.health)).left()
					.expandX();
			detailTable.add(healthLabel).left().spaceLeft(10).expandX();
			detailTable.add(healthBoostLabel).right().spaceLeft(10).expandX();

			detailTable.row().spaceTop(5);
			detailTable.add(Game.uiController.createNormalLabel(Game.tModel.armor)).left()
					.expandX();
			detailTable.add(armorLabel).left().spaceLeft(10).expandX();
			detailTable.add(armorBoostLabel).right().spaceLeft(10).expandX();

			detailTable.row().spaceTop(5);
			detailTable.add(Game.uiController.createNormalLabel(Game.tModel.damage)).left()
					.expandX();
			detailTable.add(damageLabel).left().spaceLeft(10).expandX();
			detailTable.add(damageBoostLabel).right().spaceLeft(10).expandX();

			detailTable.row().spaceTop(5);
			if (reflect > 0) {
				detailTable.add(Game.uiController.createNormalLabel(Game.tModel.reflect)).left()
						.expandX();
				detailTable.add(reflectLabel).left().spaceLeft(10).expandX();
				detailTable.add(reflectBoostLabel).right().spaceLeft(10)
						.expandX();
				detailTable.row().spaceTop(5);
			}

			// The duration spans all three columns and is followed by the next-level cap when
			// there is one.
			detailTable.add(boostDurationLabel).colspan(3);
			if (nextMaxTable != null) {
				detailTable.row().spaceTop(5);
				detailTable.add(nextMaxTable).colspan(3);
			}

		}
	}
}
