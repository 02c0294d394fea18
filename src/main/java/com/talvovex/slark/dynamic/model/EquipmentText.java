/*
 * Adds a details string to the icon, lid and name inherited from CommonText.
 */
package com.talvovex.slark.dynamic.model;

public class EquipmentText extends CommonText {
	public String details;
}
