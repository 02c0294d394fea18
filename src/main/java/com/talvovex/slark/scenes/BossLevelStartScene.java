/*
 * Shows a boss level's preview and rewards in a popup and opens squad picking when the fight
 * starts. The constructor resolves the boss place and the level definition. getLoadProgress(true)
 * loads the in-game boss data synchronously, then queues the resources that data refers to.
 * create() builds a preview panel (paged hero effects, optional server text) and an action panel
 * (rewards, drops, fight button). refreshBossAvailability gates the fight button by server time:
 * inside an open, unused window it shows the button, otherwise it shows a countdown that reruns
 * the check when it finishes. Callbacks queued on pendingRequests run only while updateScene pumps
 * that queue.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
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
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;

import java.util.ArrayList;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.prototypes.ComponentCollectingPrototype;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.CampaignDropHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.Toast2;

/**
 * This level start scene gives the player the details about the selected boss level,
 * loads its dependencies and opens the squad picking before entering the battle
 */
public class BossLevelStartScene extends TablePopupScene {

    /**
     * Queue for the server text fetch and the time syncs. updateScene advances it and dispose
     * releases it.
     */
    private final TaskExecutor pendingRequests = new TaskExecutor();
    /**
     * Boss place found in the campaign by levelSelectKey. It supplies the preview background, the
     * HTTP message key, the open time ranges and the lid used to look up the last fight time.
     */
    private final DynamicIndex.CampaignMap.BossPlace levelInfo;
    private final String levelCode, levelKey;
    private final DynamicIndex.BossLevel levelDef;
    private final DynamicIndex.BossLevelDetails levelDetails;

    /**
     * Both stay null until getLoadProgress(true). bossData is read out of loadedResources only
     * after that bag has finished loading.
     */
    private ResourceBag loadedResources;
    private DynamicIndex.CampaignLevelInGame bossData;

