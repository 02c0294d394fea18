/*
 * Static helpers that size and position scene2d actors against a container actor, a Stage or
 * sibling actors. The fill, centerIn and align...Of / InStage helpers read only the width and
 * height of src or stage and set dst's position in that local space, which suits a dst that is a
 * child of src. The stack and align...To helpers instead read src's position, so src and the
 * targets should share a parent. y grows upward, which is why top alignment subtracts heights from
 * the container height.
 */
package com.talvovex.jarvis.ui;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Array;

public class ActorLayout {

	public static void fillVertical(Actor dst, Actor src, float margin) {
		fillVerticalBetween(dst, src, margin, margin);
	}
	
	/**
	 * dst spans src's height minus both margins and starts at y = bottom: src height 100 with top
	 * 10 and bottom 5 gives height 85 at y 5.
	 */
	public static void fillVerticalBetween(Actor dst, Actor src, float top, float bottom) {
		dst.setHeight(src.getHeight() - top - bottom);
		dst.setY(bottom);
	}
	
	public static void fillHorizontal(Actor dst, Actor src, float margin) {
		fillHorizontalBetween(dst, src, margin, margin);
	}
	
	/**
	 * dst starts at x = left and is narrower than src by left + right.
	 */
	public static void fillHorizontalBetween(Actor dst, Actor src, float left, float right) {
		dst.setWidth(src.getWidth() - left - right);
		dst.setX(left);
	}
	
	/**
	 * Example: src 200x100, dst 50x20 and py 10 put dst at (75, 70), centred horizontally with its
	 * top 10 below src's top.
	 */
	public static void alignCenterTop(Actor dst, Actor src, float py) {
		dst.setPosition(
				(src.getWidth() - dst.getWidth()) / 2, 
				src.getHeight() - dst.getHeight() - py);
	}
	
	public static void alignCenterTopInStage(Actor dst, Stage stage, float py) {
		dst.setPosition(
				(stage.getWidth() - dst.getWidth()) / 2, 
				stage.getHeight() - dst.getHeight() - py);
	}
	
	/**
	 * The vertical inset py comes before x in the arguments.
	 */
	public static void alignTopLeftOf(Actor dst, Actor src, float py, float x) {
		dst.setPosition(
				x, 
				src.getHeight() - dst.getHeight() - py);
	}
	
	public static void alignTopLeftInStage(Actor dst, Stage stage, float py, float x) {
		dst.setPosition(
				x, 
				stage.getHeight() - dst.getHeight() - py);
	}
	
	public static void alignTopRightOf(Actor dst, Actor src, float py, float px) {
		dst.setPosition(
				src.getWidth() - dst.getWidth() - px, 
				src.getHeight() - dst.getHeight() - py);
	}
	
	public static void alignTopRightInStage(Actor dst, Stage stage, float py, float px) {
		dst.setPosition(
				stage.getWidth() - dst.getWidth() - px, 
				stage.getHeight() - dst.getHeight() - py);
	}

	public static void fitLabelHeight(Label label) {
		label.setHeight(label.getPrefHeight());
	}

	/**
	 * Each actor moves by the same offset independently; with no actors nothing happens.
	 */
	public static void shiftBy(float dx, float dy, Actor... actors) {
		for (Actor actor : actors) {
			actor.setPosition(actor.getX() + dx, actor.getY() + dy);
		}
	}
	
	public static void shiftX(float dx, Actor... actors) {
		shiftBy(dx, 0, actors);
	}
	
	public static void shiftY(float dy, Actor... actors) {
		shiftBy(0, dy, actors);
	}
	
	public static void stackVertical(Actor src, float spacing, Actor... actors) {
		stackVerticalFiltered(false, src, spacing, actors);
	}
	
	/**
	 * Places actors one below another starting under src: each actor's top sits spacing below the
	 * previous bottom. Example: src y 300, spacing 10, heights 40 then 20 give y 250 then 220.
	 * Invisible actors are skipped and leave no gap unless includeInvisible is true.
	 */
	public static void stackVerticalFiltered(boolean includeInvisible, Actor src, float spacing, Actor... actors) {
		float y = src.getY();
		for (Actor actor : actors) {
			if (includeInvisible || actor.isVisible()) {
				actor.setY(y - actor.getHeight() - spacing);
				y = actor.getY();
			}
		}
	}
	
