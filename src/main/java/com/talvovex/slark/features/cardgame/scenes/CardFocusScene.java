package com.talvovex.slark.features.cardgame.scenes;

import com.talvovex.slark.features.cardgame.utils.CardViewHelper.CardDrawableContainer;

/**
 * The card details of the tutorial's example card, FOCUS_CARD, which carries a passive: shown by
 * the battle guide over the battle and by the home screen's help button.
 */
public class CardFocusScene extends CardDetailScene {

	public static final String FOCUS_CARD = "1032";

	public CardFocusScene(CardDrawableContainer faces) {
		super(FOCUS_CARD, faces);
	}
}
