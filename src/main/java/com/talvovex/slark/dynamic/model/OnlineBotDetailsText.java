/*
 * Holds a bot's hero, cosmetic, equipment, upgrade map and waves.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class OnlineBotDetailsText {
	public String cosmetic;
	public String[] equipments;
	public AiHeroText hero;
	public HashMap<String, Integer> upgrades;
	public UnitWaveText[] waves;
}
