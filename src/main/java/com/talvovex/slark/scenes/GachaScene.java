/*
 * Builds the gacha screen and runs the pulls. Construction picks which ranges are visible and a
 * random set of up to eight preview units per range. create() lays out one board per range, each
 * with a preview strip and a button row for the range's first pack, plus a collection button. Pack
 * buttons hand off to PackOpenListener and FreeOpenRunnable, which sync server time through
 * actionQueue and call back into openPack; performGacha draws, grants and records rewards and
 * pushes a reward scene. shuffleIndices and random are shared scratch state for preview setup and
 * every pull.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.ActorLayout;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.common.model.GachaRangePackUserData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class GachaScene extends NavigatingScene {

    // open at most this many cards to display
    private static final int MAX_SHOWN_CARDS = 8;

    private ResourceBag sceneResources;

    private Table mainTable;
    private AutoScrollPane scrollPane;
    private TextButton collectionButton;

    private NinePatchDrawable cardBackground;

    /**
     * Seeded from the clock, so previews and pulls differ between runs; this one instance drives
     * every shuffle and weighted draw.
     */
    private final Random random = new Random(System.currentTimeMillis());

    /**
     * Advanced in updateScene, so queued tasks and server-time callbacks run on the game loop.
     */
    final TaskExecutor actionQueue = new TaskExecutor();

    /**
     * Scratch list of item positions, refilled by the initializer for each range and by
     * performGacha before each pull; its contents carry no meaning between calls.
     */
    private final ArrayList<Integer> shuffleIndices = new ArrayList<Integer>();

    /**
     * Pack key whose button gets highlighted on entry; cleared after the first match, so at most
     * one row gets it.
     */
    private String focusId;

    private final DynamicIndex.Gacha gachaPool;
    private ArrayList<DynamicIndex.Gacha.GachaRange> gachaGroups;
    /**
     * Preview units per visible range, keyed by the range's lid; read by createGroupPanel for the
     * strip and by getLoadProgress for the resources to load.
     */
    private HashMap<String, ArrayList<DynamicIndex.CommonEntry>> groupPicks;

    {
        // Runs at construction, before the constructor body, and needs random and shuffleIndices
        // to be initialized above it, since initializers run in textual order.
        gachaPool = Game.dynamicData.gacha;
        gachaGroups = new ArrayList<DynamicIndex.Gacha.GachaRange>();
        groupPicks = new HashMap<String, ArrayList<DynamicIndex.CommonEntry>>();
        for (DynamicIndex.Gacha.GachaRange entry : gachaPool.ranges) {
            // Ranges failing their visibility conditions get neither a board nor preview picks.
            if (GameDataUtils.checkUnlockConditions(entry.conditionToSee)) {
                gachaGroups.add(entry);

                shuffleIndices.clear();
                for (int i = 0, len = entry.items.length; i < len; i++) {
                    shuffleIndices.add(i);
                }
                // The shuffled order makes the preview a random sample; an item with no resolvable
                // unit is skipped and the next shuffled one is tried, so a range of 20 items
                // yields 8 picks when at least 8 of them resolve.
                Collections.shuffle(shuffleIndices, random);

                // only take the first MAX_SHOWN_CARDS picks
                ArrayList<DynamicIndex.CommonEntry> picks = new ArrayList<DynamicIndex.CommonEntry>();
                for (int i = 0, len = entry.items.length; i < len; i++) {
                    int j = shuffleIndices.get(i);
                    DynamicIndex.CommonEntry unit = GameDataUtils.findUnitOfEntry(entry.items[j]);
                    if (unit != null) {
                        picks.add(unit);
                        if (picks.size() >= MAX_SHOWN_CARDS) {
                            break;
                        }
                    }
                }

                // A later range with the same lid replaces the earlier range's picks.
                groupPicks.put(entry.lid, picks);
            }
        }
    }

    private boolean hasFocused;

    private ArrayList<Actor> gachaButtons;

    {
        hasFocused = false;
        gachaButtons = new ArrayList<Actor>();
    }

    private void centerScroll() {
        // Layout is validated first so getMaxX reflects the full boards table; jumping to half of
        // it starts the view in the middle of the boards.
        scrollPane.validate();
        scrollPane.jumpToScrollX(scrollPane.getMaxX() / 2);
    }

    private void initCardBackground() {
        // The nine-patch keeps 55 pixels at the left and right and 15 at the top and bottom
        // unstretched.
        cardBackground = new NinePatchDrawable(new NinePatch(bagReader.load(Game.services.commonHeroBorderFill, TextureRegion.class), 55, 55, 15, 15));
        // Zero minimum sizes let the preview container be sized by its content and padding instead
        // of by the patch borders.
        cardBackground.setMinWidth(0);
        cardBackground.setMinHeight(0);
    }

    // create UI from a pack pick
    private Table createPackRow(final int boardIndex,
            final DynamicIndex.Gacha.GachaRange range,
            final DynamicIndex.Gacha.GachaPack pack) {
        // The range-and-pack key selects this pack's stored user record and is also matched
        // against focusId.
        String packKey = GameDataUtils.buildRangePackKey(range, pack);
        final GachaRangePackUserData userData = Game.profile.getGachaRangePackUserData(packKey);
        final ValueButton button = new ValueButton("", 0, 0, 0, ValueButton.LayoutMode.Upgrade, true);
        // change button image
        {
            TextButton.TextButtonStyle newStyle = new TextButton.TextButtonStyle(button.getStyle());
            // boardIndex picks matching up and down frames, so gachaUpFrames and gachaDownFrames
            // need as many entries as the boards in use.
            newStyle.up = new TextureRegionDrawable(bagReader.load(Game.services.gachaUpFrames[boardIndex], TextureRegion.class));
            newStyle.down = new TextureRegionDrawable(bagReader.load(Game.services.gachaDownFrames[boardIndex], TextureRegion.class));
            button.setStyle(newStyle);
        }

        final Button freeButton = Game.uiController.createTextButtonLarge("Free");
        freeButton.clearChildren();
        // modify button look for video free
        Image videoImage = new Image(bagReader.load(Game.services.cashShopAdVideo, TextureRegion.class));
        videoImage.setTouchable(Touchable.disabled);
        freeButton.add(videoImage).height(32);

        // Queued on actionQueue so the open runs during updateScene; it opens one pull as free and
        // records the ad view, with the free button disabled while it runs.
        final ExecutorTask task = new ExecutorTask(actionQueue) {

            @Override
            protected void execute() {
                freeButton.setDisabled(true);
                openPack(true, false, range, pack, userData);
                Game.profile.viewAdmobVideoAdsSuccessful();
                freeButton.setDisabled(false);
            }

        };

        freeButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // AdHelper receives the queued task; the open only happens when that task runs.
                AdHelper.showVideoAd(task);
            }

        });

        // focusId may be null, in which case equals is false and nothing is highlighted.
        if (packKey.equals(focusId)) {
            new ActorFocusGroup(stage, button, false);
            focusId = null;
        }

        TimerLabel countdown;
        Label freeOpenCountdown;

        // A countdown exists only when the pack has a free interval, and the per-day label only
        // when it also has a cap; FreeOpenRunnable and FreeOpenCallback rely on this pairing.
        if (pack.freeOpenInterval > 0) {
            countdown = new TimerLabel(Game.tModel.free_after_space);
            countdown.setAlignment(Align.center);
            countdown.setFontScale(0.9f);
            countdown.setFixedSize(true);

            if (pack.maxFreeOpenPerDay > 0) {
                freeOpenCountdown = Game.uiController.createNormalLabel(null, Align.center);
                freeOpenCountdown.setFontScale(0.9f);
            } else {
                freeOpenCountdown = null;
            }
        } else {
            freeOpenCountdown = null;
            countdown = null;
        }

        Table result = Game.uiController.createTable();
        result.add(freeButton).height(50).width(150);
        result.row();
        if (countdown != null) {
            if (freeOpenCountdown != null) {
                // The daily-count label shares the countdown's cell; in one sync FreeOpenCallback
                // makes at most one of them visible, after FreeOpenRunnable has hidden both.
                Stack temp = new Stack();
                temp.add(countdown);
                temp.add(freeOpenCountdown);
                result.add(temp);
            } else {
                result.add(countdown);
            }
            result.row();
        }
        result.add(button).height(80).width(270);

        // Shared between the row's FreeOpenCallback, which sets it, and PackOpenCallback, which
        // reads it to open without payment.
        final AtomicBoolean freeReady = new AtomicBoolean(false);

        Runnable followUp;
        if (pack.freeOpenInterval > 0) {
            Runnable freeOpenRunnable = new FreeOpenRunnable(this,
                    countdown,
                    freeOpenCountdown,
                    freeReady,
                    button,
                    userData,
                    pack);
            followUp = freeOpenRunnable;
            // Run at once to fetch server time and draw the initial state; the same instance later
            // refreshes the row after opens and when the countdown ends.
            freeOpenRunnable.run();
        } else {
            // Packs without a free interval show a fixed price and are never refreshed.
            button.setText(Game.tModel.open_UP);
            button.setValuesFrom(pack.price);
            // follow up is null
            followUp = null;
        }

        PackOpenListener listener = new PackOpenListener(this,
                button,
                pack,
                range,
                userData,
                freeReady,
                followUp);
        button.addListener(listener);
        navigator.addFocusable(button);

        gachaButtons.add(button);

        // Only the first pack button built in the scene takes navigator focus here.
        if (!hasFocused) {
            hasFocused = true;
            navigator.focusActor(button);
        }

        // when the countdown finishes, run the follow up if any
        if (countdown != null) {
            final Runnable nextAfterWait = followUp;
            // When the countdown reaches zero, the row re-syncs server time and is redrawn.
            countdown.setFinishListener(new Runnable() {

                @Override
                public void run() {
                    if (nextAfterWait != null) {
                        nextAfterWait.run();
                    }
                }
            });
        }

        return result;
    }

    /**
     * Builds one board: the range name, a non-interactive auto-scrolling strip of preview cards,
     * and the button row for the range's first pack.
     */
    private Table createGroupPanel(int boardIndex, DynamicIndex.Gacha.GachaRange range) {
        // table of the shown picks
        Table picksTable = Game.uiController.createTable();
        picksTable.padTop(2);
        picksTable.padBottom(2);

        float minimumWidth = 0;
        // picks is null only for a range missing from groupPicks; the board then has an empty
        // strip and a scroll limit of 0.
        ArrayList<DynamicIndex.CommonEntry> picks = groupPicks.get(range.lid);
        if (picks != null) {
            // Two copies of the cards sit side by side, and the width of the first copy is passed
            // to setLimits.
            for (int i = 0; i < 2; i++) {
                Table copyTable = Game.uiController.createTable();
                copyTable.padLeft(20);

                // first copy shows every pick, second copy at most MAX_SHOWN_CARDS
                int loopCount = i == 0 ? picks.size() : Math.min(picks.size(), MAX_SHOWN_CARDS);
                for (int j = 0; j < loopCount; j++) {
                    copyTable.add(Game.uiController.createSlotTable(sceneResources, picks.get(j), null)).size(80).spaceLeft(15);
                    // Rows break every loopCount / 2 cards: 8 picks give two rows of 4, and 5
                    // picks give rows of 2, 2 and 1; Math.max keeps the divisor at 1 for a single
                    // pick.
                    if ((j + 1) % Math.max(1, loopCount / 2) == 0) {
                        copyTable.row().spaceTop(15);
                    }
                }
                picksTable.add(copyTable);
                if (minimumWidth == 0) {
                    minimumWidth = copyTable.getPrefWidth();
                }
            }
        }

        // create image board
        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, picksTable);
        // The strip never takes input; its movement comes only from setSpeed.
        scrollPane.setTouchable(Touchable.disabled);
        scrollPane.setupFadeScrollBars(0, 0);
        scrollPane.setSpeed(50, 0);
        scrollPane.setLimits(minimumWidth, 0);

        Container container = new Container(scrollPane);
        container.setTouchable(Touchable.disabled);
        container.setBackground(cardBackground);
        container.pad(25, 10, 15, 10);

        Table table = Game.uiController.createTable().top();
        table.setBackground(new TextureRegionDrawable(bagReader.load(Game.services.gachaBoardFrames[boardIndex], TextureRegion.class)));
        table.pad(60, 40, 10, 40);

        Actor label = Game.uiController.createTinyLabel(range.name, Align.center, false);
        label.setColor(UiSkinFactory.COLOR_PALE_YELLOW);

        table.add(label).expandX().fill().padTop(17);
        table.row().spaceTop(30);
        table.add(container);
        table.row().spaceTop(5);

        // create gacha button
        for (int i = 0; i < 1; i++) {
            // Only range.packs[0] gets a row, so each range needs at least one pack; any further
            // packs are not shown here.
            Table packRow = this.createPackRow(boardIndex, range, range.packs[i]);
            table.add(packRow).expand().bottom().padBottom(-15);
        }

        return table;
    }

    final boolean openPack(boolean spaceFreeOpen, boolean spaceRetry,
            DynamicIndex.Gacha.GachaRange range, DynamicIndex.Gacha.GachaPack pack,
            GachaRangePackUserData userData) {

        // Single-run entry point used by the ad task, PackOpenCallback and the reward scene's
        // again action; returns whether anything was won.
        return this.performGacha(spaceFreeOpen, spaceRetry, range, pack, userData, 1);
    }

    // simulate gacha pulls
    private boolean performGacha(boolean spaceFreeOpen, boolean spaceRetry,
            DynamicIndex.Gacha.GachaRange gachaRange, DynamicIndex.Gacha.GachaPack pack,
            GachaRangePackUserData userData, int multipleTimes) {
        // Runs multipleTimes pulls of pack.quantity slots each, grants the results, updates the
        // pack's counters, saves, and pushes a reward scene; returns true when at least one reward
        // was drawn. Positions are rebuilt for this range because the list is shared.
        shuffleIndices.clear();
        for (int i = 0, len = gachaRange.items.length; i < len; i++) {
            shuffleIndices.add(i);
        }

        // gacha
        ArrayList<DynamicIndex.CommonEntry> rewards = new ArrayList<DynamicIndex.CommonEntry>();
        ArrayList<DynamicIndex.CommonEntry> tempRewards = new ArrayList<DynamicIndex.CommonEntry>();
        for (int i = 0; i < multipleTimes; i++) {
            tempRewards.clear();
            int ensureGoodItems = 0;
            // The first-open bonus applies only while openCount is 0, and openCount only rises
            // after a run that won something.
            if (userData.openCount == 0) {
                ensureGoodItems += pack.firstOpenGoodItems;
            }
            int badOpenCountToGetGoodItem = pack.badOpenCountToGetGoodItem;
            // Pity guarantee: with a threshold of 5, five runs in a row without a good item leave
            // currentBadOpenCount at 5, so the sixth run gets one extra guaranteed good slot.
            if (badOpenCountToGetGoodItem > 0) {
                if (userData.currentBadOpenCount >= badOpenCountToGetGoodItem) {
                    ensureGoodItems += 1;
                }
            }
            ensureGoodItems += pack.ensureGoodItems;

            DynamicIndex.Gacha.GachaItem[] gachaItems = gachaRange.items;
            int quantity = pack.quantity;

            boolean isGood = false;
            for (int q = 0; q < quantity; q++) {
                // Each slot scans every item in a fresh random order and keeps one candidate.
                Collections.shuffle(shuffleIndices, random);

                int len_ = shuffleIndices.size();
                DynamicIndex.Gacha.GachaItem bestSoFar = null;
                for (int i_ = 0; i_ < len_; i_++) {
                    int index = shuffleIndices.get(i_);
                    DynamicIndex.Gacha.GachaItem item = gachaItems[index];

                    // prefilter
                    if (pack.quantity < item.minPackQuantityToGet) {
                        continue;
                    }
                    if (item.weight < pack.minItemWeight) {
                        continue;
                    }
                    // when this roll is guaranteed a good item
                    if (ensureGoodItems > 0) {
                        // While guarantees remain, only items at or above goodItemMinWeight are
                        // considered, so a slot can come up empty if all of them are filtered out
                        // or already owned.
                        if (item.weight < pack.goodItemMinWeight) {
                            continue;
                        }
                    }

                    // the current item replaces the pick with a chance given by the pick's weight
                    if (bestSoFar != null) {
                        // Both branches replace the candidate with probability bestWeight /
                        // (currentWeight + bestWeight): a candidate of weight 30 and an item of
                        // weight 10 draw from 0 to 39 and replace on 0 to 29, which is 3 in 4.
                        int bestWeight = bestSoFar.weight;
                        int currentWeight = item.weight;
                        if (currentWeight > bestWeight) {
                            if (random.nextInt(currentWeight + bestWeight) < item.weight) {
                                continue;
                            }
                        } else {
                            if (random.nextInt(currentWeight + bestWeight) >= bestSoFar.weight) {
                                continue;
                            }
                        }
                    }

                    // skip items that are already owned
                    String heroLid = item.hero;
                    // The weighted check runs first; an item that wins it but is an owned hero or
                    // equipment, or one already drawn in this run, leaves the candidate unchanged.
                    // Items naming neither a hero nor equipment always qualify.
                    if (heroLid == null || !RewardUtils.hasHero(heroLid) && !tempRewards.contains(GameDataUtils.findUnitOfEntry(item))) {
                        String equipmentLid = item.equipment;
                        if (equipmentLid == null || !RewardUtils.hasEquipment(equipmentLid) && !tempRewards.contains(GameDataUtils.findUnitOfEntry(item))) {
                            bestSoFar = item;
                        }
                    }
                }

                // No candidate means the slot gives nothing and uses no guarantee.
                if (bestSoFar == null) {
                    continue;
                }

                // count good items, using up the guaranteed ones first
                if (bestSoFar != null && bestSoFar.weight >= pack.goodItemMinWeight) {
                    // A good item uses up a guarantee when one is left; the analytics tag records
                    // which case it was.
                    if (ensureGoodItems > 0) {
                        // take one good item from the pool as a ensure
                        ensureGoodItems -= 1;
                        AppLog.debug("ensure good");
                        AnalyticsLogger.logGachaReceive(gachaRange.lid, pack.pid, bestSoFar.weight, "ensure_good");
                    } else {
                        AppLog.debug("nature good");
                        AnalyticsLogger.logGachaReceive(gachaRange.lid, pack.pid, bestSoFar.weight, "nature_good");
                    }

                    isGood = true;
                } else {
                    AppLog.debug("bad");
                    AnalyticsLogger.logGachaReceive(gachaRange.lid, pack.pid, bestSoFar.weight, "bad");
                }

                DynamicIndex.CommonEntry unit = GameDataUtils.findUnitOfEntry(bestSoFar);
                // A candidate without a resolvable unit still counts as good or bad but adds no
                // reward.
                if (unit != null) {
                    tempRewards.add(unit);
                }
            }

            // A run that won nothing changes no counters, so neither openCount nor the pity count
            // moves.
            if (tempRewards.size() > 0) {
                for (int pi = 0, ps = tempRewards.size(); pi < ps; pi++) {
                    DynamicIndex.CommonEntry prize = tempRewards.get(pi);
                    if (prize instanceof DynamicIndex.Hero) {
                        RewardUtils.addHeroItem(prize.lid);
                        RewardUtils.logHeroItemSource(prize.lid, "gacha");
                    } else if (prize instanceof DynamicIndex.UnitData) {
                        RewardUtils.addUnitItem(prize.lid);
                    } else if (prize instanceof DynamicIndex.Equipment) {
                        RewardUtils.addEquipmentItem(prize.lid);
                        RewardUtils.logEquipmentSource(prize.lid, "gacha");
                    }
                }
                userData.openCount += 1;

                // Update bad open count. If bad occurs, increase by 1.
                // Otherwise, reset bad open count
                if (!isGood) {
                    // Counters move once per run, not once per slot; one good slot in the run
                    // resets currentBadOpenCount to 0, while badOpenCount keeps the running total.
                    userData.badOpenCount += 1;
                    userData.currentBadOpenCount += 1;
                } else {
                    userData.currentBadOpenCount = 0;
                }
            }

            rewards.addAll(tempRewards);
        }

        // Saved and sent only when something was won; an empty result returns false, which
        // PackOpenCallback treats as a failed open and refunds.
        if (rewards.size() > 0) {
            // save game
            Game.profileStore.save();
            GameServerApi.updateProfile();

            // if developer want it, no reward scene is shown
            if (!GameConfig.isRetryOnFail || !Gdx.input.isKeyPressed(Input.Keys.CONTROL_LEFT)) {
                // Only opens paid with the price reach the retry offer; free, ad and stored opens
                // get the plain reward scene.
                if (!spaceFreeOpen && !spaceRetry) {
                    // offer opening again from the reward scene
                    DynamicIndex.PriceData followUpPrice = pack.fastPrice;
                    // The offer needs a fast price or a multi-pull pack; otherwise the plain scene
                    // is used.
                    if (followUpPrice != null || pack.multipleTimes > 1) {
                        final DynamicIndex.Gacha.GachaRange range = gachaRange;
                        final DynamicIndex.Gacha.GachaPack gachaPack = pack;
                        final GachaRangePackUserData gachaPackUserData = userData;
                        final int packMultipleTimes = pack.multipleTimes;

                        DynamicIndex.PriceData retryPrice;
                        Runnable onRetry;
                        if (packMultipleTimes > 1) {
                            // The multi-pull retry is priced at fastPrice, falling back to the
                            // normal price; with multipleTimes of 1 there is no multi retry.
                            retryPrice = followUpPrice != null ? followUpPrice : pack.price;
                            onRetry = new Runnable() {

                                @Override
                                public void run() {
                                    // Calls performGacha directly with packMultipleTimes, so all
                                    // the pulls come back as one reward list, and another reward
                                    // scene with the same offer is pushed.
                                    performGacha(false, false, range,
                                            gachaPack,
                                            gachaPackUserData,
                                            packMultipleTimes);
                                    AnalyticsLogger.logGachaAgainNow(range.lid, gachaPack.pid,
                                            packMultipleTimes);
                                }

                            };
                        } else {
                            retryPrice = null;
                            onRetry = null;
                        }

                        GachaRewardScene rewardScene = new GachaRewardScene(spaceFreeOpen, rewards,
                                pack.fastPrice,
                                new Runnable() {

                                    @Override
                                    public void run() {
                                        // A single open with both flags false, which leads back to
                                        // this same offer.
                                        openPack(false, false, range, gachaPack, gachaPackUserData);

                                        AnalyticsLogger.logGachaAgainNowKey(range.lid, gachaPack.pid);
                                    }
                                },
                                packMultipleTimes, retryPrice, onRetry);
                        Game.sceneManager.pushScene(rewardScene);

                        return true;
                    }
                }

                // normal scene
                GachaRewardScene gachaRewardScene = new GachaRewardScene(spaceFreeOpen, rewards, null, null, 0, null, null);
                Game.sceneManager.pushScene(gachaRewardScene);
            }
            // Also true when the dev shortcut left out the reward scene.
            return true;
        }

        return false;
    }

    public final static String getFreeOpenHint() {
        // Counts packs whose free open is available, using stored data and the last cached server
        // time without a new sync. Returns the count as text, or null when there are none or the
        // cache is not valid. It walks every range in the pool, not only the visible ones.
        int openCount = 0;
        if (GameServerApi.isCacheValid()) {
            DynamicIndex.Gacha pool = Game.dynamicData.gacha;

            for (DynamicIndex.Gacha.GachaRange entry : pool.ranges) {
                for (DynamicIndex.Gacha.GachaPack pack : entry.packs) {
                    // Packs without an interval, and never-opened ones that must first wait an
                    // interval, are not counted.
                    if (pack.freeOpenInterval <= 0) {
                        continue;
                    }
                    String packId = GameDataUtils.buildRangePackKey(entry, pack);
                    GachaRangePackUserData userData = Game.profile.getGachaRangePackUserData(packId);
                    if (!pack.freeOpenAtFirstTime && userData.lastFreeOpenTime <= 0) {
                        continue;
                    }
                    if (pack.maxFreeOpenPerDay > 0) {
                        if (userData.freeOpenCountToday >= pack.maxFreeOpenPerDay) {
                            continue;
                        }
                    }
                    long serverTime = DateUtils.toLocalMillis(GameServerApi.serverTime);
                    long waitTime = serverTime - userData.lastFreeOpenTime;
                    // With a 3,600-second interval, a last free open 4,000 seconds ago counts,
                    // while one 3,000 seconds ago does not.
                    if (TimeUnit.MILLISECONDS.toSeconds(waitTime) >= pack.freeOpenInterval) {
                        openCount += 1;
                    }
                }
            }
        }
        if (openCount > 0) {
            return TextFormat.joinToString(openCount);
        } else {
            return null;
        }
    }

    @Override
    public float getLoadProgress(boolean reload) {
        // The first call must pass reload true, since that creates the sceneResources used by
        // later calls and by dispose.
        if (reload) {
            PointerGroup requiredResources = new PointerGroup();
            Collection<ArrayList<DynamicIndex.CommonEntry>> values = groupPicks.values();
            for (ArrayList<DynamicIndex.CommonEntry> entry : values) {
                // Covers only the preview picks; fixed assets come from getResources.
                ResourceCollector.addItemListResources(requiredResources, entry);
            }
            sceneResources = Game.sharedResources.batchOf(requiredResources);
        }
        // Each call advances loading and then reports progress.
        sceneResources.update();
        return sceneResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup result = new PointerGroup();
        result.addPointer(Game.services.gachaBg);
        // Frame arrays are added whole because boards pick their frames by index.
        result.addPointers(Game.services.gachaBoardFrames);
        result.addPointers(Game.services.gachaUpFrames);
        result.addPointers(Game.services.gachaDownFrames);
        result.addPointer(Game.services.commonHeroBorderFill);
        result.addPointers(new ResourcePointer[] { Game.services.gachaCollectionUp,
                Game.services.gachaCollectionDown });
        result.addPointer(Game.services.cashShopAdVideo);

        return Game.resources.batchOf(result);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        actionQueue.update(delta);
    }

    @Override
    public void create() {
        super.create();

        initCardBackground();

        {
            Image bgImage = new Image(bagReader.load(Game.services.gachaBg, TextureRegion.class));
            bgImage.setFillParent(true);
            // Added to the stage before the main table, so it draws behind everything.
            stage.addActor(bgImage);
        }

        // create scene layout
        Table boardsTable = Game.uiController.createTable();
        boardsTable.pad(0, 50, 0, 50);
        boardsTable.bottom();

        {
            // add items
            int maxImages = Game.services.gachaBoardFrames.length;
            for (int i = 0, len = gachaGroups.size(), lastIndex = maxImages - 1; i < len; i++) {
                DynamicIndex.Gacha.GachaRange entry = gachaGroups.get(i);
                // Ranges beyond the number of board frames reuse the last frame: with 3 frames,
                // ranges 0 to 4 use frames 0, 1, 2, 2 and 2.
                Table table = createGroupPanel(Math.min(i, lastIndex), entry);
                boardsTable.add(table).spaceLeft(30).size(430, 520).padBottom(15);
            }

            // gachaButtons is filled by createPackRow during the loop above, so the buttons are
            // linked only afterwards, each to the next one; zero or one button links nothing.
            for (int i = 0, len = gachaButtons.size() - 1; i < len; i++) {
                navigator.setNeighbors(gachaButtons.get(i), null, gachaButtons.get(i + 1), null, null);
            }
        }

        scrollPane = Game.uiController.createFadeScrollPane(false, boardsTable);
        scrollPane.setupFadeScrollBars(0, 0);
        scrollPane.setScrollbarsOnTop(false);

        mainTable = Game.uiController.createTable().top();
        mainTable.pad(GameConfig.offsetY, GameConfig.offsetX, GameConfig.offsetY, GameConfig.offsetX);
        // Negative side padding cancels the horizontal offset so the boards scroll edge to edge,
        // and 75 units at the bottom stay outside the scroll pane.
        mainTable.add(scrollPane).expand().fill()
                .padBottom(75)
                .padLeft(-GameConfig.offsetX)
                .padRight(-GameConfig.offsetX);
        mainTable.setFillParent(true);
        stage.addActor(mainTable);

        // create collection button
        collectionButton = Game.uiController.createTextButtonLarge(Game.tModel.collection);
        {
            TextButton.TextButtonStyle newStyle = new TextButton.TextButtonStyle(collectionButton.getStyle());
            newStyle.up = new TextureRegionDrawable(bagReader.load(Game.services.gachaCollectionUp, TextureRegion.class));
            newStyle.down = new TextureRegionDrawable(bagReader.load(Game.services.gachaCollectionDown, TextureRegion.class));
            collectionButton.setStyle(newStyle);
        }
        collectionButton.setSize(210, 70);
        stage.addActor(collectionButton);
        ActorLayout.alignHorizontalCenterInStage(collectionButton, stage, GameConfig.offsetY + 10);
        collectionButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.sceneManager.pushScene(new GachaCollectionScene());
            }

        });
        navigator.addFocusable(collectionButton);

        // Runs once every focusable has been added.
        navigator.refocusCurrent();

        // Done last, once the whole tree is on the stage, so the pane can measure its content.
        centerScroll();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Relies on getLoadProgress having run with reload true; the queue is disposed after the
        // base class.
        sceneResources.dispose();
        actionQueue.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        Toast2.removeFirstMatchingChild(collectionButton);
        String countedItems = GachaCollectionScene.getCollectionStatus();
        // A null status leaves the collection button without a count cell.
        if (countedItems != null) {
            collectionButton.addActor(Game.uiController.createValueCell(countedItems, Align.center | Align.right));
        }

        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();

        AnalyticsLogger.logScreen("GACHA_SCENE");
    }

    @Override
    public boolean handleBack() {
        // when press back
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }

    public GachaScene() {
        // Without a focus key no row is highlighted, though the first pack button still gets
        // navigator focus.
        this(null);
    }

    public GachaScene(String focusId) {
        super();
        this.focusId = focusId;
    }

}
