/*
 * A ScrollPane that scrolls itself at a set speed while the user is not dragging it, and can draw
 * edge strips where more content lies. act moves the scroll each frame: with a nonzero limit on an
 * axis it jumps back once the displayed scroll passes the limit, otherwise it reverses at either
 * end. draw adds the strips after normal drawing when setBarsVisible(true) was called, and
 * preferred size grows by the scroll bar's thickness on scrolling axes.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.slark.common.Game;

public class AutoScrollPane extends ScrollPane {

	private final static float scrollBarDivisor = 20f;
	private final static float scrollBarMinSize = 10;
	private final static float scrollBarMaxSize = 45;

	private float speedX = 0;
	private float speedY = 0;

	private float limitX = 0;
	private float limitY = 0;

	private boolean barsVisible = false;
	private TextureRegionDrawable barDrawable;

	public AutoScrollPane(Actor actor, ScrollPaneStyle style) {
		super(actor, style);
		barDrawable = Game.uiController.drawableScrollLine;
	}

	/**
	 * Speeds are in scroll units per second, since act multiplies them by delta; 0 leaves that
	 * axis still.
	 */
	public void setSpeed(float x, float y) {
		speedX = x;
		speedY = y;
	}

	public void act(float delta) {
		// Auto scrolling pauses while the user drags; super.act still runs every frame.
		if (isPanning() == false) {
			if (speedX != 0) {
				setScrollX(getScrollX() + speedX * delta);
				if (limitX != 0) {
					float visualScrollX = getVisualScrollX();
					if (speedX > 0) {
						// Once the displayed position reaches the limit, both target and displayed
						// scroll are set, so the jump is immediate rather than smoothed.
						if (visualScrollX >= limitX) {
							setScrollX(0);
							visualScrollX(0);
						}
					} else {
						if (visualScrollX <= limitX) {
							float maxWidth = getMaxWidth();
							setScrollX(maxWidth);
							visualScrollX(maxWidth);
						}
					}
				} else {
					// With no limit the pane bounces: at 0 or 1 the sign flips, so speed -40 at
					// the start becomes 40.
					float percentX = getScrollPercentX();
					if (percentX <= 0 || percentX >= 1) {
						speedX *= -1;
					}
				}
			}

			if (speedY != 0) {
				setScrollY(getScrollY() + speedY * delta);
				if (limitY != 0) {
					float visualScrollY = getVisualScrollY();
					if (speedY > 0) {
						if (visualScrollY >= limitY) {
							setScrollY(0);
							visualScrollY(0);
						}
					} else {
						if (visualScrollY <= limitY) {
							float maxHeight = getMaxHeight();
							setScrollY(maxHeight);
							visualScrollY(maxHeight);
						}
					}
				} else {
					float percentY = getScrollPercentY();
					if (percentY <= 0 || percentY >= 1) {
						speedY *= -1;
					}
				}
			}

		}

		super.act(delta);
	}

	public AutoScrollPane setBarsVisible(boolean visible) {
		barsVisible = visible;
		return this;
	}

	/**
	 * A limit of 0 on an axis selects bouncing instead of jumping back.
	 */
	public void setLimits(float x, float y) {
		limitX = x;
		limitY = y;
	}

	/**
	 * Only the displayed position is set; the target scroll is left as it was.
	 */
	public void jumpToScrollX(float scrollX) {
		visualScrollX(scrollX);
	}

	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		if (barsVisible == false) return;
		if (isScrollX() == false && isScrollY() == false) return;

		batch.setColor(1f, 1f, 1f, parentAlpha);
		float alpha = 1.0f;
		// Strip thickness is a twentieth of the shorter side, kept between 10 and 45: a 400 by 300
		// pane gives 15, a 100-unit side gives 10, a 1200-unit side 45.
		float barSize = MathUtils.clamp(Math.min(getWidth(), getHeight()) / scrollBarDivisor, scrollBarMinSize, scrollBarMaxSize);
		ScrollPaneStyle style = getStyle();

		if (isScrollY()) {
			float barEnd = 0;
			if (style.vScroll != null) barEnd = style.vScroll.getMinWidth();
			else if (style.vScrollKnob != null) barEnd = style.vScrollKnob.getMinWidth();
			// A top strip shows once scrolled away from the top, and a bottom strip, flipped with
			// y scale -1, until the bottom is reached; barEnd keeps both clear of the vertical
			// scroll bar.
			if (getScrollPercentY() > 0) barDrawable.draw(batch, getX(), getY() + getHeight() - barSize + 1, 0, 0, getWidth() - barEnd, barSize, alpha, 1, 0);
			if (getScrollPercentY() < 1) barDrawable.draw(batch, getX(), getY() + barSize - 1, 0, 0, getWidth() - barEnd, barSize, alpha, -1, 0);
		}

		if (isScrollX()) {
			float barEnd = 0;
			if (style.hScroll != null) barEnd = style.hScroll.getMinHeight();
			else if (style.hScrollKnob != null) barEnd = style.hScrollKnob.getMinHeight();
			// The same drawable rotated 90 or -90 degrees makes the left and right strips.
			if (getScrollPercentX() > 0) barDrawable.draw(batch, getX() + barSize - 1, getY() + barEnd, 0, 0, getHeight() - barEnd, barSize, alpha, 1, 90);
			if (getScrollPercentX() < 1) barDrawable.draw(batch, getX() + getWidth() - barSize + 1, getY() + getHeight(), 0, 0, getHeight() - barEnd, barSize, alpha, 1, -90);
		}
	}

	public float getPrefHeight() {
		// validate first so isScrollX matches the current layout before the bar height is added.
		validate();
		float height = super.getPrefHeight();
		ScrollPaneStyle style = getStyle();
		if (isScrollX()) {
			float barEnd = 0;
			if (style.hScroll != null) barEnd = style.hScroll.getMinHeight();
			else if (style.hScrollKnob != null) barEnd = style.hScrollKnob.getMinHeight();
			height += barEnd;
		}
		return height;
	}

	public float getPrefWidth() {
		validate();
		float width = super.getPrefWidth();
		ScrollPaneStyle style = getStyle();
		if (isScrollY()) {
			float barEnd = 0;
			if (style.vScroll != null) barEnd = style.vScroll.getMinWidth();
			else if (style.vScrollKnob != null) barEnd = style.vScrollKnob.getMinWidth();
			width += barEnd;
		}
		return width;
	}

}
