/*
 * Popup scene for one island farm. It asks the server for the island's state and fills its
 * right-hand panel with one of three views: a setup form when the island is idle, a countdown
 * while farming, or the result once the farm time has passed. In setup, duration buttons,
 * enhancement levels and a chosen hero feed a ticket cost and win odds; starting simulates every
 * battle on the device and sends the summed reward to the server. Setup choices are kept in the
 * profile's per-island data so the form reopens as it was left.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.IslandUserData;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.model.RewardText;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.IslandStartFarmResultHttp;
import com.talvovex.slark.http.model.IslandStateHttp;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.SkeletonWidget;
import com.talvovex.slark.uinew.TooltipTable;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardHelper;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.SkeletonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class FarmScene extends TablePopupScene {

    /**
     * Selects which art and animations a FarmIcon uses: a static image with particle bursts, or a
     * skeleton animation.
     */
    private enum FarmKind {
        Productivity,
        Invisibility,
    }

    /**
     * Island-specific assets, batched in getLoadProgress. Later views add hero and reward
     * resources to the same bag and wait for them, and dispose releases it.
     */
    private ResourceBag assets;

    final DynamicIndex.IslandEntry config;
    /**
     * Island tuning: defense, rewards, drops, and the per-level percent and ticket-per-hour tables
     * used by the cost and by the simulation.
     */
    final private DynamicIndex.IslandEntry.IslandDetails farmData;
    /**
     * Key under which this island's user data and the hero-to-island map entries are stored.
     */
    final private String islandId;
    /**
     * Shared farm settings: duration lists, win curve, win percent and battle duration bounds, the
     * X of the every-X-wins bonus, and the farmer-hero gold multiplier.
     */
    final private DynamicIndex.IslandFarmRobSettings timing;

    /**
     * Executor handed to the island-state HttpCallback; updateScene advances it every frame and
     * dispose releases it.
     */
    final private TaskExecutor timeline = new TaskExecutor();

    /**
     * Right-hand panel; every view clears it and refills it.
     */
    private Table contentTable;

    // Run again when the scene is shown again
    private Runnable pendingRefresh;

    /**
     * Built in loadDrawables from the scene's own resources. The shadow and the panel background
     * have their minimum size zeroed so they don't force a layout size.
     */
    private Drawable shadowDrawable;
    private NinePatchDrawable panelBackground;
    private Drawable slotDrawable;

    /**
     * Fixes the popup at 75% of the viewport width and 87% of its height. config must already hold
     * its details, since farmData is taken from it here.
     */
    public FarmScene(DynamicIndex.IslandEntry config) {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * .87f);

        this.config = config;
        this.farmData = config.details;

        this.islandId = GameDataUtils.buildVersionKey(config);

        this.timing = Game.dynamicData.islandFarmRob;

        this.pendingRefresh = null;
    }

    /**
     * Sums, for each enhancement, the ticket-per-hour of every level from 0 up to the chosen
     * index, times whole hours. Example: 150 minutes gives 2 hours; productivity at index 1 with
     * rates 3 and 5 gives 2*3+2*5=16, and invisibility at index 0 with rate 4 adds 8, so the cost
     * is 24 tickets. The result goes into cost, which startFarm compares with the ticket balance.
     */
    private void updateCost(
            final int duration,
            final SecureInt productivityLevel,
            final SecureInt invisibilityLevel,
            final SecureInt cost,
            final LabelledTable costValueLabel) {

        // Integer division drops leftover minutes, so 90 minutes is charged as 1 hour and anything
        // under 60 minutes costs nothing.
        final int hours = duration / 60;

        int newCost = 0;
        for (int i = 0; i <= productivityLevel.reveal(); i++) {
            newCost += hours * farmData.productivityEnhanceLevels[i].ticketPerHour;
        }
        for (int i = 0; i <= invisibilityLevel.reveal(); i++) {
            newCost += hours * farmData.invisibilityEnhanceLevels[i].ticketPerHour;
        }
        cost.store(newCost);

        // Turns red when the cost exceeds the current ticket balance; an equal or lower cost uses
        // the normal tan.
        int deltaCost = newCost - Game.profile.tickets.reveal();
        costValueLabel.getLabel().setColor(deltaCost > 0 ? Color.RED : UiSkinFactory.COLOR_TAN);
        costValueLabel.setText(TextFormat.groupedBuilder(Game.tModel.cost_colon_space, newCost));
    }

    /**
     * Clamps a level index into its table, animates the change, and refreshes the percent label
     * and the +/- buttons. deltaLevel is +1 or -1 from the buttons, and 0 when only the duration
     * changed, which redraws without effects. A non-null match is shown on a line above the
     * percent; both callers pass null.
     */
    private void updateLevelControl(final int duration, String match, final DynamicIndex.IslandEntry.IslandEnhanceLevel[] enhanceLevels,
            final SecureInt levelIndex,
            final FarmIcon farmIcon,
            final Label value,
            final Group effectGroup,
            final Button minus,
            final Button plus,
            final int deltaLevel) {

        final int hours = duration / 60;

        final int maxIndex = enhanceLevels.length;

        // Keeps the index in 0..length-1 after a button adds or subtracts one, and before a
        // restored saved index is used, so the array reads below stay in range.
        if (levelIndex.reveal() < 0) levelIndex.store(0);
        else if (levelIndex.reveal() > maxIndex - 1) levelIndex.store(maxIndex - 1);

        if (deltaLevel > 0) {
            // Play level up effect
            Actor effectValueLabel = Game.uiController.createTicketLabel(hours * enhanceLevels[levelIndex.reveal()].ticketPerHour);
            effectValueLabel.setColor(Color.CLEAR);
            effectValueLabel.addAction(Actions.sequence(
                    Actions.fadeIn(0.2f),
                    Actions.moveBy(-120, 0, 0.8f, Interpolation.pow3Out),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            farmIcon.playUp();
                        }
                    }),
                    Actions.fadeOut(0.3f),
                    Actions.removeActor()
            ));
            effectGroup.addActor(effectValueLabel);
            // Aligned only after it joins the effect group: right edge, vertically centred, with a
            // -20 offset.
            ActorLayout.alignRightVerticalCenter(effectValueLabel, effectGroup, -20);

        } else if (deltaLevel < 0) {
            farmIcon.playDown();
        }

        // Rounds the percent for display, so 112.6 shows as 113%.
        if (match != null) {
            value.setText(TextFormat.join(match, '\n',
                    MathUtils.round(enhanceLevels[levelIndex.reveal()].percent),
                    '%'));
        } else {
            value.setText(TextFormat.join(MathUtils.round(enhanceLevels[levelIndex.reveal()].percent), '%'));
        }

        // Each button is disabled at its end of the table.
        minus.setDisabled(levelIndex.reveal() == 0);
        plus.setDisabled(levelIndex.reveal() >= maxIndex - 1);
    }

    /**
     * Applies a productivity level change and saves the index so the next setup starts from it.
     */
    private void applyProductivity(int duration, final SecureInt productivityLevel,
                                   final FarmIcon productivityIcon,
                                   final Label productivityValue,
                                   final Group productivityEffect,
                                   final Button minus,
                                   final Button plus,
                                   final int deltaLevel) {

        updateLevelControl(duration, null, farmData.productivityEnhanceLevels,
                productivityLevel,
                productivityIcon,
                productivityValue,
                productivityEffect,
                minus,
                plus,
                deltaLevel);

        Game.profile.getIslandUserData(islandId).lastProductivityLevelIndex = productivityLevel.reveal();
    }

    /**
     * Same as applyProductivity, but for the invisibility table; showFarmSetup restores the saved
     * index.
     */
    private void applyInvisibility(int duration, final SecureInt invisibilityLevel,
                                   final FarmIcon invisibilityIcon,
                                   final Label invisibilityValue,
                                   final Group invisibilityEffect,
                                   final Button minus,
                                   final Button plus,
                                   final int deltaLevel) {

        updateLevelControl(duration, null, farmData.invisibilityEnhanceLevels,
                invisibilityLevel,
                invisibilityIcon,
                invisibilityValue,
                invisibilityEffect,
                minus,
                plus,
                deltaLevel);

        Game.profile.getIslandUserData(islandId).lastInvisibilityLevelIndex = invisibilityLevel.reveal();

    }

    /**
     * Rebuilds the row of slot images, one 45 px image per slot; a count of 0 leaves the row
     * empty.
     */
    private void fillSlots(Table slotTable, int slot) {
        slotTable.clear();
        for (int i = 0; i < slot; i++) {
            Image availableIfrLive = new Image(slotDrawable);
            slotTable.add(availableIfrLive).size(45).spaceLeft(5);
        }
    }

    /**
     * Fills the hero panel for a candidate hero id and returns whether that hero was usable.
     * showFarmSetup passes its name and description labels as winPercent and battleDuration, so
     * those labels show the odds and keep the numbers as user objects for startFarm. The hero id
     * is kept on heroButton the same way. An unusable id clears all of these to null and disables
     * continue.
     */
    final boolean updateHeroPanel(String newHeroId, final TextButton heroButton,
                                  final Label winPercent,
                                  final Label battleDuration,
                                  final Container<Actor> topRightWidget,
                                  final Button continueButton) {

        // Needs a non-null id that RewardUtils matches and reports as available, plus at least one
        // available hero overall.
        boolean isHeroSelectable = newHeroId != null
                && RewardUtils.hasHeroMatch(newHeroId, true)
                && RewardUtils.isHeroAvailable(newHeroId)
                && RewardUtils.findFirstAvailableHero() != null;

        if (isHeroSelectable) {
            DynamicIndex.Hero hero = Game.dynamicData.getHero(newHeroId);
            // Power of this hero alone, set against the island's defense through the curve with
            // the shared balance settings.
            int heroPower = BattleUtils.computeTeamPower(
                    new DynamicIndex.Hero[] {hero},
                    Game.profile.upgradeData,
                    null,
                    null);
            int islandDefense = farmData.defense;
            float successPercent = GameDataUtils.computeCurveValue(
                    heroPower,
                    islandDefense,
                    timing.winRatioWhenBalance,
                    timing.differentWinRatio);

            // Example: a success of 0.75 gives 75, clamped between the minimum and maximum win
            // percent.
            int winPercentValue = MathUtils.round(MathUtils.clamp(successPercent * 100,
                    timing.minWinPercent,
                    timing.maxWinPercent));
            // Battle duration falls as success rises. With bounds of 5 and 25 minutes and a
            // success of 0.75, it is 5+20*0.25 = 10 minutes.
            int battleDurationValue = MathUtils.round(timing.minBattleDuration +
                    (timing.maxBattleDuration - timing.minBattleDuration) * (1 - successPercent));

            heroButton.setText(hero.name);
            heroButton.setUserObject(newHeroId);

            winPercent.setText(TextFormat.join(Game.tModel.win_percent_enter, winPercentValue, '%'));
            winPercent.setUserObject(winPercentValue);

            battleDuration.setText(TextFormat.join(Game.tModel.battle_duration_enter, battleDurationValue, Game.tModel.minute_space));
            battleDuration.setUserObject(battleDurationValue);

            // Adds the hero icon to the scene's asset bag and loads it synchronously before the
            // slot table reads it.
            Game.sharedResources.addPointerToBatch(assets, hero.icon);
            assets.waitUntilLoaded();
            topRightWidget.setActor(Game.uiController.createSlotTable(assets, hero,
                    Game.profile.upgradeData.getLevelIndexOf(newHeroId) + 1));

            // A win percent of 0 or less can't be started.
            continueButton.setDisabled(winPercentValue <= 0);

            // Saved so the next setup preselects this hero.
            Game.profile.getIslandUserData(islandId).lastHero = newHeroId;

            return true;

        } else {
            // The message appears only when an id was given and no hero at all is available; a
            // null id just clears the panel.
            if (newHeroId != null && RewardUtils.findFirstAvailableHero() == null) {
                // Special case: show error about not enough heroes to choose from
                Toast2.showMessageSimple(Game.tModel.not_enough_heroes, Game.tModel.must_have_more_than_1_hero_to_pick);
            }
            heroButton.setText(Game.tModel.tap_to_choose_hero);
            heroButton.setUserObject(null);

            winPercent.setText(TextFormat.join(Game.tModel.win_percent_enter, "--", '%'));
            winPercent.setUserObject(null);

            battleDuration.setText(TextFormat.join(Game.tModel.battle_duration_enter, "--", Game.tModel.minute_space));
            battleDuration.setUserObject(null);

            topRightWidget.setActor(null);

            continueButton.setDisabled(true);
            return false;
        }
    }

    /**
     * Builds the shared drawables from the scene's own resources listed in getResources. It must
     * run after those load and before any panel is wrapped, as create does.
     */
    private void loadDrawables() {
        shadowDrawable = Game.uiController.createBlankDrawable();
        shadowDrawable.setMinWidth(0);
        shadowDrawable.setMinHeight(0);

        // Nine-patch borders of 45 px left and right and 25 px top and bottom keep the frame
        // corners from stretching.
        panelBackground = new NinePatchDrawable(new NinePatch(
                resources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class),
                45, 45, 25, 25));
        panelBackground.setMinWidth(0);
        panelBackground.setMinHeight(0);

        slotDrawable = new TextureRegionDrawable(
                resources.getResourceTyped(Game.services.ifrLife, TextureRegion.class));

    }

    /**
     * The first call gathers the island resources into a new batch; every call advances loading
     * and reports its progress. create and dispose use assets, so a call with firstTime true must
     * come first.
     */
    @Override
    public float getLoadProgress(boolean firstTime) {
        if (firstTime) {
            PointerGroup pr = new PointerGroup();
            {
                ResourceCollector.addIslandResources(pr, config);
            }
            assets = Game.sharedResources.batchOf(pr);
        }

        assets.update();
        return assets.getProgress();
    }

    /**
     * Adds the frame, slot image and enhancement effect resources to the superclass batch.
     * loadDrawables and FarmIcon read them through resources, not assets.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag pr = super.getResources();

        PointerGroup own = new PointerGroup();
        {
            own.addPointer(Game.services.commonHeroBorder);
            own.addPointer(Game.services.ifrLife);
            own.addPointers(
                    Game.services.productivityEffect,
                    Game.services.productivityUpEffect,
                    Game.services.productivityDownEffect,
                    Game.services.invisibleEffect
            );
        }

        pr = Game.resources.addGroupToBatch(pr, own);

        return pr;
    }

    /**
     * Advancing the timeline here lets tasks given to it, such as the island-state callback,
     * progress with the scene's frames.
     */
    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        timeline.update(delta);
    }

    /**
     * Builds the fixed left column (island icon and name, per-win reward with its drop grid,
     * every-X-wins reward) and an empty right panel. It then asks the server for the island state,
     * whose reply decides what the right panel shows.
     */
    @Override
    public void create() {
        super.create();

        table.moveBy(0, -30);

        // Must come before any panel, because the wrappers below use panelBackground.
        loadDrawables();

        Label actTitle = Game.uiController.createNormalLabel(Game.tModel.farm2, Align.center, true);

        Image actIcon = new Image(assets.getResourceTyped(config.icon, TextureRegion.class));

        Label actName = Game.uiController.createLargeLabel(config.name);

        Table actPanel = Game.uiController.createTable().left();
        {
            actPanel.add(actIcon).size(72);
            actPanel.add(actName).top().spaceLeft(10);
        }

        Label collectEachWinLabel = Game.uiController.createNormalLabel(Game.tModel.reward_each_win);
        RewardDisplay collectEachWinTable;
        {
            collectEachWinTable = new RewardDisplay(assets, farmData.reward, navigator);
            collectEachWinTable.displayWithLabel(RewardDisplay.DisplayMode.VerticalLarge, false);
        }

        Container<AutoScrollPane> collectEachWinWrapper;
        {
            // Make a list of available drops
            ArrayList<DynamicIndex.Drop> availableDrops = CampaignDropHelper.filterAvailableDrops(farmData.drops);
            // Drops are filtered first, so the grid, its percent labels and the listener's
            // equipment array all share one order.
            DynamicIndex.Equipment[] equipments = GameDataUtils.toItemArrayFromDrops(availableDrops);
            String[] labels = GameDataUtils.getDropPercents(availableDrops);

            // Display equipment grid
            UnitGrid dropGrid = new UnitGrid<>(false, navigator);
            {
                dropGrid.setItemSize(56);
                dropGrid.setColumns(2);
                dropGrid.setItemsWithLabels(assets, equipments, labels, false, Toast2.createEquipSelectListener(equipments, false));
            }

            Table collectEachWinGroup = Game.uiController.createTable().top();
            collectEachWinGroup.add(collectEachWinTable);
            collectEachWinGroup.row().spaceTop(5);
            collectEachWinGroup.add(dropGrid);

            AutoScrollPane collectEachWinScrollPane = Game.uiController.createFadeScrollPane(true, collectEachWinGroup);
            collectEachWinWrapper = new Container<AutoScrollPane>(collectEachWinScrollPane).top().fill();
            collectEachWinWrapper.setBackground(panelBackground);
            collectEachWinWrapper.pad(8, 15, 15, 15);
        }

        // The label text includes the X from the shared settings, the same value startFarm uses
        // for the bonus.
        Label collectEachXWinLabel = Game.uiController.createNormalLabel(Game.tModel.reward_each_x_win(timing.xForRewardEachXWin));
        RewardDisplay collectEachXWinTable;
        {
            collectEachXWinTable = new RewardDisplay(assets, farmData.rewardEachXWin, navigator);
            collectEachXWinTable.displayWithLabel(RewardDisplay.DisplayMode.Vertical, false);
        }

        Container<RewardDisplay> collectEachXWinWrapper;
        {
            collectEachXWinWrapper = new Container<>(collectEachXWinTable).top().fill();
            collectEachXWinWrapper.setBackground(panelBackground);
            collectEachXWinWrapper.pad(10);
        }

        Table leftColumnTable = Game.uiController.createTable().top();
        {
            leftColumnTable.add(actPanel).expandX().fill();

            leftColumnTable.row().spaceTop(10);
            leftColumnTable.add(collectEachWinLabel).left().fill();

            leftColumnTable.row().spaceTop(5);
            leftColumnTable.add(collectEachWinWrapper).expand().fill();

            leftColumnTable.row().spaceTop(5);
            leftColumnTable.add(collectEachXWinLabel).left().fill();

            leftColumnTable.row().spaceTop(5);
            leftColumnTable.add(collectEachXWinWrapper).fill();
        }

        contentTable = Game.uiController.createTable();

        // The title spans three columns. The second row holds the 330 px left column and the
        // shadowed right panel, which takes the rest of the space.
        table.add(actTitle).colspan(3).fillX();
        table.row().spaceTop(5);
        table.add(leftColumnTable).expandY().fill().width(330).padLeft(4);
        table.add(wrapPanel(contentTable)).expand().fill().spaceLeft(5);

        // The right panel shows a waiting message until the reply arrives.
        requestIslandState();
    }

    /**
     * Stacks a black 20%-alpha shadow, inset 10 px, under the panel in its nine-patch frame. The
     * Stack draws the shadow first, so it appears behind.
     */
    private Actor wrapPanel(Actor panel) {
        Container<Actor> panelWrapper = new Container<>(panel).fill();
        {
            panelWrapper.setBackground(panelBackground);
            panelWrapper.pad(20, 15, 15, 15);
        }

        Actor panelShadow = new Image(shadowDrawable);
        {
            panelShadow.setColor(0, 0, 0, 0.2f);
        }

        Container<Actor> shadowWrapper = new Container<>(panelShadow).fill().pad(10);

        Stack panelWithShadow = new Stack();
        {
            panelWithShadow.add(shadowWrapper);
            panelWithShadow.add(panelWrapper);
        }

        return panelWithShadow;
    }

    /**
     * Rebuilds the right panel as the setup form. The listeners share state through captured
     * locals: the SecureInt level indices and total cost, and user objects on widgets. These hold
     * minutes on each duration button, slot count on youWillGetLabel, max normal robs on maxSlots,
     * and hero and odds on the hero widgets; startFarm reads them back. The method ends by
     * restoring the saved hero, levels and duration from the island's user data.
     */
    private void showFarmSetup() {
        contentTable.clear();
        contentTable.top();

        // Build strategy panel
        final Label heroName = Game.uiController.createLargeLabel(null, Align.center, false);
        final Label heroDescription = Game.uiController.createNormalLabel(null, Align.center);
        final TextButton selectHero = Game.uiController.createTextButtonLarge("");
        final Container<Actor> selectedHeroTable = new Container<>();
        {
            selectedHeroTable.size(96);
        }

        Table heroInfoGroup = Game.uiController.createTable();
        {
            heroInfoGroup.add(heroName);
            heroInfoGroup.row().spaceTop(5);
            heroInfoGroup.add(heroDescription);
        }

        Table heroSelectGroup = Game.uiController.createTable();
        {
            heroSelectGroup.add(selectHero).minWidth(140);
            heroSelectGroup.row().spaceTop(5);
            heroSelectGroup.add(selectedHeroTable);
        }

        final Label youWillGetLabel = Game.uiController.createNormalLabel(Game.tModel.you_will_have, Align.center, true);

        final Table bagSlots = Game.uiController.createTable();

        // Never shown; it only carries the max normal robs of the checked duration as its user
        // object.
        final Actor maxSlots = new Actor();
        // Kept current by updateCost and compared with the ticket balance in startFarm.
        final SecureInt totalCost = new SecureInt(0);

        final SecureInt productivityLevel = new SecureInt(0);
        final SecureInt invisibilityLevel = new SecureInt(0);
        final TooltipTable descriptionTable = new TooltipTable();

        final FarmIcon productivityIcon = new FarmIcon(FarmKind.Productivity);
        final Label productivityValue;
        final Group productivityEffect;
        final Stack productivityContent;
        final Button productivityMinusButton;
        final Button productivityPlusButton;
        {
            productivityValue = Game.uiController.createNormalLabel(null, Align.center | Align.bottom, false);
            productivityEffect = new Group();

            productivityContent = new Stack();
            productivityContent.add(productivityIcon);
            productivityContent.add(productivityValue);
            productivityContent.add(productivityEffect);

            productivityMinusButton = Game.uiController.createTextButtonSmall("-");
            productivityPlusButton = Game.uiController.createTextButtonSmall("+");
        }

        final FarmIcon invisibilityIcon = new FarmIcon(FarmKind.Invisibility);
        final Label invisibilityValue;
        final Group invisibilityEffect;
        final Stack invisibilityContent;
        final Button invisibilityMinusButton;
        final Button invisibilityPlusButton;
        {
            invisibilityValue = Game.uiController.createNormalLabel(null, Align.center | Align.bottom, false);
            invisibilityEffect = new Group();

            invisibilityContent = new Stack();
            invisibilityContent.add(invisibilityIcon);
            invisibilityContent.add(invisibilityValue);
            invisibilityContent.add(invisibilityEffect);

            invisibilityMinusButton = Game.uiController.createTextButtonSmall("-");
            invisibilityPlusButton = Game.uiController.createTextButtonSmall("+");
        }

        final LabelledTable cost;
        final Container<Actor> improveTable;
        {
            cost = Game.uiController.createGoldLabel(null);
            // Touchable so a click on the cost opens ticket crafting; startFarm makes it visible
            // and focuses it when tickets are short.
            improveTable = new Container<Actor>(cost).fill().pad(5);
            improveTable.setTouchable(Touchable.enabled);
        }

        Table improveGroup = Game.uiController.createTable();
        {
            improveGroup.add(Game.uiController.createNormalLabel(Game.tModel.enhancements)).colspan(3);
            improveGroup.row().spaceTop(10);

            improveGroup.add(productivityMinusButton).size(48);
            improveGroup.add(productivityContent).expandX().fill().spaceLeft(10).minHeight(120);
            improveGroup.add(productivityPlusButton).spaceLeft(10).size(48);

            improveGroup.row().spaceTop(0);

            improveGroup.add(invisibilityMinusButton).size(48);
            improveGroup.add(invisibilityContent).expandX().fill().spaceLeft(10).minHeight(120);
            improveGroup.add(invisibilityPlusButton).spaceLeft(10).size(48);

            improveGroup.row().spaceTop(20);
            improveGroup.add(improveTable).colspan(3);
        }

        final ButtonGroup<Button> timePickGroup;

        Table durationGroup = Game.uiController.createTable();
        {
            durationGroup.add(Game.uiController.createNormalLabel(Game.tModel.choose_farm_durtion)).colspan(6);
            durationGroup.row().spaceTop(5);

            timePickGroup = new ButtonGroup<>();
            // With a minimum of 0, adding buttons does not check the first one on its own; the
            // check is chosen below from saved data. The minimum then becomes 1, so the checked
            // button can't be unchecked to leave none.
            timePickGroup.setMinCheckCount(0);
            // farmDurations, robsEachFarm and maxNormalRobsEachFarm are read at the same index, so
            // the last two must be at least as long as the first.
            for (int index = 0, duration = timing.farmDurations.length; index < duration; index++) {
                final int durationMinutes = timing.farmDurations[index];
                final int slot = timing.robsEachFarm[index];
                final int maxNormalRobs = timing.maxNormalRobsEachFarm[index];

                // Example: 90 minutes gives 1 hour 30 minutes, 120 gives 2 hours only, and 45
                // gives 45 minutes only.
                int hours  = durationMinutes / 60;
                int minutes = durationMinutes - hours * 60;

                final String text;
                if (hours > 0 && minutes != 0) {
                    text = TextFormat.joinToString(hours, Game.tModel.hour_space, minutes, Game.tModel.minute_space);
                } else if (hours > 0) {
                    text = TextFormat.joinToString(hours, Game.tModel.hour_space);
                } else {
                    text = TextFormat.joinToString(minutes, Game.tModel.minute_space);
                }
                final Button select = Game.uiController.createToggleButton();
                select.setUserObject(durationMinutes);

                final Label rightLabel = Game.uiController.createNormalLabel(text);

                Cell<?> cell = durationGroup.add(select);
                cell.spaceLeft(30);

                // Runs on any change of this button's checked state. It shows the slots, records
                // the slot and rob counts in user objects, saves the duration, and redraws both
                // levels and the cost for the new number of hours.
                final ChangeListener pickedRobSlotCountListener = new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        fillSlots(bagSlots, slot);
                        youWillGetLabel.setUserObject(slot);
                        maxSlots.setUserObject(maxNormalRobs);

                        Game.profile.getIslandUserData(islandId).lastDuration = durationMinutes;

                        // Zero redraws the levels for the new duration without playing an up or
                        // down effect.
                        int delta = 0;

                        applyProductivity(durationMinutes,
                                productivityLevel,
                                productivityIcon,
                                productivityValue,
                                productivityEffect,
                                productivityMinusButton,
                                productivityPlusButton,
                                delta);

                        applyInvisibility(durationMinutes,
                                invisibilityLevel,
                                invisibilityIcon,
                                invisibilityValue,
                                invisibilityEffect,
                                invisibilityMinusButton,
                                invisibilityPlusButton,
                                delta);

                        updateCost(durationMinutes,
                                productivityLevel,
                                invisibilityLevel,
                                totalCost,
                                cost);
                    }
                };

                durationGroup.add(rightLabel).spaceLeft(5);

                // Each duration uses two cells, toggle and label. A row break after every third
                // one gives the six columns the heading spans.
                if ((index + 1) % 3 == 0)
                    durationGroup.row().spaceTop(10);

                // Clicking the text checks the toggle, which fires its change listener as if the
                // toggle itself were pressed.
                rightLabel.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        select.setChecked(true); // trigger selection event
                    }
                });
                select.addListener(pickedRobSlotCountListener);
                navigator.addFocusable(select);

                timePickGroup.add(select);
            }
        }

        Table setupTable = Game.uiController.createTable().top();

        setupTable.add(heroInfoGroup);
        setupTable.add(heroSelectGroup).expandX().fill();

        setupTable.row().spaceTop(10);
        setupTable.add(durationGroup).colspan(2);

        setupTable.row().spaceTop(10);
        setupTable.add(youWillGetLabel).colspan(2).fill();

        setupTable.row().spaceTop(5);
        setupTable.add(bagSlots).colspan(2).fill();

        setupTable.row().spaceTop(15);
        setupTable.add(improveGroup).colspan(2).fill().padBottom(10);

        final AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, setupTable);

        final TextButton startButton = Game.uiController.createTextButtonSmall(Game.tModel.continue_);

        contentTable.add(scrollPane).expand().fill();
        contentTable.row().spaceTop(5);
        contentTable.add(startButton).colspan(2).padLeft(10).padRight(10).expandY().minHeight(80).fillX().bottom();

        selectHero.addListener(new StartListener(this, selectHero,
                heroName,
                heroDescription,
                selectedHeroTable,
                startButton));
        navigator.addFocusable(selectHero);

        productivityContent.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                descriptionTable.show(productivityContent, Game.tModel.productivity, Game.tModel.productivity_description);
            }
        });
        navigator.addFocusable(productivityContent);

        // Subtracts first; applyProductivity then clamps and redraws, and -1 plays the down
        // effect. The plus button below works the same way with +1.
        productivityMinusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                productivityLevel.subtract(1);

                applyProductivity(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        productivityIcon,
                        productivityValue,
                        productivityEffect,
                        productivityMinusButton,
                        productivityPlusButton,
                        -1);

                updateCost(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        invisibilityLevel,
                        totalCost,
                        cost);
            }
        });
        navigator.addFocusable(productivityMinusButton);

        productivityPlusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                productivityLevel.add(1);

                applyProductivity(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        productivityIcon,
                        productivityValue,
                        productivityEffect,
                        productivityMinusButton,
                        productivityPlusButton,
                        1);

                updateCost(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        invisibilityLevel,
                        totalCost,
                        cost);
            }
        });
        navigator.addFocusable(productivityPlusButton);

        invisibilityContent.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                descriptionTable.show(invisibilityContent, Game.tModel.invisibility, Game.tModel.invisibility_description);
            }
        });
        navigator.addFocusable(invisibilityContent);

        // Mirrors the productivity buttons for the invisibility level.
        invisibilityMinusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                invisibilityLevel.subtract(1);

                applyInvisibility(getCheckedDuration(timePickGroup),
                        invisibilityLevel,
                        invisibilityIcon,
                        invisibilityValue,
                        invisibilityEffect,
                        invisibilityMinusButton,
                        invisibilityPlusButton,
                        -1);

                updateCost(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        invisibilityLevel,
                        totalCost,
                        cost);
            }
        });
        navigator.addFocusable(invisibilityMinusButton);

        invisibilityPlusButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                invisibilityLevel.add(1);

                applyInvisibility(getCheckedDuration(timePickGroup),
                        invisibilityLevel,
                        invisibilityIcon,
                        invisibilityValue,
                        invisibilityEffect,
                        invisibilityMinusButton,
                        invisibilityPlusButton,
                        1);

                updateCost(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        invisibilityLevel,
                        totalCost,
                        cost);
            }
        });
        navigator.addFocusable(invisibilityPlusButton);

        // Opens ticket crafting. On return, onFocusGained runs pendingRefresh so the cost colour
        // follows the new balance.
        improveTable.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Game.sceneManager.pushScene(new CraftingScene(CraftingScene.CraftType.Tickets));
            }
        });
        navigator.addFocusable(improveTable);

        startButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // While the form is scrolled less than 60% down, a press only scrolls to the
                // bottom and renames the button. Pressing again there starts the farm.
                if (scrollPane.getScrollPercentY() < 0.6f) {
                    scrollPane.setScrollPercentY(1);
                    startButton.setText(Game.tModel.start_farm);
                } else {
                    // A profile flagged by GameCommonUtil.isHackedProfile only gets the banned
                    // message and sends no request.
                    if (GameCommonUtil.isHackedProfile()) {
                        Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);

                    } else {
                        // Stays disabled while the request is out; startFarm's failure paths
                        // re-enable it.
                        startButton.setDisabled(true);

                        startFarm(selectHero,
                                heroName,
                                heroDescription,
                                timePickGroup,
                                youWillGetLabel,
                                maxSlots,
                                productivityLevel,
                                invisibilityLevel,
                                totalCost,
                                improveTable,
                                startButton);

                        AnalyticsLogger.logIfrStartFarm();
                    }
                }
            }
        });
        navigator.addFocusable(startButton);

        // Only the cost is redone when the scene regains focus, since only the cost colour depends
        // on the ticket balance. requestIslandState clears this so it never touches widgets of a
        // replaced setup.
        pendingRefresh = new Runnable() {
            @Override
            public void run() {
                updateCost(getCheckedDuration(timePickGroup),
                        productivityLevel,
                        invisibilityLevel,
                        totalCost,
                        cost);
            }
        };

        IslandUserData userData = Game.profile.getIslandUserData(islandId);

        String oldHeroId = userData.lastHero;

        // Passes a saved hero id through RewardUtils.findMatchingHero and saves the result back,
        // even when that result is null.
        if (oldHeroId != null) {
            String fixHeroId = RewardUtils.findMatchingHero(oldHeroId);
            userData.lastHero = fixHeroId;
        }

        updateHeroPanel(userData.lastHero,
                selectHero,
                heroName,
                heroDescription,
                selectedHeroTable,
                startButton);
        // Restored indices are clamped and drawn once a duration button gets checked below,
        // because that fires the duration listener.
        productivityLevel.store(userData.lastProductivityLevelIndex);
        invisibilityLevel.store(userData.lastInvisibilityLevelIndex);

        // A value of 0 means no duration was saved, so the first button is checked. Otherwise the
        // button whose minutes equal the saved value is checked.
        if (userData.lastDuration != 0) {

            Array<Button> buttons = timePickGroup.getButtons();

            for (int i = 0; i < buttons.size; i++) {
                Button b = buttons.get(i);
                int durationMinutes = (int) b.getUserObject();
                if (durationMinutes == userData.lastDuration) {
                    b.setChecked(true);
                    break;
                }
            }

        } else {
            Array<Button> buttons = timePickGroup.getButtons();
            if (buttons.size > 0)
                buttons.get(0).setChecked(true);
        }

        timePickGroup.setMinCheckCount(1);
    }

    /**
     * Returns the minutes stored on the checked duration button, or null when none is checked.
     */
    private Integer getCheckedDuration(ButtonGroup<Button> buttonButtonGroup) {
        return (Integer ) (buttonButtonGroup.getChecked() != null ?
                buttonButtonGroup.getChecked().getUserObject() : null);
    }

    /**
     * Asks the server for this island's state and rebuilds the right panel: setup when idle,
     * countdown while farming, results after. Only a connection failure offers a retry; an error
     * code or an unreadable reply shows a message without one.
     */
    final void requestIslandState() {
        pendingRefresh = null;

        // Display "please_wait" label
        showError(Game.tModel.please_wait_dot, false);

        // The callback is built with the scene's timeline, which updateScene advances.
        GameServerApi.getIslandState(config.islandNumber, new HttpCallback(timeline) {
            @Override
            protected void execute() {
                // Get state success
                if (success && responseCode == 200) {
                    try {
                        final IslandStateHttp islandState = GameServerApi.parseJson(IslandStateHttp.class, body);
                        if (islandState.errorcode == 0) {
                            if (islandState.state == 0) { // idle, can start new farming.

                                // Then we clear current hero at island.
                                HashMap<String, String> heroAtIslandMap = Game.profile.heroAtIslandMap;
                                // An idle island holds no hero, so every map entry pointing at
                                // this island is dropped. Removing through the iterator avoids a
                                // ConcurrentModificationException while looping over the entry
                                // set.
                                if (heroAtIslandMap.containsValue(islandId)) {
                                    Iterator<Map.Entry<String, String>> iterator = heroAtIslandMap.entrySet().iterator();
                                    while(iterator.hasNext()) {
                                        Map.Entry<String, String> e = iterator.next();
                                        if (e.getValue().equals(islandId)) {
                                            iterator.remove();
                                        }
                                    }
                                }

                                showFarmSetup();
                            } else { // busy
                                // Both times come from the server's reply, so the device clock
                                // plays no part. Example: a 90-minute farm started 30 minutes
                                // before now has endTime 60 minutes after currentTime, so the
                                // countdown starts at 3600 seconds. At or after endTime, the
                                // results show.
                                long startTime = DateUtils.parseDateTime(islandState.start_time);
                                long endTime = startTime + TimeUnit.MINUTES.toMillis(islandState.farm_duration);
                                long currentTime = DateUtils.parseDateTime(islandState.now);
                                if (currentTime < endTime) { // farming
                                    showFarming(islandState, endTime, currentTime);
                                } else { // farmed
                                    showFarmedRewards(islandState);
                                }
                            }
                        } else {
                            showError(TextFormat.joinToString(Game.tModel.error_read_island_state_code_colon_space, islandState.errorcode), false);
                        }
                    } catch (Exception e) {
                        // failed to parse json response
                        AppLog.errorWithThrowable("error parse island state from server", e);
                        showError(Game.tModel.can_not_read_island_state, false);
                    }
                } else {
                    // failed to connect to server
                    showError(Game.tModel.can_not_connect_to_server, true);
                }
            }
        });
    }

    /**
     * Checks the tickets and the stored values, then plays out the whole farm on the device and
     * sends the summed reward to the server with the hero, power, duration and invisibility
     * percent. Hero, odds, battle length, slots and max robs come from widget user objects filled
     * by updateHeroPanel and the duration listener. On success it records the farm in the island's
     * user data and the hero-to-island map, saves, and reloads the island state.
     */
    private void startFarm(final TextButton selectHero,
                           final Label heroName,
                           final Label heroDescription,
                           final ButtonGroup<Button> timePickGroup,
                           final Label youWillGetLabel,
                           final Actor maxSlots,
                           final SecureInt productivityLevel,
                           final SecureInt invisibilityLevel,
                           final SecureInt totalCost,
                           final Actor improveTable,
                           final Button continueButton) {

        String hero = (String) selectHero.getUserObject();
        Integer winPercent = (Integer) heroName.getUserObject();
        Integer battleDuration = (Integer) heroDescription.getUserObject();
        Integer farmDuration = getCheckedDuration(timePickGroup);
        Integer slot = (Integer) youWillGetLabel.getUserObject();
        Integer maxNormalRobs = (Integer) maxSlots.getUserObject();

        // Short on tickets: the crafting shortcut is shown and focused, and continue is re-enabled
        // so the player can try again after crafting.
        if (totalCost.reveal() > Game.profile.tickets.reveal()) {
            improveTable.setVisible(true);
            new ActorFocusGroup(stage, improveTable, false);
            continueButton.setDisabled(false);

        } else if (hero == null || winPercent == null || battleDuration == null || farmDuration == null || slot == null || maxNormalRobs == null) {
            // A missing value means the form is out of step, so the island state is reloaded and
            // the form rebuilt.
            Toast2.showToast(Game.tModel.invalid_state_to_start_farm);
            requestIslandState();

        } else {

            DynamicIndex.Hero h = Game.dynamicData.getHero(hero);

            // Same single-hero power as in updateHeroPanel; it is sent to the server and kept as
            // the island's current defense.
            int heroWinScore = BattleUtils.computeTeamPower(new DynamicIndex.Hero[] {
                    h
            },
            Game.profile.upgradeData,
            null, null);

            // The battle count is the farm time over one battle's length, rounded. Example: 120
            // minutes at 25 per battle gives 4.8, so 5 battles; a result below 1 becomes 1.
            int totalBattles = MathUtils.round(farmDuration * 1.0f / battleDuration);
            if (totalBattles < 1) {
                totalBattles = 1;
            }

            DynamicIndex.Reward collectEachWinItem = farmData.reward;
            DynamicIndex.Reward collectEachXWinItem = farmData.rewardEachXWin;

            // The fixed item lists are converted once and appended in full on each qualifying win,
            // so repeated items pile up.
            ArrayList<String> droppedEquipmentsEachWin = collectEachWinItem.equipments != null ?
                    GameDataUtils.toList(collectEachWinItem.equipments) : null;
            ArrayList<String> droppedHeroesEachWin = collectEachWinItem.units != null ?
                    GameDataUtils.toList(collectEachWinItem.units) : null;
            ArrayList<String> droppedEquipmentEachXWin = collectEachXWinItem.equipments != null ?
                    GameDataUtils.toList(collectEachXWinItem.equipments) : null;
            ArrayList<String> droppedHeroesEachXWin = collectEachXWinItem.units != null ?
                    GameDataUtils.toList(collectEachXWinItem.units) : null;

            ArrayList<String> droppedEquipments = new ArrayList<>();
            ArrayList<String> droppedHeroes = new ArrayList<>();

            // Seeded from the current time, so each start gives a different outcome.
            Random rng = new Random(System.currentTimeMillis());

            int totalGold = 0;
            int totalGems = 0;
            int totalWon = 0;
            int totalTickets = 0;
            {
                for (int i = 0; i < totalBattles; ++i) {
                    // nextInt(100) yields 0 to 99, so a win percent of 75 wins on 75 of the 100
                    // values; 100 or more always wins.
                    boolean won = rng.nextInt(100) < winPercent;
                    if (won) {
                        totalWon++;

                        totalGold += collectEachWinItem.gold.reveal();
                        totalGems += collectEachWinItem.gems.reveal();
                        totalTickets += collectEachWinItem.tickets.reveal();

                        if (droppedEquipmentsEachWin != null) {
                            droppedEquipments.addAll(droppedEquipmentsEachWin);
                        }

                        if (droppedHeroesEachWin != null) {
                            droppedHeroes.addAll(droppedHeroesEachWin);
                        }

                        // process drops
                        if (farmData.drops != null && farmData.drops.length > 0) {

                            // Each drop rolls on its own, and only when its unlock conditions are
                            // met. drop.percent works like the win percent.
                            for (DynamicIndex.Drop drop : farmData.drops) {
                                if (GameDataUtils.checkUnlockConditions(drop.conditionToSee) &&
                                        rng.nextInt(100) < drop.percent) {
                                    CheckHashUtils.verifyReversed(drop.equipment, drop.equipmentKey);
                                    droppedEquipments.add(drop.equipment);
                                }
                            }
                        }

                        // if win each X, get award each X
                        if (totalWon % timing.xForRewardEachXWin == 0) {

                            // The every-X bonus lands whenever the running win count hits a
                            // multiple of X. With X=3 and 7 wins it is paid twice, after wins 3
                            // and 6. It adds gold, gems and items but no tickets.
                            totalGold += collectEachXWinItem.gold.reveal();
                            totalGems += collectEachXWinItem.gems.reveal();

                            if (droppedEquipmentEachXWin != null) {
                                droppedEquipments.addAll(droppedEquipmentEachXWin);
                            }

                            if (droppedHeroesEachXWin != null) {
                                droppedHeroes.addAll(droppedHeroesEachXWin);
                            }
                        }
                    }
                }
            }

            AppLog.info("farm calculated. win ", totalWon, "/", totalBattles, " battles");

            final float productivityEffect = farmData.productivityEnhanceLevels[productivityLevel.reveal()].percent;

            // Productivity scales gold and gems only, as a percent rounded down. For example, 1000
            // gold at 112.5 becomes 1125, and at 50 it becomes 500; tickets stay unscaled.
            totalGold = MathUtils.floor(totalGold * productivityEffect / 100.0f);
            totalGems = MathUtils.floor(totalGems * productivityEffect / 100.0f);

            RewardText result = new RewardText();
            result.gold = totalGold;
            result.gems = totalGems;
            result.tickets = totalTickets;
            // The item arrays are set only when something dropped; otherwise they are left as
            // RewardText has them.
            if (droppedEquipments.size() > 0) {
                result.equipments = new String[droppedEquipments.size()];
                for (int i = 0, size = droppedEquipments.size(); i < size; i++) {
                    result.equipments[i] = droppedEquipments.get(i);
                }
            }
            if (droppedHeroes.size() > 0) {
                result.units = new String[droppedHeroes.size()];
                for (int i = 0, size = droppedHeroes.size(); i < size; i++) {
                    result.units[i] = droppedHeroes.get(i);
                }
            }

            String rewardJson = GameServerApi.toJsonString(result);

            // The invisibility percent is rounded down to a whole number for the request.
            int invisibilityPercent = MathUtils.floor(farmData.invisibilityEnhanceLevels[invisibilityLevel.reveal()].percent);

            // Anonymous classes can only capture final locals, hence these copies. The cost gets
            // its own SecureInt so the callback uses the amount as it was when the request went
            // out.
            final SecureInt currentCost = new SecureInt(totalCost.reveal());
            final int finalTotalBattles = totalBattles;
            final int finalTotalWon = totalWon;
            GameServerApi.startFarm(config.islandNumber,
                    hero,
                    heroWinScore,
                    farmDuration,
                    rewardJson,
                    invisibilityPercent, new HttpCallback(Game.core) {
                @Override
                protected void execute() {
                    // Get state success
                    if (success && responseCode == 200) {
                        try {
                            final IslandStartFarmResultHttp result = GameServerApi.parseJson(IslandStartFarmResultHttp.class, body);
                            if (result.errorcode == 0) {
                                // Update local ticket cost. Request update island state.
                                CostUtils.canAffordGoldGemsTickets(0, 0, currentCost.reveal());
                                totalCost.store(0);

                                requestIslandState();

                                IslandUserData userData = Game.profile.getIslandUserData(islandId);

                                userData.currentHero = hero;
                                userData.currentFarmDuration = farmDuration;
                                // The server's start_time is in seconds. The done time is that
                                // start in milliseconds plus the duration converted from minutes.
                                userData.nextFarmDoneTime = TimeUnit.SECONDS.toMillis(result.start_time) + TimeUnit.MINUTES.toMillis(farmDuration);

                                // The hero's power is stored as the island's defense.
                                userData.currentDefense = heroWinScore;
                                userData.availableRobs.store(slot);
                                userData.maxNormalRobs = maxNormalRobs;
                                userData.currentSearch.store(0);

                                userData.robsWin = 0;
                                userData.totalBattles = finalTotalBattles;
                                userData.winCount = finalTotalWon;

                                // If the farming hero is the profile's main hero,
                                // RewardUtils.promoteAvailableHero is asked to put another hero in
                                // its place; a failure only logs a warning.
                                if (hero.equals(Game.profile.hero)) {
                                    if (!RewardUtils.promoteAvailableHero()) {
                                        AppLog.warning("does not have other hero to switch place with current hero that is picked to use in island");
                                    }
                                }

                                // Ties the hero to this island; requestIslandState removes the
                                // entry once the island is idle again.
                                Game.profile.heroAtIslandMap.put(hero, islandId);

                                Game.profile.increaseSaveCount(100);
                                Game.profileStore.save();

                                GameServerApi.updateProfile(true, null, null, false);

                                if (Game.config.enableNotification) {
                                    // The notification fires after the farm duration, converted
                                    // from minutes to seconds, and is tagged with the island's
                                    // lid.
                                    Game.sessionApi.scheduleLocalNotification(
                                            (int) TimeUnit.MINUTES.toSeconds(farmDuration),
                                            Game.tModel.done_farm_island_tmp(config.name),
                                            Game.tModel.done_farm_notification_message,
                                            TextFormat.joinToString("done_farm ", config.lid));
                                }
                            } else if (result.errorcode == -5) {
                                // Error code -5 shows the banned message and leaves continue
                                // disabled.
                                Toast2.showMessageSimple(Game.tModel.banned, Game.tModel.banned_description);
                            } else {
                                Toast2.showToast(Game.tModel.can_not_start_farm_error_code_tmp(result.errorcode));
                                continueButton.setDisabled(false);
                            }
                        } catch (Exception e) {
                            // failed to parse json response
                            AppLog.errorWithThrowable("error while parsing start farm result from server", e);
                            // An unreadable reply reloads the island state, which then shows
                            // whatever the server holds.
                            requestIslandState();
                        }
                    } else {
                        // failed to connect to server
                        Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        continueButton.setDisabled(false);
                    }
                }
            });
        }
    }

    /**
     * Replaces the right panel with a centred 250 px message. A retry button is added only when
     * possibleRecoverable; it is disabled on press, and the request it starts replaces the panel
     * with the waiting message.
     */
    private void showError(String message, boolean possibleRecoverable) {
        contentTable.clear();
        contentTable.center();
        Label errorLabel = Game.uiController.createNormalLabel(message, Align.center, true);
        contentTable.add(errorLabel).width(250).fill();

        if (possibleRecoverable) {
            final Button retryButton = Game.uiController.createTextButtonLarge(Game.tModel.retry);
            contentTable.row().spaceTop(15);
            contentTable.add(retryButton);

            retryButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    retryButton.setDisabled(true);
                    FarmScene.this.requestIslandState();
                }
            });
            navigator.addFocusable(retryButton);
        }

    }

    /**
     * Shows the farming hero's animation and a countdown to endTime. The hero's resources are
     * added to assets and loaded synchronously before the prototype is read. When the countdown
     * ends, the island state is requested again; it now finds the farm finished and shows the
     * results.
     */
    private void showFarming(IslandStateHttp islandState, long endTime, long currentTime) {
        contentTable.clear();
        contentTable.top();

        Label info;
        TimerLabel countdown;
        PrototypeStack skel;
        {
            DynamicIndex.Hero h = Game.dynamicData.getHero(islandState.hero);

            PointerGroup pr = new PointerGroup();
            ResourceCollector.addHeroResources(pr, h, true);

            Game.sharedResources.addGroupToBatch(assets, pr);
            assets.waitUntilLoaded();

            info = Game.uiController.createNormalLabel(TextFormat.join(h.name, Game.tModel.space_is_farming), Align.center, true);
            skel = new PrototypeStack(assets.getResourceTyped(h.effectEntity, EntityPrototype.class));
            skel.setMirrored(true);
            skel.reset();
            skel.reset();
            countdown = new TimerLabel(Game.tModel.please_wait_space);
            countdown.setAlignment(Align.center);
            // Remaining milliseconds become whole seconds, truncated, so 90500 ms gives 90.
            countdown.reset(TimeUnit.MILLISECONDS.toSeconds(endTime - currentTime));
        }

        contentTable.add(info).fill();

        contentTable.row().spaceTop(80);
        contentTable.add(skel).expand().fill();

        contentTable.row().spaceTop(10);
        contentTable.add(countdown).fill();

        // Moves the animation to the back of the panel's children so the label and countdown draw
        // over it.
        skel.toBack();

        countdown.setFinishListener(new Runnable() {
            @Override
            public void run() {
                FarmScene.this.requestIslandState();
            }
        });
    }

    /**
     * Shows the full reward from the battles. If anything is left after robberies, it also shows
     * the remaining reward and a preview of the hero upgrades it buys. Both rewards' resources
     * load synchronously first. The single button reads claim or ok, but either way its
     * ClaimListener sends the finish request.
     */
    private void showFarmedRewards(final IslandStateHttp islandState) {
        contentTable.clear();
        contentTable.top();

        final IslandUserData userData = Game.profile.getIslandUserData(islandId);
        DynamicIndex.Reward fullReward = new DynamicIndex.Reward(islandState.full_reward);
        final DynamicIndex.Reward remainReward = new DynamicIndex.Reward(islandState.remain_reward);

        {
            PointerGroup pr = new PointerGroup();
            ResourceCollector.addCharacterResources(pr, fullReward);
            ResourceCollector.addCharacterResources(pr, remainReward);

            Game.sharedResources.addGroupToBatch(assets, pr);
            assets.waitUntilLoaded();
        }

        final Button continueButton;

        // Prepare table display info about full reward
        final Actor fullRewardDisplay;
        {
            // RewardHelper.isUnconditional decides emptiness here; such a reward shows the nothing
            // label.
            if (RewardHelper.isUnconditional(fullReward)) {
                fullRewardDisplay = Game.uiController.createNormalLabel(Game.tModel.nothing);
            } else {
                RewardDisplay rewardDisplay = new RewardDisplay(assets, fullReward, navigator);
                rewardDisplay.setColumnCount(5);
                rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Vertical,false);
                fullRewardDisplay = rewardDisplay;
            }
        }

        Table infoTable = Game.uiController.createTable().top();
        // The battle and win counts come from the island's user data saved at start, not from the
        // server reply.
        infoTable.add(Game.uiController.createNormalLabel(Game.tModel.full_reward_after_battles_btmp(userData.totalBattles, userData.winCount)));
        infoTable.row().spaceTop(10);
        infoTable.add(fullRewardDisplay);

        // Ignore following step if remain reward is nothing
        boolean hasRemainReward = !RewardHelper.isUnconditional(remainReward);
        if (hasRemainReward) {
            final Actor seperator = new Image(Game.uiController.createBlankDrawable());
            seperator.setColor(UiSkinFactory.COLOR_SHADOW);

            // Prepare table display info about remain reward
            final Actor remainRewardDisplay;
            RewardDisplay rewardDisplay = new RewardDisplay(assets, remainReward, navigator);
            rewardDisplay.setColumnCount(5);
            rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Vertical,false);
            remainRewardDisplay = rewardDisplay;

            // Prepare table display private gold of hero has been upgraded
            final Actor heroUpgradeInfoDisplay;
            {
                // Preview result
                heroUpgradeInfoDisplay = buildHeroUpgradeTable(islandState, false);
            }

            infoTable.row();
            infoTable.add(seperator).fill().height(2).pad(10);

            infoTable.row();
            infoTable.add(Game.uiController.createNormalLabel(Game.tModel.remain_reward_after_x_roberies_btmp(islandState.robbed)));
            infoTable.row().spaceTop(10);
            infoTable.add(remainRewardDisplay);

            // The preview is built with gain false and changes nothing in the profile. A null
            // result means no upgrade is affordable or the hero can't be matched, so the section
            // is left out.
            if (heroUpgradeInfoDisplay != null) {
                Actor upgradeSeparator = new Image(Game.uiController.createBlankDrawable());
                upgradeSeparator.setColor(UiSkinFactory.COLOR_SHADOW);

                infoTable.row();
                infoTable.add(upgradeSeparator).fill().height(2).pad(10);

                infoTable.row();
                infoTable.add(Game.uiController.createNormalLabel(TextFormat.join(Game.dynamicData.getHero(islandState.hero).name, Game.tModel.space_upgraded)));
                infoTable.row().spaceTop(10);
                infoTable.add(heroUpgradeInfoDisplay);
            }
        }

        final AutoScrollPane infoScrollPane = Game.uiController.createFadeScrollPane(true, infoTable);

        continueButton = Game.uiController.createTextButtonSmall(hasRemainReward ? Game.tModel.claim : Game.tModel.ok);

        contentTable.add(infoScrollPane).fill();
        contentTable.row().spaceTop(5);
        contentTable.add(continueButton).expand().fillX().padLeft(15).padRight(15).minHeight(80).bottom();
        // The listener gets the server's state and the reward rebuilt from remain_reward, which
        // ClaimCallback grants.
        continueButton.addListener(new ClaimListener(this, continueButton, islandState, remainReward, userData));
        navigator.addFocusable(continueButton);
    }

    /**
     * Spends the farm's remaining gold, times the farmer-hero multiplier, plus the hero's stored
     * private gold, on level-ups one at a time. With gain false it works on a copy of the upgrade
     * data and returns a table of upgrade icons, or null if none fit. With gain true it changes
     * the profile's upgrade data, saves the leftover as private gold, and returns null. Example:
     * 500 remaining gold at multiplier 0.5 plus 100 stored gives 350 to spend.
     */
    final Table buildHeroUpgradeTable(final IslandStateHttp islandState, boolean gain) {
        Table table;
        Profile profile = Game.profile;

        String heroId = RewardUtils.findMatchingHero(islandState.hero);
        if (heroId != null) {
            DynamicIndex.Hero h = Game.dynamicData.getHero(heroId);
            DynamicIndex.HeroDetails heroDetails = h.loadDetails();

            int xp = MathUtils.round(islandState.remain_reward.gold * timing.goldMultiplierForFarmerHero);
            int privateXp = xp + profile.getHeroPrivateGold(heroId);

            // The copy keeps a preview from touching the profile's upgrade levels.
            UpgradeData upgradeData = gain ? profile.upgradeData : new UpgradeData(profile.upgradeData);

            Table upgradeTable = gain ? null : Game.uiController.createTable();

            // Only the preview draws icons, so only the preview loads the hero's basic resources.
            if (upgradeTable != null) {
                PointerGroup pr = new PointerGroup();

                ResourceCollector.addHeroBasicResources(pr, h);

                Game.sharedResources.addGroupToBatch(assets, pr);
                assets.waitUntilLoaded();
            }

            int upgradeCount = 0;

            // Each pass buys one upgrade. The loop stops when gold runs out or the next upgrade
            // costs more than what is left.
            while (privateXp > 0) {

                final int heroUpgradeLevel = upgradeData.getLevelIndexOf(h.lid);

                DynamicIndex.Skill nextUpgrade = null;
                DynamicIndex.CommonEntry nextUpgradeEx = null; // nextUpgrade or hero

                int skillTierCost = 0;
                {

                    int minSkillUpgradeLevel = -1;
                    // Finds the lowest-level skill that is not maxed, meaning its next tier cost
                    // is 0 or more. On equal levels the first skill in the list is kept.
                    for (int i = 0, size = heroDetails.skills.length; i < size; ++i) {
                        DynamicIndex.Skill s = heroDetails.skills[i];

                        int skillUpgradeLevel = upgradeData.getLevelIndexOf(s.lid);
                        if (minSkillUpgradeLevel == -1 || skillUpgradeLevel < minSkillUpgradeLevel) {
                            int skillNextTierCost = GameDataUtils.getNextTierGoldCost(s, upgradeData);
                            if (skillNextTierCost >= 0) { // skill not maxed out
                                minSkillUpgradeLevel = skillUpgradeLevel;
                                nextUpgrade = s;
                                nextUpgradeEx = nextUpgrade;
                                skillTierCost = skillNextTierCost;
                            }
                        }
                    }

                    // Upgrade the hero unless a skill is behind the hero level
                    if (nextUpgradeEx == null || heroUpgradeLevel <= minSkillUpgradeLevel) {
                        // The hero is raised when no skill can be, or when its level is not above
                        // the lowest skill's; otherwise that skill is raised. Example: with the
                        // hero at 2 and skills at 2 and 3, the hero goes to 3, then the skill at 2
                        // is next. A cost of 0 or less, or one above the gold left, ends the loop.
                        int nextLevelCost = GameDataUtils.getNextLevelGoldCost(h, upgradeData);
                        if (nextLevelCost > 0 && privateXp >= nextLevelCost) {
                            upgradeCount++;
                            upgradeData.upgradeOneLevel(h.lid);
                            privateXp -= nextLevelCost;
                            // Points the icon below at the hero rather than at a skill.
                            nextUpgradeEx = h;
                        } else {
                            break;
                        }
                    } else {
                        if (skillTierCost > 0 && privateXp >= skillTierCost) {
                            upgradeCount ++;
                            upgradeData.upgradeOneLevel(nextUpgradeEx.lid);
                            privateXp -= skillTierCost;
                        } else {
                            break;
                        }
                    }

                    if (upgradeTable != null) {
                        ContentButtonStack stack = Game.uiController.createSlotTable(assets, nextUpgradeEx, null);
                        stack.setTouchable(Touchable.disabled);

                        stack.add(new Container<>(Game.uiController.createUpArrowImage()).size(24, 32).top().right().padRight(-5).padTop(-15));

                        upgradeTable.add(stack).size(48).spaceLeft(20);

                        // Four icons per row, counting every upgrade made so far.
                        if (upgradeCount % 4 == 0) {
                            upgradeTable.row().spaceTop(10);
                        }
                    }
                }
            }

            // Only a real gain writes the unspent remainder back; the preview leaves private gold
            // alone.
            if (gain) {
                profile.setHeroPrivateGold(h.lid, privateXp);
            }

            // With gain true, upgradeTable is null, so null is returned even when upgrades were
            // made.
            table = upgradeCount > 0 ? upgradeTable : null;
        } else {
            table = null;
        }
        return table;
    }

    /**
     * Releases the island asset bag and the timeline after the superclass's own cleanup.
     */
    @Override
    public void dispose() {
        super.dispose();
        assets.dispose();
        timeline.dispose();
    }

    /**
     * Shows a subset of the top bar's left panel, redoes the setup cost if a setup is showing,
     * reloads ads and logs the screen view.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // Show top bar
        Game.hudView.leftPanel.showSubset(false, true, true, true);

        if (pendingRefresh != null) pendingRefresh.run();

        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("IFR_FARM_SCENE");
    }

    /**
     * Enhancement icon in the setup form. Productivity shows a static image and adds a particle
     * actor from the up or down pool on each change. Invisibility shows a skeleton padded 25 px
     * and plays its up or down animation, then queues idle. The pools and skeleton data come from
     * the scene's own resources, so the icon must be built after those load.
     */
    private class FarmIcon extends Stack {
        private final FarmKind kind;
        private SkeletonWidget skel;
        private ParticleEffectPool upEffect;
        private ParticleEffectPool downEffect;
        public FarmIcon(FarmKind kind) {
            this.kind = kind;

            switch (kind) {
                case Productivity:
                    upEffect = resources.getResourceTyped(Game.services.productivityUpEffect, ParticleEffectPool.class);
                    downEffect = resources.getResourceTyped(Game.services.productivityDownEffect, ParticleEffectPool.class);

                    Image logo = new Image(resources.getResourceTyped(Game.services.productivityEffect, TextureRegion.class));
                    logo.setScaling(Scaling.fit);
                    add(logo);
                    break;

                case Invisibility:
                    skel = new SkeletonWidget(resources.getResourceTyped(Game.services.invisibleEffect, SkeletonData.class));
                    add(new Container<>(skel).pad(25).fill());
                    break;
            }
        }

        public void playDown() {
            switch (kind) {
                case Productivity:
                    // Each call adds a new particle actor to the stack, drawn above the image.
                    add(new ParticleActor(downEffect.obtain()));
                    break;

                case Invisibility:
                    AnimationState skelState = skel.getAnimationState();
                    // The down clip replaces whatever plays on track 0, and idle is queued to
                    // follow it.
                    skelState.setAnimation(0, "down", false);
                    skelState.addAnimation(0, "idle", false, 0);
                    break;
            }
        }

        public void playUp() {
            switch (kind) {
                case Productivity:
                    add(new ParticleActor(upEffect.obtain()));
                    break;

                case Invisibility:
                    AnimationState skelState = skel.getAnimationState();
                    skelState.setAnimation(0, "up", false);
                    skelState.addAnimation(0, "idle", false, 0);
                    break;
            }
        }
    }
}
