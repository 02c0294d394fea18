/*
 * Names one combination by lid and name, with details held as a string.
 */
package com.talvovex.slark.dynamic.model;

public class CombinationText {
	public String details;
	public String lid;
	public String name;
}
