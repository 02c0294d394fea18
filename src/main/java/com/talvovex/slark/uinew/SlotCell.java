/*
 * Shows one entry as a stacked button with its icon, an optional level badge and a green selection
 * overlay. The constructor builds the overlay and badge but leaves the icon empty. refresh() loads
 * the icon through the ResourceBag and picks the button style from the entry's toggle state, so
 * setResourceManager must come before any refresh() with a non-null unit. The badge is visible
 * only when showLevel is on, a unit is set and the level is non-zero. addCloseButton adds a marker
 * that the first click on the cell removes, along with the entry's lid from the profile's notice
 * set.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicToggle;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Equipment;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;

public class SlotCell<T extends CommonEntry> extends ContentButtonStack {

	private ResourceBag resourceManager;
	private final Actor selectedOverlay;
	private T unit;
	boolean selected;
	private final SecureInt level;
	private boolean showLevel;
	private Label levelLabel;
	Table levelTable;

	public SlotCell(T unit, int level) {
		this(unit, level, Align.bottomRight);
	}

	public SlotCell(T unit, int level, Drawable drawableImage) {
		this(unit, level, Align.bottomRight, drawableImage);
	}

	public SlotCell(T unit, int level, int align) {
		this(unit, level, align, null);
	}

	public SlotCell(T unit, int level, int align, Drawable drawableImage) {
		// Starts with no content and the count-0 style; refresh() fills both in later.
		super((Actor) null, Game.uiController.getButtonStyleForCount(0));

		selectedOverlay = new Image(Game.uiController.drawableBase);
		this.unit = unit;
		this.selected = false;
		this.add(selectedOverlay);
		// Translucent green tint, shown only through setSelected.
		selectedOverlay.setColor(0, 0.7f, 0, 0.6f);
		selectedOverlay.setVisible(false);
		this.level = new SecureInt(level);
		this.showLevel = false;

		Image _image = null;
		if (drawableImage != null) {
			_image = new Image(drawableImage);
		}

		// Level display
		levelLabel = Game.uiController.createSmallLabel(TextFormat.join(this.level.reveal()));
		levelLabel.setColor(UiSkinFactory.COLOR_WHITE);

		levelTable = Game.uiController.createTable();
		levelTable.add(levelLabel).spaceRight(2);
		if (_image != null) {
			levelTable.add(_image);
		}
		levelTable.pad(3);

		this.add(levelTable);
		// showLevel is false here, so the badge always starts hidden until setShowLevel(true) is
		// called.
		levelTable.setVisible(showLevel);
		levelTable.align(align);

		if (this.unit == null) {
			levelTable.setVisible(false);
		}
	}

	public T getUnit() {
		return this.unit;
	}

	public boolean isSelected() {
		return selected;
	}

	protected void refresh() {
		boolean isEnabled = false;
		int count = 0;

		if (unit != null) {
			// Update icon
			this.setContent(new Image(resourceManager.getResourceTyped(unit.icon, TextureRegion.class)));
			if (unit instanceof DynamicToggle) {
				DynamicToggle toggledEntry = (DynamicToggle) unit;
				isEnabled = toggledEntry.isEnabled();
				count = toggledEntry.getCount();
			}
		} else {
			// An empty slot drops its icon and its selection, so a cleared cell never stays
			// highlighted.
			this.setContent(null);
			setSelected(false);
		}

		// Update the style
		this.getButton().setStyle(Game.uiController.getButtonStyleByCount(isEnabled, count));
	}

	public void setShowLevel(boolean showLevel) {
		this.showLevel = showLevel;
		// Re-running setLevel with the current value recomputes the badge when showing is on. The
		// check below hides it when showing is off, because setLevel leaves visibility alone in
		// that case.
		this.setLevel(level.reveal());
		if (!showLevel || this.unit == null) {
			levelTable.setVisible(false);
		}
	}

	public void setUnit(T unit) {
		this.unit = unit;
		refresh();
		// Re-applies the current showLevel so the badge follows the new unit, for example hiding
		// it when the unit becomes null.
		setShowLevel(showLevel);
	}

	public void setLevel(int level) {
		this.level.store(level);
		levelLabel.setText(TextFormat.join(this.level.reveal()));
		if (showLevel) {
			// A level of 0 hides the badge; level 3 shows it with the text "3".
			if (this.level.reveal() == 0) {
				levelTable.setVisible(false);
			} else {
				levelTable.setVisible(true);
			}
		}
	}

	public void setResourceManager(ResourceBag resourceManager) {
		this.resourceManager = resourceManager;
		this.refresh();
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		selectedOverlay.setVisible(selected);
	}

	public void addCloseButton() {
		Image closeImage = new Image(Game.uiController.getRedTabDrawable());
		final Container<Image> container = new Container<Image>(closeImage).top().left().pad(3).size(25);
		// The marker takes no touches, so taps on it fall through to the cell and its listeners.
		container.setTouchable(Touchable.disabled);
		this.add(container);

		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Clears the notice mark in the list that matches the entry's type; other entry
				// types mark nothing.
				if (unit != null) {
					if (unit instanceof UnitData) {
						Game.profile.unitsToNotice.remove(unit.lid);
					} else if (unit instanceof Equipment) {
						Game.profile.equipmentsToNotice.remove(unit.lid);
					}
				}
				// The listener and the marker both remove themselves, so this runs only on the
				// first click.
				event.getListenerActor().removeListener(this);
				SlotCell.this.removeActor(container);
			}
		});
	}
}
