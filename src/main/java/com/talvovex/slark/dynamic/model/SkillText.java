/*
 * Extends CommonText with two string pairs, one plain and one shooter-prefixed.
 */
package com.talvovex.slark.dynamic.model;

public class SkillText extends CommonText {
	public String details;
	public String entity;
	public String shooter_details;
	public String shooter_entity;
}
