/*
 * Shows the player's deck next to the opponent's before a card fight. It offers MODIFY to open
 * deck management and PLAY to start the fight. Loading happens in two stages: requireResources
 * queues the board and slot textures, and requireAdditional streams the small card images for both
 * decks into dynamicResources. create then builds the shared drawables and the layout. Each focus
 * reloads the player's deck from the profile, loads full-size images, redraws the left panel and
 * checks the campaign tutorial steps. dispose releases the dynamic group that requireAdditional
 * created.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.CardDeckPanel;
import com.talvovex.slark.features.cardgame.components.CardGameTutorial;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardImageLoader;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.SceneNavigator;
import com.talvovex.slark.scenes.LoadingScene;

import java.util.ArrayList;

public class PreFightDeckScene extends CardGameScene {
    // =========================================================================

    private final ArrayList<String> playerDeckIds;
    private final ArrayList<String> opponentDeckIds;

    // =========================================================================

    private ResourceBag dynamicResources;
    private CardViewHelper.CardDrawableContainer cardDrawables;

    private CardDeckPanel yourDeckView;
    private CardDeckPanel opponentDeckView;

    private CardDeckPanel.CardPanelDrawables deckViewStyle;
    private Drawable missionBoardDrawable;
    
    private boolean campaignPrefightActive;
    private int campaignStage = -1;
    private Actor fightButton;
    private Actor prefightButton;

    // =========================================================================

    public PreFightDeckScene(ArrayList<String> playerDeckIds, ArrayList<String> opponentDeckIds) {
        // Both lists are copied because refreshDeckCards clears and refills playerDeckIds, and
        // that must not change the caller's list.
        this.playerDeckIds = new ArrayList<String>(playerDeckIds);
        this.opponentDeckIds = new ArrayList<String>(opponentDeckIds);
    }

    // =========================================================================

    private void tryStartFight(ArrayList<String> playerDeckIds, ArrayList<String> opponentDeckIds) {
        // A deck with fewer than six ids only shows a toast. Five cards are rejected and six or
        // more reach OnFight.
        if (playerDeckIds.size() < 6) {
            Toast2.showToast("Decks is not ready");
            return;
        } else {
            OnFight(playerDeckIds, opponentDeckIds);
        }
    }

    private void updateCampaignPrefight() {
        // The first matching branch wins, so at most one stage is set per focus. The
        // prefightButton check at 23 stores 24, while the fightButton checks store the stage they
        // tested. If nothing matches, campaignStage keeps its earlier value, which starts at -1.
        if (CardGameTutorial.flowCampaignPrefightBtn(fightButton, CardGameTutorial.FLOW_CAMPAIGN_PREFIGHT_FIGHT_BTN_BATTLE_1)) {
            campaignPrefightActive = true;
            campaignStage = 21;
        } else if (CardGameTutorial.flowCampaignPrefightBtn(prefightButton, CardGameTutorial.FLOW_CAMPAIGN_PREFIGHT_1_MODIFY_BTN)) {
            campaignPrefightActive = true;
            campaignStage = 24;
        } else if (CardGameTutorial.flowCampaignPrefightBtn(fightButton, CardGameTutorial.FLOW_CAMPAIGN_PREFIGHT_FIGHT_BTN_BATTLE_2)) {
            campaignPrefightActive = true;
            campaignStage = 25;
        }
    }

    private void refreshDeckCards() {
        // The profile's deck replaces the stored ids on every focus, so edits made in deck
        // management show up when the scene regains focus.
        playerDeckIds.clear();
        playerDeckIds.addAll(CardGameProfileUtils.GetDeck());
        // update deck card drawables
        PointerGroup tmpDynamicRes = new PointerGroup();
        for (String id : playerDeckIds) {
            // Each card's full-size Image is collected into tmpDynamicRes, and that list is
            // appended to the existing dynamic group.
            tmpDynamicRes.add(Game.dynamicData.cardGame.CardsMap.get(id).Image);
            Game.sharedResources.addGroupToBatch(dynamicResources, tmpDynamicRes);
        }
        // finishLoading blocks until the group is loaded, because addCardFaceDrawable below needs
        // the textures to be ready.
        dynamicResources.waitUntilLoaded();
        for (String id : playerDeckIds) {
            CardData card = Game.dynamicData.cardGame.CardsMap.get(id);
            // The full Image is registered under the same card id that prepareDrawables first used
            // for ImageSmall.
            cardDrawables.addCardFaceDrawable(id, card.Image);
        }
        // This relies on create having already built yourDeckView. Only the player's panel is
        // refreshed here, and the opponent's cards stay as they were set in create.
        yourDeckView.updateCards(playerDeckIds);
    }

    private void prepareDrawables() {
        // dynamicResources must already exist, so this relies on requireAdditional having run with
        // doStart true before create.
        cardDrawables = new CardViewHelper.CardDrawableContainer(dynamicResources);
        for (String id : playerDeckIds) {
            CardData card = Game.dynamicData.cardGame.CardsMap.get(id);
            cardDrawables.addCardFaceDrawable(id, card.ImageSmall);
        }
        for (String id : opponentDeckIds) {
            CardData card = Game.dynamicData.cardGame.CardsMap.get(id);
            cardDrawables.addCardFaceDrawable(id, card.ImageSmall);
        }

        // The nine-patches keep 30 pixels on each edge unstretched. deckViewStyle is shared by
        // both deck panels.
        cardDrawables.shadowDrawable =
                new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_card_slot, TextureRegion.class), 30, 30, 30, 30));
        deckViewStyle = new CardDeckPanel.CardPanelDrawables();
        deckViewStyle.Background = new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_second_board, TextureRegion.class), 30, 30, 30, 30));
        deckViewStyle.CardViewDrawablesContainer = cardDrawables;
        deckViewStyle.titleSplitterDrawable = new TextureRegionDrawable(bag.get(Game.services.cardGame_titleSplitter, TextureRegion.class));
        
        missionBoardDrawable =
                new NinePatchDrawable(new NinePatch(bag.get(Game.services.cardGame_missionBoard, TextureRegion.class), 30, 30, 30, 30));

    }

    /**
     * It receives the same field lists that tryStartFight checked.
     */
    protected void OnFight(ArrayList<String> playerDeckIds, ArrayList<String> opponentDeckIds) {
        // Hook for subclasses; does nothing here
    }

    // =========================================================================

    @Override
    public boolean back() {
        // Returning true marks the back action as handled after switching to CampaignScene.
        Game.sceneManager.gotoScene(new CampaignScene());
        return true;
    }

    @Override
    public void create() {
        super.create();

        // The drawables must exist before the panels are built, because both panels take
        // deckViewStyle in their constructors.
        prepareDrawables();

        yourDeckView = new CardDeckPanel(deckViewStyle);
        // The player's panel starts with no cards and gets them when focus calls refreshDeckCards.
        yourDeckView.setNameLbl("Your Deck");

        // updateCards returns the panel, so the opponent's cards are set while it is being
        // constructed.
        opponentDeckView = new CardDeckPanel(deckViewStyle).updateCards(opponentDeckIds);
        opponentDeckView.setNameLbl("Opponent Deck");

        Container btnModifyContainer = new Container<>(Game.uiController.cardGameUi.createTextButton("MODIFY"));
        ((TextButton) btnModifyContainer.getActor()).addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SceneNavigator.OpenDeckManagementScene();
            }
        });
        ((TextButton) btnModifyContainer.getActor()).getLabel().setFontScale(.2f);
        // The container fills the panel and pins a 100 by 50 button to the top-right with 10 units
        // of padding, drawn over the panel's own content.
        btnModifyContainer.setFillParent(true);
        btnModifyContainer.pad(10f);
        btnModifyContainer.size(100f, 50f);
        btnModifyContainer.top().right();
        yourDeckView.addActor(btnModifyContainer);
        // Kept so updateCampaignPrefight can point the tutorial at the MODIFY button.
        prefightButton = btnModifyContainer.getActor();


        TextButton btnPlay = Game.uiController.cardGameUi.createTextButton("PLAY");
        btnPlay.setStyle(Game.uiController.cardGameUi.orangeButtonStyle);

        btnPlay.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The field lists are passed, so the six-card check sees the deck as it was at the
                // last focus.
                tryStartFight(playerDeckIds, opponentDeckIds);
            }
        });

        // Kept so the tutorial flow can target the PLAY button.
        fightButton = btnPlay;
        
        

        Table t = new Table();
        t.setBackground(missionBoardDrawable);
        t.pad(15f);
        // The first row holds the two 400-wide deck panels, and the second row holds the PLAY
        // button.
        t.add(yourDeckView).width(400f).expand().fill();
        
        Container lblVSContainer = new Container<>(Game.uiController.cardGameUi.createLabel("VS"));
        ((Label) lblVSContainer.getActor()).setFontScale(.8f);
        // The VS label is added as a free actor, not a cell, so it overlays the table. It sits
        // horizontally centred, 200 units below the top.
        lblVSContainer.setFillParent(true);
        lblVSContainer.top().padTop(200f);
        t.add(opponentDeckView).width(400f).expand().fill().row();
        t.add(btnPlay).size(200f, 80f).spaceTop(20f).colspan(3);
        t.addActor(lblVSContainer);
        Content.add(t).pad(10f).expand().fill();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Releases the group built in requireAdditional and extended in refreshDeckCards.
        dynamicResources.dispose();
    }

    @Override
    public void focus() {
        super.focus();
        // The deck is refreshed first so the buttons and panels are current before the tutorial
        // step is chosen.
        refreshDeckCards();
        updateCampaignPrefight();
    }

    @Override
    public float requireAdditional(boolean doStart) {
        // The group is created only on the first call. Later calls just advance loading and report
        // the load ratio, which the loading scene polls.
        if (doStart) {
            PointerGroup resources = new PointerGroup();

            CardViewHelper.RequireGeneralDynamicResources(resources);
            CardImageLoader.CardsSmall(playerDeckIds, resources);
            CardImageLoader.CardsSmall(opponentDeckIds, resources);
            dynamicResources = Game.sharedResources.batchOf(resources);
        }
        dynamicResources.update();
        return dynamicResources.getProgress();
    }

    @Override
    public OverlayScene requireLoadingScene() {
        return new LoadingScene();
    }

    @Override
    public ResourceBag requireResources() {
        // The scene's own textures are appended to the group returned by the superclass, so both
        // load together.
        ResourceBag g = super.requireResources();

        PointerGroup resources = new PointerGroup();
        CardViewHelper.RequireGeneralInternalResources(resources);
        resources.add(Game.services.cardGame_card_slot);
        resources.add(Game.services.cardGame_second_board);
        resources.add(Game.services.cardGame_missionBoard);
        resources.add(Game.services.cardGame_titleSplitter);

        return Game.resources.addGroupToBatch(g, resources);
    }

}
