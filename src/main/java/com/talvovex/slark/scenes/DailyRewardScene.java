/*
 * Shows a popup grid of the current daily reward group, where cells before the received count are
 * marked as taken, the next cell can be claimed once per day and later cells give a preview or a
 * toast. The constructor fixes the group, the received count and whether a claim is allowed.
 * getResources and getLoadProgress load the shared and per-group assets that create then uses to
 * build the cells. Clicking the claimable cell runs claimReward, which grants the reward, updates
 * the profile and turns the cell into a received one.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.ParticleActor;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.DailyRewards;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.RandomReward;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.UpgradeDetailPanel.ItemKind2;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class DailyRewardScene extends TablePopupScene {

    /**
     * Thresholds for createRewardCell, which picks the first index whose value is at least the
     * amount; for example gold 3000 gives index 1 and gold 6000 skips the zero entries and gives
     * index 5, so zeros are never chosen for a positive amount.
     */
    private static final int[] amountTiers = new int[]{ 100, 5000, 0, 0, 0, 20000 };
    private static final int[] countTiers = new int[]{ 5, 50, 0, 0, 0, 200 };

    private ParticleEffectPool particlePool;
    private NinePatchDrawable frameDrawable;
    private TextureRegionDrawable badgeDrawable;
    private TextureRegionDrawable dimDrawable;
    private Label titleLabel;
    private ResourceBag sceneResources;

    /**
     * Captured once so the claim check and the stored claim time use the same moment.
     */
    private final long currentTime;
    private final int currentDay;
    private final DailyRewards.RewardGroup rewardGroup;
    /**
     * Read once at construction and never updated, so later code adds 1 itself after a claim.
     */
    private final int receivedRewardCount;
    private final boolean isClaimable;

    public DailyRewardScene(long currentTime) {
        super(GameConfig.viewportWidth * .82f, GameConfig.viewportHeight * .8f, true);
        this.currentTime = currentTime;

        String currentDailyRewardGroup = Game.profile.currentDailyRewardGroup;
        // Any group id other than the three known ones is replaced by dr001 and written back to
        // the profile, so findGroup below only ever gets a known id.
        if (!currentDailyRewardGroup.equals("dr001")
                && !currentDailyRewardGroup.equals("dr002")
                && !currentDailyRewardGroup.equals("dr003")) {
            currentDailyRewardGroup = "dr001";
            Game.profile.currentDailyRewardGroup = currentDailyRewardGroup;
        }

        // Passed as the first argument of the title text in create and claimReward.
        this.currentDay = DateUtils.getMonth(currentTime);
        this.rewardGroup = Game.dynamicData.dailyRewards.findGroup(currentDailyRewardGroup);
        this.receivedRewardCount = Game.profile.receivedDailyRewards.reveal();
        // Landscape always allows a claim; otherwise a claim is allowed when nothing was ever
        // received (time <= 0) or when the day-of-month index differs from the last claim's, e.g.
        // last claim on index 14 and now 14 blocks, now 15 allows.
        this.isClaimable = GameConfig.isLandscape
                ? true
                : Game.profile.lastDailyRewardReceivedTime <= 0
                        || DateUtils.dayOfMonthIndex(currentTime)
                                != DateUtils.dayOfMonthIndex(Game.profile.lastDailyRewardReceivedTime)
                                ? true
                                : false;
    }

    /**
     * Called from create, after the scene's bag has loaded the textures and effect named in
     * getResources; the frame is a nine-patch with 15-pixel borders on every side.
     */
    private void loadAssets() {
        frameDrawable = new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.dailyRewardsRect, TextureRegion.class), 15, 15, 15, 15));
        badgeDrawable = new TextureRegionDrawable(
                bagReader.get(Game.services.dailyRewardsCheck, TextureRegion.class));
        dimDrawable = Game.uiController.createBlankDrawable();
        particlePool = (ParticleEffectPool) bagReader.get(Game.services.newItemCircleEffect);
    }

    /**
     * Only the first matching branch grants anything; a hero or unit already owned falls through,
     * so a later field such as gold is granted instead when it is also set. Chests open a reward
     * dialog, and new heroes, units and equipment push a RewardEffectScene.
     */
    private void claimReward(final DailyRewards.DailyReward reward, Actor contentActor, Stack cell, Actor itemOverlay) {
        reward.claim();
        DynamicIndex data = Game.dynamicData;

        CommonEntry whichOne = null;

        if (reward.chest != null) {
            RandomReward randomReward = reward.chest;
            // Built from the chest's random reward definition, then granted and shown in the
            // dialog.
            final com.talvovex.slark.dynamic.DynamicIndex.Reward chestReward = new com.talvovex.slark.dynamic.DynamicIndex.Reward(
                    randomReward);
            RewardUtils.grantRewards(chestReward, "dailyreward");
            Game.sceneManager.pushScene(
                    new RewardDialogScene(Game.tModel.reward, Game.tModel.luckily_received, chestReward, false));

        } else if (reward.hero != null
                && !RewardUtils.hasHero(reward.hero)) {

            whichOne = data.getHero(reward.hero);
            RewardUtils.addHeroItem(reward.hero);
            RewardUtils.logHeroItemSource(reward.hero, "dailyreward");

        } else if (reward.unit != null
                && !RewardUtils.ownsUnit(reward.unit)) {

            whichOne = data.getUnit(reward.unit);
            // Each unit and equipment copy is added by a separate call, so a count of 3 makes
            // three calls.
            for (int i = 0, n = reward.unitCount; i < n; ++i) {
                RewardUtils.addUnitItem(reward.unit);
            }

        } else if (reward.equipment != null) {

            whichOne = data.getEquipment(reward.equipment);
            for (int i = 0, n = reward.equipmentCount; i < n; ++i) {
                RewardUtils.addEquipmentItem(reward.equipment);
                RewardUtils.logEquipmentSource(reward.equipment, "dailyreward");
            }

        } else if (reward.gold != null) {

            CostUtils.add(reward.gold.reveal());

        } else if (reward.gems != null) {

            CostUtils.add(0, reward.gems.reveal());
            // Gems are also totalled separately in the profile.
            Game.profile.receivedGemsDailyRewards += reward.gems.reveal();

        } else if (reward.tickets != null) {

            CostUtils.add(0, 0, reward.tickets.reveal());
        }

        if (whichOne != null) {
            RewardEffectScene s = new RewardEffectScene(whichOne);
            Game.sceneManager.pushScene(s);
        }

        // Recording the time makes the next construction compute isClaimable as false until the
        // day index changes.
        Game.profile.lastDailyRewardReceivedTime = currentTime;
        Game.profile.receivedDailyRewards.add(1);
        // Swaps the blank claim overlay for the dimmed, ticked look of a received cell.
        cell.removeActor(itemOverlay);
        this.addRewardOverlay(contentActor, cell);

        // The final count field still holds the pre-claim value, hence the + 1.
        titleLabel.setText(Game.tModel.daily_rewards_title_btmp(currentDay, this.receivedRewardCount + 1));

        if (Game.sessionApi.enableGameServices) {
            Game.sessionApi.getGameServicesHelper().incrementAchievement(Game.sessionApi.ACH_CLAIM_DAILY_REWARD_X_TIMES, 1);
        }
    }

    /**
     * Money uses the gold tiers and frames, anything else the gem ones; the tier index is clamped
     * to the frame array, so an amount above every tier still maps to the last frame.
     */
    private Table createRewardCell(boolean isMoney, int amount) {
        int[] tiers = isMoney ? amountTiers : countTiers;
        ResourcePointer[] frames = isMoney ? Game.services.cashShopGoldPackFrames
                : Game.services.cashShopGemsPackFrames;
        int p = 0;
        for (; p < tiers.length; ++p) {
            if (amount <= tiers[p]) {
                break;
            }
        }
        p = MathUtils.clamp(p, 0, frames.length - 1);

        TextureRegion region = bagReader.get(frames[p], TextureRegion.class);
        Image image = new Image(region);
        image.setScaling(Scaling.fit);
        image.setAlign(Align.center | Align.bottom);

        Actor amountLabel = Game.uiController.createNormalLabel(TextFormat.formatGrouped(amount));
        amountLabel.setColor(UiSkinFactory.COLOR_PALE_YELLOW);

        Table table = Game.uiController.createTable();
        // Negative paddings pull the image up and the amount label down into the cell frame.
        table.add(image).expand().fill().padTop(-15);
        table.row();
        table.add(amountLabel).padBottom(-5);

        return table;
    }

    private void addRewardOverlay(Actor contentActor, Stack cell) {
        // Tinted black at 60% alpha over the cell, with the check badge pinned to the bottom right
        // by the larger top and left padding.
        Image dimImage = new Image(dimDrawable);
        dimImage.setColor(0, 0, 0, .6f);
        cell.add(new Container<Image>(dimImage).pad(5, 6, 6, 6).fill());

        Image checkImage = new Image(badgeDrawable);
        cell.add(new Container<Image>(checkImage).bottom().right().pad(62, 62, 10, 10));
    }

    @Override
    public float getLoadProgress(boolean realtime) {
        // sceneResources is only created when realtime is true, so that call must come before any
        // other; it collects the textures the group's rewards need.
        if (realtime) {
            PointerGroup pg = new PointerGroup();
            ResourceCollector.addWaveResources(pg, rewardGroup);
            sceneResources = Game.sharedResources.batchOf(pg);
        }
        sceneResources.update();

        return sceneResources.getProgress();
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the gold and gem pack frames, the check, frame and chest textures and the highlight
        // effect to the base bag, since loadAssets and the cells read them directly.
        ResourceBag b = super.getResources();

        PointerGroup pg = new PointerGroup();
        pg.addPointers(Game.services.cashShopGoldPackFrames);
        pg.addPointers(Game.services.cashShopGemsPackFrames);
        pg.addPointers(new ResourcePointer[]{ Game.services.dailyRewardsCheck, Game.services.dailyRewardsRect,
                Game.services.dailyRewardsChest });
        pg.addPointer(Game.services.newItemCircleEffect);

        return Game.resources.addGroupToBatch(b, pg);
    }

    @Override
    public void create() {
        super.create();
        // Shifts the whole popup content 25 units down.
        table.moveBy(0, -25);

        loadAssets();

        titleLabel = Game.uiController.createLargeLabel(
                Game.tModel.daily_rewards_title_btmp(currentDay, this.receivedRewardCount), 1, true);

        Actor helpButton = Game.uiController.createTextButtonLarge(Game.tModel.rewards);
        navigator.addFocusable(helpButton);
        // Shared by every received cell.
        final ClickListener receivedHelp = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Toast2.showToast(Game.tModel.daily_reward_received_message);
            }
        };

        final ClickListener futureHelp = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reads the cell's index, stored as its user object, to tell how far away that
                // reward is.
                Toast2.showToast(Game.tModel.daily_reward_future_message_tmp((Integer) event.getListenerActor().getUserObject()));
            }
        };

        DynamicIndex data = Game.dynamicData;
        Table rewardsTable = Game.uiController.createTable().top();
        Actor claimableActor = null;
        // One cell per reward in the group; content is chosen by the first set field, and a reward
        // with only tickets, or none, stops scene creation with an exception.
        for (int i = 0, n = rewardGroup.rewards.length; i < n; ++i) {
            final DailyRewards.DailyReward r = rewardGroup.rewards[i];
            CommonEntry whichOne = null;
            Actor contentActor;
            if (r.chest != null) {
                Image image = new Image(bagReader.get(Game.services.dailyRewardsChest, TextureRegion.class));
                image.setScaling(Scaling.fit);
                image.setAlign(Align.center | Align.bottom);
                contentActor = image;

            } else if (r.hero != null) {
                whichOne = data.getHero(r.hero);
                // Heroes get no count; units and equipment pass their counts to the slot table.
                contentActor = Game.uiController.createSlotTable(sceneResources, whichOne, null);

            } else if (r.unit != null) {
                whichOne = data.getUnit(r.unit);
                contentActor = Game.uiController.createSlotTable(sceneResources, whichOne, r.unitCount);

            } else if (r.equipment != null) {
                whichOne = data.getEquipment(r.equipment);
                contentActor = Game.uiController.createSlotTable(sceneResources, whichOne, r.equipmentCount);

            } else if (r.gold != null) {
                contentActor = createRewardCell(true, r.gold.reveal());

            } else if (r.gems != null) {
                contentActor = createRewardCell(false, r.gems.reveal());

            } else {
                throw new RuntimeException("Reward one without anything usable");
            }
            // Content ignores touches so clicks reach the cell's listeners.
            contentActor.setTouchable(Touchable.disabled);

            Container<Stack> container;
            final Stack stack = new Stack();
            stack.add(contentActor);
            if (r.highlight) {
                // Highlighted rewards get a particle effect taken from the pool, drawn over the
                // content.
                ParticleActor particleActor = new ParticleActor(particlePool.obtain());
                particleActor.setReferenceSize(200);
                stack.add(particleActor);
            }
            container = new Container<Stack>(stack).size(96).pad(20);

            final Actor cellContent = contentActor;
            final Stack cell = new Stack();
            cell.setUserObject(i);
            cell.add(new Image(frameDrawable));
            cell.add(container);
            // Only the cell at the received count can be claimed, and only when isClaimable; it is
            // also remembered for scrolling and focus.
            if (i == receivedRewardCount && isClaimable) {
                claimableActor = cell;
                // Not received yet
                final Actor itemOverlay = new Container<Actor>(Game.uiController.createNormalLabel(" ")).top().left()
                        .fill().pad(0, 0, 88, 88);
                cell.add(itemOverlay);
                cell.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Removing the listener first stops a second click from granting the
                        // reward twice.
                        cell.removeListener(this);
                        claimReward(r, cellContent, cell, itemOverlay);
                    }
                });

            } else if (i < receivedRewardCount) {
                // Already received
                this.addRewardOverlay(contentActor, cell);
                cell.addListener(receivedHelp);

            } else {
                // Future
                cell.addListener(futureHelp);
                // Future heroes, units and equipment also open a preview; gold, gems and chests
                // only show the toast.
                if (whichOne != null) {
                    final CommonEntry e = whichOne;
                    cell.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            StageScene showCore = null;
                            // Heroes get a preview-mode effect scene, units the unit details, and
                            // equipment the equip details unless the language short name is vi, in
                            // which case nothing opens.
                            if (e instanceof Hero) {
                                showCore = new RewardEffectScene(e).setMode(RewardEffectScene.RewardMode.Preview);
                            } else if (e instanceof UnitData) {
                                showCore = DetailsScene
                                        .forViewType(ItemKind2.Unit)
                                        .showUnitDetailed(
                                                null,
                                                (UnitData) e,
                                                null,
                                                null,
                                                false,
                                                false,
                                                0);
                            } else if (e instanceof Equipment
                                    && !Game.profile.language.shortName.contentEquals("vi")) {
                                showCore = DetailsScene.forViewType(ItemKind2.Equip)
                                        .showEquip(null, (Equipment) e, false, 0,
                                                null);
                            }

                            if (showCore != null) {
                                Game.sceneManager.gotoScene(showCore);
                            }
                        }
                    });
                }
            }
            rewardsTable.add(cell).space(10);
            // Starts a new row after every fifth cell, so ten rewards make two rows.
            if ((i + 1) % 5 == 0) {
                rewardsTable.row();
            }
            navigator.addFocusable(cell);
        }

        Table innerTable = Game.uiController.createTable();
        innerTable.add(helpButton);
        // Right padding equal to the button width balances the button on the left so the title
        // text sits centred.
        innerTable.add(titleLabel).expandX().fill().padRight(helpButton.getWidth());

        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, rewardsTable);
        innerTable.row().spaceTop(10);
        innerTable.add(scrollPane)
                .colspan(2).expand().fill().top()
                .minHeight(100).pad(0, 10, 0, 10);

        table.add(innerTable).expand().fill();

        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Toast2.showMessageSimple(Game.tModel.daily_rewards_help_title,
                        Game.tModel.daily_rewards_help_description);
            }
        });

        // Layout must be valid before the claimable cell's position is read for scrolling.
        scrollPane.validate();
        if (claimableActor != null) {
            scrollPane.scrollTo(0, claimableActor.getY() + claimableActor.getHeight(), 1, 1, true, true);
        }

        navigator.addFocusable(scrollPane);
        if (claimableActor != null) {
            navigator.focusActor(claimableActor);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the per-group batch created in getLoadProgress.
        sceneResources.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Sets the HUD left panel row state and reloads ads each time this scene gains focus.
        Game.hudView.leftPanel.setRowState(Boolean.FALSE, Boolean.TRUE, null);
        AdHelper.reloadAds();
    }

}
