/*
 * Popup listing the weekly ranking rewards, with one row per reward showing its 1-based rank and a
 * RewardTable, each row followed by a barrier line, all inside a scroll pane. The constructor
 * generates a 30px title font and a 25px body font. getLoadProgress must first run with isStart
 * true, because that call creates the resource bag that the reward rows draw from. create builds
 * the board background and header, makes the scroll container, and then fills it through
 * buildRankingList.
 */
package com.talvovex.slark.scenes.minigames.stickmanflash.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.minigames.stickmanflash.data.StickFightWeeklyReward;
import com.talvovex.slark.utils.ResourceCollector;

public class RankingRewardPopup  extends TablePopupScene {

    private Container<Actor> scrollHolder;
    private ResourceBag rewardResources;
    private BitmapFont font;
    private Label.LabelStyle titleStyle;
    private Label.LabelStyle bodyStyle;
    /**
     * The reward data is read once, when the popup is constructed.
     */
    private StickFightWeeklyReward weeklyReward = Game.dynamicData.stickFightIndex.stickFightWeeklyReward;

    public RankingRewardPopup() {
        super(GameConfig.scaledWidth * 0.75f, GameConfig.scaledHeight * 0.76f, false, true);
        loadFonts();
    }

    /**
     * Both fonts come from one generator, which is disposed only after both exist. The font field
     * ends up holding the body font, so the title font is reachable only through titleStyle.
     */
    private void loadFonts() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("minigames_runner/MainFont.otf"));
        FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 30;
        parameter.color = new Color(1,1,1,1);
        font = generator.generateFont(parameter);

        titleStyle = new Label.LabelStyle();
        titleStyle.font = font;
        // Linear filtering keeps the glyph texture smooth when it is scaled.
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);

        parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        parameter.size = 25;
        parameter.color = new Color(1,1,1,1);
        font = generator.generateFont(parameter);

        bodyStyle = new Label.LabelStyle();
        bodyStyle.font = font;
        font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        generator.dispose();
    }

    private void buildRankingList() {
        Table contentTable = Game.uiController.createTable();
        // The rank is pre-incremented at use, so the first reward shows 1 and the third shows 3.
        int rank = 0;
        for (DynamicIndex.Reward reward : weeklyReward.RankingRewards) {
            // rank state
            contentTable.add(new Label(TextFormat.format(++rank), bodyStyle)).expandX().pad(5);

            // reward state
            RewardTable rewardLb = new RewardTable(rewardResources, reward, navigator);
            contentTable.add(rewardLb).expandX().fill().pad(5).row();

            // barrier
            Image line = new Image(new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/barrier.png")));
            // A colspan of 2 stretches the line under both the rank and reward columns, and row()
            // starts the next rank on a fresh line.
            contentTable.add(line).width(550).height(3).colspan(2).expand().fill().row();

            // The style must be set before buildLayout, because the HorizontalAll layout copies
            // labelStyle into the value button labels. Passing false leaves out the per-row title.
            rewardLb.setStyle(bodyStyle);
            rewardLb.buildLayout(RewardTable.RewardLayout.HorizontalAll, false);
        }

        // setting panel
        ScrollPane panel = Game.uiController.createFadeScrollPane(false, contentTable);
        // Scroll bars stay visible instead of fading out.
        panel.setFadeScrollBars(false);
        scrollHolder.setActor(panel);
        scrollHolder.fill();
    }

    @Override
    public float getLoadProgress(boolean isStart) {
        // rewardResources is null until a call with isStart true builds it from the character
        // resources of every ranking reward. Later calls only advance loading and report progress.
        if (isStart) {
            PointerGroup group = new PointerGroup();

            for (DynamicIndex.Reward reward: weeklyReward.RankingRewards)
                ResourceCollector.addCharacterResources(group, reward);

            rewardResources = Game.sharedResources.batchOf(group);
        }
        rewardResources.update();
        return rewardResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // The hero border and header decoration pointers are added to the base bag so that create
        // can look up the decoration from resources.
        ResourceBag selfRes = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointers(
                Game.services.commonHeroBorder,
                Game.services.commonSpecialHeaderDecoration
        );
        return Game.resources.addGroupToBatch(selfRes,group);
    }

    @Override
    public void create() {
        super.create();

        // Zero insets on every side make the whole board texture the stretched centre of the
        // nine-patch.
        NinePatch nine = new NinePatch(new Texture(Gdx.files.internal("minigames_runner/stickmanflash/ui/board.png")), 0,
                0, 0, 0);
        NinePatchDrawable nineDrawable = new NinePatchDrawable(nine);
        table.setBackground(nineDrawable);

        TextureRegion decUpRegion = resources.getResourceTyped(Game.services.commonSpecialHeaderDecoration, TextureRegion.class);
        new Image(decUpRegion);
        table.add(new Label("Ranking Reward Info", titleStyle)).colspan(2).padLeft(40).row();
        table.add(new Label(Game.tModel.rank, titleStyle)).expandX().padTop(20).padLeft(-50);
        table.add(new Label(Game.tModel.reward, titleStyle)).expandX().padTop(20).padLeft(-100).row();

        // The container has to exist before buildRankingList runs, because that method sets the
        // scroll pane as its actor.
        scrollHolder = new Container<Actor>().fill();
        scrollHolder.pad(10);
        table.add(scrollHolder).colspan(2).expand().fill().row();

        buildRankingList();
    }
}
