/*
 * Button-backed icon that shows a unit's picture with a small label in the bottom-right corner.
 * One Image and one TextureRegionDrawable are created in the constructor and reused: setUnit swaps
 * the drawable's region from the ResourceBag and sets the image as content, while setEmpty
 * restyles the button and removes the content.
 */
package com.talvovex.slark.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.uinew.ContentButtonStack;

public class UnitIcon extends ContentButtonStack {
	
	private ResourceBag resources;
	private TextureRegionDrawable drawable;
	private Image image;
	private Label label;
	
	public UnitIcon(ResourceBag _resources) {
		// No content or style is given at construction; setUnit or setEmpty supplies both later.
		super((Actor) null, (Button.ButtonStyle) null);
		
		this.resources = _resources;
		
		this.drawable = new TextureRegionDrawable();
		this.image = new Image(drawable);
		
		this.label = Game.uiController.createNormalLabel("");
		this.label.setColor(Color.WHITE);
		this.add(new Container<Label>(label).bottom().right());
	}
	
	public void setEmpty() {
		// Use button here because we need to set ButtonStyle on it
		this.getButton().setStyle(Game.uiController.getButtonStyleForCount(0));
		this.setContent(null);
	}
	
	public UnitIcon setUnit(CommonEntry entry, int buttonStyle, int renewTimeLeft) {
		if (entry == null) {
			setEmpty();
			return this;
		}
		// A remaining time of 0 leaves the label blank instead of showing 0.
		label.setText(renewTimeLeft == 0 ? "" : TextFormat.format(renewTimeLeft));
		this.getButton().setStyle(Game.uiController.getButtonStyleForCount(buttonStyle));
		drawable.setRegion(resources.getResourceTyped(entry.icon, TextureRegion.class));
		
		this.setContent(image);
		
		return this;
	}
	
	
}
