/*
 * Extends CommonText with detail, entity and portable skill strings.
 */
package com.talvovex.slark.dynamic.model;

public class UnitText extends CommonText {
	public String details;
	public String entity;
	public String portable_skill_details;
}
