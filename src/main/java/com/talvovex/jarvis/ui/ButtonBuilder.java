/*
 * Builds CellButton instances from one shared ButtonStyle and a label creator, holding a label, an
 * image or any actor, or using a style made from given drawables or texture regions. checkable()
 * arms a one-shot flag: the next build from the shared style gets its own copy of it and passes
 * the flag to the label creator, and each public build method resets the flag afterwards. Icon
 * builders scale a TextureRegion to a requested size and hand the image to layout, which packs
 * image and label in the chosen order.
 */
package com.talvovex.jarvis.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.ui.creator.ActorCreator;
import com.talvovex.jarvis.ui.creator.LabelCreator;
import com.talvovex.jarvis.ui.creator.OutlinedLabelCreator;
import com.talvovex.jarvis.ui.element.CellButton;
import com.talvovex.jarvis.ui.element.OutlinedLabel;

@Deprecated
public class ButtonBuilder {
	
	/**
	 * One-shot: set by checkable or setCheckable and cleared by every build method, so it must be
	 * set again before each checkable button.
	 */
	protected boolean checkable;
	public final Button.ButtonStyle style;
	public final ActorCreator<? extends Label> labelCreator;
	protected float labelPad;
	protected float imagePad;

	public ButtonBuilder(Button.ButtonStyle style, Label.LabelStyle labelStyle) {
		this(style, new LabelCreator(labelStyle));
	}

	public ButtonBuilder(Button.ButtonStyle style, OutlinedLabel.OutlinedLabelStyle labelStyle) {
		this(style, new OutlinedLabelCreator(labelStyle));
	}
	
	public ButtonBuilder(Button.ButtonStyle style, BitmapFont font) {
		this(style, new Label.LabelStyle(font, Color.WHITE));
	}
	
	public ButtonBuilder(Button.ButtonStyle style, ActorCreator<? extends Label> labelCreator) {
		this.style = style;
		this.labelCreator = labelCreator;
		// Both default to 6; imagePad is read by buildActor and layout, labelPad only by layout.
		this.labelPad  = 6;
		this.imagePad  = 6;
	}
		
	public CellButton build() {
		// No actor is added and pack is not called here.
		CellButton button = new CellButton(currentStyle());
		checkable = false;
		return button;
	}

	public CellButton buildImage(TextureRegion region) {
		return buildImageScaled(region, 1f);
	}
	
	public CellButton buildImageScaled(TextureRegion region, float scale) {
		return buildImageSized(
				region, 
				region.getRegionWidth() * scale, 
				region.getRegionHeight() * scale);
	}

	public CellButton buildImageSized(TextureRegion region, float width, float height) {
		Image image = new Image(region);
		image.setSize(width, height);
		return buildActor(image);
	}
	
	public CellButton buildActor(Actor actor) {
		CellButton button = new CellButton(currentStyle());
		// The cell takes the actor's current size, so size it before calling, plus imagePad on
		// each side.
		button.putActor(-2, actor)
			.size(actor.getWidth(), actor.getHeight())
			.pad(imagePad);
		button.pack();
		checkable = false;
		return button;
	}

	protected Button.ButtonStyle currentStyle() {
		// A checkable button gets a new ButtonStyle copied from style, so the shared style stays
		// unchanged for later buttons.
		return checkable ? new Button.ButtonStyle(style) : style;
	}

	public CellButton buildDrawables(Drawable up, Drawable down) {
		return buildStyle(up, down, null);
	}
	
	public CellButton buildStyle(Drawable up, Drawable down, Drawable checked) {
		checkable = false;
		// The drawables go straight into a new style; the shared style and label creator are not
		// used, and checkable is only reset.
		return new CellButton(new Button.ButtonStyle(up, down, checked));
	}
	
	public CellButton buildRegions(TextureRegion... regions) {
		// regions needs at least one element; a second and third, when present, become the down
		// and checked drawables.
		return buildStyle(
				new TextureRegionDrawable(regions[0]),
				regions.length > 1 ? new TextureRegionDrawable(regions[1]) : null,
				regions.length > 2 ? new TextureRegionDrawable(regions[2]) : null);
	}
	
	public CellButton buildText(String name) {
		CellButton button = new CellButton(currentStyle());
		button.putActor(-1, labelCreator.create(checkable, name));
		button.pack();
		checkable = false;
		return button;
	}

	public CellButton buildIconLabel(CharSequence name, TextureRegion icon) {
		return buildIconLabelScaled(name, icon, icon.getRegionHeight());
	}
	
	public CellButton buildIconLabelScaled(CharSequence name, TextureRegion icon, float height) {
		// Keeps the aspect ratio: a 32x16 icon asked for height 48 gives scale 3 and width 96.
		float scale = height / icon.getRegionHeight();
		return buildIconLabelSized(
				name, 
				icon, 
				icon.getRegionWidth() * scale, 
				height);
	}
	
	public CellButton buildIconLabelSized(CharSequence name, TextureRegion icon, float width, float height) {
		Image image = new Image(icon);
		image.setSize(width, height);
		return buildLabelActor(name, image);
	}

	public CellButton buildLabelActor(CharSequence name, Actor actor) {
		return layout(name, actor, 0);
	}
	
	protected CellButton layout(CharSequence name, Actor actor, int order) {
		CellButton button = new CellButton(currentStyle());	
		// order 0 adds the actor before the label and 1 the label before the actor; any other
		// value adds nothing but still packs the button.
		if (order == 0) {
			// imageToLabel
			button.putActor(-2, actor)
				.size(actor.getWidth(), actor.getHeight())
				.pad(imagePad)
				.padRight((labelPad + imagePad) / 4);
			
			button.putActor(-1, labelCreator.create(checkable, name))
				.pad(labelPad)
				.padLeft((labelPad + imagePad) / 4);
		} else if (order == 1) {
			// labelToIcon
			button.putActor(-1, labelCreator.create(checkable, name))
				.pad(labelPad)
				.padRight((labelPad + imagePad) / 4);
			
			button.putActor(-2, actor)
				.size(actor.getWidth(), actor.getHeight())
				.pad(imagePad)
				.padLeft((labelPad + imagePad) / 4);
		}
		button.pack();
		button.isChecked();
		checkable = false;
		return button;
	}
	
	public CellButton buildLabelIcon(CharSequence name, TextureRegion icon) {
		// The icon's own region height is used, so the scale is 1.
		return buildLabelIconScaled(name, icon, icon.getRegionHeight());
	}
	
	public CellButton buildLabelIconScaled(CharSequence name, TextureRegion icon, float height) {
		float scale = height / icon.getRegionHeight();
		return buildLabelIconSized(
				name, 
				icon, 
				icon.getRegionWidth() * scale, 
				height);
	}
	
	public CellButton buildLabelIconSized(CharSequence name, TextureRegion icon, float width, float height) {
		Image image = new Image(icon);
		image.setSize(width, height);
		return buildLabelThenActor(name, image);
	}
	
	public CellButton buildLabelThenActor(CharSequence name, Actor actor) {
		return layout(name, actor, 1);
	}

	public ButtonBuilder checkable() {
		return setCheckable(true);
	}
	
	/**
	 * Returns this so the flag can be chained straight into the next build call.
	 */
	public ButtonBuilder setCheckable(boolean checkable) {
		this.checkable = checkable;
		return this;
	}
	
}
