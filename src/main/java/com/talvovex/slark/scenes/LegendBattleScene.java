/*
 * Shows the legend battle season screen: a left panel with a scrollable leaderboard, a right panel
 * with the first hero's idle animation and Battle and Reward Info buttons, and a top-right block
 * of season stats with a countdown. The constructor batches the boss level's in-game details.
 * getLoadProgress(true) reads those details into heroDefinition and queues the hero's resources,
 * the frames and the title. create() then builds the widgets and requests season info from the
 * server. The reply arrives through taskGroup, which updateScene advances; it fills the ranking
 * table, updates the labels, may grant last season's reward, and decides whether the Battle button
 * is enabled.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.DummyUserData;
import com.talvovex.slark.common.model.LegendBattleUserData;
import com.talvovex.slark.dynamic.DummyBossConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.RankedBossConfig;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.DummyLeaderBoardHttp;
import com.talvovex.slark.http.model.LBGetServerInfoHttp;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;

public class LegendBattleScene extends NavigatingScene {

	/**
	 * Counts down the seconds left in the season; reset from the server's time strings in
	 * updateSeasonInfo.
	 */
	private TimerLabel seasonCountdown;
	private Label totalAttemptsLabel;  // total attempts of our game
	private Label seasonNameLabel;
	private Label totalDamageLabel;  // total damage of our game
	/**
	 * Leaderboard rows; created in buildRankingPanel and cleared and refilled by fillRankingTable
	 * on each successful server reply.
	 */
	private Table rankTable;
	/**
	 * Starts disabled and is enabled only when the server reply says userData can battle at the
	 * server's current millisecond time.
	 */
	private Button battleButton;
	private Button rewardButton;

	/**
	 * Holds the HTTP and server-time callbacks of this scene; advanced in updateScene and disposed
	 * with the scene.
	 */
	private TaskExecutor taskGroup;
	/**
	 * Batch for the boss level's in-game details, later extended in getLoadProgress with the first
	 * hero's resources, both leader frames and the title.
	 */
	private ResourceBag loadedResources;
	private RankedBossConfig sceneData;
	private DynamicIndex.BossLevel battleDef;
	private LegendBattleUserData userData;

	/**
	 * Null until getLoadProgress(true) runs; buildBattlePanel and startBattle read heroes[0] from
	 * it, so loading must finish before create().
	 */
	private DynamicIndex.CampaignLevelInGame heroDefinition;

	public LegendBattleScene() {
		sceneData = Game.dynamicData.legendBattle;
		battleDef = Game.dynamicData.getBossLevel(sceneData.bossLevelLid);
		loadedResources = Game.sharedResources.batchOfPointers(battleDef.ingameDetails);
		userData = Game.profile.lbUserData;
		taskGroup = new TaskExecutor();
	}

	
	/**
	 * Ends the current row, adds a 2-pixel, 40%-opaque black line spanning four columns, and opens
	 * a new row so the next entry starts below the line.
	 */
	private void addDivider(Table table) {
		table.row();
		Image divider = new Image(Game.uiController.createBlankDrawable());
		divider.setColor(0, 0, 0, 0.4f);
		table.add(divider).height(2f).expandX().fill().pad(5f).colspan(4);
		table.row();
	}

	private void refreshSeason() {
		requestSeasonInfo();
	}

	/**
	 * Builds the right-hand panel. The Battle button checks userData against the time reported by
	 * a fresh syncServerTime call rather than a stored value.
	 */
	private Table buildBattlePanel() {
		Table battlePanel = Game.uiController.createTable();

		{
			PrototypeStack prototypeStack = new PrototypeStack();
			prototypeStack.setMirrored(true);
			// Only the level's first hero is shown, mirrored and looping its idle animation.
			DynamicIndex.Hero unitDefinition = Game.dynamicData.getHero(heroDefinition.heroes[0].hero);
			prototypeStack.apply(loadedResources.getResourceTyped(unitDefinition.effectEntity, EntityPrototype.class));
			prototypeStack.playAnimation("idle", true);

			battlePanel.add(prototypeStack).size(300, 250).expand().fill().bottom().row();
		}

		{
			battleButton = Game.uiController.createTextButton("Battle");
			battleButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					GameServerApi.syncServerTime(taskGroup, new TimeListener() {
						@Override
						public void onTick(long now) {
							if (userData.CanBattle(now)) {
								AppLog.info("======= can battle");
								Game.sceneManager.pushScene(new BattleStartScene());
							} else {
								AppLog.info("======= cant battle");
							}
						}

						@Override
						public void onFinish() {
							// pass
						}
					});
				}
			});
			// In scene2d a disabled Button fires no ChangeEvent, so this separate ClickListener is
			// what tells the player why a tap on the disabled button does nothing.
			battleButton.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					super.clicked(event, x, y);
					if (battleButton.isDisabled()) {
						Toast2.showToast("Already battle today. Come back tomorrow!");
					}
				}
			});
			// Stays disabled until requestSeasonInfo's reply confirms the player may battle.
			battleButton.setDisabled(true);
			navigator.addFocusable(battleButton);
			navigator.addFocusable(battleButton);

			rewardButton = Game.uiController.createTextButton("Reward Info");
			rewardButton.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Game.sceneManager.pushScene(new RankingRewardScene());
				}
			});
			navigator.addFocusable(rewardButton);

			Table buttonTable = Game.uiController.createTable();
			buttonTable.add(battleButton).size(150, 75).fill();
			buttonTable.add(rewardButton).size(150, 75).fill();

			battlePanel.add(buttonTable).expandX();
		}
		return battlePanel;
	}

	/**
	 * Left panel: the title image and a one-page PageSwitcher holding the ranking panel; building
	 * it also creates rankTable, which the server reply writes to.
	 */
	private Table buildHeroPanel() {
		Table heroPanel = Game.uiController.createTable();
		// Nine-patch with 100-pixel borders on every side, so the corners keep their size when the
		// panel stretches.
		heroPanel.setBackground(new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.tableBackground, TextureRegion.class), 100, 100, 100, 100)));
		heroPanel.pad(60f, 80f, 50f, 80f);
		{
			TextureRegion title = loadedResources.getResourceTyped(sceneData.title, TextureRegion.class);
			heroPanel.add(new Image(title)).height(title.getRegionHeight() + 10).colspan(2).row();
		}
		PageSwitcher pageSwitcher = new PageSwitcher();
		pageSwitcher.addPage("team", buildRankingPanel());
		// Negative side padding lets the page reach 50 pixels into the panel's 80-pixel horizontal
		// padding on each side.
		heroPanel.add(pageSwitcher).colspan(2).expand().padLeft(-50).padRight(-50).fill().row();
		return heroPanel;
	}

	/**
	 * Builds a label/value grid and keeps the value labels in fields so updateSeasonInfo can
	 * change them; until the server answers they read 0 or are empty.
	 */
	private Table buildSeasonInfo() {
		Table table = Game.uiController.createTable();

		Game.profile.dummyUserData.ensureMaxDamageInitialize();
		
		table.setWidth(400);
		table.setHeight(300);
		table.top().right();
		table.add(Game.uiController.createNormalLabel("Season: ")).left();
		table.add(this.seasonNameLabel = Game.uiController.createNormalLabel("")).spaceLeft(10).left().row();

		table.add(Game.uiController.createNormalLabel("Total damage:")).left();
		table.add(this.totalDamageLabel = Game.uiController.createNormalLabel(TextFormat.format(0L))).spaceLeft(10).left().row();
		table.add(Game.uiController.createNormalLabel("Total attempts:")).left();
		table.add(this.totalAttemptsLabel = Game.uiController.createNormalLabel(TextFormat.format(0L))).spaceLeft(10).left().row();

		table.add(Game.uiController.createNormalLabel("Season ends in:")).left();
		table.add(this.seasonCountdown = new TimerLabel("")).spaceLeft(10).left();

		seasonNameLabel.setColor(Color.GREEN);
		totalDamageLabel.setColor(Color.WHITE);
		totalAttemptsLabel.setColor(Color.WHITE);
		seasonCountdown.setColor(Color.WHITE);
		seasonCountdown.setStyle(Game.uiController.getLabelStyleLarge());
		return table;
	}

	/**
	 * Wraps rankTable in a fading scroll pane inside the team leader frame and shows the
	 * please-wait text until fillRankingTable clears it.
	 */
	private Table buildRankingPanel() {
		Table rankingPanel = Game.uiController.createTable();

		rankTable = Game.uiController.createTable().pad(0, 10, 0, 10);

		AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, rankTable);
		
		Container topDamagePanelRoot = new Container<>(scrollPane).fill();
		topDamagePanelRoot.setBackground(
				new NinePatchDrawable(
						new NinePatch(
								loadedResources.getResourceTyped(sceneData.leaderFrameTeam, TextureRegion.class),
								60, 60, 50, 50)));
		
		rankingPanel.add(topDamagePanelRoot).expand().fill();
		rankTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));
		
		navigator.addFocusable(scrollPane);
		navigator.addFocusable(scrollPane);
		return rankingPanel;
	}

	/**
	 * The countdown comes from two server-side strings, not the device clock: an end time 90,500
	 * ms after the current time resets the timer to 90 seconds, since integer division drops the
	 * remainder.
	 */
	private void updateSeasonInfo(int seasonId, String endTimeString, int totalDamage, int totalAttempts, String currentTimeString) {
		seasonNameLabel.setText(TextFormat.format(seasonId));
		totalDamageLabel.setText(TextFormat.format(totalDamage));
		totalAttemptsLabel.setText(TextFormat.format(totalAttempts));
		long millisecond_end = DateUtils.parseDateTime(endTimeString);
		long millisecond_current = DateUtils.parseDateTime(currentTimeString);
		AppLog.info(TextFormat.join("end     time: ", millisecond_end, "================================"));
		AppLog.info(TextFormat.join("current time: ", millisecond_current, "================================"));
		seasonCountdown.reset((millisecond_end - millisecond_current) / 1000 );
	}

	/**
	 * Builds a boss-fight setup from the dummy boss config and a campaign level. Armor and damage
	 * intervals and increments are copied from the config, and the level's first hero becomes the
	 * AI hero. The hero and each of its skills are put in upgrades at level 100, keyed by lid, so
	 * duplicate lids share one entry. Equipment ids and waves are copied element by element into
	 * new arrays.
	 */
	public static ServerBossHttp.ServerBossInGameDetailsHttp buildInGameDetails(DynamicIndex.CampaignLevelInGame cacheSolo){
		DummyBossConfig boss = Game.dynamicData.dummyBoss;

		ServerBossHttp.ServerBossInGameDetailsHttp booo = new ServerBossHttp.ServerBossInGameDetailsHttp();
		booo.double_armor_interval = boss.doubleArmorInterval.reveal();
		booo.double_damage_interval = boss.doubleDamageInterval.reveal();
		booo.increase_armor = boss.increaseArmor.reveal();
		booo.increase_armor_interval = boss.increaseArmorInterval.reveal();
		booo.increase_damage = boss.increaseDamage.reveal();
		booo.increase_damage_interval = boss.increaseDamageInterval.reveal();

		DynamicIndex.Hero heroDetails = Game.dynamicData.getHero(cacheSolo.heroes[0].hero);

		booo.upgrades = new HashMap<String, Integer>();
		AiHeroText aiHeroText = new AiHeroText();
		booo.hero = aiHeroText;
		booo.hero.hero = heroDetails.lid;
		booo.hero.ai_level = cacheSolo.heroes[0].aiLevel;
		booo.hero.ai_type = cacheSolo.heroes[0].aiType;
		booo.hero.spawn_delta_x = cacheSolo.additionalHeroSpawnPointX  * 1.0f;

		booo.upgrades.put(booo.hero.hero, 100);
		for (int i = 0; i < heroDetails.loadDetails().skills.length; i++) {
			String upgradeId = heroDetails.loadDetails().skills[i].lid;

			booo.upgrades.put(upgradeId, 100);
		}

		booo.equipments = new String[cacheSolo.equipments.length];
		for (int i = 0; i < cacheSolo.equipments.length; i++) {
			booo.equipments[i] = cacheSolo.equipments[i];
		}
		booo.waves = new UnitWaveText[cacheSolo.waves.length];
		for (int i = 0; i < cacheSolo.waves.length; i++) {
			UnitWaveText wave = new UnitWaveText();
			wave.units = cacheSolo.waves[i].units;
			wave.time = cacheSolo.waves[i].time;
			wave.loop_time = cacheSolo.waves[i].loopTime;

			booo.waves[i] = wave;
		}

		return booo;
	}

	/**
	 * Parses userInfo.info as a JSON array of heroes and returns the first. Any failure, including
	 * an empty array whose [0] access throws, is logged and gives null.
	 */
	private DummyUserData.SoloHeroDeserialized deserializeHero(DummyLeaderBoardHttp.UserInfo userInfo) {
		try {
			DummyUserData.SoloHeroDeserialized[] heroes = GameServerApi.parseJson(DummyUserData.SoloHeroDeserialized[].class, userInfo.info);
			AppLog.debug("heroLeng:" + heroes.length);
			return heroes[0];
		} catch (Exception ex) {
			AppLog.debug("getSerializedHero team failed");
			AppLog.debug(userInfo.info);
			return null;
		}
	}

	/**
	 * A failed or non-200 request shows an error toast, a reply with a non-zero errorcode is
	 * ignored, and any exception while handling is logged with the raw body. In the success branch
	 * the new-season check and reward run first, then the table and labels are refreshed, and the
	 * Battle button is set last. An exception partway through leaves the later steps undone.
	 */
	private void requestSeasonInfo() {
		GameServerApi.getLeaderboardInfo(new HttpCallback(taskGroup) {
			@Override
			protected void execute() {
				if (!success || responseCode != 200) {
					Toast2.showToast(Game.tModel.error_processing_server);
					return;
				}
				try {
					LBGetServerInfoHttp result = GameServerApi.parseJson(LBGetServerInfoHttp.class, body);
					AppLog.info("response =============== " + body);
					if (result.errorcode == 0) {
						AppLog.info("errorcode 0");
						// When userData reports a new season id, last season's ranking is searched
						// for this user's reward.
						if (userData.CheckAndSetupNewSeason(result.season_id)) {
							AppLog.info("new season");
							grantSeasonReward(result.last_season_ranking);
						}

						// All entries are added to the table; only the first 10 get rank numbers.
						fillRankingTable(result.current_ranking_list, rankTable, 10);
						updateSeasonInfo(result.season_id, result.end_date, result.lb_info.total_damage, result.lb_info.num_battles, result.current_time_string);
						battleButton.setDisabled(!userData.CanBattle(result.current_time_in_milis));
					}
				} catch (Exception ex) {
					AppLog.error("legendBattleGetSeasonInfo: error parsing result", ex.getMessage());
					AppLog.info(body);
				}
			}
		});
	}

	/**
	 * Goes straight to the boss scene on the left side with the current picks and upgrades,
	 * details built from heroDefinition, and a fresh status with damage and time at zero.
	 */
	private void startBattle() {
		Side pickedSide = Side.Left;
		PickData pickData = BattleUtils.buildPickData();
		UpgradeData upgradeData = Game.profile.upgradeData;

		ServerBossHttp.ServerBossInGameDetailsHttp details = buildInGameDetails(heroDefinition);
		ServerBossStatusHttp status = new ServerBossStatusHttp();
		ServerBossHttp info = new ServerBossHttp();
		info.in_game_details = details;
		status.health = 80000000000L;
		status.damaged = status.current_time = 0L;
		Game.sceneManager.gotoScene(new ServerBossScene2(battleDef.lid, pickedSide, pickData, upgradeData, info, status));
	}

	/**
	 * The user's position in last season's list picks the reward: at index 2 they get
	 * rankingRewards[2] and are stored as rank 3. Only the first match counts, and a user absent
	 * from the list gets nothing. The dialog is pushed before the reward is granted and recorded.
	 */
	private void grantSeasonReward(LBGetServerInfoHttp.LBRankingInfo[] lastSeasonRankingList) {
		for (int i = 0; i < lastSeasonRankingList.length; i++) {
			LBGetServerInfoHttp.LBRankingInfo rankingInfo = lastSeasonRankingList[i];
			if (rankingInfo.user_id != Game.profile.getUserId()) {
				continue;
			}
			DynamicIndex.Reward reward = sceneData.rankingRewards[i];
			Game.sceneManager.pushScene(new RewardDialogScene("Season Reward", TextFormat.join("Rank: ", (i + 1)), reward, true));

			RewardUtils.grantRewards(reward, "legendbtl");
			userData.storeRankingReward(rankingInfo.season_id, i + 1, reward);
			break;
		}
	}

	/**
	 * With forceRecheck it blocks until the level details are loaded, stores heroDefinition, and
	 * adds the first hero's resources, both leader frames and the title to the same batch. Every
	 * call then advances loading and returns the batch's progress.
	 */
	@Override
	public float getLoadProgress(boolean forceRecheck) {
		if (forceRecheck) {
			loadedResources.waitUntilLoaded();
			PointerGroup pointers = new PointerGroup();

			heroDefinition = loadedResources.getResourceTyped(battleDef.ingameDetails, DynamicIndex.CampaignLevelInGame.class);
			DynamicIndex.Hero firstHero = Game.dynamicData.getHero(heroDefinition.heroes[0].hero);
			ResourceCollector.addHeroResources(pointers, firstHero, true);
			pointers.addPointer(sceneData.leaderFrameSolo);
			pointers.addPointer(sceneData.leaderFrameTeam);
			pointers.addPointer(sceneData.title);
			Game.sharedResources.addGroupToBatch(loadedResources, pointers);
		}
		loadedResources.update();
		return loadedResources.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		// Textures read through bagReader in create and fillRankingTable: the campaign background,
		// the panel backgrounds and the three trophy images.
		PointerGroup pointers = new PointerGroup();
		pointers.addPointer(Toast2.currentCampaignBackground());
		pointers.addPointer(Game.services.tableBackground);
		pointers.addPointer(Game.services.pageBackground);
		pointers.addPointer(Game.services.panelBackground);
		pointers.addPointer(Game.services.guildNo1);
		pointers.addPointer(Game.services.guildNo2);
		pointers.addPointer(Game.services.guildNo3);
		return Game.resources.batchOf(pointers);
	}

	@Override
	public void updateScene(float delta) {
		super.updateScene(delta);
		// Advancing taskGroup each frame is what lets the HTTP and time-sync callbacks of this
		// scene run.
		taskGroup.update(delta);
	}

	protected LabelledTable buildRankIcon(Integer viewPrize){
		return Game.uiController.createCupLabel(viewPrize);
	}

	/**
	 * Widgets must exist before refreshSeason, because the server reply writes to rankTable, the
	 * season labels and battleButton.
	 */
	@Override
	public void create() {
		super.create();

		Table container = Game.uiController.createTable();
		Table rightPanel = buildBattlePanel();

		container.setFillParent(true);
		container.setBackground(new TextureRegionDrawable(bagReader.load(Toast2.currentCampaignBackground(), TextureRegion.class)));
		container.add(buildHeroPanel()).width(600f).fill();
		container.add(rightPanel).expand().fill().padBottom(50);
		container.padTop(30f);
		stage.addActor(container);

		Table seasonInfo = buildSeasonInfo();
		stage.addActor(seasonInfo);
		// Pinned to the stage's top-right corner with offsets of 80 and 20.
		ActorLayout.alignTopRightInStage(seasonInfo, stage, 80, 20);

		refreshSeason();
	}

	/**
	 * Rebuilds the leaderboard from scratch. The rank counter is a zero-based index, and
	 * shownCount limits only which rows get a rank number, not how many rows are added.
	 */
	protected void fillRankingTable(LBGetServerInfoHttp.LBRankingInfo[] rankingInfos, Table rankTable, int shownCount) {
		rankTable.clear();
		rankTable.padTop(15f);
		rankTable.top();
		int rank = 0;
		PointerGroup pointers = new PointerGroup();
		Game.sharedResources.addGroupToBatch(loadedResources, pointers);
		loadedResources.waitUntilLoaded();
		int selfUserId = Game.profile.getUserId();
		for (LBGetServerInfoHttp.LBRankingInfo rankingInfo : rankingInfos) {
			final Widget rankRepresentation;
			// Indexes 0 to 2 get the three trophy images scaled to fit 48 pixels; later rows get a
			// centred number label.
			if (rank < 3) {
				Image rankImage;
				if (rank == 0) {
					rankImage = new Image(bagReader.load(Game.services.guildNo1, TextureRegion.class));
				} else if (rank == 1) {
					rankImage = new Image(bagReader.load(Game.services.guildNo2, TextureRegion.class));
				} else {
					rankImage = new Image(bagReader.load(Game.services.guildNo3, TextureRegion.class));
				}
				rankImage.setScaling(Scaling.fit);
				rankImage.setWidth(48);
				rankImage.setHeight(48);

				rankRepresentation = rankImage;
			} else {
				Label rankLabel = Game.uiController.createNormalLabel("");
				// Rows at or beyond shownCount stay in the table, but with a blank rank label.
				if (rank < shownCount) {
					rankLabel.setText(TextFormat.formatGrouped(rank + 1));
				} else {
					rankLabel.setText("");
				}
				rankRepresentation = rankLabel;
				// The user's own row is tinted red on the rank label, only past the top three, and
				// on the name label.
				if (rankingInfo.user_id == selfUserId) {
					rankRepresentation.setColor(Color.RED);
				}
				rankLabel.setAlignment(Align.center);
			}

			// Names are shortened with ellipsizeShared using a limit of 16.
			Actor nameLabel = Game.uiController.createNormalLabel(TextFormat.ellipsizeShared(rankingInfo.user_name, 16));
			if (rankingInfo.user_id == selfUserId) {
				nameLabel.setColor(Color.RED);
			}

			Label totalDamageLabel = Game.uiController.createEmptyLabel();
			totalDamageLabel.setText(TextFormat.formatGrouped(rankingInfo.total_damage));

			Table nameTable = Game.uiController.createTable();
			nameTable.add(nameLabel).expand().left();
			nameTable.row().expandY();
			nameTable.add(totalDamageLabel).expand().right().spaceLeft(10);

			rankTable.add(rankRepresentation).center().size(64);
			rankTable.add(nameTable).expandX().fill().spaceLeft(10);

			navigator.addFocusable(rankRepresentation);
			navigator.addFocusable(nameTable);

			// Dividers go only between rows. With 15 entries and shownCount 10, the tenth row is
			// followed by a divider, a ". . ." label and another divider, then entries 11 to 15
			// appear with blank ranks.
			if (rank < rankingInfos.length - 1) {
				addDivider(rankTable);
				if (rank == shownCount - 1 && shownCount != rankingInfos.length) {
					rankTable.add(Game.uiController.createNormalLabel(". . .")).colspan(4);
					addDivider(rankTable);
				}
			}
			rank++;
		}
	}
	
	@Override
	public void dispose() {
		loadedResources.dispose();
		taskGroup.dispose();
		super.dispose();
	}

	@Override
	public void onFocusGained() {
		// Re-enables input on the HUD's left panel whenever this scene regains focus.
		super.onFocusGained();
		Game.hudView.leftPanel.enableInput();
	}

	@Override
	public boolean handleBack() {
		// Switches to the main menu first, then returns the base class's result.
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return super.handleBack();
	}
}
