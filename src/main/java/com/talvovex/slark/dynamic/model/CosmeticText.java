/*
 * Adds details and entity strings to the icon, lid and name inherited from CommonText.
 */
package com.talvovex.slark.dynamic.model;

public class CosmeticText extends CommonText {
	public String details;
	public String entity;
}
