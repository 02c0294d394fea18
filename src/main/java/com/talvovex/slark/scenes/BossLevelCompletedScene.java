/*
 * Popup scene shown after a boss battle, which settles the result and then lays out either a
 * victory or a defeat screen. The constructor looks up the level details. getLoadProgress loads
 * the tower resources for that level. create first calls settleBossResults, which grants rewards,
 * records completion, applies any boss party or guild score and builds contentTable. Only then
 * does create build the layout that embeds contentTable and schedule the reward popup. The two
 * optional rewards must be set through their setters before create runs, because settlement, the
 * reward labels and handleBack all read them.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.BossPlaceUserData;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevel;
import com.talvovex.slark.dynamic.DynamicIndex.BossLevelDetails;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GuildHelper;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class BossLevelCompletedScene extends TablePopupScene {

	/**
	 * Created only when getLoadProgress is called with load true, so that call must come first.
	 * The same bag is later passed to the reward grid and released in dispose.
	 */
	private ResourceBag loadedResources;

	/**
	 * Null means the battle carries no boss party points or guild score. These two fields choose
	 * extra settlement steps, extra labels and the scene that handleBack goes to.
	 */
	private SimpleSecureInt bossPartyReward = null;
	private SimpleSecureInt guildScoreReward = null;
	private final String bossPlaceId;
	private final String levelId;
	final protected BattleContext battleResult;
	private final BossLevel levelInfo;
	private final BossLevelDetails bossLevel;
	/**
	 * Collects granted items and drops that have not already been rewarded; if the list is
	 * non-empty, a RewardEffectScene is queued.
	 */
	private ArrayList<CommonEntry> rewardItems;
	/**
	 * Stays 0 until scheduleRewardPopup sets 0.75, and getEnterDuration adds it to the base enter
	 * time.
	 */
	private float delay;

	protected Table contentTable;

	public BossLevelCompletedScene(String bossPlaceId, String levelId, BattleContext battleContext) {
		super(GameConfig.viewportWidth * 0.80f, GameConfig.viewportHeight * 0.9f, false);
		this.bossPlaceId = bossPlaceId;
		this.levelId = levelId;
		this.battleResult = battleContext;
		// The one-argument constructor passes a null levelId, which leaves both level fields null,
		// so getLoadProgress loads no tower resources.
		if (levelId == null) {
			this.levelInfo = null;
			this.bossLevel = null;
		} else {
			this.levelInfo = Game.dynamicData.getBossLevel(levelId);
			this.bossLevel = levelInfo.details;
		}
		this.rewardItems = new ArrayList<CommonEntry>();
		this.delay = 0f;
	}

	public BossLevelCompletedScene(BattleContext battleContext) {
		this(null, null, battleContext);
	}

	private void scheduleRewardPopup() {
		// The popup is pushed 0.75 seconds after this scene, and the same delay extends
		// getEnterDuration so the two timings match.
		if (rewardItems.size() > 0) {
			delay = 0.75f;
			Game.sceneManager.pushSceneAfter(new RewardEffectScene(rewardItems), delay);
		}
	}

	@Override
	public boolean dimsScenesBelow() {
		return battleResult.finished;
	}

	@Override
	public float getLoadProgress(boolean load) {
		if (load) {
			PointerGroup pointers = new PointerGroup();

			if (bossLevel != null) {
				ResourceCollector.addTowerTypeResources(pointers, bossLevel);
			}
			loadedResources = Game.sharedResources.batchOf(pointers);
		}
		// Each call advances loading and returns the progress of the batch.
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		ResourceBag base = super.getResources();
		PointerGroup specific = new PointerGroup();
		// The victory background is requested only for a finished battle, which matches create
		// reading it from assets only in that case.
		if (battleResult.finished) {
			specific.addPointer(Game.services.bossVictoryBackground);
		}
		return Game.resources.addGroupToBatch(base, specific);
	}

	@Override
	public float getEnterDuration() {
		return super.getEnterDuration() + delay;
	}

	protected void buildDefeatLayout() {
		// The defeat layout removes the background and stacks contentTable, at a fixed height of
		// 350, above the continue button.
		table.setBackground((Drawable) null);

		Table contentSpaceTable = Game.uiController.createTable();
		contentSpaceTable.add(contentTable).height(350);
		contentSpaceTable.row();

		DefaultsTable buttonsTable = new DefaultsTable();
		buttonsTable.setDefaultSpace(40f);
		Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
		continueButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
		// Registering and focusing the button lets navigator input land on it at once.
		navigator.addFocusable(continueButton);
		navigator.focusActor(continueButton);
		buttonsTable.add(continueButton);
		buttonsTable.pack();

		contentSpaceTable.add(buttonsTable).bottom();

		table.add(contentSpaceTable);
	}

	protected void buildVictoryLayout() {

		DefaultsTable buttonsTable = new DefaultsTable();
		buttonsTable.setDefaultSpace(40f);
		Actor continueButton = Game.uiController.createTextButton(Game.tModel.continue_);
		continueButton.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				handleBack();
			}
		});
		navigator.addFocusable(continueButton);
		navigator.focusActor(continueButton);
		buttonsTable.add(continueButton);
		buttonsTable.pack();

		Table contentSpaceTable = Game.uiController.createTable();
		contentSpaceTable.top().padTop(30f);
		contentSpaceTable.add(contentTable);

		Table outerSpace = Game.uiController.createTable();
		// outerSpace fills the popup and is inset 130 on the left and right and 195 at the top, so
		// the content sits inside the victory background. The button row sits 65 above the bottom.
		outerSpace.setFillParent(true);
		outerSpace.add(contentSpaceTable).fill().expand().padLeft(130).padTop(195).padRight(130);
		outerSpace.row().spaceTop(5f);
		outerSpace.add(buttonsTable).padBottom(65);

		table.addActor(outerSpace);
	}

	protected void settleBossResults() {

		BossPlaceUserData placeData = Game.profile.getBossPlaceUserData(bossPlaceId);

		if (battleResult.finished) {
			placeData.completedLevels.add(levelId);

			bossLevel.reward.save();

			ArrayList<CommonEntry> grantedItems = RewardUtils.grantRewards(bossLevel.reward, "bosslvl");
			RewardHelper.addUniqueNonRewardedItems(rewardItems, grantedItems);
			ArrayList<Equipment> drops = null;

			// Drops are rolled only when the level defines them. They go into grantedItems, so the
			// grid shows them, and into rewardItems, so the popup shows them.
			if (battleResult.finished && bossLevel.drops != null) {
				drops = CampaignDropHelper.rollCampaignDrops(bossLevel);
				RewardHelper.addNonRewardedItems(rewardItems, drops);
				grantedItems.addAll(drops);
			}

			if (bossPartyReward != null) {
				// The contains check keeps the completed list free of duplicates when a level is
				// won again.
				if (!Game.profile.completedBossPartyLevel.contains(this.levelId)) {
					Game.profile.completedBossPartyLevel.add(this.levelId);
				}
				// Each change to the points is wrapped between checkHashPBossPoints and
				// makeHashPBossPoints, so the stored hash is checked before the update and rebuilt
				// after it. The profile is saved before the server call, so the grant exists
				// locally even if that call fails.
				Game.profile.checkHashPBossPoints();
				Game.profile.bossPartyPoints.add(bossPartyReward.reveal());
				Game.profile.makeHashPBossPoints();
				Game.profile.lastTimeLoseBossParty = 0;
				Game.profileStore.save();
				// Update server
				final ArrayList<Equipment> capturedDrops = drops;
				GameServerApi.updateBossParty(new HttpCallback(Game.core) {
					@Override
					protected void execute() {
						// Failure is the default. It is cleared only when the request succeeds,
						// the response code is 200 and the parsed errorcode is 0. A parse
						// exception leaves it set.
						boolean fail = true;
						if (this.success && responseCode == 200) {
							try {
								ErrorableHttp parsed = GameServerApi.parseJson(ErrorableHttp.class, body);
								if (parsed.errorcode == 0) {
									// No error, everything is fine
									fail = false;
								}
							} catch (Exception e) {
								AppLog.errorWithThrowable("Error parsing update boss party", e);
							}
						}

						if (fail) {
							// Server update failed: take back the points and rewards, then refund the key
							Game.profile.checkHashPBossPoints();
							Game.profile.bossPartyPoints.subtract(bossPartyReward.reveal());
							Game.profile.makeHashPBossPoints();
							RewardUtils.revokeRewards(bossLevel.reward);
							if (capturedDrops != null) {
								// Each rolled drop is removed by its lid, undoing the items that
								// were added in settleBossResults.
								for (int i = 0, size = capturedDrops.size(); i < size; i++) {
									RewardUtils.removeEquipment(capturedDrops.get(i).lid);
								}
							}
							Game.profile.bossPartyKeys.add(1);
							Game.profile.makeHashPBossKey();
							Game.profileStore.save();
							Toast2.showMessageSimple(Game.tModel.boss_party_refund_title,
									Game.tModel.boss_party_refund_description);
						}

					}
				});
			}

			if (guildScoreReward != null) {
				// The guild score uses the same check and rebuild of the hash around the change.
				// It also passes the score as the fifth argument of CostUtils.add and adds it to
				// the lifetime total before the profile is saved and the score is pushed.
				Game.profile.checkHashGuildScores();
				Game.profile.guildScores.add(guildScoreReward.reveal());
				Game.profile.makeHashGuildScores();
				CostUtils.add(0, 0, 0, 0, guildScoreReward.reveal());
				Game.profile.totalGuildScoreEarned += guildScoreReward.reveal();
				Game.profile.lastGuildBossWin = true;
				Game.profileStore.save();
				GuildHelper.pushGuildScore();
			}

			contentTable = Game.uiController.createTable();
			Reward reward = bossLevel.reward;
			reward.save();
			// count covers only the currency labels. For example, gold and gems give a count of 2,
			// so the grid spans 2 columns. The point labels are not counted, and the Math.max call
			// keeps the colspan at least 1 when no currency is shown.
			int count = 0;
			if (reward.gold.reveal() > 0) {
				contentTable.add(Game.uiController.createGoldLabel(reward.gold.reveal()));
				count++;
			}
			if (reward.gems.reveal() > 0) {
				contentTable.add(Game.uiController.createDiamondLabel(reward.gems.reveal())).spaceLeft(20f);
				count++;
			}
			if (reward.tickets.reveal() > 0) {
				contentTable.add(Game.uiController.createTicketLabel(reward.tickets.reveal())).spaceLeft(20f);
				count++;
			}
			if (bossPartyReward != null) {
				contentTable.add(Game.uiController.createBossPointLabel(bossPartyReward.reveal())).spaceLeft(20f);
			}
			if (guildScoreReward != null) {
				contentTable.add(Game.uiController.createGuildPointLabel(guildScoreReward.reveal())).spaceLeft(20f);
			}
			count = Math.max(1, count);

			UnitGrid<CommonEntry> rewardItemGrid = new UnitGrid<CommonEntry>(false, navigator);
			rewardItemGrid.setItems(this.loadedResources, grantedItems, Toast2.createDefaultDetailListener());
			contentTable.row().spaceTop(20f);
			contentTable.add(rewardItemGrid).colspan(count);

			AnalyticsLogger.logBossWinEvent(levelId);
		} else {
			AnalyticsLogger.logBossLoseEvent(levelId);
		}

		// Saving happens for both outcomes; a loss still records the analytics event first.
		Game.profileStore.save();
	}

	/**
	 * Returns this so callers can chain the setter before the scene is created.
	 */
	public BossLevelCompletedScene setBossPartyReward(SimpleSecureInt points) {
		bossPartyReward = points;
		return this;
	}

	public BossLevelCompletedScene setGuildScoreReward(SimpleSecureInt guildScore) {
		guildScoreReward = guildScore;
		return this;
	}

	@Override
	public void create() {
		super.create();

		// Settlement has to run before the layouts, because they add the contentTable that it
		// builds.
		settleBossResults();

		if (battleResult.finished) {
			// The texture comes from the pointer requested in getResources for finished battles.
			table.setBackground(new TextureRegionDrawable(
					assets.get(Game.services.bossVictoryBackground, TextureRegion.class)));
		}

		if (battleResult.finished) {
			buildVictoryLayout();
		} else {
			buildDefeatLayout();
		}

		// The popup is scheduled last, once settlement has filled rewardItems.
		scheduleRewardPopup();
	}

	@Override
	public void dispose() {
		super.dispose();
		// Releases the batch that getLoadProgress created, in addition to the base scene's
		// resources.
		loadedResources.dispose();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		if (battleResult.finished) {
			Game.hudView.leftPanel.hideElements();
		} else {
			Game.hudView.leftPanel.showDefault();
		}
		Game.audio.cleanupSounds();
		AdHelper.reloadAds();
		AnalyticsLogger.logScreen("BOSS_LEVEL_COMPLETED_SCENE");
	}

	@Override
	public boolean handleBack() {
		// Boss party takes priority over guild score. In the guild branch, a win refreshes the
		// guild profile and a loss requests the guild list, and neither changes the scene here.
		// Any other battle returns to the main menu. The method always returns true, so the back
		// action is consumed.
		if (bossPartyReward != null) {
			// Back to the boss party screen
			Game.sceneManager.gotoScene(new BossPartyScene());
		} else if (guildScoreReward != null) {
			if (battleResult.finished) {
				GuildHelper.refreshGuildProfile();
			} else {
				GuildHelper.requestGuildList();
			}
		} else {
			Game.sceneManager.gotoScene(new MainMenuScene2());
		}
		return true;
	}
}
