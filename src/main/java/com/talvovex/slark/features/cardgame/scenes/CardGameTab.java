package com.talvovex.slark.features.cardgame.scenes;

/**
 * The card game's menu tabs: home (packs and missions), campaign, challenges and shop.
 */
public enum CardGameTab {
	Home, Campaign, Challenge, Shop
}
