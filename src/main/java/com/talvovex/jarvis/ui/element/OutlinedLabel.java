/*
 * Label that draws its text twice per frame: first shifted by the style offset and tinted with the
 * outline color, then at its own position tinted with the font color, so the outline shows behind
 * the text.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

@Deprecated
public class OutlinedLabel extends Label {

	protected OutlinedLabelStyle style;
	
	public OutlinedLabel(CharSequence text, OutlinedLabelStyle style) {
		super(text, style);
		this.style = style;
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		// The shift is undone before the second pass, so the position is unchanged after draw; at
		// (10, 20) with the default offsets the outline pass is drawn at (12, 18).
		setPosition(getX() + style.offsetX, getY() + style.offsetY);
		setColor(style.outlineColor);
		super.draw(batch, parentAlpha);

		setColor(style.fontColor);
		setPosition(getX() - style.offsetX, getY() - style.offsetY);
		super.draw(batch, parentAlpha);
	}
	
	public static class OutlinedLabelStyle extends Label.LabelStyle {
		public Color outlineColor;
		public float offsetX;
		public float offsetY;
		
		public OutlinedLabelStyle(BitmapFont font, Color fontColor, Color outlineColor, float offsetX, float offsetY) {
			super(font, fontColor);
			this.outlineColor = outlineColor;
			this.offsetX = offsetX;
			this.offsetY = offsetY;
		}

		public OutlinedLabelStyle(BitmapFont font, Color fontColor, Color outlineColor) {
			this(font, fontColor, outlineColor, 2, -2);
		}

		public OutlinedLabelStyle(OutlinedLabelStyle style) {
			super(style);
			this.outlineColor = style.outlineColor;
			this.offsetX = style.offsetX;
			this.offsetY = style.offsetY;
		}
	}

}