    /**
     * Sizes the popup to 85% x 90% of the viewport. levelCode picks the boss level definition and
     * levelSelectKey picks the place on the map; both are passed on to openPickScene.
     */
    public BossLevelStartScene(DynamicIndex.CampaignMap campaign, String levelSelectKey, String levelCode) {
        super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.9f);
        this.levelKey = levelSelectKey;
        this.levelInfo = campaign.findBossPlace(levelKey);
        this.levelCode = levelCode;
        this.levelDef = Game.dynamicData.getBossLevel(levelCode);
        this.levelDetails = levelDef.details;
    }

    /**
     * This needs loadedResources and bossData, which are only set in getLoadProgress(true), so it may
     * run only from create() after loading.
     */
    private Table createPreviewPanel() {
        DynamicIndex dynamicData = Game.dynamicData;

        // Background image
        Image box;
        // A place-specific background is taken from loadedResources, so getLoadProgress has to
        // load it into that bag. Otherwise the shared bossStartBg from sceneResources is used.
        if(levelInfo.customPreviewBackground != null) {
            box = new Image(loadedResources.getResourceTyped(levelInfo.customPreviewBackground, TextureRegion.class));
        } else {
            box = new Image(sceneResources.getResourceTyped(Game.services.bossStartBg, TextureRegion.class));
        }

        PageSwitcher pages = new PageSwitcher();
        // Each boss hero gets one page, named by its index as text. hero.effectEntity is read from
        // loadedResources, so ResourceCollector.collectBossLevel must have put it in that bag.
        for (int i = 0; i < bossData.heroes.length; i++) {
            DynamicIndex.Hero hero = dynamicData.getHero(bossData.heroes[i].hero);
            ComponentCollectingPrototype effectPrototype = (ComponentCollectingPrototype) loadedResources.getResource(hero.effectEntity);
            PrototypeStack stack = new PrototypeStack(effectPrototype);
            pages.addPage(TextFormat.joinToString(i), stack);
        }

        // The next button exists only with two or more heroes. With a single hero the preview has
        // one page and no button.
        TextButton next =
                bossData.heroes.length > 1 ?
                        Game.uiController.createTextButtonLarge(Game.tModel.next) : null;

        Label streamTextLabel;
        // The label starts with null text and is added to the stack only when the place has an
        // httpMessage.
        if (levelInfo.httpMessage != null) {
            streamTextLabel = Game.uiController.createNormalLabel(null, Align.center | Align.bottom, true);
            streamTextLabel.setTouchable(Touchable.disabled);
            streamTextLabel.setColor(UiSkinFactory.COLOR_PALE_YELLOW);
            // The text arrives later through pendingRequests, which only runs while updateScene pumps
            // it. Success and failure both write their text into the label, so a failure message
            // is shown too.
            GameServerApi.fetchText(levelInfo.httpMessage, pendingRequests, new DynamicIndex.TextQuery.Callback() {
                @Override
                public void onSuccess(String text) {
                    streamTextLabel.setText(text);
                }

                @Override
                public void onFailure(String text) {
                    streamTextLabel.setText(text);
                }
            });
        } else {
            streamTextLabel = null;
        }

        // Stack layers draw in the order added: the background, then the pages inset by 80 on
        // every side, then the server text on top.
        Stack stack = new Stack();
        stack.add(box);
        stack.add(new Container<PageSwitcher>(pages).fill().pad(80));
        if (streamTextLabel != null) {
            stack.add(streamTextLabel);
        }

        Table result = Game.uiController.createTable();
        result.add(stack).expand().fill();
        if (next != null) {
            result.row().spaceTop(5);
            result.add(next);
        }

        // Each press moves one page forward, and the text becomes rewind once the new page is the
        // last. With three heroes the button reads next, next after the first press, and rewind
        // after the second.
        if(next != null) {
            next.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    pages.next();
                    next.setText(pages.isLast() ? Game.tModel.rewind : Game.tModel.next);
                }
            });
            navigator.addFocusable(next);
        }

        return result;
    }

    private Table createActionPanel() {
        // 1. Reward preview and guide
        levelDetails.reward.save();
        RewardDisplay rewardDisplay = new RewardDisplay(
                loadedResources, levelDetails.reward, navigator).display(RewardDisplay.DisplayMode.VerticalLarge);

        // Reward gesture part
        Image firstPassRewardGesture;
        // The gesture icon appears only when the reward has equipment and the level has no drops.
        // One reward item with an empty or null drop array shows it; any drop hides it.
        if (levelDetails.reward.equipments != null && levelDetails.reward.equipments.length > 0
                && (levelDetails.drops == null || levelDetails.drops.length == 0)) {
            TextureRegion gestureIcon
                = sceneResources.getResourceTyped(Game.services.bossStartReward, TextureRegion.class);
            firstPassRewardGesture = new Image(gestureIcon);
            firstPassRewardGesture.setScaling(Scaling.fit);
        } else {
            firstPassRewardGesture = null;
        }

        // Drop part
        UnitGrid itemGrid;
        // Drops are filtered by CampaignDropHelper first. The item and percent arrays are both
        // built from that filtered list, so their indexes line up in the one-column grid.
        if (levelDetails.drops != null && levelDetails.drops.length > 0) {
            ArrayList<DynamicIndex.Drop> dropList = CampaignDropHelper.filterAvailableDrops(levelDetails.drops);
            DynamicIndex.Equipment[] dropItems = GameDataUtils.toItemArrayFromDrops(dropList);
            String[] dropPercents = GameDataUtils.getDropPercents(dropList);

            itemGrid = new UnitGrid(false, navigator);
            itemGrid.setItemSize(48);
            itemGrid.setColumns(1);
            itemGrid.setItemsWithLabels(loadedResources, dropItems, dropPercents, false, Toast2.createEquipSelectListener(dropItems, false));
        } else {
            itemGrid = null;
        }

        // 2. Battle start button
        UiSkinFactory uiController = Game.uiController;
        TextureRegion bgUpTex = sceneResources.getResourceTyped(Game.services.levelStartButtonFight, TextureRegion.class);
        TextureRegionDrawable bgUp = new TextureRegionDrawable(bgUpTex);

        TextureRegion bgDownTex = sceneResources.getResourceTyped(Game.services.levelStartButtonFightTouched, TextureRegion.class);
        TextureRegionDrawable bgDown = new TextureRegionDrawable(bgDownTex);

        // A press opens squad picking for this place and level and logs the click.
        final Button battleStartBtn = uiController.createButton(new Button.ButtonStyle(bgUp, bgDown, null));
        battleStartBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                BattleUtils.openPickScene(levelKey, levelCode);
                AnalyticsLogger.logFightBossClick(levelCode);
            }
        });

        navigator.addFocusable(battleStartBtn);
        navigator.focusActor(battleStartBtn);

        // 3. Create fight countdown label
        TimerLabel fightCountdown = new TimerLabel(Game.tModel.please_wait_enter);
        fightCountdown.setAlignment(Align.center);
        fightCountdown.reset(100);

        // 3.1 Waiting slot
        Container<TimerLabel> waitSlotContainer =
                new Container<TimerLabel>(fightCountdown).fill();
        TextureRegion waitSlotBgTex = sceneResources.getResourceTyped(Game.services.levelStartButtonFightDisable, TextureRegion.class);
        TextureRegionDrawable waitSlotBg = new TextureRegionDrawable(waitSlotBgTex);
        waitSlotContainer.setBackground(waitSlotBg);

        // 3.2 Combine wait slot & fight button into stack
        Stack buttonStack = new Stack();
        buttonStack.add(battleStartBtn);
        buttonStack.add(waitSlotContainer);

        // 3.3 Check it to determine what to display
        final Stack finalButtonStack = buttonStack;
        final Button finalBattleStartBtn = battleStartBtn;
        final Actor finalWaitSlotContainer = waitSlotContainer;
        final TimerLabel finalFightCountdown = fightCountdown;

        // -- entry panel (reward + drop) --
        Table entryPanel = Game.uiController.createTable();
        Table entryTable = Game.uiController.createTable();

        entryPanel.pad(15);
        entryPanel.top();

        NinePatch panelBgPatch = new NinePatch(
                sceneResources.getResourceTyped(Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15);
        entryPanel.setBackground(new NinePatchDrawable(panelBgPatch));

        entryPanel.pad(15);

        // Border insets are 45 on the left and right and 25 on the top and bottom.
        NinePatch patch = new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 45, 45, 25, 25);
        entryTable.setBackground(new NinePatchDrawable(patch));
        entryTable.pad(15);
        entryTable.top();

        entryTable.add(rewardDisplay).spaceLeft(15).top();
        if(firstPassRewardGesture != null) {
            entryTable.row().spaceTop(10);
            entryTable.add(firstPassRewardGesture).expand().fill();
        }

        if(itemGrid != null) {
            entryTable.row().spaceTop(20);
            entryTable.add(Game.uiController.createLargeLabel(Game.tModel.drop));
            entryTable.row().spaceTop(5);
            entryTable.add(itemGrid).top().center();
        }

        entryPanel.add(entryTable).expand().fill();

        // -- action panel --
        Table result = Game.uiController.createTable();
        // The reward panel takes the vertical space, and the button stack sits under it at the
        // bottom left.
        result.top().left();
        result.add(entryPanel).expandY().fill();
        result.row();
        result.add(buttonStack).bottom().left().expandX().fill();

        // -- init current stage --
        battleStartBtn.setVisible(false);
        waitSlotContainer.setVisible(false);
        // When the countdown finishes, availability is checked again. Once a window has opened,
        // this swaps the countdown for the fight button.
        fightCountdown.setFinishListener(new Runnable() {
            @Override
            public void run() {
                refreshBossAvailability(
                        finalButtonStack, finalBattleStartBtn, finalWaitSlotContainer, finalFightCountdown);
            }
        });
        refreshBossAvailability(finalButtonStack, finalBattleStartBtn, finalWaitSlotContainer, finalFightCountdown);
        return result;
    }

    /**
     * Decides between the fight button and the countdown using server time. onTick converts the
     * time to local millis, then finds the active window among openTimeRanges. It shows the button
     * only if a window is active and DateUtils.shouldRefresh accepts the last fight time for this
     * place.
     */
    private void refreshBossAvailability(
            final Stack buttonStack,
            final Button battleStartBtn,
            final Actor waitSlotContainer,
            final TimerLabel fightCountdown) {
        // Fetch current time
        GameServerApi.syncServerTime(pendingRequests, new TimeListener() {
            @Override
            public void onTick(long now) {
                now = DateUtils.toLocalMillis(now);
                DynamicIndex.TimeRange currentActiveWindow = DateUtils.findActiveWindow(now, levelInfo.openTimeRanges);
                // A place never fought is treated as last fought at time 0.
                Long lastBossFightTime = Game.profile.lastBossPlaceFightTimeMap.get(levelInfo.lid);
                if (lastBossFightTime == null) {
                    lastBossFightTime = 0l;
                }
                if (currentActiveWindow != null &&
                        DateUtils.shouldRefresh(now, lastBossFightTime, currentActiveWindow)) {
                    battleStartBtn.setVisible(true);
                    waitSlotContainer.setVisible(false);
                } else {
                    // Outside a usable window, the countdown shows the seconds to the next slot;
                    // for example, 90 seconds left resets it to 90. A result of zero or less
                    // leaves both widgets as they were.
                    long diffInSec = DateUtils.secondsUntilNextSlot(now, levelInfo.openTimeRanges);
                    if (diffInSec > 0) {
                        battleStartBtn.setVisible(false);
                        waitSlotContainer.setVisible(true);
                        fightCountdown.reset(diffInSec);
                    }
                }
            }

            // Clears the whole stack, fight button included, and puts the require-internet notice
            // in its place.
            @Override
            public void onFinish() {
                buttonStack.clearChildren();
                Label label = Game.uiController.createNormalLabel(Game.tModel.require_internet_to_fight_boss, Align.center, true);
                buttonStack.add(label);
            }
        });
    }

    /**
     * The first call must pass reset=true. It blocks until ingameDetails has loaded, because
     * addStageLevelResources needs bossData to know which further resources to queue. Those are
     * appended to the same bag, so getProgress covers both stages.
     */
    @Override
    public float getLoadProgress(boolean reset) {
        if (reset) {
            // Load parameterized resources *at once*, i.e.: <boss data, boss image>
            loadedResources =
                    Game.sharedResources.batchOfPointers(levelDef.ingameDetails);
            loadedResources.waitUntilLoaded();
            bossData = (DynamicIndex.CampaignLevelInGame) loadedResources.getResource(levelDef.ingameDetails);

            PointerGroup pointers = new PointerGroup();
            ResourceCollector.addStageLevelResources(pointers, levelInfo, levelDetails,
                    bossData);
            Game.sharedResources.addGroupToBatch(loadedResources, pointers);
        }

        // Update the loading progress for all resources
        this.loadedResources.update();
        // Progress is taken from loadedResources alone. Its update() must be called each frame for
        // loading to advance.
        return this.loadedResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    /**
     * Lists every texture the two panels read from sceneResources. levelStartButtonFightDisable
     * backs the waiting slot and bossStartReward the gesture icon, so each must stay here.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag base = super.getResources();

        PointerGroup ptrs = new PointerGroup();
        ptrs.addPointer(Game.services.commonMissionBg);
        ptrs.addPointer(Game.services.commonHeroBorder);
        ptrs.addPointers(new ResourcePointer[] {Game.services.levelStartButtonFight,
                Game.services.levelStartButtonFightTouched, Game.services.levelStartButtonFightDisable});
        ptrs.addPointers(new ResourcePointer[] {Game.services.bossStartBg, Game.services.bossStartReward});

        return Game.resources.addGroupToBatch(base, ptrs);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Pumped every frame so the server text and time callbacks get delivered.
        pendingRequests.update(delta);
    }

    @Override
    public void create() {
        super.create();

        // Both panels read loadedResources and bossData, which must already be loaded.
        Actor previewPanel = createPreviewPanel();
        Table actionPanel = createActionPanel();
        // The title joins the level name and the description title through level_name_title. The
        // description content wraps inside a fading scroll pane 40 units high.
        Label levelNameLabel = Game.uiController.createNormalLabel(
                Game.tModel.level_name_title(levelDef.name, levelDetails.description.title), Align.center);
        Label contentLabel = Game.uiController.createNormalLabel(levelDetails.description.content, Align.top | Align.left);
        contentLabel.setWrap(true);
        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, contentLabel);
        Table levelNameTable = Game.uiController.createTable();
        Table levelNameTableLeft = Game.uiController.createTable();
        levelNameTableLeft.add(levelNameLabel);
        levelNameTableLeft.row();
        levelNameTableLeft.add(scrollPane).expandX().fillX().height(40);
        levelNameTable.add(levelNameTableLeft).expandX().fillX();

        Table content = Game.uiController.createTable();
        // content fills the popup table and is attached as a child actor rather than as a table
        // cell.
        content.setFillParent(true);
        content.top().left().padLeft(20).padTop(10).padRight(20).padBottom(15);
        content.add(levelNameTable).colspan(2).fill().expandX();
        content.row();
        // The preview takes spare space in both directions. The action panel stretches only
        // vertically, so its width follows its contents.
        content.add(previewPanel).fill().expand();
        content.add(actionPanel).expandY().fill();

        table.addActor(content);

        // Moving the preview to the end of its parent's children makes it draw after the other
        // cells wherever they overlap.
        previewPanel.toFront();
        onBuilt();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Also destroy parameterized resources
        loadedResources.dispose();
        pendingRequests.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // Restores the default left HUD panel, reloads ads and logs this screen under a fixed
        // name.
        Game.hudView.leftPanel.showDefault();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("BOSS_LEVEL_START_SCENE");
    }

    /**
     * Back closes the popup without starting a fight.
     */
    @Override
    public boolean handleBack() {
        close();
        return true;
    }

    private void onBuilt() {

    }

}
