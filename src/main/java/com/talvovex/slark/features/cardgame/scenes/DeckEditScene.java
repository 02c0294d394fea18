/*
 * Lets the player move cards between a deck of at most six cards and their collection, then save
 * the deck. The scene works on copies of the profile's deck and collection. The two click
 * listeners move card ids between those lists, and refresh() re-sorts both lists and pushes them
 * into the two grids. Resources load in two stages: requireResources() lists the fixed textures,
 * and requireAdditional() loads the small card faces. Both must be ready before create() builds
 * the drawables and layout; focus() then starts the tutorial flow on the views that create()
 * captured.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardDeckPanel;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.components.CardGrid;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.scenes.LoadingScene;
import com.talvovex.slark.uinew.AutoScrollPane;

import java.util.ArrayList;
import java.util.Collections;

public class DeckEditScene extends CardGameScene {

    private final CardGameData cardGameData;
    private final CardGameUserdata cardGameUserdata;

    private ResourceBag dynamicResources;

    private CardViewHelper.CardDrawableContainer cardViewDrawables;
    private CardDeckPanel.CardPanelDrawables deckPanelDrawables;
    private Drawable missionBoardDrawable;
    private Drawable verticalBarrierDrawable;

    private CardDeckPanel deckGrid;
    private CardGrid collectionGrid;
    private Actor doneButton;

    private Actor firstDeckSlotView;
    private Actor firstCollectionView;

    private boolean deckChanged = false;
    private boolean deckRemovedFromCollection = false;

    public DeckEditScene() {
        this.cardGameData = Game.dynamicData.cardGame;
        this.cardGameUserdata = Game.profile.cardGameUserdata;
    }

    /**
     * Passes the tutorial the deck slot, the first collection card and the DONE button from
     * create(), so create() must run before this.
     */
    private void applyModifyDeckFlow() {
        CardGameTutorial.flowModifyDeckEquipMinator(
                firstDeckSlotView,
                firstCollectionView,
                doneButton,
                0.55f,
                0.65f);
    }

    /**
     * Field initializers run before the constructor body, so both lists are snapshots of the
     * profile taken when the scene is built; edits touch only these copies until DONE saves the
     * deck.
     */
    private final ArrayList<String> deckCards = new ArrayList<String>(
            CardGameProfileUtils.GetDeck());

    private final ArrayList<String> collectionCards = new ArrayList<String>(
            CardGameProfileUtils.GetCollection());

    /**
     * Each card view carries its CardSlot as the user object. A null CardId marks an empty slot,
     * so clicking an empty slot changes nothing.
     */
    private ClickListener removeFromDeckListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            CardView cardView = (CardView)event.getListenerActor();
            CardGrid.CardSlot slot = (CardGrid.CardSlot)cardView.getUserObject();
            String cardId = slot.CardId;
            if (cardId == null) return;
            deckChanged = true;
            deckCards.remove(cardId);
            collectionCards.add(cardId);
            refresh();
        }
    };

    /**
     * Adds a clicked collection card to the deck, but ignores the click once the deck already
     * holds six cards.
     */
    private ClickListener addToDeckListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            CardView cardView = (CardView)event.getListenerActor();
            CardGrid.CardSlot slot = (CardGrid.CardSlot)cardView.getUserObject();
            String cardId = slot.CardId;
            if (cardId == null)
                return;
            if (deckCards.size() >= 6)
                return;
            deckChanged = true;
            // ArrayList.remove(Object) drops only the first equal id, so a duplicate card id moves
            // one copy at a time.
            collectionCards.remove(cardId);
            deckCards.add(cardId);
            refresh();
        }
    };

    /**
     * Orders cards from highest to lowest Rarity, with ties broken by higher Value first. For
     * example, rarity 3 against rarity 1 gives 1 - 3 = -2, so the rarity 3 card sorts first. Ids
     * missing from CardsMap compare as equal.
     */
    private int compareByRarity(String cardId1, String cardId2) {
        CardData cardData1 = cardGameData.CardsMap.get(cardId1);
        CardData cardData2 = cardGameData.CardsMap.get(cardId2);
        if (cardData1 == null || cardData2 == null) return 0;
        int diff = cardData2.Rarity.reveal() - cardData1.Rarity.reveal();
        if (diff == 0) {
            diff = cardData2.Value.reveal() - cardData1.Value.reveal();
        }
        return diff;
    }

    /**
     * Builds every drawable that create() uses. It reads textures from bag, which
     * requireResources() listed, and card faces from dynamicResources, which requireAdditional()
     * set.
     */
    private void prepareDrawables() {

        cardViewDrawables = new CardViewHelper.CardDrawableContainer(dynamicResources);
        {
            // The 30-pixel insets keep the slot's corners fixed while the middle stretches to any
            // card size; the other nine-patches here use the same insets.
            cardViewDrawables.shadowDrawable
                    = new NinePatchDrawable(
                            new NinePatch(
                                    bag.get(Game.services.cardGame_card_slot, TextureRegion.class),
                                    30, 30, 30, 30));

            // Faces are registered for the whole profile collection, not the working list, so
            // every card that can appear in either grid has a face.
            for (String cardId : CardGameProfileUtils.GetCollection()) {
                CardData cardData = cardGameData.CardsMap.get(cardId);
                cardViewDrawables.addCardFaceDrawable(cardId, cardData.ImageSmall);
            }
        }

        deckPanelDrawables = new CardDeckPanel.CardPanelDrawables();
        {
            deckPanelDrawables.CardViewDrawablesContainer = cardViewDrawables;
            deckPanelDrawables.Background = new NinePatchDrawable(new NinePatch(
                    bag.get(Game.services.cardGame_second_board, TextureRegion.class),
                    30, 30, 30, 30));
            deckPanelDrawables.titleSplitterDrawable = new TextureRegionDrawable(
                    bag.get(Game.services.cardGame_titleSplitter, TextureRegion.class));
        }

        missionBoardDrawable = new NinePatchDrawable(new NinePatch(
                bag.get(Game.services.cardGame_missionBoard, TextureRegion.class),
                30, 30, 30, 30));

        verticalBarrierDrawable = new TextureRegionDrawable(
                bag.get(Game.services.cardGame_verBarr, TextureRegion.class));
    }

    /**
     * Called after every move and once at the end of create(), so both grids always show the
     * current lists in rarity order.
     */
    private void refresh() {
        // Remove deck cards from collection once, on the first refresh
        if (!deckRemovedFromCollection) {
            for (String cardId : deckCards) {
                collectionCards.remove(cardId);
            }
            deckRemovedFromCollection = true;
        }

        // Sort data
        Collections.sort(deckCards, (a, b) -> compareByRarity(a, b));
        Collections.sort(collectionCards, (a, b) -> compareByRarity(a, b));

        // Refresh grids
        deckGrid.updateCards(deckCards);
        collectionGrid.updateData(
                collectionCards
        );
    }

    @Override
    public boolean back() {
        // Reports the back action as handled after closing the scene.
        closeScene();
        return true;
    }

    // Exits the app if the deck holds a card that is not in the collection
    public void checkDecksinCollections(
            ArrayList<String> deckCards,
            ArrayList<String> collection) {
        // Compares the edited deck against the profile's collection, not the working
        // collectionCards list, which lacks the cards now in the deck.
        for (String id : deckCards) {
            if (!collection.contains(id)) {
                System.out.println("talvovex checkHash" +
                        " ============================== checkDecksinCollections");
                System.exit(0);
            }
        }
    };

    @Override
    public void create() {
        super.create();

        prepareDrawables();

        // Deck cards react to clicks by going back to the collection.
        deckGrid = new CardDeckPanel(deckPanelDrawables);
        deckGrid.getCardGridGrp().OnCardSelect = removeFromDeckListener;
        // The view at index 5 of the deck grid becomes the deck slot that the tutorial points at.
        firstDeckSlotView = deckGrid.getCardGridGrp().getViewByIndex(5);

        Actor doneButton = Game.uiController.cardGameUi.createTextButton("DONE");
        this.doneButton = doneButton;
        doneButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // An unchanged deck closes the scene without saving or checking anything.
                if (!deckChanged) {
                    back();
                    return;
                }
                checkDecksinCollections(deckCards, CardGameProfileUtils.GetCollection());

                // The scene closes only if setDeck reports success; otherwise it stays open with
                // the edits kept.
                if (CardGameProfileUtils.setDeck(deckCards)) {
                    back();
                }
            }
        });

        Table deckWrapper = new Table();
        {
            deckWrapper.add(deckGrid).width(400).expand().fill().row();
            deckWrapper.add(doneButton).spaceTop(20).padBottom(20).size(150, 80);
        }

        int collectionCardNum = collectionCards.size();
        // Rounds up to full rows of three cards. For example, 7 cards gives 7 / 3 = 2 plus 1 for
        // the remainder, so 3 rows. The row count is fixed here from the starting collection size.
        int collectionGridRows = collectionCardNum / 3 + ((collectionCardNum % 3 != 0) ? 1 : 0);

        collectionGrid = new CardGrid(
                cardViewDrawables,
                collectionGridRows,
                3).setup().updateData(collectionCards);
        // Scaling does not change the grid's layout width and height, so the wrapper cell below is
        // sized from the scaled size instead.
        collectionGrid.setScale(0.65f);

        collectionGrid.OnCardSelect = addToDeckListener;
        // Taken right after the first updateData, so the tutorial points at the first card shown
        // when the scene opens.
        this.firstCollectionView = collectionGrid.getViewByIndex(0);

        Container<?> collectionGridContainer = new Container(collectionGrid);
        collectionGridContainer.size(1);

        Table collectionGridWrapper = new Table();
        {
            // The width is the scaled grid width plus 50 and the height is the scaled grid height.
            // For example, a 600 by 900 grid gets a 440 by 585 cell.
            collectionGridWrapper.add(collectionGridContainer).size(
                    collectionGrid.getWidth() * 0.65f + 50,
                    collectionGrid.getHeight() * 0.65f).padTop(30).padBottom(30);
        }

        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true,
                collectionGridWrapper);

        Table content = new Table();
        content.setBackground(missionBoardDrawable);
        content.add(deckWrapper).expand().fill();
        content.add(new Image(
                verticalBarrierDrawable, Scaling.fit)
        );
        content.add(scrollPane).expandX().fill();
        content.pad(10).padTop(20);

        // The content table is added to Content, which this class only references.
        Content.add(content).pad(10).expand().fill();

        // The first refresh removes deck cards from the collection and sorts both lists before the
        // scene appears.
        refresh();
    }

    @Override
    public void focus() {
        super.focus();

        // Sets the top bar title each time the scene gains focus, then starts the tutorial flow on
        // the views captured in create().
        Game.hudView.cardGameTopUi.setTitle("Deck Management");

        applyModifyDeckFlow();
    }

    @Override
    public float requireAdditional(boolean before) {
        // On the call with before set, it builds and registers the group of general dynamic
        // resources plus the small images for the whole collection. Every call then advances
        // loading and returns the group's load ratio, so calls without before rely on the group
        // already being set.
        if (before) {
            PointerGroup resourceList = new PointerGroup();
            CardViewHelper.RequireGeneralDynamicResources(resourceList);
            CardImageLoader.CardsSmall(CardGameProfileUtils.GetCollection(),
                    resourceList);
            dynamicResources = Game.sharedResources.batchOf(resourceList);
        }
        dynamicResources.update();
        return dynamicResources.getProgress();
    }

    @Override
    public Scene requireLoadingScene() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag requireResources() {
        // Appends this scene's textures to the base scene's group so that bag can serve them in
        // prepareDrawables().
        ResourceBag baseRes = super.requireResources();
        PointerGroup resourceList = new PointerGroup();
        {
            CardViewHelper.RequireGeneralInternalResources(resourceList);
            resourceList.add(Game.services.cardGame_second_board);
            resourceList.add(Game.services.cardGame_titleSplitter);
            resourceList.add(Game.services.cardGame_card_slot);
            resourceList.add(Game.services.cardGame_missionBoard);
            resourceList.add(Game.services.cardGame_horBarrier);
            resourceList.add(Game.services.cardGame_verBarr);
        }
        return Game.resources.addGroupToBatch(baseRes, resourceList);
    }
}
