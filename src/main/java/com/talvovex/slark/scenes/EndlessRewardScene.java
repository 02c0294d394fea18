/*
 * Shows the reward popup after an endless-campaign battle and turns a finished battle into granted
 * rewards and saved region progress. The constructor loads the region's data and reward,
 * `getLoadProgress` and `getResources` gather the images the popup needs, and `create` submits
 * progress before building one of two layouts. When the battle is finished, rewards are granted,
 * local progress is advanced and the server is told, unless the region is at 100 progress or more;
 * then submission waits for a server-time check. The popup's own `taskExecutor` is ticked in
 * `updateScene` and runs the network callbacks, and `handleBack` always returns to region
 * selection.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.ingame.BattleContext;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.DefaultsTable;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.EndlessCampaignManager;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.ResourceCollector;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

public class EndlessRewardScene extends TablePopupScene {

    //////////////////////////////////////////////////////////////////////////////
    // STATIC DATA
    //////////////////////////////////////////////////////////////////////////////

    private static long REWARD_REQUEST_TIMEOUT = 80L;

    //////////////////////////////////////////////////////////////////////////////
    // FIELDS
    //////////////////////////////////////////////////////////////////////////////

    private EndlessCampaignUserData.EndlessCampaignRegionUserData regionData;
    /**
     * Only `battleContext.finished` is read; it chooses between the reward layout and the bare
     * continue button, and decides whether anything is submitted or loaded.
     */
    private final BattleContext battleContext;
    private Reward reward;
    /**
     * Created only in `getLoadProgress(true)`, so the other calls to `getLoadProgress`,
     * `buildRewardLayout` and `dispose` all rely on that preload having run first.
     */
    private ResourceBag resourceBag;
    private SimpleSecureInt secureRegion;
    /**
     * Owned by this popup, ticked in `updateScene` and disposed in `dispose`; the HTTP callback
     * and the server-time listener are both bound to it.
     */
    private TaskExecutor taskExecutor;
    /**
     * Set by whichever layout `create` builds, then given focus at the end of `create`.
     */
    private Actor continueActor;

    //////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////////////

    public EndlessRewardScene(int region, BattleContext battleContext) {
        // Popup sized to 80% of the viewport width and 90% of its height.
        super(GameConfig.viewportWidth * 0.8f, GameConfig.viewportHeight * 0.9f, false);
        this.battleContext = battleContext;
        this.regionData = EndlessCampaignManager.getOrCreateRegionData(region);
        // Snapshot of the region's level rewards, read by `buildRewardLayout` for the currency
        // row.
        this.reward = new Reward(regionData.LevelData.Rewards);
        // The region number is kept wrapped and read back with `reveal()` for progress updates and
        // for the scene `handleBack` opens.
        this.secureRegion = new SimpleSecureInt(region);
        this.taskExecutor = new TaskExecutor();
    }

    //////////////////////////////////////////////////////////////////////////////
    // ADD BUTTON TO SCREEN
    //////////////////////////////////////////////////////////////////////////////

    private void addContinueButton() {
        // Used only for an unfinished battle, so the table shows no background here; the
        // win-screen background is set only on the finished path.
        table.setBackground((Drawable) null);

        final Actor continueActor = Game.uiController.createTextButtonLarge(Game.tModel.continue_);
        continueActor.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(continueActor);

        this.continueActor = continueActor;
        // `expand().bottom()` pins the single button to the bottom of the popup, 100 units above
        // its edge.
        table.add(continueActor).expand().padBottom(100).bottom();
    }

    private void buildRewardLayout() {
        // ============ REWARDS ================

        Table rewardTable = null;
        int gold = reward.gold.reveal();
        int gem = reward.gems.reveal();
        int ticket = reward.tickets.reveal();

        // The currency row is built only when at least one amount is non-zero, and each label only
        // for its own non-zero amount. For example gold 150, gems 0 and tickets 2 give a gold
        // label followed by a ticket label 20 units to its right.
        if (gold != 0 || gem != 0 || ticket != 0) {
            rewardTable = Game.uiController.createTable();
            if (gold != 0) {
                rewardTable.add(Game.uiController.createGoldLabel(gold));
            }
            if (gem != 0) {
                rewardTable.add(Game.uiController.createDiamondLabel(gem)).spaceLeft(20);
            }
            if (ticket != 0) {
                rewardTable.add(Game.uiController.createTicketLabel(ticket)).spaceLeft(20);
            }
        }

        // ================= DEFAULTS ==========

        DefaultsTable defaultsTable = new DefaultsTable();
        // Sets the default spacing of the holder for the continue button, packed below the
        // scrolling reward content.
        defaultsTable.setDefaultSpace(40f);

        final Actor continueActor = Game.uiController.createTextButtonLarge(Game.tModel.continue_);
        continueActor.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent e, Actor actor) {
                handleBack();
            }
        });
        navigator.addFocusable(continueActor);
        this.continueActor = continueActor;
        defaultsTable.add(continueActor);

        defaultsTable.pack();

        // ================= ADVANCED ==========

        Table cpTable = Game.uiController.createTable()
                .top()
                .padTop(10);

        // Scrolling content is stacked as a title, then the optional currency row, then the
        // equipment grid.
        cpTable.add(Game.uiController.createLargeLabel(Game.tModel.reward));
        cpTable.row().spaceTop(10);

        if (rewardTable != null) {
            cpTable.add(rewardTable);
            cpTable.row().spaceTop(10);
        }

        UnitGrid<Equipment> equipGrid = new UnitGrid<Equipment>(false);
        equipGrid.setColumns(4);
        // Equipment comes from the same region level rewards whose resources `getLoadProgress`
        // preloaded, so the grid can draw from `resourceBag`.
        final Equipment[] equips = GameDataUtils.toItemArray(regionData.LevelData.Rewards.equipments);
        equipGrid.setItemsArray(resourceBag,
                equips,
                Toast2.createEquipSelectListener(equips, false));
        cpTable.add(equipGrid);

        // ============= BIG TABLE ===========

        Table bigTable = Game.uiController.createTable();
        bigTable.setFillParent(true);

        bigTable.row().spaceTop(5);
        // The scroll pane takes all spare space inside fixed margins (130 at the sides, 195 at the
        // top), leaving the bottom row for the continue button.
        bigTable.add(Game.uiController.createFadeScrollPane(true, cpTable))
                .expand()
                .fill()
                .padLeft(130f)
                .padTop(195f)
                .padRight(130f);

        bigTable.row().spaceTop(5);
        bigTable.add(defaultsTable)
                .padBottom(65);

        table.addActor(bigTable);
    }

    private void submitEndlessProgress() {
        // A lost or unfinished battle grants nothing and sends nothing.
        if (!battleContext.finished) return;

        // Called on the level data before the runnable builds a fresh `Reward` from the same data.
        regionData.LevelData.checkHashReward();

        Runnable submit = new Runnable() {
            @Override
            public void run() {
                // Grants the rewards, advances local progress for the region, then reports the
                // region's current progress to the server. The callback only logs, so a failed
                // request leaves the local grant and progress in place.
                RewardUtils.grantRewards(new Reward(regionData.LevelData.Rewards), "endless");
                EndlessCampaignManager.advanceProgress(secureRegion.reveal());
                GameServerApi.updateEcProgress(secureRegion.reveal(),
                        regionData.GetCurrentProgress(),
                        false,
                        new HttpCallback(taskExecutor) {
                            @Override
                            protected void execute() {
                                if (!success || responseCode != 200) {
                                    AppLog.debug(Game.tModel.can_not_connect_to_server);
                                    return;
                                }

                                AppLog.debug(body);
                            }
                        });
            }
        };

        // Below 100 progress the submission runs at once. At 100 or more it needs a recorded
        // battle start time and a synced server time: with no start time it returns without
        // granting anything, and each tick submits only once at least `REWARD_REQUEST_TIMEOUT` has
        // passed since the start.
        if (regionData.GetCurrentProgress() < 100) {
            submit.run();
        } else {
            if (Game.SessionState.endlessBattleStartTime <= 0) return;
            GameServerApi.syncServerTime(taskExecutor, new TimeListener() {
                @Override
                public void onTick(long timestamp) {
                    if (timestamp - Game.SessionState.endlessBattleStartTime < REWARD_REQUEST_TIMEOUT) return;
                    submit.run();
                }

                @Override
                public void onFinish() {
                    // Reached when the time sync finishes; the player is shown a can't-connect
                    // toast.
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                }
            });
        }
    }

    //////////////////////////////////////////////////////////////////////////////
    // BASIC TABLE SCENE
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public float getLoadProgress(boolean load) {
        if (load) {
            PointerGroup pg = new PointerGroup();

            // Equipment images are collected only for a finished battle, because only the reward
            // layout shows the equipment grid.
            if (battleContext.finished) {
                Equipment[] equipments = GameDataUtils.toItemArray(regionData.LevelData.Rewards.equipments);
                ResourceCollector.addItemArrayResources(pg, equipments);
            }

            resourceBag = Game.sharedResources.batchOf(pg);
        }
        resourceBag.update();
        return resourceBag.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parent = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointers(
                Game.services.commonRemoveAdsUp,
                Game.services.commonRemoveAdsDown);
        // The win-screen image is needed by `create` for a finished battle's background, so it
        // must be requested under the same condition.
        if (battleContext.finished) {
            pg.addPointer(Game.services.campaignWinScreen);
            pg.addPointers(
                    Game.services.ramadanBuy,
                    Game.services.ramadanBuyDown
            );
        }
        return Game.resources.addGroupToBatch(parent, pg);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // Ticks the executor each frame so the HTTP and time-sync callbacks started in
        // `submitEndlessProgress` get run.
        taskExecutor.update(dt);
    }

    @Override
    public void create() {
        super.create();

        // Runs before any UI is built, so granting and progress do not depend on the layout.
        submitEndlessProgress();

        if (battleContext.finished) {
            table.setBackground(new TextureRegionDrawable(sceneResources.getResourceTyped(Game.services.campaignWinScreen, TextureRegion.class)));
        }

        if (battleContext.finished) {
            buildRewardLayout();
        } else {
            addContinueButton();
        }

        // Both branches have set `continueActor` by this point.
        navigator.focusActor(continueActor);
    }

    @Override
    public void dispose() {
        super.dispose();
        resourceBag.dispose();
        taskExecutor.dispose();
        // Restores sound to the user's setting, undoing the muting `onFocusGained` applies for a
        // finished battle.
        Game.audio.setSoundEnabled(Game.config.enableSound);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        if (battleContext.finished) {
            Game.audio.setSoundEnabled(Boolean.FALSE);
        } else {
            Game.audio.stopMusic();
        }
        Game.audio.stopMusic();
    }

    @Override
    public boolean handleBack() {
        // Continue and the back action both lead to region selection for the same region.
        Game.sceneManager.gotoScene(new RegionSelectScene(secureRegion.reveal()));
        return true;
    }

    @Override
    public boolean dimsScenesBelow() {
        return false;
    }
}
