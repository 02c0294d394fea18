/*
 * Shows one attack-defend house as a popup: its rank, hourly income, claimable points and history
 * on the left, and an editable hero lineup with an attack button on the right. getLoadProgress
 * loads the house icon into assets, then create builds the layout and calls requestHouseData. The
 * request callbacks run on the scene scheduler, which updateScene advances, and fill the view
 * through applyHouseData and showHistory. applyHouseData builds the hero slots, which the player
 * edits through HeroSelectScene2, and each edit sets heroesChanged. startAttack and handleBack
 * then submit the lineup with submitHeroes before opening OpponentsScene or closing, keeping
 * Game.profile.lastPvHeroes and heroAtPvRegionMap in step with the slots.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ClaimAdPointResultHttp;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.HouseHistoryHttp;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHouseHttp.PvHeroDetailsHttp;
import com.talvovex.slark.http.model.PvHouseHttp.PvHouseDetails;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class PvHouseScene extends TablePopupScene {

    // ===================================================================
    // Data
    // ===================================================================

    private final TaskExecutor scheduler = new TaskExecutor();

    /**
     * Batch created in getLoadProgress(true); create reads the house icon from it, and
     * buildHeroSlots and selectHero add hero icons to it and block until they are loaded.
     */
    private ResourceBag assets;

    private AdRegion house; // The house model

    private Label placeLabel;

    private LabelledTable incomeLabel;

    private LabelledTable currentPointLabel;

    private LabelledTable maxClaimLabel;

    private TextButton claimButton;

    private Table historyTable;

    /**
     * Set when the player changes a slot through the hero picker; startAttack and handleBack
     * submit the lineup only while it is true, and a successful submit from startAttack resets it.
     */
    private boolean heroesChanged = false;

    /**
     * One cell per allowed hero, sized from house.pvMaxHero in buildHeroSlots; null until the
     * first house response arrives, which canAttack treats as attackable.
     */
    @SuppressWarnings("unchecked")
    private SlotCell<Hero>[] heroSlots;

    private TextButton attackButton;

    private Container<Actor> heroContainer;

    private Table topPanel;

    private AttackDefend pvConfig;

    /**
     * Hourly gain from the latest house response, handed to OpponentsScene when an attack starts.
     */
    private int pointGainPerHour;

    /**
     * Heroes the server reported or accepted for this house. On a successful submit they are
     * unmapped from heroAtPvRegionMap before the new lineup is mapped. applyHouseData and a
     * successful submit only append to this list.
     */
    private ArrayList<PvHeroDetailsHttp> heroDetails = new ArrayList<PvHouseHttp.PvHeroDetailsHttp>();

    // ===================================================================
    // Visuals resources
    // ===================================================================

    private Drawable panelBackground;

    // ===================================================================
    // Init
    // ===================================================================

    public PvHouseScene(AdRegion house) {
        // The popup takes 80% of the viewport in each dimension.
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.8f);

        this.house = house;
        // Rank-based claim caps are read from this config in getMaxPointForPlace.
        this.pvConfig = Game.dynamicData.partiesVersus;
    }

    // ===================================================================
    // Background
    // ===================================================================

    private void createBackground() {
        // Builds the panel frame from the hero border texture with fixed stretch margins of 50
        // left, 50 right, 30 top and 30 bottom, in libGDX NinePatch argument order; create sets
        // this one drawable on both column panels.
        this.panelBackground = new NinePatchDrawable(
            new NinePatch(
                bagReader.get(Game.services.commonHeroBorder, TextureRegion.class),
                50,
                50,
                30, 30
            )
        );
    }

    // ===================================================================
    // Private API
    // ===================================================================

    private boolean canAttack() {

        // Before buildHeroSlots runs there are no slots to validate, so the check passes.
        if (heroSlots == null) {
            return true;
        }

        // Two rules are checked: no hero id may appear in two slots, and every placed hero must be
        // the profile's main hero or be listed in Game.profile.heroes. Empty slots are skipped, so
        // an all-empty lineup passes. Example: slots [A, null, A] set duplicate when i=0 meets
        // j=2, and the method returns false.
        boolean valid = true;
        boolean duplicate = false;
        for (int i = 0; i < heroSlots.length; i++) {
            Hero hero1 = heroSlots[i].getUnit();
            if (hero1 == null) continue;
            for (int j = 0; j < heroSlots.length; j++) {
                Hero hero2 = heroSlots[j].getUnit();
                if (i != j && hero2 != null && hero1.lid.equals(hero2.lid)) {
                    duplicate = true;
                    break;
                }
            }
            if (duplicate) break;
        }

        // Ownership check stops at the first placed hero that is found in neither profile.hero nor
        // profile.heroes.
        for (int i = 0; i < heroSlots.length; i++) {
            Hero hero = heroSlots[i].getUnit();
            if (hero == null) continue;
            boolean found = hero.lid.equals(Game.profile.hero);
            if (!found) {
                for (int j = 0; j < Game.profile.heroes.size(); j++) {
                    if (hero.lid.equals(Game.profile.heroes.get(j))) {
                        found = true;
                        break;
                    }
                }
            }
            if (!found) {
                valid = false;
                break;
            }
        }

        return valid && !duplicate;
    }

    /**
     * Places heroId relative to the tapped slot; a null heroId clears the tapped slot, which the
     * picker listener uses to remove a hero picked a second time.
     */
    private void selectHero(int index, String heroId) {
        SlotCell slot = heroSlots[index];
        if (heroId == null) {
            slot.setUnit(null);
            return;
        }

        CommonEntry currentHero = slot.getUnit();
        boolean def = false;
        // Tapping an empty slot fills the lowest-index empty slot instead, keeping the lineup
        // packed toward the front. Example: with slots [A, empty, empty], tapping index 2 and
        // picking B puts B at index 1. The loop always finds a slot because the tapped one is
        // itself empty.
        if (currentHero == null) {
            def = true;
            for (int i = 0, n = heroSlots.length; i < n; i++) {
                SlotCell<Hero> cslot = heroSlots[i];
                if (cslot.getUnit() == null) {
                    slot = cslot;
                    break;
                }
            }
        } else if (slot.getUnit().lid.equals(heroId)) {
            def = false;
        } else {
            def = true;
        }
        boolean match = false;
        // When filling or replacing a slot, heroId is rejected if any slot already holds it, which
        // upholds canAttack's no-duplicate rule.
        if (def) {
            for (int i = 0, n = heroSlots.length; i < n; i++) {
                SlotCell<Hero> cslot = heroSlots[i];
                if (cslot.getUnit() == null) continue;
                if (cslot.getUnit().lid.equals(heroId)) {
                    match = true;
                    break;
                }
            }
        }

        if (!match) {
            // The icon is queued into the scene batch and loaded synchronously, so the SlotCell
            // can draw it at once.
            CommonEntry hero = Game.dynamicData.getEntry(heroId);
            Game.sharedResources.addPointerToBatch(assets, hero.icon);
            assets.waitUntilLoaded();
            slot.setUnit(hero);
        } else {
            Toast2.showToast(Game.tModel.heroes_already_selected);
        }
    }

    private void startAttack() {
        // Ids are gathered in slot order with empty slots dropped, so [A, null, B] becomes [A, B]
        // for OpponentsScene.
        final ArrayList<String> heroIds = new ArrayList<String>();

        for (int i = 0; i < heroSlots.length; i++) {
            Hero hero = heroSlots[i].getUnit();
            if (hero == null) {
                continue;
            }
            heroIds.add(hero.lid);
        }

        // A changed lineup must first be accepted by the server; OpponentsScene is pushed only
        // from the success callback, which also clears heroesChanged. An unchanged lineup goes
        // straight to OpponentsScene.
        if (heroesChanged) {
            submitHeroes(new Runnable() {
                @Override
                public void run() {
                    heroesChanged = false;
                    Game.sceneManager.pushScene(new OpponentsScene(house, heroIds.toArray(new String[heroIds.size()]), pointGainPerHour));
                }
            }, new Runnable() {
                @Override
                public void run() {

                }
            });
        } else {
            Game.sceneManager.pushScene(new OpponentsScene(house, heroIds.toArray(new String[heroIds.size()]), pointGainPerHour));
        }

    }

    /**
     * Thin tinted line used as a separator; callers size it with height(1) or width(1).
     */
    private static Image createDivider(float r, float g, float b, float a) {
        Image result = new Image(Game.uiController.createBlankDrawable());
        result.setColor(r, g, b, a);
        return result;
    }

    /**
     * Sends two independent requests: the house response fills rank, points and hero slots, and
     * the history response fills historyTable. The two can arrive in either order.
     */
    private void requestHouseData() {
        // Both callbacks run on this scene's scheduler, so their UI changes happen during updateScene
        // on the scene's thread.
        GameServerApi.getPvHouse(house.id, new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        PvHouseHttp response = GameServerApi.parseJson(PvHouseHttp.class, body);
                        if (response.errorcode == 0) {
                            // A banned response closes the popup before showing the notice, and
                            // applyHouseData is skipped.
                            if (response.banned) {
                                close();
                                Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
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
        GameServerApi.getPvHouseHistory(house.id, new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                // History failures are only logged; unlike the house request, a failed connection
                // here shows no toast.
                if (success && responseCode == 200) {
                    try {
                        HouseHistoryHttp response = GameServerApi.parseJson(HouseHistoryHttp.class, body);
                        if (response.errorcode == 0) {
                            showHistory(response.list);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing house history", e);
                    }
                }
            }
        });
    }

    private void refreshHeroSlots() {
        // Rebuilds the saved lineup from scratch on every call; the array stays aligned with
        // heroSlots and holds null for empty or removed slots.
        Game.profile.lastPvHeroes = new String[heroSlots.length];

        // Stays true only if no slot keeps an available hero, in which case the attack button is
        // disabled.
        boolean unavailable = true;
        for (int i = 0, n = heroSlots.length; i < n; i++) {
            SlotCell<Hero> slot = heroSlots[i];
            Hero hero = slot.getUnit();
            Hero newHero = null;
            // A slot keeps its hero only if RewardUtils.hasHeroMatch accepts the id; otherwise the
            // slot is emptied and its level hidden.
            boolean available = hero != null && RewardUtils.hasHeroMatch(hero.lid, true);
            if (available) {
                newHero = hero;
                unavailable = false;
            }

            if (newHero == null) {
                slot.setUnit(null);
                slot.setLevel(0);
                slot.setShowLevel(false);
            } else {
                // The level shown is the upgrade level index plus one, so an index of 2 shows
                // level 3.
                slot.setLevel(Game.profile.upgradeData.getLevelIndexOf(newHero.lid) + 1);
                slot.setShowLevel(true);
            }

            Game.profile.lastPvHeroes[i] = newHero == null ? null : newHero.lid;
        }

        attackButton.setDisabled(unavailable);
    }

    private void submitHeroes(final Runnable onSuccess, final Runnable onFailure) {
        // An invalid lineup is not sent and neither callback runs, so the caller's success and
        // failure actions are both skipped.
        if (!canAttack()) {
            return;
        }

        UpgradeData upgradeData = Game.profile.upgradeData;

        final PvHouseDetails details = new PvHouseDetails();
        // The array is indexed by slot, so empty slots stay as null entries and the server
        // receives the heroes at their laid-out positions.
        final PvHeroDetailsHttp[] heroes = details.heroes = new PvHeroDetailsHttp[heroSlots.length];
        for (int i = 0; i < heroSlots.length; i++) {
            Hero hero = heroSlots[i].getUnit();
            if (hero == null) {
                continue;
            }
            PvHeroDetailsHttp data = heroes[i] = new PvHeroDetailsHttp();
            data.hero = hero.lid;
            // Four skill levels are taken from the hero's first four skills, each as upgrade index
            // plus one; this requires loadDetails to list at least four skills.
            data.skill_level = new Integer[4];
            data.skill_level[0] = upgradeData.getLevelIndexOf(hero.loadDetails().skills[0].lid) + 1;
            data.skill_level[1] = upgradeData.getLevelIndexOf(hero.loadDetails().skills[1].lid) + 1;
            data.skill_level[2] = upgradeData.getLevelIndexOf(hero.loadDetails().skills[2].lid) + 1;
            data.skill_level[3] = upgradeData.getLevelIndexOf(hero.loadDetails().skills[3].lid) + 1;
        }

        String body = GameServerApi.toJsonString(details);

        AppLog.info(body);

        // This callback is posted to Game.core rather than to the scene scheduler, so it does not
        // wait for updateScene.
        GameServerApi.updatePvHouseDetails(house.id, body, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp response = GameServerApi.parseJson(ErrorableHttp.class, body);

                        if (response.errorcode == 0) {
                            // Old assignments are cleared before the new ones are set, so a hero
                            // kept in the lineup ends up mapped to this house rather than to null.
                            // Example: old [A, B] and new [A, C] leave A and C mapped to house.id
                            // and B mapped to null.
                            for (int i = 0, n = heroDetails.size(); i < n; i++) {
                                if (heroDetails.get(i) != null) {
                                    Game.profile.heroAtPvRegionMap.put(heroDetails.get(i).hero, null);
                                }
                            }

                            for (int i = 0, n = heroes.length; i < n; i++) {
                                if (heroes[i] != null) {
                                    Game.profile.heroAtPvRegionMap.put(heroes[i].hero, house.id);
                                }
                            }
                            // Appended rather than replaced, so the next successful submit also
                            // unmaps these heroes.
                            Collections.addAll(heroDetails, heroes);

                            // The profile is saved and synced before onSuccess runs, so the next
                            // scene sees the new assignments.
                            Game.profileStore.save();

                            GameServerApi.updateProfile();

                            onSuccess.run();
                        } else {
                            onFailure.run();
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing house", e);
                        onFailure.run();
                    }
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    onFailure.run();
                }
            }
        });
    }

    // ===================================================================
    // Super's methods
    // ===================================================================

    @Override
    public float getLoadProgress(boolean preload) {
        // Only a call with preload true creates the batch, holding just the house icon, so such a
        // call must come first; calling with true again replaces the batch. Every call advances
        // loading and returns its fraction.
        if (preload) {
            PointerGroup assets = new PointerGroup();

            assets.addPointer(house.icon);

            this.assets = Game.sharedResources.batchOf(assets);
        }

        assets.update();

        return assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Shared UI textures and sounds are appended to the parent's bag; bagReader reads them in
        // createBackground, create and showHistory.
        ResourceBag result = super.getResources();

        PointerGroup assets = new PointerGroup();

        assets.addPointer(Game.services.commonMissionBg);
        assets.addPointer(Game.services.commonHeroBorder);
        assets.addPointer(Game.services.commonHeroBorderFill);
        assets.addPointers(new ResourcePointer[]{Game.services.attackDefendLvUp, Game.services.attackDefendLvDown});
        assets.addPointer(Game.services.commonUiSplitPattern);
        assets.addPointer(Game.services.attackDefendLeaderIcon);
        assets.addPointer(Game.services.attackDefendBoostIcon);
        assets.addPointers(new ResourcePointer[]{Game.services.boostTowerAdEffect, Game.services.boostSound});

        return Game.resources.addGroupToBatch(result, assets);
    }

    @Override
    public void updateScene(float deltaTime) {
        super.updateScene(deltaTime);
        // Advancing the scheduler here is what runs the HTTP callbacks bound to it and the
        // ExecutorTasks posted by the claim handler.
        scheduler.update(deltaTime);
    }

    @Override
    public void create() {
        super.create();

        // Must run before the layout, which sets panelBackground on both columns.
        createBackground();

        // init left
        Table rankTop = Game.uiController.createTable();
        Table incomeView = Game.uiController.createTable();

        // The house icon was loaded in getLoadProgress, so it is available here without waiting.
        final Image houseIcon = new Image(assets.getResourceTyped(house.icon, TextureRegion.class));
        final Label regionName = Game.uiController.createNormalLabel(house.name);

        // Stays empty until applyHouseData writes the rank.
        placeLabel = Game.uiController.createNormalLabel((String) null);
        placeLabel.setColor(Color.GREEN);
        final TextButton leaderboardButton = Game.uiController.createTextButton("");
        leaderboardButton.clearChildren();
        leaderboardButton.add(new Image(bagReader.get(Game.services.attackDefendLeaderIcon, TextureRegion.class))).size(25);
        leaderboardButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new RegionRankingScene(house));
            }
        });
        navigator.addFocusable(leaderboardButton);

        Table rankView = Game.uiController.createTable();
        Table guildPortraitView = Game.uiController.createTable();

        rankView.add(Game.uiController.createNormalLabel(Game.tModel.rank_colon_space)).left().row();
        rankView.add(placeLabel).left().fill().expand().padLeft(10).row();
        rankView.add(leaderboardButton).width(100).left();

        guildPortraitView.add(regionName).top().row();
        guildPortraitView.add(houseIcon).size(100).row();

        rankTop.add(guildPortraitView).spaceRight(5).top().left();
        rankTop.add(createDivider(255, 255, 255, 0.1f)).width(1).fillY().spaceRight(5);
        rankTop.add(rankView).left().expand().fill();

        incomeLabel = Game.uiController.createSwordLabel(null);

        Table incomeSpeedTable = Game.uiController.createTable();
        incomeSpeedTable.add(incomeLabel);
        incomeSpeedTable.add(Game.uiController.createSmallLabel(Game.tModel.per_hour));

        currentPointLabel = Game.uiController.createCupLabel(0);
        maxClaimLabel = Game.uiController.createSwordLabel(null);

        claimButton = Game.uiController.createTextButton(Game.tModel.claim);
        // Stays disabled until applyHouseData sees unclaimed points.
        claimButton.setDisabled(true);

        incomeView.add(Game.uiController.createSmallLabel(Game.tModel.rank_income)).left();
        incomeView.add(incomeSpeedTable).left().row();

        incomeView.add(Game.uiController.createSmallLabel(Game.tModel.current_rooks)).left();
        incomeView.add(currentPointLabel).left().row();

        incomeView.add(Game.uiController.createSmallLabel(Game.tModel.max_claim_rooks)).left();
        incomeView.add(maxClaimLabel).left().row();

        incomeView.add(claimButton).expand().minWidth(140).colspan(2).top();

        topPanel = Game.uiController.createTable();
        topPanel.add(rankTop).expandX().fillX().spaceBottom(10).row();
        topPanel.add(incomeView).expand().fill();

        // init middle

        historyTable = Game.uiController.createTable();
        AutoScrollPane historyScrollPane = Game.uiController.createFadeScrollPane(true, historyTable);
        navigator.addFocusable(historyScrollPane);

        Table announcementTable = Game.uiController.createTable();
        announcementTable.add(topPanel).fill().colspan(3).row();
        announcementTable.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5);
        announcementTable.add(Game.uiController.createSmallLabel(Game.tModel.history));
        announcementTable.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5).row();
        announcementTable.add(historyScrollPane).expand().fill().colspan(3);

        // init right

        Table heroChooser = Game.uiController.createTable();

        // Shows a loading label until applyHouseData swaps in the slot table built by
        // buildHeroSlots.
        heroContainer = new Container<Actor>(
            Game.uiController.createNormalLabel(Game.tModel.loading_dot, 1)
        ).fill();

        attackButton = Game.uiController.createTextButton(Game.tModel.attack);
        // Stays disabled until refreshHeroSlots finds at least one available hero.
        attackButton.setDisabled(true);
        attackButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // An invalid lineup is ignored without feedback; startAttack runs only when
                // canAttack passes.
                if (canAttack()) {
                    startAttack();
                }
            }
        });
        navigator.addFocusable(attackButton);

        heroChooser.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5);
        heroChooser.add(Game.uiController.createSmallLabel(Game.tModel.your_heroes));
        heroChooser.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5).row();
        heroChooser.add(heroContainer).expand().fill().colspan(3).row();
        heroChooser.add(attackButton).colspan(3);

        // reassemble
        announcementTable.setBackground(panelBackground);
        announcementTable.pad(10);

        heroChooser.setBackground(panelBackground);
        heroChooser.pad(10);

        // The left column expands only vertically, while the hero column expands to fill the
        // remaining width.
        this.table.add(announcementTable).spaceRight(5).expandY().fill();
        this.table.add(heroChooser).expand().fill();

        claimButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disabled at once so that repeated taps send no further claim requests while one
                // is pending.
                claimButton.setDisabled(true);

                // The response arrives through Game.core, so every widget change below is posted
                // as an ExecutorTask to the scene scheduler.
                GameServerApi.claimPvHousePoint(house.id, new HttpCallback(Game.core) {
                    @Override
                    protected void execute() {
                        boolean claimed = false;
                        if (success && responseCode == 200) {
                            try {
                                ClaimAdPointResultHttp response = GameServerApi.parseJson(ClaimAdPointResultHttp.class, body);
                                if (response.errorcode == 0) {
                                    // The payout is capped by the stored per-claim maximum: if the
                                    // server reports 450 and the cap is 300, then 300 is added and
                                    // shown in the toast.
                                    int point = Game.profile.getPvHouseUserData(house.id).maxPvPointEachClaim.reveal();
                                    point = (int) Math.min(response.point, point);
                                    // Only the last argument of CostUtils.add is non-zero, so only
                                    // that resource changes.
                                    CostUtils.add(0, 0, 0, 0, 0, point);
                                    claimed = true;
                                    Toast2.showToast(Game.tModel.receive_pv_point(point));

                                    new ExecutorTask(scheduler) {
                                        @Override
                                        protected void execute() {
                                            // After a claim, the pending points show as 0 and the
                                            // button stays disabled until house data is applied
                                            // again.
                                            currentPointLabel.setText("0");
                                            claimButton.setDisabled(true);
                                        }
                                    }.schedule();

                                } else {
                                    Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                                }
                            } catch (Exception e) {
                                AppLog.errorWithThrowable("error processing claim", e);
                            }
                        } else {
                            Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        }
                        // When no points were granted, the button is enabled again on a later
                        // scene update, so it stays disabled after a successful claim.
                        if (!claimed) {
                            new ExecutorTask(scheduler) {
                                @Override
                                protected void execute() {
                                    claimButton.setDisabled(false);
                                }
                            }.schedule();
                        }
                    }
                });
            }
        });
        navigator.addFocusable(claimButton);

        // Runs last because its callbacks write into the labels, buttons and history table built
        // above.
        requestHouseData();
    }

    @SuppressWarnings("unchecked")
    public Table buildHeroSlots(PvHeroDetailsHttp[] heroes) {
        // One listener is shared by all slots; it finds the tapped slot from the button's user
        // object, which the loop below sets.
        ChangeListener selectHeroAction = new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                final int slotIndex = (Integer) actor.getUserObject();
                Hero houseHero = heroSlots[slotIndex].getUnit();
                final String previous = houseHero == null ? null : houseHero.lid;

                // The picker is limited to the house's star range, and it also receives
                // lastPvHeroes and the hero currently in the slot.
                Game.sceneManager.pushResultScene(
                    new HeroSelectScene2(true, false, false, false)
                        .setIncludeAll(false)
                        .setAllowedHeroes(Arrays.asList(Game.profile.lastPvHeroes))
                        .setSelectedHero(previous)
                        .setMinStars(house.lowestHeroBorderLevel.reveal())
                        .setMaxStars(house.highestHeroBorderLevel.reveal())
                        .setMaxUpgrade(house.id)
                    , new Listener2<String>() {
                    @Override
                    public void accept(Object o, String heroId) {
                        // A null result means the picker returned no hero, so the slots are only
                        // revalidated.
                        if (heroId == null) {
                            // do nothing
                        } else {
                            heroesChanged = true;
                            // Choosing the hero already in this slot removes it from the slot.
                            if (heroId.equals(previous)) {
                                selectHero(slotIndex, null);
                            } else {
                                selectHero(slotIndex, heroId);
                            }
                        }
                        // Runs after every result to drop unavailable heroes, refresh levels and
                        // the attack button, and rewrite lastPvHeroes.
                        refreshHeroSlots();
                    }
                });
            }
        };

        // Icons of the server's lineup are loaded synchronously into the scene batch before the
        // slots are filled; ids with no entry are skipped.
        if (heroes != null) {
            PointerGroup assets = new PointerGroup();

            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i] == null) {
                    continue;
                }
                CommonEntry hero = Game.dynamicData.getEntry(heroes[i].hero);
                if (hero != null) {
                    assets.addPointer(hero.icon);
                }
            }

            Game.sharedResources.addGroupToBatch(this.assets, assets);
            this.assets.waitUntilLoaded();
        }

        Table heroSlotGroup = Game.uiController.createTable().top();
        Table heroes1Table = heroSlotGroup;

        {
            // The slot count comes from the house, not from the server list: a shorter list leaves
            // the remaining slots empty, and entries beyond the count are never read.
            this.heroSlots = new SlotCell[house.pvMaxHero.reveal()];
            Game.profile.lastPvHeroes = new String[house.pvMaxHero.reveal()];

            // Houses with more than 5 slots use 76-pixel cells three per row; other houses use
            // 105-pixel cells two per row.
            int size = house.pvMaxHero.reveal() > 5 ? 76 : 105;
            int numInRow = house.pvMaxHero.reveal() > 5 ? 3 : 2;
            for (int i = 0, n = this.heroSlots.length; i < n; i++) {
                SlotCell slot = this.heroSlots[i] = new SlotCell<Hero>(null, 0, 12);
                slot.setResourceManager(assets);
                if (heroes != null && i < heroes.length) {
                    if (heroes[i] != null) {
                        CommonEntry hero = Game.dynamicData.getEntry(heroes[i].hero);
                        slot.setUnit(hero);

                        // Each slot's level starts as the first reported skill level, or 0 when
                        // none is given.
                        boolean showSkillLevel = heroes[i].skill_level != null && heroes[i].skill_level.length > 0;
                        if (showSkillLevel) {
                            slot.setLevel(heroes[i].skill_level[0]);
                        } else {
                            slot.setLevel(0);
                        }
                    }
                }

                // Starts a new row every numInRow slots; 5 slots at 2 per row give rows [0,1],
                // [2,3] and [4].
                if (i % numInRow == 0 && i != 0) {
                    heroes1Table.row();
                }

                heroes1Table.add(slot).size(size).space(20);
                // With 5 slots at 2 per row, slot 4 sits alone in its row and spans both columns.
                if (i == this.heroSlots.length - 1) {
                    heroes1Table.getCell(slot).colspan(numInRow);
                }
                // The index stored here is how selectHeroAction finds the tapped slot.
                slot.getButton().setUserObject(i);
                slot.getButton().addListener(selectHeroAction);

                navigator.addFocusable(slot.getButton());
            }
        }

        // Filters the freshly filled slots: for heroes that stay available it replaces the skill
        // level set above with the upgrade level, and it rewrites lastPvHeroes.
        refreshHeroSlots();

        return heroSlotGroup;
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, true, false, 0.0f, false, false, false);
    }

    /**
     * Looks up the per-claim cap for a rank in pvConfig.maxPointGainByPlace. An entry with one
     * value matches that exact place, and an entry with two values matches the inclusive range.
     * The last entry with two values also matches any place above its upper bound. Example:
     * entries [1], [2,10] and [11,50] map place 1 to the first, place 7 to the second and place 80
     * to the third.
     */
    public int getMaxPointForPlace(int place) {
        int result = 0;

        int i = 0;
        for (; i < pvConfig.maxPointGainByPlace.length; i++) {
            Integer[] rankRange = pvConfig.maxPointGainByPlace[i].rankRange;
            // If has only 1 place in rank
            if (rankRange.length == 1 && place == rankRange[0]) {
                break;
            }
            // If has only range of place in rank
            if (rankRange.length > 1 && place >= rankRange[0] && place <= rankRange[1]) {
                break;
            }
            // If is biggest range of place in rank
            if (rankRange.length > 1 && i == pvConfig.maxPointGainByPlace.length - 1 && place >= rankRange[0]) {
                break;
            }
        }

        // No matching rank range
        if (i >= pvConfig.maxPointGainByPlace.length) {
            return result;
        }

        result = pvConfig.maxPointGainByPlace[i].point;

        return result;
    }

    public void showHistory(HouseHistoryHttp.HouseHistoryTrackHttp[] list) {
        // Clears earlier rows so that a repeated response replaces the list.
        historyTable.clear();
        historyTable.top();
        for (HouseHistoryHttp.HouseHistoryTrackHttp track : list) {
            // Attack entries that did not change the place are left out.
            if (track.type == 1 && track.place_offset == 0) {
                continue;
            }

            Table trackView = Game.uiController.createTable();

            Image placeIcon;
            // A negative offset means the place number went down, which is a better rank, shown
            // with the up icon in green; zero or a positive offset uses the down icon in red.
            if (track.place_offset < 0) {
                placeIcon = new Image(bagReader.get(Game.services.attackDefendLvUp, TextureRegion.class));
            } else {
                placeIcon = new Image(bagReader.get(Game.services.attackDefendLvDown, TextureRegion.class));
            }

            // Only the magnitude is printed; the direction is carried by the icon and the colour.
            Label placeLabel = Game.uiController.createSmallLabel(TextFormat.groupedBuilder(Math.abs(track.place_offset), '.'));

            if (track.place_offset < 0) {
                placeLabel.setColor(Color.GREEN);
            } else {
                placeLabel.setColor(Color.RED);
            }

            CharSequence trackString = "";
            // Entries that mark the start of an attack keep two empty cells in place of the icon
            // and offset, so the text column stays aligned.
            if (track.start_attacking) {
                trackView.add().size(25);
                trackView.add().spaceLeft(0).spaceRight(10);
            } else {
                trackView.add(placeIcon).size(25);
                trackView.add(placeLabel).spaceLeft(0).spaceRight(10);
            }

            // Type 1 puts the defender's name into the attack text and type 2 puts the attacker's
            // name into the attacked-by text, each shortened to 8 characters; any other type shows
            // no text.
            if (track.type == 1) {
                trackString = Game.tModel.attack_space_x(
                    TextFormat.ellipsizeShared(track.defender_user_name, 8)
                );
            } else if (track.type == 2) {
                trackString = Game.tModel.attacked_by_space_x(
                    TextFormat.ellipsizeShared(track.attacker_user_name, 8)
                );
            }

            trackView.add(Game.uiController.createSmallLabel(trackString)).expandX().fill();

            trackView.row();

            Label timeLabel = Game.uiController.createSmallLabel(DateUtils.sqlDateTimeToDayMonthTime(track.time));
            timeLabel.setFontScale(0.8f);

            // The time spans all three columns of the row above and is right-aligned.
            trackView.add(timeLabel).right().colspan(3).padRight(10);

            historyTable.row();
            historyTable.add(createDivider(255, 255, 255, 0.1f)).pad(2).height(1).expandX().fill(0.6f, 1);
            historyTable.row();
            historyTable.add(trackView).expandX().fill();

            navigator.addFocusable(trackView);
        }
    }

    public void applyHouseData(PvHouseHttp data) {
        placeLabel.setText(TextFormat.formatGrouped(data.place));
        incomeLabel.setText(TextFormat.formatGrouped(data.point_gain_per_hour));

        AdHouseUserData pvHouseUserData = Game.profile.getPvHouseUserData(house.id);
        // The cap is the larger of the rank-based value and the stored per-claim maximum, and the
        // stored value is only ever raised here. Example: a stored 300 with a rank cap of 200
        // gives 300 and stores nothing, while a rank cap of 500 stores 500.
        int maxPoint = getMaxPointForPlace(data.place);
        maxPoint = Math.max(pvHouseUserData.maxPvPointEachClaim.reveal(), maxPoint);
        if (pvHouseUserData.maxPvPointEachClaim.reveal() < maxPoint) {
            pvHouseUserData.maxPvPointEachClaim.store(maxPoint);
        }

        // The displayed points are capped at maxPoint, but the claim button follows the raw server
        // value.
        currentPointLabel.setText(TextFormat.formatGrouped(Math.min(data.point_current, maxPoint)));
        pointGainPerHour = data.point_gain_per_hour;
        maxClaimLabel.setText(TextFormat.formatGrouped(maxPoint));

        claimButton.setDisabled(
            data.point_current <= 0
        );

        PvHeroDetailsHttp[] heroes = data.details.heroes;
        if (heroes != null) {
            // Appended so that a later successful submit can clear these heroes' house
            // assignments.
            Collections.addAll(heroDetails, heroes);
        }
        // Replaces the loading label; each response rebuilds all the slots and resets
        // lastPvHeroes.
        heroContainer.setActor(buildHeroSlots(data.details.heroes));
    }

    @Override
    public boolean handleBack() {
        // Unsubmitted changes are sent on back, and the scene closes whether or not the server
        // accepts them. super.handleBack is called without waiting for either callback.
        if (heroesChanged) {
            submitHeroes(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });
        }
        return super.handleBack();
    }
}
