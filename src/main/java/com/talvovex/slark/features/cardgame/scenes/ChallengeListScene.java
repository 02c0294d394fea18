/*
 * Lists every challenge as a card that shows its round rewards, with ticks on claimed rounds and a
 * dark overlay when the challenge can't be played. create builds the shared style through
 * prepareDrawables and then the cards. That means requireAdditional must already have set
 * dynamicResources and the bag must hold the textures named in requireResources. Clicking an open
 * card checks its state again, goes to PreFightDeckScene with enemy decks for the current round,
 * and on fight starts a ChallengeBattleScene.
 */
package com.talvovex.slark.features.cardgame.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.RewardPackView;
import com.talvovex.slark.features.cardgame.components.logics.BattleLogic;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection.ChallengeData;
import com.talvovex.slark.features.cardgame.data.ChallengeCollection.ChallengeRound;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.cardgame.utils.CardGameProfileUtils;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper;
import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;
import com.talvovex.slark.features.cardgame.utils.ChallengeUtils;
import com.talvovex.slark.scenes.LoadingScene;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unused")
public class ChallengeListScene extends CardGameScene {
	
	/**
	 * One card: a button holding a reward slot per round, a title layer on top, and an overlay
	 * above both. The owner sets OnClick and calls Refresh to show progress.
	 */
	public static class ChallengeCard extends Table {
		
		public Runnable OnClick;
		
		private ChallengeData challenge;
		private Button button;
		private ChallengeCardStyle style;
		/**
		 * tickActors and rewardTables share one index per round, which Refresh relies on.
		 */
		private ArrayList<Actor> tickActors = new ArrayList<Actor>();
		private ArrayList<Table> rewardTables = new ArrayList<Table>();
		
		private Container<Actor> overlay;
		
