/*
 * Builds a framed deck summary as a vertical Table: a name label, a "Rating" row, a splitter
 * image, and a 2-by-3 CardGrid scaled to 0.55. updateCards keeps the rating total and the grid in
 * step from one list of card ids. Drawables come from a CardPanelDrawables bundle whose fields
 * must be set before construction.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;

import java.util.ArrayList;

public class CardDeckPanel extends Table {

    private CardGrid cardGrid;

    private CardViewHelper.CardDrawableContainer cardViewDrawables;

    private Label nameLabel;

    private Label ratingLabel;

    public CardDeckPanel(CardPanelDrawables drawableContainer) {
        this.cardViewDrawables = drawableContainer.CardViewDrawablesContainer;
        nameLabel = Game.uiController.cardGameUi.createLabel("");

        // setup runs right away so the six slot views exist before updateCards fills them.
        cardGrid = new CardGrid(cardViewDrawables, 2, 3).setup();
        cardGrid.setScale(0.55f);

        Table tableRating = new Table();
        ratingLabel = Game.uiController.cardGameUi.createLabel("");

        Actor rateLbl = Game.uiController.createLabelStroke("Rating");
        rateLbl.setColor(Color.WHITE);
        tableRating.add(rateLbl).spaceRight(10);
        tableRating.add(ratingLabel);

        add(nameLabel).height(30).row();
        add(tableRating).height(30).row();

        add(new Image(drawableContainer.titleSplitterDrawable, Scaling.fit)).row();

        add(cardGrid).size(1).expand().fill().row();

        setBackground(drawableContainer.Background);
        pad(10);

    }

    public CardGrid getCardGridGrp() {
        return cardGrid;
    }

    public void setNameLbl(String name) {
        nameLabel.setText(name);
    }

    /**
     * Sums Rating over the ids found in CardsMap and skips unknown ids, so an unknown id adds
     * nothing. Example: two known cards rated 120 and 80 plus one unknown id give 200. The grid
     * then shows the ids in list order, up to six.
     */
    public CardDeckPanel updateCards(ArrayList<String> cardIds) {
        int rating = 0;
        for (String cardId : cardIds) {
            CardData card = Game.dynamicData.cardGame.CardsMap.get(cardId);
            if (card == null)
                continue;
            rating += card.Rating.reveal();
        }
        ratingLabel.setText(TextFormat.format(rating));
        cardGrid.updateData(cardIds);
        return this;
    }

    /**
     * Plain holder for the panel's drawables. CardViewDrawablesContainer is handed to the grid,
     * Background frames the table, and titleSplitterDrawable is drawn between the header and the
     * grid.
     */
    public static class CardPanelDrawables {
        public CardViewHelper.CardDrawableContainer CardViewDrawablesContainer;
        public Drawable Background;
        public Drawable titleSplitterDrawable;
    }

}
