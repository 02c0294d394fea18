/*
 * A popup that offers a video ad in exchange for a reward. It shows the current reward, and an
 * extra set filtered down to equipable equipment and other non-hero, non-unit entries. The
 * constructor copies the currency amounts and builds the filtered list, and create lays out both
 * reward tables and a watch button. The button leads to watchVideoAd, whose callbacks grant the
 * rewards through applyRewards, record the view, set the result to true and close the popup. The
 * result stays false otherwise.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Cosmetic;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.scenes.basic.PopupScene;
import com.talvovex.slark.uinew.UnitGrid;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;

public class WatchVideoAdsScene extends PopupScene<Boolean> {

    // Resource
    private ResourceBag assets;
    // Extra objects
    private ArrayList<CommonEntry> rewardUnits;
    /**
     * These are fresh copies made in the constructor from the caller's revealed values, so they do
     * not share objects with the caller.
     */
    private SecureInt gold, gems, rubies, scrolls, keys;
    private ArrayList<CommonEntry> extraUnits;

    WatchVideoAdsScene(ResourceBag assets,
            ArrayList<CommonEntry> heros,
            SecureInt gold, SecureInt gems, SecureInt runeShard, SecureInt upgradeStone, SecureInt key) {
        super(GameConfig.viewportWidth * 0.65f, GameConfig.viewportHeight * 0.7f);

        this.assets = assets;
        this.rewardUnits = heros;
        this.gold = new SecureInt(gold.reveal());
        this.gems = new SecureInt(gems.reveal());
        this.rubies = new SecureInt(runeShard.reveal());
        this.scrolls = new SecureInt(upgradeStone.reveal());
        this.keys = new SecureInt(key.reveal());

        // Drop heroes, units and non-equipable equipment from the extra rewards
        this.extraUnits = new ArrayList<CommonEntry>(rewardUnits);
        // The loop walks backwards, so remove(i) never shifts an entry that has not been checked
        // yet. For example, [Hero, equipable Equipment, Cosmetic] becomes [Equipment, Cosmetic].
        for (int i = extraUnits.size() - 1; i >= 0; i--) {
            CommonEntry item = extraUnits.get(i);
            boolean remove = false;

            remove = remove || (item instanceof Hero);
            remove = remove || (item instanceof UnitData);
            // Only Equipment has details to check; a non-equipable kind is dropped.
            if (item instanceof Equipment) {
                remove = remove || !((Equipment) item).getDetails().kind.equipable;
            }

            if (remove) {
                extraUnits.remove(i);
            }
        }
        // Default result
        this.result = false;
    }

    /**
     * Adds the five currency amounts, then grants each extra entry: equipment is added and logged
     * with source "ads", and a cosmetic gains one use. Entries of any other type are skipped.
     */
    private void applyRewards() {
        CostUtils.add(gold.reveal(), gems.reveal(), rubies.reveal(), scrolls.reveal(), keys.reveal());
        for (int i = 0; i < extraUnits.size(); ++i) {
            CommonEntry item = extraUnits.get(i);

            if (item instanceof Equipment) {
                RewardUtils.addEquipmentItem(item.lid);
                RewardUtils.logEquipmentSource(item.lid, "ads");
            } else if (item instanceof Cosmetic) {
                RewardUtils.addCosmeticUse(item.lid, 1);
            }
        }
    }

    private void watchVideoAd() {
        // The two callbacks differ only in which profile counter and log label they record. Both
        // grant the rewards, set result to true and close the popup.
        ExecutorTask unityCallback = new ExecutorTask(Game.core) {

            @Override
            protected void execute() {
                applyRewards();
                Game.profile.viewUnityVideoAdsSuccessful();
                Game.sessionApi.logViewAdsSuccessful("unity_video");
                result = true;
                WatchVideoAdsScene.this.close();
            }
        };
        ExecutorTask admobCallback = new ExecutorTask(Game.core) {

            @Override
            protected void execute() {
                applyRewards();
                Game.profile.viewAdmobVideoAdsSuccessful();
                Game.sessionApi.logViewAdsSuccessful("admob_video");
                result = true;
                WatchVideoAdsScene.this.close();
            }
        };

        // With skipIntro set, the reward is granted directly without showing an ad. Otherwise the
        // ad is shown only if it is ready, and a toast says it is not ready otherwise. The click
        // is logged on every path.
        if (GameConfig.skipIntro) {
            unityCallback.schedule();
        } else {
            if (Game.sessionApi.isAdmobVideoReady()) {
                Game.sessionApi.showAdmobVideoAds(admobCallback);
            } else {
                Toast2.showToast(Game.tModel.video_not_ready);
            }
        }
        AnalyticsLogger.logVideoAdsClick();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup rc = new PointerGroup();
        rc.addPointers(new ResourcePointer[]{
                Game.services.commonHeroBorder,
                Game.services.commonRewardBorder});
        // The border textures are added to the scene's own resource batch; create reads them as
        // the table backgrounds.
        return Game.resources.addGroupToBatch(resources, rc);
    }

    public Table buildRewardSummary() {
        Table t = Game.uiController.createTable();

        // A currency is shown only when its amount is non-zero. For example, gold 0 and gems 5
        // produce a single gem label.
        if (gold.reveal() != 0) {
            t.add(Game.uiController.createGoldLabel(gold.reveal())).space(5);
        }
        if (gems.reveal() != 0) {
            t.add(Game.uiController.createDiamondLabel(gems.reveal())).space(5);
        }
        if (rubies.reveal() != 0) {
            t.add(Game.uiController.createTicketLabel(rubies.reveal())).space(5);
        }
        if (scrolls.reveal() != 0) {
            t.add(Game.uiController.createAdPointLabel(scrolls.reveal())).space(5);
        }
        if (keys.reveal() != 0) {
            t.add(Game.uiController.createKeyLabel(keys.reveal())).space(5);
        }
        return t;
    }

    public Table buildUnitList(boolean extra) {
        Table t = Game.uiController.createTable();

        // true selects the filtered extra list; false selects the full reward list.
        ArrayList<CommonEntry> list = extra ? extraUnits : rewardUnits;
        final UnitGrid dataList = new UnitGrid(false, navigator);
        dataList.setItemSize(72);
        dataList.setItems(assets, list, Toast2.createDefaultDetailListener());
        t.add(dataList).fill().expand();
        return t;
    }

    public boolean isPalindrome(String input) {
        // Lowercases the input, then compares mirrored characters up to the midpoint; the middle
        // character of an odd length is never compared. "Level" gives true, and an empty string
        // gives true.
        input = input.toLowerCase();
        for (int i = 0; i < input.length() / 2; i++) {
            if (input.charAt(i) != input.charAt(input.length() - 1 - i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void create() {
        // Runs first, before anything below uses table and navigator.
        super.create();

        Table all = Game.uiController.createTable();

        Table mainTable, extraTable;

        // Build main table
        mainTable = Game.uiController.createTable();
        mainTable.add(Game.uiController.createLargeLabel(Game.tModel.watchvideoads_currentreward_text)).row();
        mainTable.add(buildRewardSummary()).row();
        mainTable.add(buildUnitList(false)).expand();

        // Build extra table
        extraTable = Game.uiController.createTable();
        extraTable.add(Game.uiController.createLargeLabel(Game.tModel.watchvideoads_extrareward_text)).row();
        extraTable.add(buildRewardSummary()).row();
        extraTable.add(buildUnitList(true)).expand();

        // Prepare
        NinePatchDrawable heroBorder = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50));
        NinePatchDrawable rewardBorder = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonRewardBorder, TextureRegion.class), 50, 50, 50, 50));

        // Build main table
        mainTable.setBackground(heroBorder);
        mainTable.pad(10);

        // Build extra table
        extraTable.setBackground(rewardBorder);
        extraTable.pad(10);

        all.add(mainTable).expand().fill().row();
        all.add(extraTable).expand().fill().row();

        final Actor watchBtn = Game.uiController.createTextButton(Game.tModel.watchvideoadstext);
        watchBtn.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                watchVideoAd();
            }
        });
        // Registering the button lets it be focused through the popup's navigator as well as
        // clicked.
        navigator.addFocusable(watchBtn);
        all.add(watchBtn);

        table.add(all).expand().fill();
    }

}