	/**
	 * Leftward version of the stack: each visible actor's right edge sits spacing left of the
	 * previous left edge; invisible actors keep their x.
	 */
	public static void stackLeft(Actor src, float spacing, Actor... actors) {
		float x = src.getX();
		for (Actor actor : actors) {
			if (actor.isVisible()) {
				actor.setX(x - actor.getWidth() - spacing);
				x = actor.getX();
			}
		}
	}
	
	/**
	 * Starts spacing past src's right edge, then each visible actor advances x by its width plus
	 * spacing: src x 0 width 100, spacing 5, widths 30 and 40 give x 105 and 140.
	 */
	public static void stackRight(Actor src, float spacing, Actor... actors) {
		float x = src.getX() + src.getWidth() + spacing;
		for (Actor actor : actors) {
			if (actor.isVisible()) {
				actor.setX(x);
				x = actor.getX() + actor.getWidth() + spacing;
			}
		}		
	}
	
	/**
	 * Upward version of stackRight, starting spacing above src's top edge.
	 */
	public static void stackUp(Actor src, float spacing, Actor... actors) {
		float y = src.getY() + src.getHeight() + spacing;
		for (Actor actor : actors) {
			if (actor.isVisible()) {
				actor.setY(y);
				y = actor.getY() + actor.getHeight() + spacing;
			}
		}
	}
	
	public static void matchSize(Actor src, Actor dst) {
		dst.setSize(src.getWidth(), src.getHeight());
	}
	public static void matchWidth(Actor src, Actor dst) {
		dst.setWidth(src.getWidth());
	}
	
	public static void matchWidthAll(Actor src, Actor... actors) {
		float w = src.getWidth();
		for (Actor actor : actors) {
			actor.setWidth(w);
		}		
	}
	
	public static void alignCenterYTo(Actor src, Actor... actors) {
		// Centres are matched: each actor's y is src's vertical centre minus half its own height.
		float cy = src.getY() + src.getHeight() / 2;
		for (Actor actor : actors) {
			actor.setY(cy - actor.getHeight() / 2);
		}
	}
	
	public static void alignBottomTo(Actor src, Actor... actors) {
		// Aligns each actor's bottom edge with src's bottom edge.
		float bottomY = src.getY();
		for (Actor actor : actors) {
			actor.setY(bottomY);
		}
	}
	
	public static void alignCenterXTo(Actor src, Actor... actors) {
		float cx = src.getX() + src.getWidth() / 2;
		for (Actor actor : actors) {
			actor.setX(cx - actor.getWidth() / 2);
		}
	}
	
	public static void alignLeftTo(Actor src, Actor... actors) {
		float x = src.getX();
		for (Actor actor : actors) {
			actor.setX(x);
		}
	}
	
	public static void alignRightTo(Actor src, Actor... actors) {
		float rx = src.getX() + src.getWidth();
		for (Actor actor : actors) {
			actor.setX(rx - actor.getWidth());
		}
	}

	/**
	 * dst's current y is used as the margin at both top and bottom, so set y first; y 10 inside a
	 * src 100 high gives height 80.
	 */
	public static void fillHeightMarginY(Actor dst, Actor src) {
		dst.setHeight(src.getHeight() - dst.getY() * 2);
	}
	
	/**
	 * Keeps dst's top edge fixed and moves its bottom to y; src is not read. A top of 200 with y
	 * 50 gives height 150.
	 */
	public static void stretchDownTo(Actor dst, Actor src, float y) {
		float top = dst.getTop();
		dst.setY(y);
		dst.setHeight(top - y);
	}


	/**
	 * dst keeps its y and grows so that its top edge sits bottom below the stage's top.
	 */
	public static void fillStageHeight(Actor dst, Stage stage, float bottom) {
		dst.setHeight(stage.getHeight() - dst.getY() - bottom);
	}

	/**
	 * Keeps left's top edge and lowers its bottom to bottom above right's top: left top 300, right
	 * top 100 and bottom 10 give y 110 and height 190.
	 */
	public static void stretchBetween(Actor left, Actor right, float bottom) {
		float top = left.getTop();
		float y2 = right.getTop();
		left.setY(y2 + bottom);
		left.setHeight(top - y2 - bottom);
	}

