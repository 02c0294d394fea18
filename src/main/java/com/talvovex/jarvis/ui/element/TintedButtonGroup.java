/*
 * Group that stacks an optional background image and an optional overlay image, both filling the
 * group, and tints the overlay while a press on the group is held. The click listener is added
 * only when an overlay exists, and it restores the normal tint on release or cancel.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

@Deprecated
public class TintedButtonGroup extends Group {

	public static class Style {
		public Drawable background = null;
		public Drawable overlay = null;
		public Color normalTint = Color.WHITE;
		public Color pressedTint = Color.RED;
	}
	
	public static final int PRESSED_Z_INDEX = 1000;
	
	protected Style style;
	private Image overlayImage;

	public TintedButtonGroup(Style style) {
		this.style = style;
		buildImages();
		if (overlayImage != null) addListener(new TintListener());
	}

	private void buildImages() {
		Drawable bg = style.background;
		if (bg != null) {
			Image image = new Image(bg);
			image.setFillParent(true);
			addActor(image);
		}
		
		Drawable ol = style.overlay;
		if (ol != null) {
			overlayImage = new Image(ol);
			overlayImage.setFillParent(true);
			// The overlay ignores touches so presses reach the group and its listener; because it
			// is added after the background, it draws on top.
			overlayImage.setTouchable(Touchable.disabled);
			overlayImage.setZIndex(PRESSED_Z_INDEX);
			overlayImage.setColor(style.normalTint);
			addActor(overlayImage);
		}
	}
	
	private class TintListener extends ClickListener {
		@Override
		public void cancel() {
			if (overlayImage != null) overlayImage.setColor(style.normalTint);
			super.cancel();
		}
		
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			// Tinting only when the press is handled keeps the overlay normal when ClickListener
			// rejects the touch, for example a second pointer while the group is already pressed.
			boolean handled = super.touchDown(event, x, y, pointer, button);
			if (handled && overlayImage != null) overlayImage.setColor(style.pressedTint);
			return handled;
		}
		
		@Override
		public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
			if (overlayImage != null) overlayImage.setColor(style.normalTint);
			super.touchUp(event, x, y, pointer, button);
		}
	}
}
