/*
 * Lays out a reward's contents as cells in one table row: a gold count, a gem count, a specific
 * card, a random-card icon and a pack icon, each only if the reward contains it. The setters for
 * card scale, pack scale and pack offset only store values; setup reads them while clearing and
 * rebuilding the cells, so the setters belong before setup. After layout, PlayEffect takes the
 * stage centres of the gold and gem items and asks the top UI to play its effects from there.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.FontStyles;
import com.talvovex.slark.features.cardgame.utils.GachaUtils;

public class RewardPackView extends Table {

    private final Reward reward;
    private final CardViewHelper.CardDrawableContainer cardViewContext;
    /**
     * Preferred size of every content cell.
     */
    private float cardSize = 120;
    private float cardScale = 1;
    private float packScale = 1;
    private Vector2 packOffset = new Vector2();

    public RewardPackView(Reward reward, CardViewHelper.CardDrawableContainer cardViewContext) {
        this.reward = reward;
        this.cardViewContext = cardViewContext;
    }

    private Actor goldActor;
    private Actor gemActor;

    private Cell<Actor> goldCell;
    private Cell<Actor> gemCell;

    /**
     * Builds a small column with the formatted count above the icon; the label uses font style 0
     * shrunk to 0.3.
     */
    private Table createCountItem(int count, Drawable drawable) {
        Table g = new Table();

        Label label = new Label(TextFormat.join(TextFormat.format(count)), FontStyles.getLblStyle(0));
        label.setFontScale(0.3f);
        label.setColor(Color.WHITE);

        Image image = new Image(drawable, Scaling.fit);

        g.add(label).row();
        g.add(image).fill();

        return g;
    }

    public void PlayEffect() {
        if (goldActor != null) {
            // The centre comes from the cell's actor size, so it is only meaningful once the table
            // has been laid out; that local point is then converted to stage coordinates.
            Vector2 offset = new Vector2(goldCell.getActorWidth() / 2, goldCell.getActorHeight() / 2);
            Vector2 pos = goldActor.localToStageCoordinates(offset);
            Game.hudView.cardGameTopUi.PlayGoldEffect(pos.x, pos.y);
        }
        if (gemActor != null) {
            Vector2 offset = new Vector2(gemCell.getActorWidth() / 2, gemCell.getActorHeight() / 2);
            Vector2 pos = gemActor.localToStageCoordinates(offset);
            Game.hudView.cardGameTopUi.PlayGemsEffect(pos.x, pos.y);
        }
    }

    public RewardPackView setCardScale(float scale) {
        this.cardScale = scale;
        return this;
    }

    public RewardPackView setPackOffset(float x, float y) {
        packOffset.set(x, y);
        return this;
    }

    public RewardPackView setPackScale(float scale) {
        this.packScale = scale;
        return this;
    }

    public RewardPackView setup() {
        // reward is final, so calling setup again rebuilds the same items while picking up any
        // changed scale or offset.
        clear();

        if (reward.getGold() > 0) {
            goldActor = createCountItem(reward.getGold(), Game.uiController.cardGameUi.iconGoldPackageDrawable);
            goldCell = add(goldActor).prefSize(cardSize).space(20);
        }

        if (reward.getGem() > 0) {
            gemActor = createCountItem(reward.getGem(), Game.uiController.cardGameUi.iconGemPackageDrawable);
            gemCell = add(gemActor).prefSize(cardSize).space(20);
        }

        if (reward.getCardId() != null) {
            Group g = new Group();
            CardView cardView = CardViewHelper.createCardView(reward.getCardId(), cardViewContext);
            cardView.showFront(true);
            // The card is centred on the group's origin and the group has no size, so the centring
            // container puts the card's centre at the cell centre.
            cardView.setPosition(0, 0, Align.center);
            g.addActor(cardView);
            g.setScale(cardScale);

            Container<Group> rig = new Container<Group>(g);
            rig.center();
            add(rig).prefSize(cardSize).expand().fill().space(20);
        }

        if (reward.hasRandomCard()) {
            add(new Image(Game.uiController.cardGameUi.random_card_icon_drawables, Scaling.fit)).space(20);
        }

        // Icon index: the current gacha pack's icon when IsCurrentGachaPack is set, otherwise the
        // icon of GachaPacks at packIndex when packIndex is 0 or above, otherwise 0. Example:
        // beginner pack 2 with packIndex -1 uses icon 0.
        if (reward.getBeginnerPackIndex() >= 0 || reward.getPackIndex() >= 0 || reward.IsCurrentGachaPack) {
            int iIndex = 0;

            if (reward.IsCurrentGachaPack)
                iIndex = GachaUtils.GetPack().PackIconIndex;
            else if (reward.getPackIndex() >= 0)
                iIndex = Game.dynamicData.cardGame.Gacha.GachaPacks.get(reward.getPackIndex()).PackIconIndex;

            Image packImage = new Image(Game.uiController.cardGameUi.pack_icons_drawables[iIndex], Scaling.fit);
            packImage.setOrigin(Align.center);

            Group g = new Group();

            // Centred on packOffset inside the group, tilted 6 degrees clockwise, and scaled
            // around its own centre.
            packImage.setPosition(packOffset.x, packOffset.y, Align.center);
            packImage.rotateBy(-6);
            packImage.setScale(packScale);
            g.addActor(packImage);


            Container<Group> rig = new Container<Group>();
            rig.setActor(g);
            rig.center();
            add(rig).prefSize(cardSize).expand().fill().space(20);
        }

        return this;
    }

}
