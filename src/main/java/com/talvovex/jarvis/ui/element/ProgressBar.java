/*
 * Widget that paints the fill drawable over its whole area and then the background drawable over
 * the left part given by percent. By default it is sized to the background's minimum size.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class ProgressBar extends Widget {

	public static class ProgressBarStyle {
		public Drawable background;
		public Drawable fill;
		public Drawable knob;
	}

	private ProgressBarStyle style;

	private float percent;

	public ProgressBar(ProgressBarStyle style, float percent) {
		setStyle(style);
		setPercent(percent);
		setSize(getPrefWidth(), getPrefHeight());
	}

	public void setPercent(float percent) {
		this.percent = percent;
	}

	/**
	 * A null style or one without a background throws, since preferred size and drawing both read
	 * the background.
	 */
	public void setStyle(ProgressBarStyle style) {
		if (style == null) {
			throw new IllegalArgumentException("Style must not be null");
		}

		if (style.background == null) {
			throw new IllegalArgumentException("Missing bar drawable");
		}

		this.style = style;

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		validate();

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		if (style != null) {
			float x = getX();
			float y = getY();
			float width = getWidth();
			float height = getHeight();

			Drawable fill = style.fill;
			if (fill != null) {
				fill.draw(batch, x, y, width, height);
			}

			// Flushing first keeps the already queued fill out of the clip, and flushing again
			// draws the background before the clip ends; width 200 at 0.25 clips to 50. At 0 or
			// below only the fill shows, and at 1 or above the background is drawn unclipped.
			if ((percent > 0) && (percent < 1)) {
				batch.flush();
				if (clipBegin(x, y, percent * width, height)) {
					style.background.draw(batch, x, y, width, height);
					batch.flush();
					clipEnd();
				}
			} else if (percent >= 1) {
				style.background.draw(batch, x, y, width, height);
			}
		}
	}

	@Override
	public float getPrefHeight() {
		return style.background.getMinHeight();
	}

	@Override
	public float getPrefWidth() {
		return style.background.getMinWidth();
	}

}