		public ChallengeCard(ChallengeData challenge, ChallengeCardStyle style) {
			this.challenge = challenge;
			this.style = style;
			// The same drawable is used for the up and down states, so a press does not change the
			// card's look.
			this.button = Game.uiController.createButton(new Button.ButtonStyle(style.enabledBackground, style.enabledBackground, null));
			this.button.pad(10);
			
			this.button.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					if (OnClick != null) OnClick.run();
				}
			});
			
			int size = challenge.Rounds.size();
			for (int i = 0; i < size; i++) {
				Table autoFit = new Table();
				Table rewardView = createRewardView(challenge.Rounds.get(i).Reward);
				
				autoFit.add(rewardView).expand().fill().row();
				rewardTables.add(rewardView);
				
				// Each slot gets a tick image filling it over the reward; Refresh decides which
				// ticks show.
				Image image = new Image(style.tickCompleteDrawable);
				Container<Image> container = new Container<Image>(image);
				container.setFillParent(true);
				// The tick is excluded from touch handling so it does not catch touches over the
				// slot.
				image.setTouchable(Touchable.disabled);
				tickActors.add(image);
				
				autoFit.addActor(container);
				
				// add to content; the last round gets the large final slot
				float width = 120;
				float span = 30;
				// Only the last round gets the final background and the larger 230 size with no
				// bottom padding; earlier slots are 120 wide with 30 padding below.
				if (i == size - 1) {
					autoFit.setBackground(style.rewardBackgroundFinal);
					width = 230;
					span = 0;
				}
				
				button.add(autoFit).padBottom(span).expand().bottom()
					.size(width).fill();
			}
			
			add(button).expand().fill();
			
			// The overlay is a black copy of the card background at 0.7 alpha, sized to the card.
			// It is added after the title so it darkens the title too.
			this.overlay = new Container<Actor>();
			Image image = new Image(style.enabledBackground);
			image.setColor(0, 0, 0, 0.7f);
			overlay.setFillParent(true);
			overlay.setActor(image);
			overlay.fill();
			
			addActor(createTitle());
			addActor(overlay);
		}
		
		private Table createRewardView(Reward reward) {
			Table rewardView = new RewardPackView(reward, style.cardViewDrawablesContainer).setCardScale(0.8f)
					.setPackScale(0.6f).setPackOffset(0, 20).setup();
			return rewardView;
		}
		
		private Actor createTitle() {
			Label label = Game.uiController.cardGameUi.createLabel(challenge.Name);
			label.setFontScale(0.5f);
			Image image = new Image(style.titleSplitterDrawable, Scaling.none);
			
			Table table = new Table();
			table.setFillParent(true);
			table.add(label).height(50).expandX().pad(10);
			// The empty 275-wide cell holds space to the right of the title label.
			table.add().width(275).row();
			table.add(image).size(1f);
			table.top();
			return table;
		}
		
		/**
		 * With 4 rounds and progress 2, ticks 0 and 1 show, slots 0 and 1 get the claimed
		 * background and slot 2 the normal one. Slot 3 keeps the final background set in the
		 * constructor. When available is false, the button is disabled and the overlay shows.
		 */
		public void Refresh(int progress, boolean available) {
			int size = this.tickActors.size();
			for (int i = 0; i < size; i++) {
				Actor a = tickActors.get(i);
				a.setVisible(i < progress);

				if (i < size - 1) {
					Table table = rewardTables.get(i);
					table.setBackground(
							i < progress ? style.rewardBackgroundClaimed : style.rewardBackgroundNormal);
				}

				// This padding is set again on every call, on the final slot as well.
				rewardTables.get(i).pad(10);
			}
			
			button.setDisabled(!available);
			overlay.setVisible(!available);
		}
		
		public ChallengeData getData() {
			return challenge;
		}
		
	}

    public static class ChallengeCardStyle {

        public Drawable enabledBackground;
        public Drawable rewardBackgroundNormal;
        public Drawable rewardBackgroundClaimed;
        public Drawable rewardBackgroundFinal;
        public Drawable tickCompleteDrawable;
        public Drawable titleSplitterDrawable;
        
        public CardDrawableContainer cardViewDrawablesContainer;

        public ChallengeCardStyle() {}
    }

	/**
	 * Both references are taken from the globals when the scene object is built, not when create
	 * runs.
	 */
	private ChallengeCollection challenges = Game.dynamicData.cardGame.Challenge;
	private CardGameUserdata userdata = Game.profile.cardGameUserdata;

	private ChallengeCardStyle cardStyle;
	/**
	 * Keyed by challenge Id; two challenges with the same Id leave only the later card here.
	 */
	private HashMap<String, ChallengeCard> challengeCards = new HashMap<String, ChallengeCard>();
	private CardDrawableContainer cardFaceDrawables;
	
	private ResourceBag dynamicResources;
	
	/**
	 * Registers the small face image of every card that appears as a reward in any round of any
	 * challenge. Reward card ids missing from CardsMap are skipped. It then builds the nine-patch
	 * and texture drawables for the card style from textures already in the bag.
	 */
	private void prepareDrawables() {
		cardFaceDrawables = new CardDrawableContainer(dynamicResources);
		for (int i = 0; i < challenges.List.size(); i++) {
			for (ChallengeRound r : challenges.List.get(i).Rounds) {
				if (r.Reward.getCardId() != null) {
					CardData cardData = Game.dynamicData.cardGame.CardsMap.get(r.Reward.getCardId());
					if (cardData != null) {
						cardFaceDrawables.addCardFaceDrawable(cardData.Id, cardData.ImageSmall);
					}
				}
			}
		}
		
		cardStyle = new ChallengeCardStyle();
		cardStyle.cardViewDrawablesContainer = cardFaceDrawables;
		
		cardStyle.rewardBackgroundNormal = new NinePatchDrawable(
				new NinePatch(bag.get(Game.services.cardGame_campaignPadGray, TextureRegion.class), 30, 30, 30, 30));
		cardStyle.rewardBackgroundClaimed = new NinePatchDrawable(
				new NinePatch(bag.get(Game.services.cardGame_campaignPadGreen, TextureRegion.class), 30, 30, 30, 30));
		cardStyle.enabledBackground = new NinePatchDrawable(
				new NinePatch(bag.get(Game.services.cardGame_second_board, TextureRegion.class), 30, 30, 30, 30));
		// A minimum height of 0 lets the 250-high card row set the card height without the patch's
		// own minimum adding to it.
		cardStyle.enabledBackground.setMinHeight(0);
		cardStyle.tickCompleteDrawable = new TextureRegionDrawable(
				bag.get(Game.services.cardGame_green_tick, TextureRegion.class));
		cardStyle.rewardBackgroundFinal = new NinePatchDrawable(
				new NinePatch(bag.get(Game.services.cardGame_missionBoard, TextureRegion.class), 30, 30, 30, 30));
		cardStyle.titleSplitterDrawable = new TextureRegionDrawable(
				bag.get(Game.services.cardGame_titleSplitter, TextureRegion.class));
	}

	@Override
	public boolean back() {
		Game.sceneManager.gotoScene(new GachaScene());
		return true;
	}

	@Override
	public void create() {
		super.create();

		// This must come before the loop, since every ChallengeCard reads cardStyle in its
		// constructor.
		prepareDrawables();
		
		// Packing first gives Content a real width to measure; 50 more is taken off so the card
		// fits inside the scroll pane.
		Content.pack();
		float contentWidth = Content.getWidth() - Content.getPadLeft() - 50;
		
		Table table = new Table();
		table.padTop(50).padBottom(50);
		
		int size = challenges.List.size();
		for (int i = 0; i < size; i++) {
			final ChallengeData challenge = challenges.List.get(i);
			ChallengeCard challengeCard = new ChallengeCard(challenges.List.get(i), cardStyle);
			challengeCard.OnClick = new Runnable() {
				public void run() {
					// The state is checked again at click time, so a click on a card that is
					// locked or completed does nothing even if the view is stale.
					if (ChallengeUtils.isChallengeUnlocked(challenge.Id) && !ChallengeUtils.isChallengeCompleted(challenge.Id)) {
						final String challengeId = challenge.Id;
						// Enemy decks are generated for the current progress, that is, the next
						// round to play.
						Game.sceneManager.gotoScene(new PreFightDeckScene(CardGameProfileUtils.GetDeck(), ChallengeUtils.GenerateEnemyDecks(challengeId, ChallengeUtils.getProgress(challengeId))) {
							
							@Override
							protected void OnFight(final ArrayList<String> playerDecks, final ArrayList<String> opponentDecks) {
								// Double-brace initialization: an anonymous BattleParams subclass
								// whose instance block sets the side and both deck lists.
								BattleScene.BattleParams bp = new BattleScene.BattleParams() {{
									PlayerSide = BattleLogic.PlayerSide.P1;
									P1Decks = playerDecks;
									P2Decks = opponentDecks;
								}};
								Game.sceneManager.gotoScene(new ChallengeBattleScene(bp, challenge));
							};
							
						});
					}
				}
			};
			
			table.add(challengeCard).spaceBottom(50).width(contentWidth).height(250).fill().row();
			
			challengeCards.put(challenges.List.get(i).Id, challengeCard);
			
			// The initial state uses the same rule as the click check: unlocked and not completed.
			challengeCard.Refresh(
					ChallengeUtils.getProgress(challenge.Id), 
					ChallengeUtils.isChallengeUnlocked(challenge.Id) && !ChallengeUtils.isChallengeCompleted(challenge.Id));
		}
		
		ScrollPane scrollpane = new ScrollPane(table);
		Content.add(scrollpane).expand().fill();
	}
	
	@Override
	public void focus() {
		super.focus();

		setCurrentTab(CardGameTab.Challenge);
		Game.hudView.cardGameTopUi.setTitle("Challenges");
	}
	
	@Override
	public float requireAdditional(boolean firstCall) {
		// The dynamic group is created and registered only on the first call. Each later call just
		// advances loading, and the returned ratio reports progress to the loading scene.
		if (firstCall) {
			PointerGroup resources = new PointerGroup();
			CardViewHelper.RequireGeneralDynamicResources(resources, true, true);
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
		// The scene's own textures are appended to the base static group, so the bag lookups in
		// prepareDrawables can find them.
		ResourceBag staticResources = super.requireResources();

		PointerGroup group = new PointerGroup();
		group.add(Game.services.cardGame_campaignPadYellow);
		group.add(Game.services.cardGame_campaignPadGreen);
		group.add(Game.services.cardGame_campaignPadGray);
		group.add(Game.services.cardGame_second_board);
		group.add(Game.services.cardGame_green_tick);
		group.add(Game.services.cardGame_missionBoard);
		group.add(Game.services.cardGame_titleSplitter);

		return Game.resources.addGroupToBatch(staticResources, group);
	}
}
