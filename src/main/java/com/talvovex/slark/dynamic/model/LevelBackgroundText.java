/*
 * Holds back and front strings, each paired with a float dy.
 */
package com.talvovex.slark.dynamic.model;

public class LevelBackgroundText {
	public String back;
	public float back_dy;
	public String front;
	public float front_dy;
}
