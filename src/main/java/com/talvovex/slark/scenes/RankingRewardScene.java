/*
 * Shows a popup that lists each ranking place with the reward for that place, taken from
 * `Game.dynamicData.legendBattle`. `getLoadProgress` loads the resources for every listed reward
 * and `getResources` adds the border and header images. `create` builds the header, the column
 * titles and a bordered container, and finally fills it with a scrolling list. `buildRewardList`
 * needs both `rewardContainer` from `create` and `rankingAssets` from preloading, so it must run
 * last.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.RankedBossConfig;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.RewardDisplay.DisplayMode;
import com.talvovex.slark.utils.ResourceCollector;

public class RankingRewardScene extends TablePopupScene {

    //////////////////////////////////////////////////////////////////////////////
    // FIELDS
    //////////////////////////////////////////////////////////////////////////////
    private RankedBossConfig rankingData = Game.dynamicData.legendBattle;
    /**
     * Created in `getLoadProgress(true)` and passed to each `RewardDisplay`; the other calls to
     * `getLoadProgress` assume it exists.
     */
    private ResourceBag rankingAssets;
    private Container<Actor> rewardContainer;


    //////////////////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////////////////

    public RankingRewardScene() {
        // Sized to 45% of the scaled width and 76% of the scaled height.
        super(GameConfig.scaledWidth * 0.45F, GameConfig.scaledHeight * 0.76F, true);
    }

    private void buildRewardList() {
        Table t = Game.uiController.createTable();
        Game.uiController.createDarkPatchDrawable();

        {
            int i = 0;
            // Places are numbered in list order from 1. Each row holds the number and the reward,
            // followed by a one-unit-high divider spanning both columns.
            for (final Reward r : rankingData.rankingRewards) {
                t.add(Game.uiController.createNormalLabel(TextFormat.format(++i))).expandX().pad(5);
                RewardDisplay testUi = new RewardDisplay(rankingAssets, r, navigator);
                t.add(testUi).expandX().fill().pad(5).row();
                t.add(new Image(Game.uiController.createDarkPatchDrawable())).height(1F).colspan(2).expand().fill().row();
                // Configured after the display is added to the table, with all reward parts laid
                // out horizontally.
                testUi.displayWithLabel(DisplayMode.HorizontalAll, false);
            }
        }

        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(false, t);
        rewardContainer.setActor(scrollPane);
        // The scroll pane fills the bordered container, so long lists scroll inside the border.
        rewardContainer.fill();
    }

    //////////////////////////////////////////////////////////////////////////////
    // BASIC TABLE SCENE
    //////////////////////////////////////////////////////////////////////////////

    @Override
    public float getLoadProgress(boolean preload) {
        if (preload) {
            PointerGroup pg = new PointerGroup();
            // Resources for every reward are batched, so each `RewardDisplay` can draw from
            // `rankingAssets`.
            for (Reward item : rankingData.rankingRewards) {
                ResourceCollector.addCharacterResources(pg, item);
            }
            rankingAssets = Game.sharedResources.batchOf(pg);
        }
        rankingAssets.update();
        return rankingAssets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parent = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointers(Game.services.commonHeroBorder,
                Game.services.commonSpecialHeaderDecoration);
        return Game.resources.addGroupToBatch(parent, pg);
    }

    @Override
    public void create() {
        super.create();
        Image decoration = new Image(sceneResources.getResourceTyped(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));
        // Negative top padding lifts the header decoration above the table's top edge;
        // `colspan(2)` matches the two-column rows below.
        table.add(decoration)
                .padTop(-60)
                .size(340, 80)
                .colspan(2).row();
        table.add(Game.uiController.createLargeLabel("Ranking Reward Info")).colspan(2).row();
        table.add(Game.uiController.createNormalLabel(Game.tModel.rank)).expandX();
        table.add(Game.uiController.createNormalLabel(Game.tModel.reward)).expandX().row();

        // =============== Reward list ================

        rewardContainer = new Container<Actor>()
                .fill();
        // The nine-patch keeps 50-unit borders on each side unscaled while the middle stretches
        // with the container.
        NinePatch patch = new NinePatch(sceneResources.getResourceTyped(Game.services.commonHeroBorder, TextureRegion.class),
                50, 50, 50, 50);
        Drawable drawable = new NinePatchDrawable(patch);
        rewardContainer.setBackground(drawable);
        rewardContainer.pad(10);
        table.add(rewardContainer).colspan(2).expand().fill().row();

        // Runs after `rewardContainer` exists, because the list is placed into it.
        buildRewardList();
    }
}
