/*
 * Shows one attack-defend house as a popup, with the player's rank, point income, claimable points
 * and history on the left and three five-slot hero teams with an attack button on the right.
 * getLoadProgress must run before create, because create reads the house icon from the batch that
 * getLoadProgress starts. create then asks the server for the house state and history;
 * applyHouseData fills the labels and builds the team grid. Picking heroes marks the teams as
 * pending, and startAttack or handleBack sends them through submitTeamsThen before moving on.
 * Claiming points is a separate request from the claim button.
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
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ClaimAdPointResultHttp;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.GaHouseHttp;
import com.talvovex.slark.http.model.GaHouseHttp.GaHeroDetailsHttp;
import com.talvovex.slark.http.model.GaHouseHttp.GaHouseDetails;
import com.talvovex.slark.http.model.HouseHistoryHttp;
import com.talvovex.slark.http.model.HouseHistoryHttp.HouseHistoryTrackHttp;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.TopResourceBar;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;

public class HouseScene extends TablePopupScene {

    /**
     * Drives the house and history callbacks and the claim follow-up task. It only advances in
     * updateScene.
     */
    private final TaskExecutor ticker = new TaskExecutor();

    /**
     * Region this popup is about; its id keys every server call, the per-house user data and the
     * hero-to-region map.
     */
    private DynamicIndex.AttackDefend.AdRegion houseData;
    /**
     * Batch that starts with the house icon in getLoadProgress and later also receives hero icons
     * from buildCellsView and selectHero.
     */
    private ResourceBag loadedResources;

    private LabelledTable incomeLabel;
    /**
     * Income per hour from the last house response, handed on to AttackHouseScene.
     */
    private int pointGainPerHour;
    private LabelledTable currentPointsLabel;
    private LabelledTable maxClaimLabel;
    private TextButton claimButton;
    private Table historyTable;
    private Table topPanel;
    private TextButton attackButton;
    private Container<Actor> teamContainer;
    /**
     * Three teams by five slots, created in buildCellsView; it stays null until the house response
     * arrives, which isTeamValid relies on.
     */
    private SlotCell<DynamicIndex.Hero>[][] heroCells;
    private Label placeLabel;
    /**
     * Rank-to-point table read by getPlacePoints.
     */
    private DynamicIndex.AttackDefend levelTable;
    private Drawable panelBackground;
    /**
     * Set once the player picks a hero in any slot; while true, leaving or attacking first sends
     * the teams to the server.
     */
    private boolean attackPending = false;
    /**
     * Teams as last stored on the server, filled by applyHouseData; submitTeamsThen uses them to
     * clear those heroes' old region entries.
     */
    private ArrayList<GaHeroDetailsHttp> team1Heroes = new ArrayList<GaHeroDetailsHttp>();
    private ArrayList<GaHeroDetailsHttp> team2Heroes = new ArrayList<GaHeroDetailsHttp>();
    private ArrayList<GaHeroDetailsHttp> team3Heroes = new ArrayList<GaHeroDetailsHttp>();

    /**
     * Sizes the popup to 80% of the viewport in each direction.
     */
    public HouseScene(AdRegion houseData) {
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.8f);
        this.houseData = houseData;
        levelTable = Game.dynamicData.partiesVersus;
    }

    /**
     * Adds the icon pointer of every hero in the array to the group, skipping a null array, null
     * entries and ids the dynamic data does not know.
     */
    private void addHeroAssets(GaHeroDetailsHttp[] heroes, PointerGroup out) {
        if (heroes != null) {
            for (int i = 0; i < heroes.length; i++) {
                if (heroes[i] != null) {
                    DynamicIndex.CommonEntry hero = Game.dynamicData.getHero(heroes[i].hero);
                    if (hero != null) {
                        out.addPointer(hero.icon);
                    }
                }
            }
        }
    }

    /**
     * Builds one nine-patch from the hero border texture, shared as background by both panels, so
     * it must run before the panels are laid out.
     */
    private void initBackground() {
        panelBackground = new NinePatchDrawable(new NinePatch(
                sceneResources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 30, 30));
    }

    // Rejects a hero placed twice and heroes the player no longer owns.
    private boolean isTeamValid() {
        // Before the team grid exists, there is nothing to reject and the check passes.
        if (heroCells == null) return true;
        boolean doubles = false;
        // Compares every occupied slot with every other slot across all three teams, so the same
        // hero in team 1 and team 3 also counts as a duplicate; the loops stop as soon as one is
        // found.
        for (int i1 = 0; i1 < heroCells.length && !doubles; i1++) {
            for (int j1 = 0; j1 < heroCells[i1].length && !doubles; j1++) {
                Hero hero1 = heroCells[i1][j1].getUnit();
                for (int i2 = 0; i2 < heroCells.length && !doubles; i2++) {
                    for (int j2 = 0; j2 < heroCells[i2].length && !doubles; j2++) {
                        Hero hero2 = heroCells[i2][j2].getUnit();
                        // The index test keeps a slot from matching itself.
                        if ((i1 != i2 || j1 != j2) && hero1 != null && hero2 != null
                                && hero1.lid.equals(hero2.lid)) {
                            doubles = true;
                        }
                    }
                }
            }
        }

        // Second pass: each placed hero must be in the profile's hero list; the loops stop at the
        // first one that is not.
        boolean existing = true;
        for (int i1 = 0; i1 < heroCells.length && existing; i1++) {
            for (int j1 = 0; j1 < heroCells[i1].length && existing; j1++) {
                Hero hero1 = heroCells[i1][j1].getUnit();
                // The profile's own hero is exempt from the ownership check.
                if (hero1 != null && !hero1.lid.equals(Game.profile.hero)) {
                    boolean found = false;
                    for (int i2 = 0; i2 < Game.profile.heroes.size() && !found; i2++) {
                        if (hero1.lid.equals(Game.profile.heroes.get(i2))) {
                            found = true;
                        }
                    }
                    if (!found) {
                        existing = false;
                    }
                }
            }
        }

        return existing && !doubles;
    }

    /**
     * Applies a result from the hero picker to a slot. A null id empties the slot. An empty target
     * slot is redirected to the first empty slot of the same team, so picking into slot 4 while
     * slot 2 is free fills slot 2.
     */
    private void selectHero(int team, int cell, String heroID) {
        SlotCell myCell = heroCells[team][cell];
        boolean preventTeam = false;
        if (heroID == null) {
            myCell.setUnit(null);
            return;
        }
        boolean useDefaultCell = false;
        // The tapped slot is itself empty, so this loop always finds a slot and myCell is never
        // left pointing at an occupied one.
        if (myCell.getUnit() == null) {
            int cellCount = heroCells[team].length;
            for (int i = 0; i < cellCount; i++) {
                SlotCell<DynamicIndex.Hero> cell_ = heroCells[team][i];
                if (cell_.getUnit() == null) {
                    myCell = cell_;
                    break;
                }
            }
            useDefaultCell = true;
        } else {
            // myCell is a raw SlotCell, hence the cast.
            useDefaultCell = !((DynamicIndex.Hero)myCell.getUnit()).lid.equals(heroID);
        }
        // Duplicates are checked only within the same team here; cross-team duplicates are left
        // for isTeamValid. When the slot already holds the same id, no check runs and the hero is
        // set again.
        if (useDefaultCell) {
            int cellCount = heroCells[team].length;
            for (int i = 0; i < cellCount; i++) {
                SlotCell<DynamicIndex.Hero> cell_ = heroCells[team][i];
                if (cell_.getUnit() != null && cell_.getUnit().lid.equals(heroID)) {
                    preventTeam = true;
                    break;
                }
            }
        }
        if (!preventTeam) {
            DynamicIndex.CommonEntry unit = Game.dynamicData.getHero(heroID);
            // Loads the icon synchronously before the cell is given the unit, so the cell can draw
            // it at once.
            Game.sharedResources.addPointerToBatch(loadedResources, unit.icon);
            loadedResources.waitUntilLoaded();
            myCell.setUnit(unit);
        } else {
            // The team already has this hero, so the slot keeps what it had.
            Toast2.showToast(Game.tModel.heroes_already_selected);
        }
    }

    /**
     * Creates the five cells of one team, preloaded from the server's team where a hero is
     * present, with skill_level[0] as the shown level; refreshHeroCells later replaces that level.
     */
    private Table buildTeamRow(int team, GaHeroDetailsHttp[] heroes, ChangeListener listener) {
        Table row = Game.uiController.createTable();
        for (int i = 0, count = heroCells[team].length; i < count; i++) {
            SlotCell cell = new SlotCell<DynamicIndex.Hero>(null, 0, 12);
            heroCells[team][i] = cell;
            cell.setResourceManager(loadedResources);
            if (heroes != null && i < heroes.length && heroes[i] != null) {
                cell.setUnit(Game.dynamicData.getHero(heroes[i].hero));
                cell.setLevel(heroes[i].skill_level[0]);
            }
            // Every slot is 80 units square with 5 units between slots.
            row.add(cell).size(80).space(5);
            // Team and slot index, read back by the pick listener.
            cell.getButton().setUserObject(new Integer[] { team, i });
            cell.getButton().addListener(listener);
            navigator.addFocusable(cell.getButton());
        }
        return row;
    }

    /**
     * Row of a faint line, the "Team n" label and another line; teamNumber is one-based for
     * display while the grid index is zero-based.
     */
    private Table buildTeamHeader(int teamNumber) {
        Table header = Game.uiController.createTable();
        header.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5);
        header.add(Game.uiController.createNormalLabel("Team " + teamNumber));
        header.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5).row();
        return header;
    }

    /**
     * Pending changes are stored first, and the attack scene opens only after the server and
     * profile update succeed; on failure nothing happens and attackPending stays set, so the next
     * press tries again.
     */
    private void startAttack() {
        if (attackPending) {
            submitTeamsThen(new Runnable() {
                @Override public void run() {
                    attackPending = false;
                    Game.sceneManager.pushScene(new AttackHouseScene(houseData,
                            buildHouseDetails(), pointGainPerHour));
                }
            }, new Runnable() {
                // Failure leaves the player in this popup.
                @Override public void run() {}
            });
        }
        else {
            Game.sceneManager.pushScene(new AttackHouseScene(houseData,
                    buildHouseDetails(), pointGainPerHour));
        }
    }

    /**
     * One-pixel strip made from a blank drawable, tinted with the given colour and alpha; used for
     * the dividers between sections.
     */
    private static Image createDivider(float r, float g, float b, float a) {
        Image divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(r, g, b, a);
        return divider;
    }

    /**
     * Sends the house and history requests together; both callbacks run on the scene ticker, so
     * their UI changes happen during updateScene.
     */
    private void requestHouseData() {
        GameServerApi.getGaHouse(houseData.id, new HttpCallback(ticker) {
            @Override
            protected void execute() {
                // Only a successful 200 response is parsed; anything else is reported as a
                // connection failure.
                if (success && responseCode == 200) {
                    try {
                        GaHouseHttp http = GameServerApi.parseJson(GaHouseHttp.class, body);
                        if (http.errorcode == 0) {
                            // A banned player gets the popup closed and a ban message instead of
                            // the house view.
                            if (http.banned) {
                                close();
                                TextStrings texts = Game.tModel;
                                Toast2.showMessageSimple(texts.banned, texts.banned_description);
                            }
                            else {
                                applyHouseData(http);
                            }
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(http.errorcode));
                        }
                    } catch (Exception e) {
                        // Parse errors and errors thrown while building the view are logged, and
                        // the popup keeps its loading state.
                        AppLog.errorWithThrowable("error processing house", e);
                    }
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                }
            }
        });
        // History failures at the network level are silent; only a nonzero error code shows a
        // toast.
        GameServerApi.getGaHouseHistory(houseData.id, new HttpCallback(ticker) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        HouseHistoryHttp http = GameServerApi.parseJson(
                                HouseHistoryHttp.class, body);
                        if (http.errorcode == 0) {
                            showHistory(http.list);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(http.errorcode));
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error processing house history", e);
                    }
                }
            }
        });
    }

    /**
     * Clears slots whose hero fails RewardUtils.hasHeroMatch, shows upgrade levels for the rest,
     * and rebuilds lastGaHeroes, which the picker receives as its allowed list. It reads
     * attackButton, so it needs create to have run.
     */
    private void refreshHeroCells() {
        Game.profile.lastGaHeroes.clear();
        boolean[] emptyTeams = { true, true, true };
        for (int i = 0; i < heroCells.length; i++) {
            for (int j = 0; j < heroCells[i].length; j++) {
                SlotCell<DynamicIndex.Hero> heroCell = heroCells[i][j];
                DynamicIndex.Hero hero = heroCell.getUnit();
                // An empty slot is also reset, so level and level display are consistent for every
                // slot.
                if (hero == null || !RewardUtils.hasHeroMatch(hero.lid, true)) {
                    heroCell.setUnit(null);
                    heroCell.setLevel(0);
                    heroCell.setShowLevel(false);
                    hero = null;
                } else {
                    emptyTeams[i] = false;
                    // The upgrade index is shown one higher; index 0 is shown as level 1.
                    int level = Game.profile.upgradeData.getLevelIndexOf(hero.lid);
                    heroCell.setLevel(level + 1);
                    heroCell.setShowLevel(true);
                }
                if (hero != null) {
                    Game.profile.lastGaHeroes.add(hero.lid);
                }
            }
        }
        // Attack is enabled only when each of the three teams has at least one valid hero; one
        // empty team disables it.
        attackButton.setDisabled(emptyTeams[0] || emptyTeams[1] || emptyTeams[2]);
    }

    /**
     * Sends the current grid to the server; on success it moves heroes in the hero-to-region map,
     * saves the profile, then lets updateProfile run onSuccess or onFailure. Every server or parse
     * failure runs onFailure.
     */
    private void submitTeamsThen(final Runnable onSuccess, final Runnable onFailure) {
        // An invalid team sends nothing, and neither callback runs.
        if (!isTeamValid()) return;

        final GaHouseDetails houseDetails = buildHouseDetails();
        final GaHeroDetailsHttp[] team1 = houseDetails.team1;
        final GaHeroDetailsHttp[] team2 = houseDetails.team2;
        final GaHeroDetailsHttp[] team3 = houseDetails.team3;

        // The JSON body is also written to the info log.
        String details = GameServerApi.toJsonString(houseDetails);
        AppLog.info(details);

        GameServerApi.updateGaHouseDetails(houseData.id, details, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        ErrorableHttp http = GameServerApi.parseJson(ErrorableHttp.class, body);
                        if (http.errorcode == 0) {
                            // First, every hero the server had in this house is cleared from the
                            // region map; a hero kept in the new teams is set back to this house
                            // in the next loops, so the order matters.
                            int length = team1Heroes.size();
                            for (int i = 0; i < length; i++) {
                                if (team1Heroes.get(i) != null) {
                                    Game.profile.heroAtGaRegionMap.put(
                                            team1Heroes.get(i).hero, null);
                                }
                            }
                            length = team2Heroes.size();
                            for (int i = 0; i < length; i++) {
                                if (team2Heroes.get(i) != null) {
                                    Game.profile.heroAtGaRegionMap.put(
                                            team2Heroes.get(i).hero, null);
                                }
                            }
                            length = team3Heroes.size();
                            for (int i = 0; i < length; i++) {
                                if (team3Heroes.get(i) != null) {
                                    Game.profile.heroAtGaRegionMap.put(
                                            team3Heroes.get(i).hero, null);
                                }
                            }
                            // Then each hero in the submitted teams is mapped to this house id.
                            for (int i = 0; i < team1.length; i++) {
                                if (team1[i] != null) {
                                    Game.profile.heroAtGaRegionMap.put(team1[i].hero, houseData.id);
                                }
                            }
                            for (int i = 0; i < team2.length; i++) {
                                if (team2[i] != null) {
                                    Game.profile.heroAtGaRegionMap.put(team2[i].hero, houseData.id);
                                }
                            }
                            for (int i = 0; i < team3.length; i++) {
                                if (team3[i] != null) {
                                    Game.profile.heroAtGaRegionMap.put(team3[i].hero, houseData.id);
                                }
                            }
                            // The profile is saved locally before the remote profile update is
                            // started.
                            Game.profileStore.save();
                            GameServerApi.updateProfile(true, onSuccess, onFailure, false);
                        }
                        else {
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

    /**
     * First call starts a batch holding only the house icon and keeps it in loadedResources; later
     * calls advance that batch and report its progress.
     */
    @Override
    public float getLoadProgress(boolean first) {
        if (first) {
            PointerGroup group = new PointerGroup();
            group.addPointer(houseData.icon);
            loadedResources = Game.sharedResources.batchOf(group);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * Adds the shared UI textures, icons, effect and sound used by this scene to the parent's
     * batch.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag lastResources = super.getResources();
        final PointerGroup group = new PointerGroup();
        group.addPointer(Game.services.commonMissionBg);
        group.addPointer(Game.services.commonHeroBorder);
        group.addPointer(Game.services.commonHeroBorderFill);
        group.addPointers(Game.services.attackDefendLvUp, Game.services.attackDefendLvDown);
        group.addPointer(Game.services.commonUiSplitPattern);
        group.addPointer(Game.services.attackDefendLeaderIcon);
        group.addPointer(Game.services.attackDefendBoostIcon);
        group.addPointers(Game.services.boostTowerAdEffect, Game.services.boostSound);
        return Game.resources.addGroupToBatch(lastResources, group);
    }

    /**
     * The ticker only runs here, so house, history and claim follow-up work waits for scene
     * updates.
     */
    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);

        ticker.update(dt);
    }

    /**
     * Sets the top resource bar so that only its eighth row flag is true while this popup has
     * focus.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        TopResourceBar resourceBar = Game.hudView.leftPanel;
        Boolean hidden = Boolean.FALSE;
        resourceBar.setRowState(hidden, hidden, hidden, hidden, hidden, hidden, hidden, Boolean.TRUE, 0.0f,
                hidden, hidden, hidden);
    }

    /**
     * With pending team changes, the teams are sent and the popup closes whichever way the request
     * ends; the parent's back handling runs right away in any case.
     */
    @Override
    public boolean handleBack() {
        if (attackPending) {
            submitTeamsThen(new Runnable() {
                @Override public void run() {
                    close();
                }
            }, new Runnable() {
                @Override public void run() {
                    close();
                }
            });
        }
        return super.handleBack();
    }

    /**
     * Builds the left panel (house name and icon, rank with a button to the region leaderboard,
     * income, current and max claimable points, claim button, history list) and the right panel
     * (team area and attack button), then starts the server requests.
     */
    @Override
    public void create() {
        super.create();

        initBackground();

        Table header = Game.uiController.createTable();
        Table headerStat = Game.uiController.createTable();
        // Reads from loadedResources, so getLoadProgress(true) must have run first.
        Image headerImage = new Image(loadedResources.getResourceTyped(houseData.icon,
                TextureRegion.class));
        Label headerDescription = Game.uiController.createLargeLabel(houseData.name);
        placeLabel = Game.uiController.createLargeLabel(null);
        placeLabel.setColor(Color.GREEN);
        TextButton topRegionButton = Game.uiController.createTextButton("");
        topRegionButton.clearChildren();
        topRegionButton.add(new Image(sceneResources.getResourceTyped(Game.services.attackDefendLeaderIcon,
                TextureRegion.class))).size(25);
        topRegionButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new RegionTopScene4(houseData));
            }
        });
        navigator.addFocusable(topRegionButton);
        Table rankTable = Game.uiController.createTable();
        Table rank2Table = Game.uiController.createTable();
        rank2Table.add(Game.uiController.createLargeLabel(Game.tModel.rank_colon_space)).left().row();
        rank2Table.add(placeLabel).left().fill().expand().padLeft(10).row();
        rank2Table.add(topRegionButton).width(100).left();
        rankTable.add(headerDescription).top().row();
        rankTable.add(headerImage).size(100).row();
        header.add(rankTable).spaceRight(5).top().left();
        header.add(createDivider(255, 255, 255, 0.1f)).width(1).fillY().spaceRight(5);
        header.add(rank2Table).left().expand().fill();
        incomeLabel = Game.uiController.createCupLabel(null);
        Table incomeSide = Game.uiController.createTable();
        incomeSide.add(incomeLabel);
        incomeSide.add(Game.uiController.createNormalLabel(Game.tModel.per_hour));
        currentPointsLabel = Game.uiController.createCupLabel(0);
        maxClaimLabel = Game.uiController.createCupLabel(null);
        claimButton = Game.uiController.createTextButton(Game.tModel.claim);
        claimButton.setDisabled(true);
        headerStat.add(Game.uiController.createNormalLabel(Game.tModel.rank_income)).left();
        headerStat.add(incomeSide).left().row();
        headerStat.add(Game.uiController.createNormalLabel(Game.tModel.current_rooks)).left();
        headerStat.add(currentPointsLabel).left().row();
        headerStat.add(Game.uiController.createNormalLabel(Game.tModel.max_claim_rooks)).left();
        headerStat.add(maxClaimLabel).left().row();
        headerStat.add(claimButton).expand().minWidth(140).colspan(2).top();
        topPanel = Game.uiController.createTable();
        topPanel.add(header).expandX().fillX().spaceBottom(10).row();
        topPanel.add(headerStat).expand().fill();
        historyTable = Game.uiController.createTable();
        AutoScrollPane historyScrollPane = Game.uiController.createFadeScrollPane(true, historyTable);
        navigator.addFocusable(historyScrollPane);
        Table historyPanel = Game.uiController.createTable();
        historyPanel.add(topPanel).fill().colspan(3).row();
        historyPanel.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5);
        historyPanel.add(Game.uiController.createNormalLabel(Game.tModel.history));
        historyPanel.add(createDivider(255, 255, 255, 0.4f)).height(1).expandX().fill().pad(5).
                row();
        historyPanel.add(historyScrollPane).expand().fill().colspan(3);
        Table attackPanel = Game.uiController.createTable();
        // Shows a loading label until applyHouseData swaps in the team grid.
        teamContainer = new Container<Actor>(Game.uiController.createNormalLabel(
                Game.tModel.loading_dot, 1)).fill();
        attackButton = Game.uiController.createTextButton(Game.tModel.attack);
        attackButton.setDisabled(true);
        // The attack button does nothing while isTeamValid fails.
        attackButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                if (isTeamValid()) {
                    startAttack();
                }
            }
        });
        navigator.addFocusable(attackButton);
        attackPanel.add(teamContainer).expand().fill().colspan(3).row();
        attackPanel.add(attackButton).colspan(3);

        historyPanel.setBackground(panelBackground);
        historyPanel.pad(10);
        attackPanel.setBackground(panelBackground);
        attackPanel.pad(10);

        table.add(historyPanel).spaceRight(5).expandY().fill();
        table.add(attackPanel).expand().fill();

        claimButton.addListener(new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                // Disabled at once so a second request is not sent while one is in flight.
                claimButton.setDisabled(true);
                GameServerApi.claimGaHousePoint(houseData.id, new HttpCallback(Game.core) {
                    @Override protected void execute() {
                        if (success && responseCode == 200) {
                            try {
                                ClaimAdPointResultHttp http = GameServerApi.parseJson(
                                        ClaimAdPointResultHttp.class, body);
                                if (http.errorcode == 0) {
                                    AdHouseUserData userData =
                                            Game.profile.getGaHouseUserData(houseData.id);

                                    // The credited amount is capped at the stored per-claim
                                    // maximum: a server value of 1200 with a cap of 800 gives 800.
                                    int amount = (int)Math.min(http.point,
                                            userData.maxPvPointEachClaim.reveal());
                                    CostUtils.add(0, 0, 0, 0, 0, 0, amount, 0);
                                    Toast2.showToast(Game.tModel.receive_ga_point(amount));
                                    // Runs on the scene ticker, so the label changes during
                                    // updateScene rather than inside the HTTP callback.
                                    new ExecutorTask(ticker) {
                                        @Override protected void execute() {
                                            currentPointsLabel.setText("0");
                                            claimButton.setDisabled(true);
                                        }
                                    }.schedule();
                                } else {
                                    Toast2.showToast(Game.tModel.unknown_return_code(http.errorcode));
                                }
                            } catch (Exception e) {
                                AppLog.errorWithThrowable("error processing claim", e);
                            }
                        } else {
                            Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        }
                        // This re-enables the button for every outcome; after a successful claim
                        // the scheduled ticker task disables it again on the next update.
                        claimButton.setDisabled(false);
                    }
                });
            }
        });
        navigator.addFocusable(claimButton);

        // Runs last, once every label and container that the callbacks write to exists.
        requestHouseData();
    }

    /**
     * Converts the grid into the server's format: three arrays of five with slot positions kept
     * and null for empty slots, each hero carrying the upgrade levels of its first four skills
     * plus one.
     */
    protected GaHouseDetails buildHouseDetails() {
        UpgradeData upgradeData = Game.profile.upgradeData;
        GaHouseDetails houseDetails = new GaHouseDetails();
        houseDetails.team1 = new GaHeroDetailsHttp[5];
        houseDetails.team2 = new GaHeroDetailsHttp[5];
        houseDetails.team3 = new GaHeroDetailsHttp[5];
        for (int team = 0; team < heroCells.length; team++) {
            for (int i = 0; i < heroCells[team].length; i++) {
                Hero hero = heroCells[team][i].getUnit();
                if (hero != null) {
                    GaHeroDetailsHttp entry = new GaHeroDetailsHttp();
                    entry.hero = hero.lid;
                    // Assumes each hero's details list at least four skills.
                    entry.skill_level = new Integer[4];
                    entry.skill_level[0] = upgradeData.getLevelIndexOf(
                            hero.loadDetails().skills[0].lid) + 1;
                    entry.skill_level[1] = upgradeData.getLevelIndexOf(
                            hero.loadDetails().skills[1].lid) + 1;
                    entry.skill_level[2] = upgradeData.getLevelIndexOf(
                            hero.loadDetails().skills[2].lid) + 1;
                    entry.skill_level[3] = upgradeData.getLevelIndexOf(
                            hero.loadDetails().skills[3].lid) + 1;
                    if (team == 0) houseDetails.team1[i] = entry;
                    if (team == 1) houseDetails.team2[i] = entry;
                    if (team == 2) houseDetails.team3[i] = entry;
                }
            }
        }
        return houseDetails;
    }

    /**
     * Builds the team grid from the server's teams. Their icons are loaded first, blocking until
     * done, so the cells can show them straight away. A tap on a slot opens the hero picker
     * limited to lastGaHeroes, with the slot's current hero preselected.
     */
    public Table buildCellsView(GaHouseDetails houseDetails) {
        final ChangeListener heroPicked = new ChangeListener() {
            @Override public void changed(ChangeEvent event, Actor actor) {
                final Integer[] myUserObject = (Integer[])actor.getUserObject();
                final int team = myUserObject[0];
                final int position = myUserObject[1];
                final Hero hero = heroCells[team][position].getUnit();
                final String previousID = (hero != null ? hero.lid : null);
                Game.sceneManager.pushResultScene(new HeroSelectScene2(true,false, false,
                        false).setIncludeAll(false).setAllowedHeroes(Game.profile.lastGaHeroes).
                        setSelectedHero(previousID).setMaxUpgrade(houseData.id),
                        new Listener2<String>()
                {
                    @Override public void accept(Object scene, String result) {
                        // A null result means the picker closed without a choice; the teams are
                        // not marked pending, but the cells are still refreshed.
                        if (result != null) {
                            attackPending = true;
                            // Choosing the hero already in the slot removes it, which gives the
                            // picker a way to empty a slot.
                            if (result.equals(previousID))
                                selectHero(team, position, null);
                            else
                                selectHero(team, position, result);
                        }
                        refreshHeroCells();
                    }
                });
            }
        };

        PointerGroup group = new PointerGroup();
        addHeroAssets(houseDetails.team1, group);
        addHeroAssets(houseDetails.team2, group);
        addHeroAssets(houseDetails.team3, group);
        Game.sharedResources.addGroupToBatch(loadedResources, group);
        loadedResources.waitUntilLoaded();

        Table cellsTable = Game.uiController.createTable().top();
        // Creates the 3-by-5 array through reflection, since a generic array cannot be created
        // directly; it must exist before buildTeamRow fills it.
        heroCells = (SlotCell[][])Array.newInstance(SlotCell.class, 3, 5);
        cellsTable.add(buildTeamHeader(1)).expandX().fill().row();
        cellsTable.add(buildTeamRow(0, houseDetails.team1, heroPicked)).row();
        cellsTable.add(buildTeamHeader(2)).expandX().fill().row();
        cellsTable.add(buildTeamRow(1, houseDetails.team2, heroPicked)).row();
        cellsTable.add(buildTeamHeader(3)).expandX().fill().row();
        cellsTable.add(buildTeamRow(2, houseDetails.team3, heroPicked)).row();
        // Validates the preloaded heroes, fills lastGaHeroes and sets the attack button state for
        // the first time.
        refreshHeroCells();
        return cellsTable;
    }

    /**
     * Returns the point cap for a rank, or 0 when no entry matches. A one-element range matches
     * its exact place, a two-element range matches inclusively, and the last two-element entry
     * also matches any place above its start: with ranges [1], [2,3], [4,10], place 2 gives the
     * second entry and place 25 the last.
     */
    public int getPlacePoints(int place) {
        int i = 0, point = 0;
        for (i = 0; i < levelTable.maxPointGainByPlace.length; i++) {
            Integer[] range = levelTable.maxPointGainByPlace[i].rankRange;
            // && binds tighter than ||, so this reads as three separate alternatives.
            if ((range.length == 1) && (place == range[0])
                    || (range.length > 1) && (place >= range[0])
                    && (place <= range[1])
                    || ((range.length > 1)
                    && (i == (levelTable.maxPointGainByPlace).length - 1)
                    && (place >= range[0]))) {
                point = levelTable.maxPointGainByPlace[i].point;
                break;
            }
        }
        return point;
    }

    /**
     * Rebuilds the history list from scratch, with a faint divider above each shown entry; every
     * entry is made focusable.
     */
    public void showHistory(HouseHistoryTrackHttp[] cells) {
        historyTable.clear();
        historyTable.top();
        for (HouseHistoryTrackHttp cell : cells) {
            // Type 1 entries whose rank did not change are left out.
            if ((cell.type != 1) || (cell.place_offset != 0)) {
                Table child = Game.uiController.createTable();
                // A negative offset means the place number went down, shown with the up icon and a
                // green number; zero or positive uses the down icon and red.
                Image image = new Image(sceneResources.getResourceTyped(
                        (cell.place_offset < 0 ? Game.services.attackDefendLvUp
                                : Game.services.attackDefendLvDown),
                        TextureRegion.class));
                Label number = Game.uiController.createNormalLabel(TextFormat.groupedBuilder(
                        Math.abs(cell.place_offset), '.'));
                if (cell.place_offset < 0) {
                    number.setColor(Color.GREEN);
                } else {
                    number.setColor(Color.RED);
                }
                // Entries that start an attack keep empty cells in place of icon and number so the
                // columns stay aligned.
                if (cell.start_attacking) {
                    child.add().size(25);
                    child.add().spaceLeft(0).spaceRight(10);
                }
                else {
                    child.add(image).size(25);
                    child.add(number).spaceLeft(0).spaceRight(10);
                }
                // Type 1 names the defender and type 2 the attacker, each shortened to 8
                // characters; any other type gets an empty header.
                CharSequence header = cell.type == 1 ? Game.tModel.attack_space_x(
                        TextFormat.ellipsizeShared(cell.defender_user_name, 8))
                        : (cell.type == 2 ? Game.tModel.attacked_by_space_x(
                        TextFormat.ellipsizeShared(cell.attacker_user_name, 8)) : "");
                child.add(Game.uiController.createNormalLabel(header)).expandX().fill();
                child.row();
                Label time = Game.uiController.createNormalLabel(
                        DateUtils.sqlDateTimeToDayMonthTime(cell.time));
                time.setFontScale(0.8f);
                child.add(time).right().colspan(3).padRight(10);
                historyTable.row();
                historyTable.add(createDivider(255, 255, 255, 0.1f)).pad(2)
                        .height(1).expandX().fill(0.6f, 1f);
                historyTable.row();
                historyTable.add(child).expandX().fill();
                navigator.addFocusable(child);
            }
        }
    }

    /**
     * Fills the header stats from the house response, keeps the server's teams for
     * submitTeamsThen, and replaces the loading label with the team grid.
     */
    public void applyHouseData(GaHouseHttp http) {
        placeLabel.setText(TextFormat.formatGrouped(http.place.intValue()));
        incomeLabel.setText(TextFormat.formatGrouped(http.point_gain_per_hour.intValue()));

        AdHouseUserData userData = Game.profile.getGaHouseUserData(houseData.id);
        // The stored per-claim cap only ever grows: with a stored 500 and 800 for the current
        // place, the cap becomes 800 and is saved; with a stored 900, it stays 900.
        int maxPointGain = Math.max(userData.maxPvPointEachClaim.reveal(), this.getPlacePoints(http.place));

        if (userData.maxPvPointEachClaim.reveal() < maxPointGain)
            userData.maxPvPointEachClaim.store(maxPointGain);

        // Shows current points capped at the claim maximum, so 1200 points with a cap of 800 are
        // shown as 800.
        currentPointsLabel.setText(TextFormat.formatGrouped(Math.min(
                http.point_current.intValue(), maxPointGain)));
        pointGainPerHour = http.point_gain_per_hour;
        maxClaimLabel.setText(TextFormat.formatGrouped(maxPointGain));
        // Claim is available only when the server reports more than zero points.
        claimButton.setDisabled(http.point_current.intValue() <= 0);
        // The lists are appended to, not replaced, so a second response in the same popup adds to
        // the same lists.
        if (http.details.team1 != null)
            Collections.addAll(team1Heroes, http.details.team1);
        if (http.details.team2 != null)
            Collections.addAll(team2Heroes, http.details.team2);
        if (http.details.team3 != null)
            Collections.addAll(team3Heroes, http.details.team3);
        teamContainer.setActor(buildCellsView(http.details));
    }
}
