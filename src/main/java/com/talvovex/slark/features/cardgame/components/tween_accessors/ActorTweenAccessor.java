/*
 * Lets the tween engine read and write one property group of an Actor, chosen by a tween type
 * constant. getValues fills returnValues and returns how many slots it used. setValues writes the
 * same number of slots back.
 */
package com.talvovex.slark.features.cardgame.components.tween_accessors;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tweens an Actor's centre position (x, y), scale (x, y), rotation or alpha.
 */
public class ActorTweenAccessor implements TweenAccessor<Actor> {

	/**
	 * The values need only be distinct and match the type passed to each tween.
	 */
	public static final int POSITION = 3;
	public static final int SCALE = 6;
	public static final int ROTATION = 7;
	public static final int ALPHA = 9;

	@Override
	public int getValues(Actor target, int tweenType, float[] returnValues) {
		switch (tweenType) {
		case POSITION:
			// Read and written at Align.center, so a tweened position is the actor's centre, not
			// its lower-left corner.
			returnValues[0] = target.getX(Align.center);
			returnValues[1] = target.getY(Align.center);
			return 2;
		case SCALE:
			returnValues[0] = target.getScaleX();
			returnValues[1] = target.getScaleY();
			return 2;
		case ROTATION:
			returnValues[0] = target.getRotation();
			return 1;
		case ALPHA:
			returnValues[0] = target.getColor().a;
			return 1;
		default:
			// An unknown type reports -1 values.
			return -1;
		}
	}

	@Override
	public void setValues(Actor target, int tweenType, float[] newValues) {
		switch (tweenType) {
		case POSITION:
			target.setPosition(newValues[0], newValues[1], Align.center);
			break;
		case SCALE:
			target.setScale(newValues[0], newValues[1]);
			break;
		case ROTATION:
			target.setRotation(newValues[0]);
			break;
		case ALPHA:
			// getColor returns the actor's own Color, so setting a in place changes its alpha.
			target.getColor().a = newValues[0];
			break;
		default:
			break;
		}
	}
}
