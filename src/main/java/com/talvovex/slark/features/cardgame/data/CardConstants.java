package com.talvovex.slark.features.cardgame.data;

import com.badlogic.gdx.math.Vector2;

/**
 * Sizes of the card widgets, in stage units.
 */
public class CardConstants {
	public static final Vector2 CARD_SIZE = new Vector2(180, 250);
	public static final Vector2 CARD_FRAME_SIZE = new Vector2(200, 270);
	public static final Vector2 ICON_SIZE = new Vector2(48, 48);
	public static final Vector2 ICON_FRAME_SIZE = new Vector2(60, 60);
}
