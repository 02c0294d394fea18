/*
 * Shared icon, lid and name strings inherited by CosmeticText, EquipmentText, HeroText and
 * IslandText.
 */
package com.talvovex.slark.dynamic.model;

public class CommonText {
	public String icon;
	public String lid;
	public String name;
}
