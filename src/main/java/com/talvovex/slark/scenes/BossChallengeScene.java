/*
 * Shows the boss challenge menu: a leaderboard panel with solo and team pages, a mode panel with
 * the boss preview and Solo/Team buttons, and the player's stored max damage in the top-right
 * corner. The constructor opens a resource bag holding the boss level's in-game details. On first
 * entry, getLoadProgress waits for that bag, reads bossSettings from it and queues the hero, frame
 * and title resources, and createModePanel and startBattle both depend on that having happened.
 * Each ranking page sends its own leaderboard request, and its callback, built on actionRunner,
 * parses the reply and fills the page. Solo starts a local boss battle built by createBossDetails,
 * and Team pushes a team pick scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.DummyUserData;
import com.talvovex.slark.dynamic.DummyBossConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.AiHeroText;
import com.talvovex.slark.dynamic.model.UnitWaveText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.DummyLeaderBoardHttp;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.ingame.model.PickData;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

import java.util.HashMap;

public class BossChallengeScene extends NavigatingScene {

	/**
	 * Dummy boss config from dynamic data, which supplies the boss level id, the leaderboard
	 * frames and title, and the boss stat modifiers copied by createBossDetails.
	 */
	private DummyBossConfig levelConfig;
	/**
	 * Boss level entry found by levelConfig.bossLevelLid; its ingameDetails pointer seeds
	 * loadedResources and its lid is handed to the battle scene.
	 */
	private DynamicIndex.BossLevel heroKey;
	/**
	 * Bag owned by this scene: it starts with the in-game details, later receives the hero,
	 * frames, title and leaderboard hero icons, and is disposed in dispose.
	 */
	private ResourceBag loadedResources;
	/**
	 * Null until getLoadProgress(true) reads it from loadedResources; only heroes[0] is used, by
	 * createModePanel and startBattle.
	 */
	private DynamicIndex.CampaignLevelInGame bossSettings;
	/**
	 * Leaderboard callbacks are built with this executor; updateScene ticks it every frame and dispose
	 * releases it.
	 */
	private TaskExecutor actionRunner;

    /**
     * The assignment order matters: levelConfig supplies the lid for heroKey, and heroKey supplies
     * the pointer that opens loadedResources.
     */
    public BossChallengeScene() {
		super();
        levelConfig = Game.dynamicData.dummyBoss;
        heroKey = Game.dynamicData.getBossLevel(levelConfig.bossLevelLid);
		loadedResources = Game.sharedResources.batchOfPointers(heroKey.ingameDetails);
		actionRunner = new TaskExecutor();
	}
	
	/**
	 * Closes the current row, adds a 2-pixel black line at 40% opacity spanning four columns, and
	 * opens a new row so the next cells start below the line.
	 */
	private void addDivider(Table table) {
		table.row();
        Image img = new Image(Game.uiController.createBlankDrawable());
        img.setColor(0, 0, 0, 0.4f);
		table.add(img).height(2).expandX().fill().pad(5).colspan(4);
		table.row();
	}

	/**
	 * Builds a column with the boss hero's effect entity mirrored at 300x300 on top and two 150x75
	 * mode buttons under it; bossSettings must already be set.
	 */
	private Table createModePanel() {
        Table tab = Game.uiController.createTable();

        PrototypeStack effect = new PrototypeStack();
        effect.setMirrored(true);
        // The prototype is read from loadedResources rather than loaded here, so it relies on the
        // hero resources queued in getLoadProgress.
        effect.apply(loadedResources.getResourceTyped(Game.dynamicData.getHero(bossSettings.heroes[0].hero).effectEntity, EntityPrototype.class));
        tab.add(effect).size(300, 300).expand().fill().row();

        Actor btnSolo = Game.uiController.createTextButtonLarge("Solo");
        btnSolo.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                startBattle();
            }
        });

        // Registered with the scene navigator so focus navigation can reach the button; the same
        // is done for every interactive actor below.
        navigator.addFocusable(btnSolo);

        Actor btnCreateTeam = Game.uiController.createTextButtonLarge("Team");
        btnCreateTeam.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new TeamPickScene());
            }
        });

        navigator.addFocusable(btnCreateTeam);

        Table tabBtns = Game.uiController.createTable();
        tabBtns.add(btnSolo).size(150, 75).fill();
        tabBtns.add(btnCreateTeam).size(150, 75).fill();
        tab.add(tabBtns).expandX();

        return tab;
	}

	/**
	 * Builds the framed left panel: a title image, a page switcher whose solo and team pages are
	 * both built at once (so both leaderboard requests go out together), and two gold tab buttons
	 * that switch pages.
	 */
	private Table createLeaderboardTabs() {
		Table tab = Game.uiController.createTable();
		// The panel texture comes through bagReader and is listed in getResources; the 100-pixel
		// nine-patch borders keep the corners unscaled.
		tab.setBackground(new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.bossPartyBangRank, TextureRegion.class), 100, 100, 100, 100)));
        tab.pad(60, 80, 50, 80);

        TextureRegion regionTitle = loadedResources.getResourceTyped(levelConfig.title, TextureRegion.class);
        // The title row is 10 pixels taller than the texture region, e.g. a 60-pixel region gets a
        // 70-pixel row.
        tab.add(new Image(regionTitle)).height(regionTitle.getRegionHeight()+10).colspan(2).row();

        final PageSwitcher switcher = new PageSwitcher();
        switcher.addPage("solo", createRankingList(true));
        switcher.addPage("team", createRankingList(false));
        // The negative side padding lets the switcher extend 50 pixels into the table's 80-pixel
        // side padding on each side.
        tab.add(switcher).colspan(2).expand().padLeft(-50).padRight(-50).fill().row();

		ButtonGroup btnTabGroup = new ButtonGroup();

        TextButton btnTopSolo = Game.uiController.createTextButtonLarge("Top Solo");
        btnTopSolo.setStyle(Game.uiController.getGoldButtonStyle());
        btnTopSolo.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                switcher.showPage("solo");
            }
        });

        navigator.addFocusable(btnTopSolo);

        TextButton btnTopTeam = Game.uiController.createTextButtonLarge("Top Teams");
        btnTopTeam.setStyle(Game.uiController.getGoldButtonStyle());
        btnTopTeam.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                switcher.showPage("team");
            }
        });

        navigator.addFocusable(btnTopTeam);

        // A libGDX ButtonGroup by default keeps exactly one of the two buttons checked, so the
        // tabs behave as a radio pair.
        btnTabGroup.add(btnTopSolo, btnTopTeam);

        tab.add(btnTopSolo).expandX().fill();
        tab.add(btnTopTeam).expandX().fill();

        return tab;
	}

	/**
	 * Builds one ranking page: a fade scroll pane framed by the solo or team nine-patch, first
	 * showing a wait label that the leaderboard callback later replaces.
	 */
	private Table createRankingList(final boolean aSolo) {
		Table tabContainer = Game.uiController.createTable();
		final Table tab = Game.uiController.createTable().pad(0, 10, 0, 10);
		AutoScrollPane scroll = Game.uiController.createFadeScrollPane(true, tab);
		Container container = new Container(scroll).fill();
        ResourcePointer pointer = aSolo ? levelConfig.leaderFrameSolo : levelConfig.leaderFrameTeam;
        container.setBackground(new NinePatchDrawable(new NinePatch(loadedResources.getResourceTyped(pointer, TextureRegion.class), 60, 60, 50, 50)));
        tabContainer.add(container).expand().fill();
		
		tab.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        requestLeaderboard(aSolo, new HttpCallback(actionRunner) {
            @Override
            protected void execute() {
                // A failed transport or any non-200 status replaces the wait label with a centred
                // cannot-connect message.
                if (!this.success || responseCode != 200) {
                    tab.clear();
                    tab.center();
                    tab.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                } else {
                    try {
                        DummyLeaderBoardHttp obj = GameServerApi.parseJson(DummyLeaderBoardHttp.class, body);
                        // Error code 0 is success; the rows are built with a show count of 50, so
                        // ranks above 50 get blank rank labels.
                        if (obj.errorcode == 0) {
                            populateRanking(obj.result, tab, 50, aSolo);
                            AppLog.debug(body);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(obj.errorcode));
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("error processing region top", ex);
                    }
                }
            }
        });

        // createLeaderboardTabs builds solo first and team second, so the team page's scroll is
        // the last one passed to focusActor.
        navigator.addFocusable(scroll);
        navigator.focusActor(scroll);
		
		return tabContainer;
	}

	/**
	 * Shows two label/value rows with the stored solo and team max damage; the panel is given a
	 * fixed 400x100 size because create places it straight on the stage rather than in a layout
	 * parent.
	 */
	private Table createMaxDamagePanel() {
		final Table tab = Game.uiController.createTable();
        // Ensures both max damage values exist before reveal is called on them below.
        Game.profile.dummyUserData.ensureMaxDamageInitialize();

		tab.setWidth(400f);
		tab.setHeight(100f);

        tab.top().right();
		tab.add(Game.uiController.createSmallLabel("Solo Max Damage:")).left();
		tab.add(Game.uiController.createSmallLabel(TextFormat.format(Game.profile.dummyUserData.maxDamageSolo.reveal()))).spaceLeft(10).right().row();

        tab.add(Game.uiController.createSmallLabel("Team Max Damage:")).left();
        tab.add(Game.uiController.createSmallLabel(TextFormat.format(Game.profile.dummyUserData.maxDamageTeam.reveal()))).spaceLeft(10).right();
        return tab;
	}

    /**
     * Turns the campaign-level boss settings plus the dummy boss modifiers into server-style
     * in-game details for a local battle. Only heroes[0] is used; its lid and every one of its
     * skill lids are set to upgrade level 100. Equipment ids are copied into a new array, and
     * waves are rebuilt field by field into UnitWaveText.
     */
    public static ServerBossHttp.ServerBossInGameDetailsHttp createBossDetails(DynamicIndex.CampaignLevelInGame bossLevel) {
        DummyBossConfig config = Game.dynamicData.dummyBoss;
        ServerBossHttp.ServerBossInGameDetailsHttp result = new ServerBossHttp.ServerBossInGameDetailsHttp();
        result.double_armor_interval = config.doubleArmorInterval.reveal();
        result.double_damage_interval = config.doubleDamageInterval.reveal();
        result.increase_armor = config.increaseArmor.reveal();
        result.increase_armor_interval = config.increaseArmorInterval.reveal();
        result.increase_damage = config.increaseDamage.reveal();
        result.increase_damage_interval = config.increaseDamageInterval.reveal();

        DynamicIndex.Hero heroDetails = Game.dynamicData.getHero(bossLevel.heroes[0].hero);

        result.upgrades = new HashMap<String, Integer>();
        result.hero = new AiHeroText();
        result.hero.hero = heroDetails.lid;
        result.hero.ai_level = bossLevel.heroes[0].aiLevel;
        result.hero.ai_type = bossLevel.heroes[0].aiType;
        // Multiplying by 1f widens the spawn offset to float, e.g. 3 becomes 3.0.
        result.hero.spawn_delta_x = bossLevel.heroes[0].spawnDeltaX * 1f;
        result.upgrades.put(result.hero.hero, 100);
        // Each skill lid is keyed at 100, so a skill sharing the hero's lid would simply overwrite
        // the same entry with the same value.
        for (int i = 0; i < heroDetails.loadDetails().skills.length; i++) {
            result.upgrades.put(heroDetails.loadDetails().skills[i].lid, 100);
        }

        result.equipments = new String[bossLevel.equipments.length];
        for (int i = 0; i < bossLevel.equipments.length; i++) {
            result.equipments[i] = bossLevel.equipments[i];
        }

        result.waves = new UnitWaveText[bossLevel.waves.length];
        for (int i = 0; i < bossLevel.waves.length; i++) {
            UnitWaveText iWave = new UnitWaveText();
            iWave.units = bossLevel.waves[i].units;
            iWave.time = bossLevel.waves[i].time;
            iWave.loop_time = bossLevel.waves[i].loopTime;
            result.waves[i] = iWave;
        }

        return result;
    }

    /**
     * Pairs a hero entry with the level shown on its slot; the level is the skill level plus one,
     * e.g. skill level 0 shows as 1.
     */
    private static class HeroLevel {
        public final DynamicIndex.Hero hero;
        public final Integer level;

        public HeroLevel(DynamicIndex.Hero aHero, int aSkillLevel) {
            this.hero = aHero;
            this.level = aSkillLevel + 1;
        }
    }

    /**
     * The level comes from skill_levels[0]. When deserialization fails, the result has a null hero
     * and level 1 (0 + 1).
     */
    private HeroLevel parseUserHero(DummyLeaderBoardHttp.UserInfo aInfo, boolean aSolo) {
        DummyUserData.SoloHeroDeserialized hr = deserializeHero(aInfo, aSolo);
        if (hr != null) {
            DynamicIndex.Hero data = Game.dynamicData.getHero(hr.hero);
            Integer level = hr.skill_levels[0];
            return new HeroLevel(data, level);
        } else
            return new HeroLevel(null, 0);
    }
	
	protected LabelledTable createRankLabel(Integer aRank) {
		return Game.uiController.createCupLabel(aRank);
	}

    private void requestLeaderboard(boolean aSolo, HttpCallback aCallback) {
        GameServerApi.fetchLeaderboard(aSolo, aCallback);
    }

    /**
     * Solo entries hold one serialized hero; team entries hold an array of heroes, and only the
     * first one is used. Any exception, including an empty array failing at index 0, is logged and
     * returns null.
     */
    private DummyUserData.SoloHeroDeserialized deserializeHero(DummyLeaderBoardHttp.UserInfo aInfo, boolean aSolo) {
        if (aSolo) {
            try {
                return GameServerApi.parseJson(DummyUserData.SoloHeroDeserialized.class, aInfo.info);
            } catch (Exception e) {
                AppLog.debug("getSerializedHero failed");
                return null;
            }
        } else {
            try {
                DummyUserData.SoloHeroDeserialized[] aHeros = GameServerApi.parseJson(DummyUserData.SoloHeroDeserialized[].class, aInfo.info);
                AppLog.debug("heroLeng:"+aHeros.length);
                return aHeros[0];
            } catch (Exception e) {
                AppLog.debug("getSerializedHero team failed");
                AppLog.debug(aInfo.info);
                return null;
            }
        }
    }

    /**
     * Runs in two passes. The first parses every entry's hero and queues its icon, then blocks
     * until the icons are loaded so createSlotTable can find them. The second builds each row as a
     * rank cell, a hero slot and a name/damage block. Each entry's hero is parsed again in the
     * second pass.
     */
    protected void populateRanking(DummyLeaderBoardHttp.UserInfo[] aInfos, Table tab, int aShowCount, boolean aSolo) {
        tab.clear();
        tab.padTop(15);
        tab.top();

        PointerGroup pointer = new PointerGroup();
        for (DummyLeaderBoardHttp.UserInfo iInfo : aInfos) {
            DynamicIndex.CommonEntry iHeroData = parseUserHero(iInfo, aSolo).hero;
            if (iHeroData != null) {
                pointer.addPointer(iHeroData.icon);
            }
        }

        Game.sharedResources.addGroupToBatch(loadedResources, pointer);
        // This blocks the frame in which the callback runs until the newly queued icons are in the
        // bag.
        loadedResources.waitUntilLoaded();

        int myId = Game.profile.getUserId();
        for (int i = 0; i < aInfos.length; i++) {
            DummyLeaderBoardHttp.UserInfo iInfo = aInfos[i];

            Widget Client_Image = null;
            // The first three rows use medal textures fitted into 48x48, inside a 64-pixel cell.
            if (i < 3) {
                if (i == 0) {
                    Client_Image = new Image(bagReader.load(Game.services.rankFirstIcon, TextureRegion.class));
                } else if (i == 1) {
                    Client_Image = new Image(bagReader.load(Game.services.rankSecondIcon, TextureRegion.class));
                } else {
                    Client_Image = new Image(bagReader.load(Game.services.rankThirdIcon, TextureRegion.class));
                }
                ((Image) Client_Image).setScaling(Scaling.fit);
                Client_Image.setWidth(48);
                Client_Image.setHeight(48);
            } else {
                Label lbl = Game.uiController.createTinyLabel("");
                Client_Image = lbl;
                // Rows at index aShowCount and beyond get an empty rank label; with 50, index 49
                // shows "50" and index 50 shows nothing.
                if (i >= aShowCount)
                    lbl.setText("");
                else
                    lbl.setText(TextFormat.formatGrouped(i + 1));
                // The current player's rank number is red here (ranks 4 and below); the name is
                // reddened separately, for every rank.
                if (iInfo.user_id == myId) {
                    Client_Image.setColor(Color.RED);
                }
                lbl.setAlignment(Align.center);
            }

            HeroLevel userHero = parseUserHero(iInfo, aSolo);
            DynamicIndex.Hero heroData = userHero.hero;

            // heroData is null when the hero could not be parsed and is passed on as is, with
            // level 1.
            ContentButtonStack tabHero = Game.uiController.createSlotTable(loadedResources, heroData, userHero.level);

            Actor lblUserName = Game.uiController.createLargeLabel(TextFormat.ellipsizeShared(iInfo.user_name, 16));
            if (iInfo.user_id == myId) {
                lblUserName.setColor(Color.RED);
            }

            Label lblDamage = Game.uiController.createEmptyLabel();
            lblDamage.setText(TextFormat.formatGrouped(iInfo.damage));

            Table tabUserInfo = Game.uiController.createTable();
            tabUserInfo.add(lblUserName).expand().left();
            tabUserInfo.row().expandY();
            tabUserInfo.add(lblDamage).expand().right().spaceLeft(10);

            tab.add(Client_Image).center().size(64);
            tab.add(tabHero).size(64).spaceLeft(10);
            tab.add(tabUserInfo).expandX().fill().spaceLeft(10);

            navigator.addFocusable(Client_Image);
            navigator.addFocusable(tabHero);
            navigator.addFocusable(tabUserInfo);

            // A divider goes between rows but not after the last one. With 60 entries and a show
            // count of 50, a "..." row follows the 50th row, and the remaining rows have blank
            // rank labels. The ellipsis is skipped when the list is exactly aShowCount long.
            if (i < aInfos.length - 1) {
                addDivider(tab);
                if (i == aShowCount - 1 && aShowCount != aInfos.length) {
                    tab.add(Game.uiController.createNormalLabel(". . .")).colspan(4);
                    addDivider(tab);
                }
            }
        }
    }

	/**
	 * Builds the boss battle locally instead of from a server reply. The player takes the left
	 * side with the current picks and upgrades, the status starts at fixed health with no damage
	 * and time 0, and gotoScene replaces this scene.
	 */
	private void startBattle() {
        Side side = Side.Left;
        PickData pd = BattleUtils.buildPickData();
        UpgradeData ud = Game.profile.upgradeData;
        // Create boss battle
        ServerBossHttp.ServerBossInGameDetailsHttp bossLevel = BossChallengeScene.createBossDetails(bossSettings);
        ServerBossStatusHttp status = new ServerBossStatusHttp();
        ServerBossHttp http = new ServerBossHttp();
        http.in_game_details = bossLevel;
        // The l suffix is needed because 80,000,000,000 exceeds the int range.
        status.health = 80000000000l; // NOTE: Hardcode health
        status.damaged = 0;
        status.current_time = 0;
		Game.sceneManager.gotoScene(new ServerBossScene2(heroKey.lid, side, pd, ud, http, status));
	}

    /**
     * The first entry blocks until the in-game details are loaded so bossSettings can be read,
     * then queues the boss hero resources, both leaderboard frames and the title into the same
     * bag. Every call advances loading and reports the bag's progress.
     */
    @Override
    public float getLoadProgress(boolean firstEnter) {
        if (firstEnter) {
            loadedResources.waitUntilLoaded();

            PointerGroup pointer = new PointerGroup();
            bossSettings = loadedResources.getResourceTyped(heroKey.ingameDetails, DynamicIndex.CampaignLevelInGame.class);
            ResourceCollector.addHeroResources(pointer, Game.dynamicData.getHero(bossSettings.heroes[0].hero), true);
            pointer.addPointer(levelConfig.leaderFrameSolo);
            pointer.addPointer(levelConfig.leaderFrameTeam);
            pointer.addPointer(levelConfig.title);

            Game.sharedResources.addGroupToBatch(loadedResources, pointer);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * Shared textures that this scene loads directly through bagReader: background, panel,
     * gold button, scroll shade and medals.
     */
    @Override
    public ResourceBag getResources() {
        PointerGroup pointers = new PointerGroup();
        // The campaign background listed here is the one create sets as the root background.
        pointers.addPointer(Toast2.currentCampaignBackground());
        pointers.addPointer(Game.services.bossPartyBangRank);
        pointers.addPointer(Game.services.goldButtonTexture);
        pointers.addPointer(Game.services.commonScrollpaneLine);
        pointers.addPointer(Game.services.rankFirstIcon);
        pointers.addPointer(Game.services.rankSecondIcon);
        pointers.addPointer(Game.services.rankThirdIcon);

        return Game.resources.batchOf(pointers);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // The leaderboard callbacks are built on this executor, so they depend on this per-frame
        // tick.
        actionRunner.update(delta);
    }

    /**
     * The root table fills the stage, with a 600-wide leaderboard on the left and the mode panel
     * taking the remaining space. The max damage panel is a separate stage actor, pinned top-right
     * with offsets 80 and 20.
     */
    @Override
    public void create() {
        super.create();

        Table root = Game.uiController.createTable();
        root.setFillParent(true);
        root.setBackground(new TextureRegionDrawable(bagReader.load(Toast2.currentCampaignBackground(), TextureRegion.class)));
        root.add(createLeaderboardTabs()).width(600).fill();
        root.add(createModePanel()).expand().fill().padBottom(50);
        root.padTop(30f);

        stage.addActor(root);

        Table myScore = createMaxDamagePanel();
        stage.addActor(myScore);
        ActorLayout.alignTopRightInStage(myScore, stage, 80, 20);
    }

    @Override
    public void dispose() {
        // The scene-owned bag and executor are released before the parent's cleanup.
        loadedResources.dispose();
        actionRunner.dispose();
        super.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Re-enables the HUD left panel input, which InviteDialogScene disables when it gains
        // focus.
        Game.hudView.leftPanel.enableInput();
    }

    @Override
    public boolean handleBack() {
        // Back always leads to the main menu, and the parent's result is still returned.
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return super.handleBack();
    }
}
