package com.talvovex.slark.features.cardgame.data;

import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.slark.features.cardgame.data.models.AttackType;
import com.talvovex.slark.features.cardgame.data.models.PassiveType;

/**
 * One card: its value (attack and health at once), rarity (0 is the lowest), attack type and an
 * optional passive. Image and ImageSmall are built from the paths by CardGameData.
 */
public class CardData {
	public String Id;
	public String Name;
	public SecureInt Value;
	public SecureInt Rarity;
	public SecureInt Rating;
	public AttackType AttackType;
	public Passive Passive;
	public String ImagePath;
	public String ImageSmallPath;
	public transient ResourcePointer Image;
	public transient ResourcePointer ImageSmall;

	/** A passive and its strength: the amount healed, or the poison's turns. */
	public static class Passive {
		public PassiveType Type;
		public int Value;
	}
}
