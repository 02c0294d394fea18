/*
 * Runs the menu of the endless team-vs mode: a horizontally scrolling backdrop with a campaign
 * button, a boss challenge button, two top-ranking panels and a fixed Next Battle bar.
 * getLoadProgress(true) sets assets and sceneData, and create reads both, so it must run first.
 * create builds the panels before loadTopRankings sends its request, and the reply fills them on
 * the updater, which updateScene ticks. The three entry buttons share one gate: a banned profile
 * gets a message, and a profile that has not won campaign level cl020 gets a toast naming that
 * level and its map.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.utils.TextureSplitter;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.endless_team_vs.EndlessTeamVsHelper;
import com.talvovex.slark.features.endless_team_vs.components.HeroSlotActor;
import com.talvovex.slark.features.endless_team_vs.data.EndlessTeamVsConfig;
import com.talvovex.slark.features.endless_team_vs.data.model.GetTopHttp;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.MainMenuScene2;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

public class EndlessTeamVsMenuScene extends NavigatingScene {

	/**
	 * Created by getLoadProgress(true) from the boss level's in-game details, then extended with
	 * hero, background and sprite sheet pointers; loadIcon adds hero icons later, and onExit
	 * disposes it.
	 */
	public ResourceBag assets;
	/**
	 * Read once when the scene is constructed; every position and image pointer below comes from
	 * it.
	 */
	public EndlessTeamVsConfig layoutData = Game.dynamicData.endlessTeamVs;

	private Stack contentStack;
	/**
	 * Built in create from the scene resources and shared by both HeroSlotActor panels, so it must
	 * be set before createButtonGroup runs.
	 */
	private Drawable backgroundDrawable;
	/**
	 * In-game details of the configured boss level; heroes[0] picks the hero whose resources are
	 * loaded and whose effect is shown on the boss button.
	 */
	private DynamicIndex.CampaignLevelInGame sceneData;
	private HeroSlotActor campaignPanel;
	private HeroSlotActor bossPanel;
	/**
	 * The top-list callback is bound to this executor. updateScene ticks it every frame and onExit
	 * disposes it.
	 */
	private TaskExecutor updater = new TaskExecutor();

	/**
	 * The reply changes the panels only when the request succeeds, the status is 200 and errorcode
	 * is 0; otherwise the panels are left untouched.
	 */
	private void loadTopRankings() {
		GameServerApi.fetchTopList(new HttpCallback(this.updater) {

			@Override
			protected void execute() {

				if (!this.success || this.responseCode != 200)
					return;

				try {
					GetTopHttp res = GameServerApi.parseJson(GetTopHttp.class, this.body);
					if (res.errorcode == 0) {

						campaignPanel.setImage(loadIcon(res.campaign_top.hero));
						campaignPanel.setNameText(res.campaign_top.user_name);
						// The campaign entry shows the localized level word, a space and the level
						// number, while the boss entry below shows only the level value.
						campaignPanel.setValueText(TextFormat.join(Game.tModel.level, " ", res.campaign_top.level));

						bossPanel.setImage(loadIcon(res.boss_challenge_top.hero));
						bossPanel.setNameText(res.boss_challenge_top.user_name);
						bossPanel.setValueText(res.boss_challenge_top.level.toString());

					}
				} catch (Exception e) {
					AppLog.errorWithThrowable("Error parsing result from server", e);
				}

			}
		});
	}

	/**
	 * Builds a 300 by 300 table at the configured boss button position, with the hero's looping
	 * effect entity filling the upper cell and a label below it.
	 */
	private Table createBossChallengeButton() {
		EndlessTeamVsConfig.ButtonConfig bcConfig = layoutData.bossChallenge.button;
		Table result = Game.uiController.createTable();

		result.setSize(300, 300);

		PrototypeStack ps = new PrototypeStack();

		DynamicIndex.Hero hero = Game.dynamicData.getHero(sceneData.heroes[0].hero);
		EntityPrototype ep = this.assets.getResourceTyped(hero.effectEntity, EntityPrototype.class);
		ps.apply(ep);
		ps.setPlaying(true);
		ps.toBack();

		result.add(ps).expand().fill().row();

		result.add(Game.uiController.createNormalLabel("Boss Challenge"));

		result.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);

				// The ban check comes first, so a banned profile never reaches the unlock check or
				// the fight scene.
				if (GameCommonUtil.isHackedProfile()) {
					Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
					return;
				}

				// The mode opens only after campaign level cl020 has been won
				if (Game.profile.getCampaignUserData("cl020").win)
				{
					Game.sceneManager.pushScene(new EndlessTeamVsFightScene());
				}
				else
				{
					String level = Game.dynamicData.getCampaignLevel("cl020").name;
					String stage = Game.dynamicData.campaignMapsByLevel.get("cl020").displayName;
					Toast2.showToast(Game.tModel.win_campaign_level_to_open(level, stage));
				}
			}
		});

		result.setPosition(bcConfig.x, bcConfig.y);
		navigator.addFocusable(result);
		return result;
	}

	/**
	 * Places the boss ranking panel 300 right of and 300 above the boss button; a tap opens the
	 * leaderboard with true, while the campaign panel passes false.
	 */
	private Group createBossPanel() {
		EndlessTeamVsConfig.ButtonConfig bcConfig = layoutData.bossChallenge.button;

		bossPanel = new HeroSlotActor(backgroundDrawable);
		bossPanel.setPosition(bcConfig.x + 300, bcConfig.y + 300);
		bossPanel.startBobbing();

		bossPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.sceneManager.pushScene(new EndlessTeamLeaderboardScene(true));
			}

		});

		navigator.addFocusable(bossPanel);

		return bossPanel;
	}

	/**
	 * Places the campaign ranking panel 150 right of and 400 above the campaign button's
	 * configured x and y.
	 */
	private Group createCampaignPanel() {
		EndlessTeamVsConfig.ButtonConfig bcConfig = layoutData.campaign.button;

		campaignPanel = new HeroSlotActor(this.backgroundDrawable);
		campaignPanel.setPosition(bcConfig.x + 150, bcConfig.y + 400);
		campaignPanel.startBobbing();

		campaignPanel.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				Game.sceneManager.pushScene(new EndlessTeamLeaderboardScene(false));
			}
		});

		navigator.addFocusable(campaignPanel);
		return campaignPanel;
	}

	/**
	 * Uses the same ban and cl020 gate as the other entry buttons, but opens the pre-fight scene;
	 * it also takes navigator focus when it is built.
	 */
	private Button createNextBattleButton() {
		TextButton result = Game.uiController.createTextButton("Next Battle");

		result.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (GameCommonUtil.isHackedProfile()) {
					Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
					return;
				}

				if (Game.profile.getCampaignUserData("cl020").win)
					Game.sceneManager.pushScene(new EndlessTeamPreFightScene());
				else
				{
					String level = Game.dynamicData.getCampaignLevel("cl020").name;
					String stage = Game.dynamicData.campaignMapsByLevel.get("cl020").displayName;
					Toast2.showToast(Game.tModel.win_campaign_level_to_open(level, stage));
				}
			}
		});

		navigator.addFocusable(result);
		navigator.focusActor(result);
		return result;
	}

	@SuppressWarnings("unused")
	private Button createResetButton() {
		TextButton result = Game.uiController.createTextButton("Reset");

		result.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				Game.sceneManager.pushResultScene(new YesNoDialogScene("Reset Progress?", "Are you sure?", true), new Listener2<Boolean>() {
					@Override
					public void accept(Object sender, Boolean value) {
						if (value) {
							EndlessTeamVsHelper.resetProgress();
							GameServerApi.updateProgress(1, true, new HttpCallback(Game.core) {
								@Override
								protected void execute() {
									if (!this.success || this.responseCode != 200)
										return;
									AppLog.debug("update reset count to server");
								}
							});
						}
					}
				});
			}
		});

		navigator.addFocusable(result);
		return result;
	}

	/**
	 * A fill-parent table whose first row is an empty cell spanning four columns that expands to
	 * push the second row to the bottom; the empty expandX cell then pushes the 200 by 100 button
	 * to the right edge.
	 */
	private Table createBottomBar() {
		Table result = Game.uiController.createTable();

		result.add().colspan(4).expand().row();

		result.add().expandX();
		result.add(createNextBattleButton()).size(200, 100);

		result.setFillParent(true);
		return result;

	}

	/**
	 * The add order sets both the draw order, later actors on top, and the order in which the
	 * creators register with the navigator.
	 */
	private Group createButtonGroup() {
		Group result = new Group();

		result.addActor(createCampaignButton());
		result.addActor(createCampaignPanel());
		result.addActor(createBossChallengeButton());
		result.addActor(createBossPanel());

		return result;
	}

	private Button createCampaignButton() {
		EndlessTeamVsConfig.ButtonConfig button = layoutData.campaign.button;

		// The sprite sheet is split by the two config split values, and only regions[0] is used,
		// for both the image and the size.
		TextureRegion[] regions = TextureSplitter.splitRegion(assets.getResourceTyped(button.spriteSheet, TextureRegion.class), button.split[1], button.split[0]);
		float w = regions[0].getRegionWidth();
		float h = regions[0].getRegionHeight();
		Button result = Game.uiController.createTintedButton(regions[0]);
		// Scales the frame to 85 percent, so a 400 by 200 frame becomes a 340 by 170 button.
		result.setSize(w * 0.85f, h * 0.85f);
		// With Align.bottom the config x is the horizontal center and the bottom edge sits at a
		// fixed y of 100, whatever the config y is.
		result.setPosition(button.x, 100, Align.bottom);
		result.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if (GameCommonUtil.isHackedProfile()) {
					Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
					return;
				}

				if (Game.profile.getCampaignUserData("cl020").win)
					Game.sceneManager.pushScene(new HeroSelectScene());
				else
				{
					String level = Game.dynamicData.getCampaignLevel("cl020").name;
					String stage = Game.dynamicData.campaignMapsByLevel.get("cl020").displayName;
					Toast2.showToast(Game.tModel.win_campaign_level_to_open(level, stage));
				}
			}
		});
		result.row();
		result.add(Game.uiController.createNormalLabel("Campaign")).padBottom(-400);

		navigator.addFocusable(result);
		return result;
	}

	// Loads the hero's icon synchronously and wraps it in a drawable
	private Drawable loadIcon(String id)
	{
		DynamicIndex.CommonEntry c = Game.dynamicData.getHero(id);
		// The icon goes into assets, so it is freed along with the rest of that bag in onExit.
		Game.sharedResources.addPointerToBatch(assets, c.icon);
		assets.waitUntilLoaded();
		return new TextureRegionDrawable(assets.getResourceTyped(c.icon, TextureRegion.class));
	}

	@Override
	public void onExit() {
		super.onExit();
		this.assets.dispose();
		this.updater.dispose();
	}

	@Override
	public float getLoadProgress(boolean started) {
		if (started)
		{
			PointerGroup pg = new PointerGroup();

			DynamicIndex.LevelBase levelBase = Game.dynamicData.getBossLevel(layoutData.bossChallenge.bossLevelId);

			assets = Game.sharedResources.batchOfPointers(levelBase.ingameDetails);
			assets.waitUntilLoaded();

			sceneData = assets.getResourceTyped(levelBase.ingameDetails, DynamicIndex.CampaignLevelInGame.class);

			ResourceCollector.addHeroResources(pg, Game.dynamicData.getHero(sceneData.heroes[0].hero), true);

			pg.addPointers(layoutData.backgroundImages);
			pg.addPointer(layoutData.skyImage);
			pg.addPointer(layoutData.campaign.button.spriteSheet);

			Game.sharedResources.addGroupToBatch(assets, pg);
		}

		assets.update();

		return assets.getProgress();
	}

	@Override
	public ResourceBag getResources() {
		PointerGroup pg = new PointerGroup();

		pg.addPointer(Game.services.attackDefendFirstPlaceCircle);

		return Game.resources.batchOf(pg);
	}

	@Override
	public void updateScene(float dt) {
		super.updateScene(dt);
		// Ticking here is what runs the top-list callback on the scene's update path.
		this.updater.update(dt);
	}

	@Override
	public void create() {
		super.create();

		// Must come before createButtonGroup, which hands this drawable to both panels.
		backgroundDrawable = new TextureRegionDrawable(sceneResources.getResourceTyped(Game.services.attackDefendFirstPlaceCircle, TextureRegion.class));

		Table background = Game.uiController.createTable();
		background.add(new Image(assets.getResourceTyped(layoutData.skyImage, TextureRegion.class)))
				.expand().fill();

		Table decoration = Game.uiController.createTable();
		// One image per configured background pointer, all laid out side by side in a single row.
		for (int i = 0; i < layoutData.backgroundImages.length; i++) {
			decoration.add(new Image(assets.getResourceTyped(layoutData.backgroundImages[i], TextureRegion.class)));
		}

		Group buttons = createButtonGroup();

		contentStack = new Stack();
		contentStack.add(background);
		contentStack.add(decoration);
		contentStack.add(buttons);

		ScrollPane sp = new ScrollPane(contentStack);
		sp.setFillParent(true);

		// Scrolls horizontally only, and overscroll is off on both axes, so the content stops at
		// its edges.
		sp.setScrollingDisabled(false, true);
		sp.setOverscroll(false, false);

		stage.addActor(sp);
		// Added after the scroll pane, so the bottom bar draws above it and stays fixed while the
		// content scrolls.
		stage.addActor(createBottomBar());

		// Called last, because the reply writes into campaignPanel and bossPanel, which
		// createButtonGroup has just built.
		loadTopRankings();
	}

	@Override
	public void onFocusGained() {
		super.onFocusGained();
		Game.hudView.leftPanel.showDefault();
	}

	@Override
	public boolean handleBack() {
		// The back key returns to the main menu.
		Game.sceneManager.gotoScene(new MainMenuScene2());
		return true;
	}
}
