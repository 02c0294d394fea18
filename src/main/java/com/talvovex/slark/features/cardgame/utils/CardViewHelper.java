/*
 * Builds and refreshes card widgets from the card-game data tables. Callers first register the
 * textures they need with the RequireGeneral... methods. Once those are loaded, they wrap the
 * resulting ResourceBag in a CardDrawableContainer and add face images per card id.
 * createCardView and updateCardView then read every drawable from that container, so a face that
 * was never added shows as null.
 */
package com.talvovex.slark.features.cardgame.utils;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.features.cardgame.components.views.CardView;
import com.talvovex.slark.features.cardgame.data.CardData;
import com.talvovex.slark.features.cardgame.data.CardGameData;
import com.talvovex.slark.features.cardgame.data.Reward;
import com.talvovex.slark.features.cardgame.data.models.AttackType;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CardViewHelper {
	
	/**
	 * Read once, when the class is first loaded, so Game.dynamicData must already be
	 * filled by then.
	 */
	private static final CardGameData cardData = Game.dynamicData.cardGame;
	
	/**
	 * Every texture is pulled from dynamicBag when the container is built, so the pointers listed
	 * by RequireGeneralDynamicResources must already be loaded into that group.
	 */
	public static class CardDrawableContainer {
		
		public ResourceBag dynamicBag;
		
		// Public getable
		public final Drawable CardMask;
		public final Drawable cardGradient;
		public final Drawable cardBackDrawable;
		public final ArrayList<Drawable> frameDrawables;
		public final ArrayList<Drawable> IconFrames;
		public final HashMap<AttackType, Drawable> attackIconDrawables;
		public final HashMap<PassiveType, Drawable> passiveIconDrawables;
		public final HashMap<String, Drawable> cardFaceDrawables;
		
		// Public accessible
		public Drawable shadowDrawable;
		
		public CardDrawableContainer(ResourceBag dynamicBag) {
			this.dynamicBag = dynamicBag;
			
			// The mask and the card back come from the same CardBack pointer but are kept as two
			// separate drawable objects.
			CardMask = new TextureRegionDrawable(dynamicBag.getResourceTyped(cardData.CardBack, TextureRegion.class));
			cardBackDrawable = new TextureRegionDrawable(dynamicBag.getResourceTyped(cardData.CardBack, TextureRegion.class));
			
			frameDrawables = new ArrayList<Drawable>();
			// List order follows cardData.Frames, and updateCardView indexes this list by rarity,
			// so frame i is the border for rarity i.
			for (int i = 0; i < cardData.Frames.length; i++) {
				frameDrawables.add(new TextureRegionDrawable(dynamicBag.getResourceTyped(cardData.Frames[i], TextureRegion.class)));
			}
			
			IconFrames = new ArrayList<Drawable>();
			// Also indexed by rarity in updateCardView, in the same way as frameDrawables.
			for (int i = 0; i < cardData.IconFrames.length; i++) {
				IconFrames.add(new TextureRegionDrawable(dynamicBag.getResourceTyped(cardData.IconFrames[i], TextureRegion.class)));
			}
			
			attackIconDrawables = new HashMap<AttackType, Drawable>();
			for (Map.Entry<AttackType, ResourcePointer> pair : cardData.attackIcons.entrySet()) {
				AttackType attackType = pair.getKey();
				ResourcePointer pointer = pair.getValue();
				attackIconDrawables.put(attackType, new TextureRegionDrawable(dynamicBag.getResourceTyped(pointer, TextureRegion.class)));
			}
			
			passiveIconDrawables = new HashMap<PassiveType, Drawable>();
			for (Map.Entry<PassiveType, ResourcePointer> pair : cardData.passiveIcons.entrySet()) {
				PassiveType passiveType = pair.getKey();
				ResourcePointer pointer = pair.getValue();
				passiveIconDrawables.put(passiveType, new TextureRegionDrawable(dynamicBag.getResourceTyped(pointer, TextureRegion.class)));
			}
			
			// Starts empty and is only filled through addCardFaceDrawable, keyed by card id.
			cardFaceDrawables = new HashMap<String, Drawable>();
			cardGradient = new TextureRegionDrawable(dynamicBag.getResourceTyped(cardData.CardGradient, TextureRegion.class));
		}
		
		public void addCardFaceDrawable(String code, ResourcePointer pointer) {
			addCardFaceDrawable(code, pointer, false);
		}
		
		/**
		 * Without force, the first pointer stored for a code wins: adding a small face for a code
		 * and then a large one keeps the small one. force replaces any existing entry.
		 */
		public void addCardFaceDrawable(String code, ResourcePointer pointer, boolean force) {
			if (force) {
				cardFaceDrawables.remove(code);
				cardFaceDrawables.put(code, new TextureRegionDrawable(dynamicBag.getResourceTyped(pointer, TextureRegion.class)));
			} else {
				if (!cardFaceDrawables.containsKey(code)) {
					cardFaceDrawables.put(code, new TextureRegionDrawable(dynamicBag.getResourceTyped(pointer, TextureRegion.class)));
				}
			}
		}
		
	}

	public static void RequireGeneralDynamicResources(PointerGroup resources) {
		RequireGeneralDynamicResources(resources, false);
	}
	
	/**
	 * Only the internal frameOn resource is listed here, apart from the dynamic card resources
	 * below.
	 */
	public static void RequireGeneralInternalResources(PointerGroup resources) {
		resources.add(Game.services.frameOn);
	}
	
	public static void RequireGeneralDynamicResources(PointerGroup resources, boolean withCardFaces) {
		RequireGeneralDynamicResources(resources, withCardFaces, false);
	}
	
	/**
	 * smallCardFaces only matters when withCardFaces is true; it picks ImageSmall rather than
	 * Image for every card in cardData.Cards.
	 */
	public static void RequireGeneralDynamicResources(PointerGroup resources, boolean withCardFaces, boolean smallCardFaces) {
		for (ResourcePointer pointer : cardData.iconList) {
			resources.addPointer(pointer);
		}
		resources.addPointer(cardData.CardBack);
		resources.addPointers(cardData.Frames);
		resources.addPointers(cardData.IconFrames);
		resources.addPointer(cardData.CardGradient);
		if (withCardFaces) {
			for (CardData cardhandler : cardData.Cards) {
				resources.addPointers(smallCardFaces ? cardhandler.ImageSmall : cardhandler.Image);
			}
		}
	}

	/**
	 * An unknown cardId is silently ignored. The add is not forced, so a face already stored for
	 * this id is kept.
	 */
	public static void addCardFaceToDrawableContainer(CardDrawableContainer cardFacePack, String cardId, boolean small) {
		CardData data = cardData.CardsMap.get(cardId);
		
		if (data == null) {
			return;
		}
		
		ResourcePointer cardFace = small ? data.ImageSmall : data.Image;
		cardFacePack.addCardFaceDrawable(cardId, cardFace);
	}

	/**
	 * Rewards with no card id add nothing; reward faces always use the small image.
	 */
	public static void addCardFaceToDrawableContainer(
			CardDrawableContainer cardFacePack, Reward g) {
		String uid = g.getCardId();
		
		if (uid == null) {
			return;
		}
		
		addCardFaceToDrawableContainer(cardFacePack, uid, true);
	}

	/**
	 * Defaults transform to true.
	 */
	public static CardView createCardView(String code,
			CardDrawableContainer drawableContainer) {
		return createCardView(code, drawableContainer, true);
	}

	
	public static void updateCardView(CardView card, String code, CardDrawableContainer drawableContainer) {
		// This local shadows the static cardData field, which is why the static one is reached
		// through CardViewHelper.cardData below.
		CardData cardData = CardViewHelper.cardData.CardsMap.get(code);
		
		// General card component
		card.setCardMaskDrawable(drawableContainer.CardMask);
		card.setGradientDrawable(drawableContainer.cardGradient);
		
		// Unknown codes give a blank card: value 0, no back, face, icons or name, and the rarity-0
		// border and icon frame.
		if (cardData == null) {
			card.setCardValue(0);
			
			card.setCardBackDrawable(null);
			card.setCardFaceDrawable(null);
			card.setAttackIconDrawable(null);
			card.setPassiveIconDrawable(null);
			card.setCardName("");
			
			card.setBorderDrawable(drawableContainer.frameDrawables.get(0));
			card.setIconFrame(drawableContainer.IconFrames.get(0));
			return;
		}
		
		card.setCardValue(cardData.Value.reveal());
		
		card.setCardBackDrawable(drawableContainer.cardBackDrawable);
		// Null unless a face for this code was added to the container beforehand.
		card.setCardFaceDrawable(drawableContainer.cardFaceDrawables.get(code));
		card.setAttackIconDrawable(drawableContainer.attackIconDrawables.get(cardData.AttackType));
		// Cards without a Passive get no passive icon.
		card.setPassiveIconDrawable(cardData.Passive == null ? null : drawableContainer.passiveIconDrawables.get(cardData.Passive.Type));
		card.setCardName(cardData.Name);
		
		// Rarity is used directly as a list index, so it must be below the number of Frames and
		// IconFrames.
		card.setIconFrame(drawableContainer.IconFrames.get(cardData.Rarity.reveal()));
		card.setBorderDrawable(drawableContainer.frameDrawables.get(cardData.Rarity.reveal()));
	}

	public static CardView createCardView(String code,
			CardDrawableContainer drawablePack, boolean transform) {
		CardView card = new CardView();
		card.setTransform(transform);
		
		CardViewHelper.updateCardView(card, code, drawablePack);
		return card;
	}
}
