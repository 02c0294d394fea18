/*
 * Lays out a rows-by-columns block of pooled CardView actors centered on the group's origin and
 * fills them with card ids. Each view carries a CardSlot user object holding its id and slot
 * index. Clicks on any view are forwarded to OnCardSelect. setup must run first to size the grid
 * and create the views. updateData then fills slots strictly by index, while updateDataManaged
 * keys views by card id to move, add or release them.
 */
package com.talvovex.slark.features.cardgame.components;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pool;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.CardConstants;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CardGrid extends Group {

    /**
     * Read at click time by every view's listener, so it can be assigned or replaced after the
     * views exist. A null value is ignored.
     */
    public ClickListener OnCardSelect;

    private final CardViewHelper.CardDrawableContainer drawables;

    private final int columns;
    private final int rows;

    /**
     * Maps card id to the view showing it. It is rebuilt by updateData and edited incrementally by
     * updateDataManaged. Empty slots are never stored.
     */
    private final HashMap<String, CardView> cardViewsById = new HashMap<String, CardView>();
    private final ArrayList<CardView> cardViews = new ArrayList<CardView>();
    private final ArrayList<CardView> spareViews = new ArrayList<CardView>();

    private final Vector2 gridSize = new Vector2();

    private float spaceX = 70;
    private float spaceY = 70;

    public CardGrid(CardViewHelper.CardDrawableContainer drawables, int rows, int columns) {
        this.drawables = drawables;
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * free also hides the view, so a released view stops drawing even while it is still a child of
     * the grid.
     */
    private Pool<CardView> viewPool = new Pool<CardView>() {
        @Override
        public void free(CardView object) {
            super.free(object);
            object.setVisible(false);
        }

        @Override
        protected CardView newObject() {
            CardView cardView = CardViewHelper.createCardView(null, drawables);

            cardView.setVisible(true);
            // Each newly created view starts with an empty slot (null id, index -1) until a caller
            // assigns a real slot.
            cardView.setUserObject(new CardSlot().setCardId(null).setIndex(-1));

            cardView.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    if (OnCardSelect != null)
                        OnCardSelect.clicked(event, x, y);
                }
            });
            return cardView;
        }
    };

    /**
     * Shared output buffer for computeSlotPosition. Each call overwrites it, so its result must be
     * used before the next call.
     */
    Vector2 slotPosition = new Vector2();
    ArrayList<CardSlot> pendingEntries = new ArrayList<CardGrid.CardSlot>();
    ArrayList<String> removedIds = new ArrayList<String>();

    /**
     * Returns the slot's center relative to the grid's center. Example with 3 columns and 2 rows
     * of w-by-h cards and 70 spacing: index 4 is row 1, column 1. Its x is (w + 70) - ((3w + 140)
     * / 2 - w / 2) = 0, and its y is -(h + 70) + ((2h + 70) / 2 - h / 2) = -h/2 - 35, just below
     * the center line.
     */
    private Vector2 computeSlotPosition(int index) {
        Vector2 res = slotPosition;
        int row = index / columns;
        int column = index % columns;

        res.x = column * (CardConstants.CARD_SIZE.x + spaceX);
        res.y = -row * (CardConstants.CARD_SIZE.y + spaceY);

        /// Center the whole grid, then re-align back to top left of actual card
        res.x -= (gridSize.x / 2 - CardConstants.CARD_SIZE.x / 2);
        res.y += (gridSize.y / 2 - CardConstants.CARD_SIZE.y / 2);
        return res;
    }

    public CardView GetCardView(String cardId) {
        return cardViewsById.get(cardId);
    }

    /**
     * Width and height report the computed grid extent rather than the actor's own size, so
     * containers lay out by the grid block. Both stay 0 until setup runs.
     */
    @Override
    public float getHeight() {
        return gridSize.y;
    }

    public CardView getViewByIndex(int i) {
        return cardViews.get(i);
    }

    @Override
    public float getWidth() {
        return gridSize.x;
    }

    /**
     * Spacing feeds gridSize and slot positions only inside setup and computeSlotPosition, so a
     * change affects layout after the next setup call.
     */
    public CardGrid setSpaceX(float spaceX) {
        this.spaceX = spaceX;
        return this;
    }

    public CardGrid setSpaceY(float spaceY) {
        this.spaceY = spaceY;
        return this;
    }

    /**
     * Rebuilds the grid from scratch. Children are cleared and old views go back to the pool
     * before rows*columns views are obtained and placed. The grid size must be computed before the
     * loop, because computeSlotPosition centers on it.
     */
    public CardGrid setup() {
        clear();
        gridSize.x = columns * CardConstants.CARD_SIZE.x + (columns - 1) * spaceX;
        gridSize.y = rows * CardConstants.CARD_SIZE.y + (rows - 1) * spaceY;
        for (CardView cardView : cardViews) {
            viewPool.free(cardView);
        }
        cardViews.clear();
        cardViewsById.clear();
        for (int i = 0; i < rows * columns; i++) {
            CardView cardView = viewPool.obtain();
            cardView.setVisible(true);
            cardView.showFront(true);
            cardView.setUserObject(new CardSlot().setIndex(i));
            Vector2 pos = computeSlotPosition(i);
            cardView.setPosition(pos.x, pos.y, Align.center);
            cardView.setShadowDrawable(drawables.shadowDrawable);
            cardView.setShadowSizeScale(1.25f, 1.15f);
            cardView.setScale(1.1f);
            addActor(cardView);
            cardViews.add(cardView);
        }
        return this;
    }

    /**
     * Slot i shows data[i]. Slots beyond the list's length get a null id, and entries beyond the
     * slot count are ignored. If an id repeats, the map keeps the later slot.
     */
    public CardGrid updateData(ArrayList<String> data) {
        cardViewsById.clear();
        for (int i = 0; i < cardViews.size(); i++) {
            CardView cardView = cardViews.get(i);
            String cardId;
            if (i < data.size()) {
                cardId = data.get(i);
            } else {
                cardId = null;
            }
            CardViewHelper.updateCardView(cardView, cardId, drawables);
            ((CardSlot) cardView.getUserObject()).setCardId(cardId).setIndex(i);
            if (cardId != null) {
                cardViewsById.put(cardId, cardView);
            }
        }
        return this;
    }

    /**
     * Diff-style update. Every id currently in a slot starts out as a removal candidate. Ids still
     * present are moved to their new index and refreshed, unseen ids queue a new pooled view, and
     * leftover ids are released. It relies on cardViewsById having been filled by an earlier
     * update; right after setup the map is empty, so every id takes the new-view path.
     */
    public CardGrid updateDataManaged(ArrayList<String> data) {
        removedIds.clear();
        pendingEntries.clear();

        /// Put all active ids to remove queue
        for (CardView cardView : cardViews) {
            removedIds.add(((CardSlot) cardView.getUserObject()).CardId);
        }

        /// Update to the correct position
        for (int i = 0; i < data.size(); i++) {
            String cardId = data.get(i);
            CardView cardView = cardViewsById.get(cardId);
            /// Since the Id not exists, we need to add new cardView for drawing
            if (cardView == null) {
                CardSlot slot = new CardSlot().setCardId(cardId).setIndex(i);
                pendingEntries.add(slot);
            } else {
                // Removes only the first matching entry from the candidates, so an id that appears
                // twice in the grid leaves one copy queued for removal.
                removedIds.remove(cardId);
                ((CardSlot) cardView.getUserObject()).setIndex(i);
                Vector2 pos = computeSlotPosition(i);
                cardView.setPosition(pos.x, pos.y, Align.center);
                CardViewHelper.updateCardView(cardView, cardId, drawables);
            }
        }

        /// Add views for the queued new entries
        for (CardSlot slot : pendingEntries) {
            CardView cardView = viewPool.obtain();
            cardView.setVisible(true);
            cardView.setUserObject(slot);
            cardView.showFront(true);
            CardViewHelper.updateCardView(cardView, slot.CardId, drawables);
            cardViewsById.put(slot.CardId, cardView);
            Vector2 pos = computeSlotPosition(slot.index);
            cardView.setPosition(pos.x, pos.y, Align.center);
            addActor(cardView);
            cardViews.add(cardView);
        }
        // Empty slots contributed null ids. Removing null from the map returns null, so those
        // entries are skipped.
        for (String removeId : removedIds) {
            CardView cardView = cardViewsById.remove(removeId);
            if (cardView != null) {
                cardViews.remove(cardView);
                viewPool.free(cardView);
                cardView.setVisible(false);
            }
        }
        return this;
    }

    /**
     * Per-view user object that lets click handlers and updates find which card a view shows and
     * where it sits.
     */
    public static class CardSlot {
        public String CardId;
        public int index;

        public CardSlot setCardId(String cardId) {
            this.CardId = cardId;
            return this;
        }

        public CardSlot setIndex(int index) {
            this.index = index;
            return this;
        }
    }
}