	/**
	 * Horizontal counterpart of fillHeightMarginY, using dst's current x as both side margins.
	 */
	public static void fillWidthMarginX(Actor dst, Actor src) {
		dst.setWidth(src.getWidth() - dst.getX() * 2);
	}
		
	/**
	 * Sets dst's x and makes the margin equal on both sides of src's width.
	 */
	public static void stretchWidthFrom(Actor dst, Actor src, float x) {
		dst.setX(x);
		dst.setWidth(src.getWidth() - x * 2);
	}

	/**
	 * dst keeps its x and widens to end right short of src's right edge.
	 */
	public static void fillWidthRemaining(Actor dst, Actor src, float right) {
		dst.setWidth(src.getWidth() - dst.getX() - right);
	}

	/**
	 * dst ends `right` short of other's left edge; both must share a parent.
	 */
	public static void fillWidthToOther(Actor dst, Actor other, float right) {
		dst.setWidth(other.getX() - dst.getX() - right);
	}

	/**
	 * Measures the children's bounding box, sets that as the group height and shifts every child
	 * up by the change so each keeps its distance from the group's top edge. rect starts as a
	 * zero-size box at the origin, so the height also reaches down to y 0 even when every child
	 * sits higher. Example: height 100 grown to 150 moves a child at y 50 to y 100, still 50 below
	 * the top.
	 */
	public static void fitGroupHeight(Group group) {
		Rectangle rect = new Rectangle();
		Rectangle tmp = new Rectangle();
		Array<Actor> children = group.getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor actor = children.get(i);
			tmp.set(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
			rect.merge(tmp);
		}

		float delta = rect.getHeight() - group.getHeight();
		group.setHeight(rect.getHeight());
		for (int i = 0, n = children.size; i < n; i++) {
			Actor actor = children.get(i);
			actor.setY(actor.getY() + delta);
		}		
	}

	public static void alignHorizontalCenter(Actor dst, Actor src, float y) {
		dst.setPosition((src.getWidth() - dst.getWidth()) / 2, y);
	}

	public static void alignHorizontalCenterInStage(Actor dst, Stage stage, float y) {
		dst.setPosition((stage.getWidth() - dst.getWidth()) / 2, y);
	}

	/**
	 * Only the given coordinates are used and src is not read; y comes before x in the arguments.
	 */
	public static void placeAt(Actor dst, Actor src, float y, float x) {
		dst.setPosition(x, y);
	}

	public static void placeAtInStage(Actor dst, Stage src, float y, float x) {
		dst.setPosition(x, y);
	}

	/**
	 * x is the inset from src's right edge: src width 300, dst width 50 and x 10 put dst at x 240.
	 */
	public static void alignRightAt(Actor dst, Actor src, float y, float x) {
		dst.setPosition(src.getWidth() - dst.getWidth() - x, y);
	}

	public static void alignRightAtInStage(Actor dst, Stage src, float y, float x) {
		dst.setPosition(src.getWidth() - dst.getWidth() - x, y);
	}
	
	public static void centerIn(Actor dst, Actor src) {
		dst.setPosition(
				(src.getWidth() - dst.getWidth()) / 2, 
				(src.getHeight() - dst.getHeight()) / 2);		
	}
	
	public static void centerInStage(Actor dst, Stage stage) {
		dst.setPosition(
				(stage.getWidth() - dst.getWidth()) / 2, 
				(stage.getHeight() - dst.getHeight()) / 2);		
	}
	
	public static void alignVerticalCenterAt(Actor dst, Actor src, float x) {
		dst.setPosition(x, (src.getHeight() - dst.getHeight()) / 2);
	}

	public static void alignVerticalCenterInStage(Actor dst, Stage stage, float x) {
		dst.setPosition(x, (stage.getHeight() - dst.getHeight()) / 2);
	}
	
	/**
	 * x is the inset from src's right edge, and dst is centred vertically.
	 */
	public static void alignRightVerticalCenter(Actor dst, Actor src, float x) {
		dst.setPosition(
				src.getWidth() - dst.getWidth() - x, 
				(src.getHeight() - dst.getHeight()) / 2);
	}

	public static void alignRightVerticalCenterInStage(Actor dst, Stage stage, float x) {
		dst.setPosition(
				stage.getWidth() - dst.getWidth() - x, 
				(stage.getHeight() - dst.getHeight()) / 2);
	}
	
}
