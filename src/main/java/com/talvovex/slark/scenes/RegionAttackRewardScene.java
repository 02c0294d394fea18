/*
 * Popup listing the place ranges of the attack-defend first-reach rewards, each with the reward it
 * pays. On its preload call, getLoadProgress collects every reward's character resources into the
 * rewardAssets batch. Later calls only advance that batch, so the preload call must come first.
 * getResources adds the hero border texture to the base bag. create uses that texture as the
 * nine-patch frame around a scroll pane of reward rows.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.RankReward;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.RewardDisplay.DisplayMode;
import com.talvovex.slark.utils.ResourceCollector;

/**
 * Popup opened by the house-attack result scenes' rewards-info button: one row per place range of
 * the attack-defend first-reach rewards, with the reward paid on first reaching it.
 */
public class RegionAttackRewardScene extends TablePopupScene {

    /**
     * Read when the scene is built. The preload and create walk the same array, so the loaded
     * assets match the rows shown.
     */
    private final RankReward[] placeRewards = Game.dynamicData.attackDefend.rewardFirstReachPlaces;
    private ResourceBag rewardAssets;

    public RegionAttackRewardScene() {
        super(GameConfig.scaledWidth * 0.45F, GameConfig.scaledHeight * 0.76F, true);
    }

    @Override
    public float getLoadProgress(boolean preload) {
        if (preload) {
            PointerGroup pg = new PointerGroup();
            for (RankReward item : placeRewards) {
                ResourceCollector.addCharacterResources(pg, item.reward);
            }
            // Kept so that create can hand the batch to each RewardDisplay.
            rewardAssets = Game.sharedResources.batchOf(pg);
        }
        // On calls where preload is false, rewardAssets must already exist from an earlier preload
        // call.
        rewardAssets.update();
        return rewardAssets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parent = super.getResources();
        PointerGroup pg = new PointerGroup();
        // The border goes into the scene's own bag because create reads it back through
        // sceneResources.
        pg.addPointers(Game.services.commonHeroBorder);
        return Game.resources.addGroupToBatch(parent, pg);
    }

    @Override
    public void create() {
        super.create();
        table.add(Game.uiController.createLargeLabel(Game.tModel.rewards_info)).colspan(2).row();
        table.add(Game.uiController.createNormalLabel(Game.tModel.rank)).expandX();
        table.add(Game.uiController.createNormalLabel(Game.tModel.reward)).expandX().row();

        Table t = Game.uiController.createTable();
        for (RankReward r : placeRewards) {
            // A one-value range is a single place, a two-value range is "from - to".
            String places = r.rankRange.length > 1
                    ? TextFormat.format(r.rankRange[0]) + " - " + TextFormat.format(r.rankRange[1])
                    : TextFormat.format(r.rankRange[0]);
            t.add(Game.uiController.createNormalLabel(places)).expandX().pad(5);
            RewardDisplay display = new RewardDisplay(rewardAssets, r.reward, navigator);
            t.add(display).expandX().fill().pad(5).row();
            // A 1-pixel dark line across both columns separates one reward row from the next.
            t.add(new Image(Game.uiController.createDarkPatchDrawable())).height(1F).colspan(2).expand().fill().row();
            display.displayWithLabel(DisplayMode.HorizontalAll, false);
        }

        Container<Actor> rewardContainer = new Container<Actor>().fill();
        // Insets of 50 on each side keep the border's corners unstretched while its middle
        // stretches to fit the scroll pane.
        rewardContainer.setBackground(new NinePatchDrawable(new NinePatch(
                sceneResources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50)));
        rewardContainer.pad(10);
        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, t);
        rewardContainer.setActor(scrollPane);
        table.add(rewardContainer).colspan(2).expand().fill().row();
    }
}
