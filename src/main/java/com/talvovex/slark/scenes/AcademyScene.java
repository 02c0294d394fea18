/*
 * Shows the academy popup, where item combinations are listed on tabbed pages: a favorites page
 * first, then one page per academy tab that is currently available. Switching pages or regaining
 * focus calls populateTable, which refreshes which combinations are combinable, queues their
 * spawn-list art on loadedResources and builds one row per combinable entry through a PopulateTask
 * run by taskRunner. If that art is not loaded yet, a loading overlay is pushed and
 * LoadWaitRunnable polls on a background thread before scheduling the build. The shared
 * suspendCount lets selected focus regains skip a rebuild that has already happened or is pending.
 * searchCombination opens the page that holds a given lid, and the row for it is then focused
 * while being built.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher.Page;
import com.talvovex.jarvis.ui.element.PageSwitcher.PageListener;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.dynamic.DynamicIndex.AcademyTabs;
import com.talvovex.slark.dynamic.DynamicIndex.AcademyTabs.AcademyTab;
import com.talvovex.slark.dynamic.DynamicIndex.CombinationInfo;
import com.talvovex.slark.dynamic.DynamicIndex.Combination;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.PriceData;
import com.talvovex.slark.scenes.basic.LoadingScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CombinationUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Collections;

public class AcademyScene extends TablePopupScene {
    /**
     * Tutorial anchors: the row, recipe grid and action button of the first row built in this
     * scene's life; PopulateTask sets them once and nothing resets them.
     */
    Actor                                         firstTable;
    Actor                                         firstRecipeView;
    Actor                                         firstActionButton;

    /**
     * Holds the favorites page at index 0, followed by one page per available academy tab, in the
     * order of Game.dynamicData.academy.tabs.
     */
    private TabPanel                              tabPane;
    /**
     * Name of the last available tab flagged openAtFirst, or null when none is flagged;
     * applySelection opens it instead of page 0.
     */
    private String                                defaultCategory;

    // caches
    // note: element can be null if user have not yet reach to category
    private ArrayList<Table>                      categoryTables;
    /**
     * Sorted combinations per academy tab, indexed like Game.dynamicData.academy.tabs and filled
     * lazily by getCombinations; favorites are never cached here because that list changes while
     * the scene is open.
     */
    private ArrayList<CombinationInfo>[]          combinationCache;
    /**
     * Built once in createStyles and shared by every row; the add and remove styles are the
     * favorite toggle's looks on category pages and on the favorites page.
     */
    NinePatchDrawable                             cellBackground;
    Button.ButtonStyle                            addStyle;
    Button.ButtonStyle                            removeStyle;
    /**
     * Batch for spawn-list art that grows as pages are populated. It is created in getLoadProgress
     * and advanced from updateScene and from getLoadProgress.
     */
    ResourceBag                                   loadedResources;

    /**
     * Queue for row building and overlay closing. It only advances in updateScene, so work
     * scheduled from LoadWaitRunnable's background thread still runs during a scene update.
     */
    final TaskExecutor                            taskRunner = new TaskExecutor();

    /**
     * lid of the combination to focus; cleared once its row is built or when no page contains it.
     */
    String                                        searchTarget;
    /**
     * Number of upcoming onFocusGained calls that should skip the rebuild. Each addSuspend adds
     * one and each skipped focus regain consumes one.
     */
    private int                                   suspendCount;

    private final static int                      SPAN_COUNT = 3;

    public AcademyScene() {
        this(null);
    }

    /**
     * Sizes the popup to 98% of the scaled screen width and 86% of its height; a null searchTarget
     * opens the default page rather than searching.
     */
    public AcademyScene(String searchTarget) {
        super(GameConfig.scaledWidth * 0.98f, GameConfig.scaledHeight * 0.86f, false);
        this.searchTarget = searchTarget;
        this.suspendCount = 0;
    }

    @Override
    public float getEnterDuration() {
        return 0;
    }

    @Override
    public float getExitDuration() {
        super.onFocusLost();
        return 0;
    }

    /**
     * Keeps updateScene running while the loading overlay covers this scene, so loadedResources
     * and taskRunner keep advancing and LoadWaitRunnable's scheduled tasks can run.
     */
    @Override
    public boolean updatesWhenCovered() {
        return true;
    }

    /**
     * Back leaves the academy by going to the main menu scene rather than popping back to whatever
     * was shown before.
     */
    @Override
    public boolean handleBack() {
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }

    /**
     * Runs at the end of create. It either searches for searchTarget or opens the default page,
     * and in that case it also starts the combine tutorial.
     */
    private void applySelection() {
        if (this.searchTarget != null) {
            searchCombination(this.searchTarget);
        } else {
            // Selecting a page already fills its table through onPageChanged, so one suspend makes
            // the next onFocusGained skip a second populateTable of the same page.
            this.addSuspend();
            if (defaultCategory != null)
                tabPane.selectKey(defaultCategory);
            else
                tabPane.selectIndex(0, true);

            // Passes whatever anchors have been set at this point. They stay null until a
            // PopulateTask has run.
            Tutorials.showCombine(navigator, stage, firstTable, firstRecipeView,
                    firstActionButton);
        }
    }

    /**
     * Needs the textures listed in getResources to be loaded, so it must run after super.create
     * and before any row is built.
     */
    private void createStyles() {
        cellBackground = new NinePatchDrawable(new NinePatch(resources.get(Game.services.academyPanelIn,
                TextureRegion.class), 20, 20, 20, 20));

        addStyle = new Button.ButtonStyle(new TextureRegionDrawable(resources.get(
                Game.services.academyPlusCircle, TextureRegion.class)), new TextureRegionDrawable(resources.get(
                Game.services.academyPlusCircleDown, TextureRegion.class)), null);

        removeStyle = new Button.ButtonStyle(new TextureRegionDrawable(resources.get(
                Game.services.academyMinusCircle, TextureRegion.class)), new TextureRegionDrawable(resources.get(
                Game.services.academyMinusCircleDown, TextureRegion.class)), null);
    }

    /**
     * Returns the list that backs a page. Index -1 stands for the favorites page and is rebuilt
     * from the profile on every call; other indexes are read from combinationCache.
     */
    private ArrayList<CombinationInfo> getCombinations(int index) {
        ArrayList<CombinationInfo> combinations;
        if (index == -1) {
            combinations = GameDataUtils.getCombinationsFromList(Game.profile.favoriteCombinations);
        } else {
            // The first request for a tab loads and sorts its combinations, and later calls return
            // the same list object, so it keeps its order between rebuilds.
            if (combinationCache[index] == null) {
                combinationCache[index] = GameDataUtils
                        .getCombinations(Game.dynamicData.academy.tabs[index].list);
                Collections.sort(combinationCache[index]);
            }
            combinations = combinationCache[index];
        }
        return combinations;
    }

    /**
     * True only when the page's list holds an entry with this lid that is also combinable now,
     * which means PopulateTask would build a row for it.
     */
    private boolean containsCombination(String lid, Table tab) {
        ArrayList<CombinationInfo> combinationableItems = CombinationUtils.getCombinableItems();
        // The favorites table is never added to categoryTables, so indexOf gives -1 for it and
        // getCombinations reads the favorites list.
        int tabIndex = categoryTables.indexOf(tab);
        ArrayList<CombinationInfo> combinations = getCombinations(tabIndex);
        int size = combinations.size();
        for (int i = 0; i < size; i++) {
            CombinationInfo combination = combinations.get(i);
            if (combinationableItems.contains(combination) && combination.lid.equals(lid))
                return true;
        }
        return false;
    }

    /**
     * Adds the scene's fixed artwork to the base bag; the per-combination unit art is loaded later
     * into loadedResources by populateTable.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup group = new PointerGroup();

        group.addPointer(Toast2.currentCampaignBackground());
        group.addPointer(Game.services.academyAccessoryRight);
        group.addPointer(Game.services.academyAccessoryLeft);
        group.addPointer(Game.services.academyAccessoryTop);
        group.addPointer(Game.services.academyPanelIn);
        group.addPointers(new ResourcePointer[] { Game.services.academyPlusCircle, Game.services.academyPlusCircleDown,
                Game.services.academyMinusCircle, Game.services.academyMinusCircleDown });
        group.addPointers(new ResourcePointer[] { Game.services.academyVerticalLine, Game.services.academyArrow });
        Game.resources.addGroupToBatch(bag, group);
        return bag;
    }

    /**
     * A restart replaces loadedResources with a new empty bag. updateScene, populateTable and dispose all
     * assume this has already run at least once.
     */
    @Override
    public float getLoadProgress(boolean restart) {
        if (restart) {
            PointerGroup group = new PointerGroup();
            loadedResources = Game.sharedResources.batchOf(group);
        }
        // Advances the batch on every poll, so progress moves even before updateScene starts
        // running.
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new com.talvovex.slark.scenes.LoadingScene();
    }

    /**
     * This is what drives loading of loadedResources and runs tasks queued on taskRunner.
     * LoadWaitRunnable depends on both to make progress.
     */
    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        loadedResources.update();
        taskRunner.update(dt);
    }

    /**
     * Rebuilds one page's rows from scratch. It is called on page change, on focus regain, after a
     * favorite is removed and after a combine attempt.
     */
    final void populateTable(Table table) {
        // kind of tab
        table.clearChildren();

        // refresh
        CombinationUtils.updateAllCombinations();
        // Read after updateAllCombinations so that rows reflect what can be combined now, for
        // example after an item was just spent.
        ArrayList<CombinationInfo> combinableItems = CombinationUtils.getCombinableItems();

        // -1 means the favorites page, which is not in categoryTables; onFavorite switches each
        // row's toggle to remove mode.
        int tabIndex = categoryTables.indexOf(table);
        final boolean onFavorite = tabIndex == -1;

        // we need resources for spawn list
        ArrayList<CombinationInfo> combinations = getCombinations(tabIndex);
        PointerGroup group = new PointerGroup();
        ResourceCollector.addSpawnListResources(group, combinations);
        // Adds the spawn-list art to the same batch the rows load their images from, so the
        // progress check below includes it.
        Game.sharedResources.addGroupToBatch(loadedResources, group);

        // display
        ExecutorTask populateTask = new PopulateTask(taskRunner, combinations, combinableItems,
                onFavorite, table);

        // The spawn-list resources were just queued on loadedResources. If they are not ready, a
        // loading overlay is pushed and a background thread waits for them. Otherwise the rows are
        // built straight away.
        if (loadedResources.getProgress() < 1) {
            LoadingScene scene = new LoadingScene(Game.tModel.loading_dot);
            Game.sceneManager.pushScene(scene);
            // The overlay stays up until AfterLoadTask closes it, after the rows have been built.
            Game.executor.execute(new LoadWaitRunnable(populateTask, scene));
        } else {
            populateTask.schedule();
        }
    }

    /**
     * Bridges the loading overlay and the row build: it waits off the render thread for
     * loadedResources, then schedules the build and the overlay close on taskRunner.
     */
    class LoadWaitRunnable implements Runnable {
        final ExecutorTask  task;
        final Scene         loadingScene;

        LoadWaitRunnable(ExecutorTask populateTask, Scene scene) {
            this.task = populateTask;
            this.loadingScene = scene;
        }

        /**
         * This runs on Game.executor, off the render thread. It only polls, every 500 ms. Building
         * the UI is handed back to taskRunner, which is advanced in updateScene.
         */
        @Override
        public void run() {
            // wait for resource ready
            while (true) {
                // Exits only once progress reaches 1. Progress only rises while updateScene keeps
                // calling loadedResources.update, so the loop depends on the scene still being
                // updated.
                if (loadedResources.getProgress() >= 1)
                    break;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    AppLog.errorWithThrowable("can not sleep while load academy resources", e);
                }
            }

            // execute task
            task.schedule();

            // Scheduled after the populate task, so the overlay is closed once the rows have been
            // queued.
            new AfterLoadTask(taskRunner).schedule();
        }

        class AfterLoadTask extends ExecutorTask {
            AfterLoadTask(TaskExecutor executor) {
                super(executor);
            }

            @Override
            protected void execute() {
                // Closing the overlay returns focus to this scene, and the suspend keeps that
                // onFocusGained from rebuilding the page that has just been built.
                addSuspend();
                loadingScene.close();
            }
        }
    }

    /**
     * Builds the rows of one page on the thread that advances taskRunner, reading the shared
     * styles, loadedResources and navigator of the enclosing scene.
     */
    class PopulateTask extends ExecutorTask {
        final ArrayList<CombinationInfo> combinations;
        final ArrayList<CombinationInfo> combinableItems;
        final boolean                    onFavorite;
        final Table                      table;

        PopulateTask(TaskExecutor executor, ArrayList<CombinationInfo> combinations,
                ArrayList<CombinationInfo> combinableItems, boolean onFavorite, Table table) {
            super(executor);
            this.combinations = combinations;
            this.combinableItems = combinableItems;
            this.onFavorite = onFavorite;
            this.table = table;
        }

        @Override
        protected void execute() {
            // Entries that are not combinable now are skipped, so a page can show fewer rows than
            // its list holds.
            int size = combinations.size();
            for (int i = 0; i < size; i++) {
                // create UI element for combination
                CombinationInfo cominationInfo = combinations.get(i);

                // disable combination correspond item never yet unlocked
                if (!combinableItems.contains(cominationInfo))
                    continue;

                // lazy load
                Combination combination = cominationInfo.ensureLoaded();
                // The first build of a row stores the combination's hash under its lid in the
                // profile; later builds leave the stored value unchanged.
                if (!Game.profile.combine_hash.containsKey(cominationInfo.lid))
                    Game.profile.combine_hash.put(cominationInfo.lid, combination.hash());
                combination.verifyHash();
                combination.applyComponents();
                combination.checkTampering(cominationInfo.lid);

                // Looks up the resulting item from the combination's result kind and id; it serves
                // as the result entry in the detail listeners and as the reward shown after
                // combining.
                CommonEntry gameItem = GameDataUtils.findItemByKind(combination.resultKind,
                        combination.result);
                String namePrefix = CombinationUtils.getCombinationName(cominationInfo);

                // layout
                Table cell = Game.uiController.createTable();
                // Each row is a header strip above a tall cell; the tall cell holds rightCell
                // (title, toggle, recipe grid, action button) and infoCell (the result icon).
                Table leftCell = Game.uiController.createTable();
                Table rightCell = Game.uiController.createTable();
                Table tallCell = Game.uiController.createTable();
                Table infoCell = Game.uiController.createTable();

                // header
                leftCell.add(new Image(resources.get(Game.services.academyAccessoryTop, TextureRegion.class)));
                // The header row holds only the top accessory image, stretched across the row's
                // width.
                cell.add(leftCell).expandX().fill();
                cell.row();

                // center
                {
                    Table titleCell = Game.uiController.createTable();
                    Image leftCorner = new Image(resources.get(Game.services.academyAccessoryLeft,
                            TextureRegion.class));
                    leftCorner.setScaling(Scaling.fit);
                    Image rightCorner = new Image(resources.get(Game.services.academyAccessoryRight,
                            TextureRegion.class));
                    rightCorner.setScaling(Scaling.fit);
                    titleCell.add(leftCorner).expandX().fill();

                    String title;
                    // The title is the combination name alone, or the name joined to the
                    // description with " - " when a description exists.
                    if (combination.description == null)
                        title = namePrefix;
                    else
                        title = TextFormat.joinToString(namePrefix, " - ", combination.description);

                    titleCell.add(Game.uiController.createNormalLabel(title)).fill()
                            .space(0, 10, 0, 10);

                    titleCell.add(rightCorner).expandX().fill();
                    // The title spans the three columns below it (toggle, grid, action button) and
                    // is capped at 650 wide.
                    rightCell.add(titleCell).padTop(-5).colspan(3).expandX().fill()
                            .maxWidth(650);
                    rightCell.row().spaceTop(5).spaceRight(20);
                }

                // add/remove button
                Button addRemoveButton = new Button(onFavorite ? removeStyle : addStyle);
                rightCell.add(addRemoveButton).padBottom(35);
                // On category pages the add button starts hidden when the lid is already a
                // favorite; on the favorites page the remove button is always shown.
                if (!onFavorite && Game.profile.favoriteCombinations.contains(cominationInfo.lid))
                    addRemoveButton.setVisible(false);

                // Removing from favorites rebuilds the page so that the row disappears; adding
                // only hides the button and shows a toast, and the lid goes into favorites only
                // when it is not already there.
                addRemoveButton.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent event, Actor actor) {
                        ArrayList<String> ids = Game.profile.favoriteCombinations;
                        if (onFavorite) {
                            if (ids.remove(cominationInfo.lid)) {
                                populateTable(table);
                            }
                        } else {
                            if (!ids.contains(cominationInfo.lid)) {
                                // Inserted at position 0, so the newest favorite is listed first
                                // on the favorites page.
                                ids.add(0, cominationInfo.lid);
                                Toast2.showToast(Game.tModel.added_to_favorite);
                            } else {
                                Toast2.showToast(Game.tModel.already_in_favorite);
                            }
                            addRemoveButton.setVisible(false);
                        }
                    }
                });
                navigator.addFocusable(addRemoveButton);

                // items
                CommonEntry[] components = CombinationUtils.getComponentUnits(combination);
                // Components followed by the result. With 3 components, allItems has 4 entries and
                // the result sits at index 3, which is the index passed to the result's detail
                // listener.
                CommonEntry[] allItems = new CommonEntry[components.length + 1];
                {
                    System.arraycopy(components, 0, allItems, 0, components.length);
                    allItems[allItems.length - 1] = gameItem;
                }
                // needs is indexed like components and is passed with allItems, so the detail
                // popups can show the amount each component requires.
                int[] needs = CombinationUtils.getComponentNeeds(combination);
                UnitGrid<CommonEntry> grid = new UnitGrid<CommonEntry>(
                        false, navigator);
                // Shows the components three per row, each with its own label and color from
                // CombinationUtils.
                grid.setColumns(3);
                grid.setItemsWithLabelsAndColors(loadedResources,
                        components,
                        CombinationUtils.getComponentLabels(combination),
                        CombinationUtils.getComponentColors(combination),
                        true,
                        Toast2.createDetailListener(allItems, needs));
                rightCell.add(grid).spaceLeft(5).left().expandX();

                // result
                {
                    // A single 100-unit cell with the result item; its listener opens details at
                    // the result's index in allItems.
                    UnitGrid<CommonEntry> display = new UnitGrid<CommonEntry>(
                            false, navigator);
                    display.setItemSize(100);
                    display.setItemsArray(loadedResources,
                            new CommonEntry[] { GameDataUtils.findItemByKind(combination.resultKind,
                                    combination.result) },
                            Toast2.createDetailListenerWithLevels(allItems, needs, allItems.length - 1));
                    infoCell.add(display).spaceLeft(5).size(100);
                }

                // action button
                TextButton actionButton;
                // A combination with selectedState is shown as unavailable and disabled, and a
                // click opens the location info for that state.
                if (cominationInfo.selectedState != null) {
                    actionButton = Game.uiController.createTextButtonLarge(Game.tModel.unavailable);
                    actionButton.setDisabled(true);
                    actionButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            RewardUtils.showHeroLocationInfo(cominationInfo.selectedState);
                        }
                    });
                    navigator.addFocusable(actionButton);
                } else {
                    // A ValueButton shows the price when the combination has one; without a price
                    // it is a plain combine button.
                    PriceData price = combination.price;
                    if (price != null)
                        actionButton = new ValueButton(Game.tModel.combine, price);
                    else
                        actionButton = new TextButton(Game.tModel.combine,
                                Game.uiController.skin);

                    // this combination is always disabled
                    if (cominationInfo.lid.equals("cb331")) {
                        Game.profile.getItemCount("ew070");
                        actionButton.setDisabled(true);
                    }

                    // The combine listener is attached only when the hash holder reveals a value
                    // of at least 1; otherwise the button is disabled and has no listener.
                    if (combination.hashHolder.reveal() >= 1) {
                        actionButton.addListener(new ChangeListener() {
                            @Override
                            public void changed(ChangeEvent event, Actor actor) {
                                // Nothing happens when the price can't be paid. Otherwise the page
                                // is rebuilt after both success and failure, so counts and
                                // availability are refreshed.
                                if (CostUtils.canAffordPrice(price)) {
                                    if (CombinationUtils.canCombine(cominationInfo)) {
                                        Game.sceneManager.pushScene(
                                                new RewardEffectScene(gameItem).setMode(
                                                        RewardEffectScene.RewardMode.Combine));
                                        // A combined recipe is dropped from favorites. The remove
                                        // result is ignored, so a lid that was not a favorite is
                                        // fine.
                                        Game.profile.favoriteCombinations.remove(cominationInfo.lid);
                                        AnalyticsLogger.logAcademyCombineItem(cominationInfo.lid,
                                                cominationInfo.ensureLoaded().result);
                                        if (Game.sessionApi.enableGameServices) {
                                            Game.sessionApi.getGameServicesHelper()
                                                    .unlockAchievement(Game.sessionApi.ACH_COMBINE_ITEM);
                                        }
                                    } else {
                                        Toast2.showToast(Game.tModel.error_combining);
                                    }
                                    populateTable(table);
                                }
                            }
                        });
                        navigator.addFocusable(actionButton);
                    } else
                        actionButton.setDisabled(true);
                }

                rightCell.add(actionButton).right().center().padRight(5);

                tallCell.add(rightCell).top().left().expandX().fill();
                tallCell.add(infoCell).right();
                cell.add(tallCell).fill().padTop(-5);

                table.add(cell).expandX().fillX();
                table.row().spaceTop(20);

                // The tall cell gets the shared nine-patch panel; the header strip above it has no
                // background.
                tallCell.setBackground(cellBackground);

                // search
                if (searchTarget != null && cominationInfo.lid.equals(searchTarget)) {
                    // The matching row gets the focus group. Clearing searchTarget means later
                    // rebuilds of the page do not focus it again.
                    new ActorFocusGroup(stage, cell, false);
                    searchTarget = null;
                }

                // tutorial
                if (firstTable == null) {
                    // Only the first row of the first page ever built becomes the tutorial anchor.
                    firstTable = cell;
                    firstRecipeView = grid;
                    firstActionButton = actionButton;
                }
            }

            // The check is on the whole favorites list, so the hint appears only when the profile
            // has no favorite lids at all.
            if (onFavorite && combinations.size() == 0) {
                Label noFavoriteLabel = Game.uiController.createNormalLabel(Game.tModel.empty_favorite_list_tap_start_to_add, Align.center, true);
                table.add(noFavoriteLabel).expand().fill();
            }
        }
    }

    @Override
    public void create() {
        // The base create must run first because resources, stage, table and navigator are used
        // below.
        super.create();
        createStyles();
        Image background = new Image(resources.getResourceTyped(Toast2.currentCampaignBackground(),
                TextureRegion.class));
        background.setFillParent(true);
        background.setScaling(Scaling.fill);
        stage.addActor(background);
        background.toBack();

        // Shifts the content 25 units down and aligns it to the top of the popup.
        table.moveBy(0, -25);
        table.top();

        tabPane = new TabPanel(TabPanel.TabType.Academy, navigator);

        // all categories
        AcademyTabs tabs = Game.dynamicData.academy;

        categoryTables = new ArrayList<Table>();
        // Sized for all academy tabs, including unavailable ones, so that an index into tabs.tabs
        // and an index into this cache always point to the same tab.
        combinationCache = new ArrayList[tabs.tabs.length];

        // Favorites page: an untitled tab shown with the plus icon. Scrolling is vertical only.
        ScrollPane favScrollPane = Game.uiController.createFadeScrollPane(true, Game.uiController.createTable()
                .top().left());
        favScrollPane.setScrollingDisabled(true, false);
        tabPane.addButtonWithIcon("", new TextureRegionDrawable(resources
                .get(Game.services.academyPlusCircle, TextureRegion.class)), favScrollPane);

        for (int i = 0, catCount = tabs.tabs.length; i < catCount; i++) {
            AcademyTab category = tabs.tabs[i];

            // An unavailable tab adds a null to categoryTables and no page. For example, with tabs
            // A, B, C where B is unavailable, categoryTables is [tA, null, tC], and cache indexes
            // 0 and 2 still match A and C.
            if (GameConfig.showAllAcademyTabs || CombinationUtils.isCampaignAvailable(category)) {
                Table table = Game.uiController.createTable().top().left();
                categoryTables.add(table);

                ScrollPane sPane = Game.uiController.createFadeScrollPane(true, table);
                sPane.setScrollingDisabled(true, false);
                tabPane.addButton(category.name, sPane);

                // Later flagged tabs overwrite earlier ones, so the last available flagged tab
                // becomes the default.
                if (category.openAtFirst)
                    defaultCategory = category.name;
            } else {
                categoryTables.add(null);
            }
        }

        // Page changes populate the new page's table. onPageShown only logs the tab name for
        // analytics.
        tabPane.setPageListener(new PageListener() {
            @Override
            public void onPageShown(Page page) {
                AnalyticsLogger.logAcademyTab(page.name);
            }

            @Override
            public void onPageChanged(Page previous, Page current) {
                // Each page's actor is the ScrollPane built above, and its widget is the table to
                // fill.
                populateTable((Table) ((ScrollPane) current.getActor()).getWidget());
            }
        });

        Container<TabPanel> tabContainer = new Container<TabPanel>(tabPane);
        tabContainer.fill().pad(20).fill();
        tabContainer.setFillParent(true);
        table.addActor(tabContainer);

        // Gives keyboard or controller focus to the default tab's button.
        navigator.focusActor(tabPane.getButton(defaultCategory));

        NinePatchDrawable fillBackground = new NinePatchDrawable(new NinePatch(
                resources.get(Game.services.academyVerticalLine, TextureRegion.class), 5, 5, 4, 4));

        Image fillImage = new Image(fillBackground);
        // Decorative vertical line and arrow at fixed positions inside the popup table, added
        // after the tab container.
        fillImage.setSize(12, 510);
        fillImage.setPosition(160, 17);
        table.addActor(fillImage);

        Image arrowImage = new Image(resources.getResourceTyped(Game.services.academyArrow, TextureRegion.class));
        arrowImage.setPosition(160, 250);
        table.addActor(arrowImage);

        // Must be the last step, because selecting a page needs tabPane, categoryTables and the
        // styles to be set up.
        applySelection();
    }

    /**
     * Releases the spawn-list batch and the task queue along with the base scene's resources.
     */
    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
        taskRunner.dispose();
    }

    /**
     * Saves the profile on exit, which keeps favorite changes and stored combination hashes.
     */
    @Override
    public void onExit() {
        Game.profileStore.save();
    }

    /**
     * Each focus regain either rebuilds the selected page or uses up one pending suspend. For
     * example, with suspendCount at 1 after applySelection, the first regain only drops the count
     * to 0, and the next one rebuilds.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        // Resets the count to 0 in case it went below zero, then rebuilds the page so that counts
        // and availability changed by other scenes show up.
        if (suspendCount <= 0) {
            suspendCount = 0;
            populateTable((Table) ((ScrollPane) tabPane.getSelected().getActor()).getWidget());
        } else {
            suspendCount--;
        }
        AdHelper.reloadAds();
    }

    /**
     * One suspend per pause, so the focus regain after resuming does not rebuild the page.
     */
    @Override
    public void pause() {
        super.pause();
        addSuspend();
    }

    public void addSuspend() {
        suspendCount++;
    }

    /**
     * Scans the pages in tab order, favorites first, and opens the first page whose list holds the
     * lid as a combinable entry; PopulateTask then focuses the matching row.
     */
    public void searchCombination(String lid) {
        boolean found = false;
        this.searchTarget = lid;

        ArrayList<Page> pages = tabPane.getKeys();
        int length = pages.size();
        for (int i = 0; i < length; i++) {
            Page page = pages.get(i);
            // containsCombination reads the same lists that PopulateTask will display, so a match
            // here means the row will be built.
            if (containsCombination(lid, (Table) ((ScrollPane) page.getActor()).getWidget())) {
                addSuspend();
                found = true;
                tabPane.selectIndex(i, true);
                break;
            }
        }
        // The target is cleared when no page matches, so no later rebuild tries to focus it, and a
        // not-found toast is shown.
        if (!found) {
            this.searchTarget = null;
            Toast2.showToast(Game.tModel.combination_not_found);
        }
    }
}
