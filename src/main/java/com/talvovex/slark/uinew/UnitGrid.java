/*
 * Lays out entries as a grid of slot cells. The grid can pad to a minimum number of empty slots,
 * merge repeated entries into one counted cell, and cover slots past lockLevel with a locked
 * overlay. Every setItems variant clears the table, adds one cell per slot and breaks rows every
 * `columns` cells. Each variant then installs a table-wide fallback click handler and packs the
 * table. In row mode, each row is a nested table held in currentRow. Configuration setters do not
 * rebuild, so they must come before a setItems call.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.DynamicIndex.UnitData;
import com.talvovex.slark.ingame.model.UpgradeData;

import java.util.ArrayList;
import java.util.HashMap;

public class UnitGrid<T extends CommonEntry> extends Table {

	public interface SelectCallback<T extends CommonEntry> {
		/**
		 * index is the slot position, value is null for an empty slot, and locked reports the lock
		 * overlay.
		 */
		void onSelect(int index, T value, boolean locked);
	}

	private static final float defaultCellSize = 72;

	protected FocusNavigator navigator = null;
	protected boolean padToMin;
	protected boolean countCopies;
	/**
	 * -1 or 0 locks nothing; a positive value locks every slot at or past that index.
	 */
	protected int lockLevel;
	protected int minSlots;
	protected float itemSize;
	protected int columns;
	protected float itemSpacing;
	protected int alignment;
	private ClickListener selectListener;
	private final float padding = 10;
	private boolean rowMode = false;
	private Table currentRow;

	public UnitGrid() {
		this(true);
	}

	public UnitGrid(boolean padToMin) {
		// countCopies defaults to the opposite of padToMin.
		this(padToMin, !padToMin);
	}

	public UnitGrid(boolean padToMin, boolean countCopies) {
		this(padToMin, countCopies, null);
	}

	public UnitGrid(boolean padToMin, FocusNavigator navigator) {
		this(padToMin, !padToMin, navigator);
	}

	public UnitGrid(FocusNavigator navigator) {
		this(true, false, navigator);
	}

	public UnitGrid(boolean padToMin, boolean countCopies, FocusNavigator navigator) {
		this.navigator = navigator;
		this.padToMin = padToMin;
		this.countCopies = countCopies;
		lockLevel = -1;
		minSlots = 6;
		itemSize = defaultCellSize;
		columns = 6;
		itemSpacing = 0;
		alignment = Align.left;
		selectListener = null;

		enableTouch();
	}

	private void addItem(ResourceBag resourceManager, final int index, final T unit, Integer level, Integer count,
			final SelectCallback<T> callback) {
		addCell(resourceManager, index, false, unit, level, count, null, false, callback);
	}

	private void addCell(ResourceBag resourceManager, final int index, boolean selected, final T unit, Integer level,
			Integer count, Actor additionalActor, boolean stackActor, final SelectCallback<T> callback) {
		Actor actor = Game.uiController.createSlotTable(resourceManager, unit, level, count);
		// For example, with lockLevel 3 and six slots, indices 3, 4 and 5 are locked.
		boolean locked = (lockLevel > 0 && index >= lockLevel);

		// A locked slot is a Stack with an action-style Button drawn over the slot actor.
		Actor cell = locked ? new Stack() : actor;
		if (locked) {
			((Stack) cell).add(actor);
			((Stack) cell).add(new Button(Game.uiController.buttonStyleAction));
		}

		// Listener
		if (callback != null) {
			final boolean _locked = locked;
			cell.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					callback.onSelect(index, unit, _locked);
				}
			});
			// Only cells that have a callback are registered with the navigator.
			notifyNavigator(cell);
		}

		// Add additional actor if present
		if (additionalActor != null) {
			// The slot is wrapped with its extra actor, which goes below it when stackActor is set
			// and to its right otherwise.
			Table additionalCell = Game.uiController.createTable();
			additionalCell.add(cell).size(itemSize);
			if (stackActor) {
				additionalCell.row().spaceTop(0);
				additionalCell.add(additionalActor).fill();
			} else {
				additionalCell.add(additionalActor).spaceLeft(padding).fill();
			}
			cell = additionalCell;
		}

		Cell<?> c;
		// In row mode, cells go into the current row table instead of this table.
		if (rowMode && currentRow != null) {
			c = currentRow.add(cell).expand();
		} else {
			c = add(cell).expand();
		}

		switch (alignment) {
		case Align.left:
			c.left();
			break;
		case Align.right:
			c.right();
			break;
		case Align.center:
			c.center();
			break;
		}
		// Wrapped cells size themselves; only bare slots are forced to itemSize.
		if (!(cell instanceof Table)) {
			c.size(itemSize);
		}

		// Uses a left gap of itemSpacing when it is non-zero, otherwise the 10-unit padding.
		if (itemSpacing != 0) {
			c.spaceLeft(itemSpacing);
		} else {
			c.spaceLeft(padding);
		}

		if (selected) {
			// The focus group wraps the slot actor itself, not its lock stack or wrapper.
			new ActorFocusGroup(this.getStage(), actor, false);
		}
	}

	private void addCellWithFlag(ResourceBag resourceManager, final int index, boolean selected, final T unit,
			Integer level, Integer count, final SelectCallback<T> callback) {
		addCell(resourceManager, index, selected, unit, level, count, null, false, callback);
	}

	private void setClickHandler(final SelectCallback<T> callback, final int index, final T value, final boolean flag) {
		// Only one fallback listener exists; each rebuild replaces the previous one.
		if (selectListener != null) {
			removeListener(selectListener);
		}

		addListener(selectListener = new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Acts only on clicks that no earlier listener marked handled.
				if (event.isHandled()) {
					return;
				}
				if (callback != null) {
					callback.onSelect(index, value, flag);
				}
			}
		});
	}

	private void notifyNavigator(Actor actor) {
		if (navigator != null) {
			this.navigator.addFocusable(actor);
		}
	}

	private void clearItems() {
		clearChildren();
		// Forgetting the row makes row mode start a new row table on the next build.
		currentRow = null;
	}

	private void relayout() {
		pack();
	}

	/**
	 * Returns null without a unit or upgrade data. Portable UnitData reports its skill level;
	 * other entries report their index plus one, so index 2 gives level 3.
	 */
	private Integer getLevelOf(T unit, UpgradeData upgradeData) {
		if (unit == null || upgradeData == null) {
			return null;
		}
		if (unit instanceof UnitData) {
			UnitData unitData = (UnitData) unit;
			if (unitData.portable) {
				return unitData.getPortableSkillDetails().skillLevel;
			}
		}
		return upgradeData.getLevelIndexOf(unit.lid) + 1;
	}

	private void enableTouch() {
		this.setTouchable(Touchable.enabled);
	}

	public Actor getActorAt(int index) {
		// In row mode the cells hold row tables, and wrapped cells hold Tables rather than slots.
		return this.getCells().get(index).getActor();
	}

	public void hide() {
		clearItems();
		relayout();
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setRowMode() {
		this.rowMode = true;
	}

	public UnitGrid<T> setItemSpacing(float itemSpacing) {
		this.itemSpacing = itemSpacing;
		return this;
	}

	public void setItemSize(float itemSize) {
		this.itemSize = itemSize;
	}

	public void setMinSlots(int minSlots) {
		this.minSlots = minSlots;
	}

	public void setNavigator(FocusNavigator navigator) {
		this.navigator = navigator;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public void setLockLevel(int lockLevel) {
		this.lockLevel = lockLevel;
	}

	public void setItems(ResourceBag resourceManager, ArrayList<T> units, UpgradeData upgradeData,
			HashMap<String, SimpleSecureInt> unitCounts, SelectCallback<T> callback) {
		clearItems();

		// For example, 4 entries with minSlots 6 give 6 slots, and the last two are empty.
		int realSlots = padToMin ? Math.max(units.size(), minSlots) : units.size();

		int cellIndex = 0;
		for (int i = 0; i < realSlots; i++) {
			T unit = i < units.size() ? units.get(i) : null;
			Integer level = getLevelOf(unit, upgradeData);
			Integer count = null;
			boolean duplicate = false;

			// Copies are matched by identity and the count includes the entry itself. For [A, B,
			// A], slot 0 gets count 2, and slot 2 finds A at j = 0 and is skipped.
			if (unit != null && countCopies) {
				count = 0;
				for (int j = 0; j < realSlots; j++) {
					T subunit = j < units.size() ? units.get(j) : null;
					if (subunit != null && subunit == unit) {
						if (j < i) { // Count at first one only
							unit = null;
							count = null;
							duplicate = true;
							break;
						} else {
							count++;
						}
					}
				}
			}

			if (!duplicate) {
				SimpleSecureInt unitCount = unitCounts == null || unit == null ? null : unitCounts.get(unit.lid);
				// Adds the stored count for the lid; 2 copies plus a stored 3 gives 5. Without a
				// stored value, total stays equal to count, which may be null.
				Integer total = count;
				if (unitCount != null) {
					total = (count == null ? 0 : count) + unitCount.reveal();
				}
				if (rowMode) {
					// cellIndex counts only placed cells, so skipped duplicates leave no gap,
					// while the callback still gets the original slot index i.
					if (cellIndex % columns == 0) {
						currentRow = Game.uiController.createTable();
						add(currentRow).expandX();
					}
				}
				addItem(resourceManager, i, unit, level, total,
						callback);
				++cellIndex;
				if (cellIndex % columns == 0) {
					row().spaceTop(5);
				}
			}
		}
		T firstUnit = units != null && units.size() > 0 ? units.get(0) : null;
		// Fallback clicks report index 0 with the first entry, unlocked.
		setClickHandler(callback, 0, firstUnit, false);
		relayout();
	}

	public void setItems(ResourceBag resourceManager, ArrayList<T> units, SelectCallback<T> callback) {
		setItems(resourceManager, units, null, null, callback);
	}

	public void setItemsArray(ResourceBag resourceManager, T[] units, int focusedIndex, UpgradeData upgradeData,
			SelectCallback<T> callback) {
		clearItems();

		int realSlots = padToMin ? Math.max(units.length, minSlots) : units.length;

		int ui = 0; // unit index
		int cellIndex = 0;
		for (int i = 0; i < realSlots; i++) {
			T unit = ui < units.length ? units[ui] : null;
			boolean seen = true;
			// When padded and not counting, a portable UnitData is held back from the first four
			// slots, and ui stays put so the entry is tried again next slot. For [P] with six
			// slots, slots 0 to 3 are empty and P shows at slot 4.
			if (!countCopies && padToMin && unit instanceof UnitData && ((UnitData) unit).portable && i < 4) {
				seen = false;
				unit = null;
			}
			if (seen) {
				++ui;
			}
			Integer level = getLevelOf(unit, upgradeData);
			Integer count = null;
			boolean duplicate = false;

			if (unit != null && countCopies) {
				count = 0;
				// Counting runs only with countCopies, when nothing is held back and ui equals i,
				// so units[j] lines up with the slot index.
				for (int j = 0; j < realSlots; j++) {
					T subunit = j < units.length ? units[j] : null;
					if (subunit != null && subunit == unit) {
						if (j < i) { // Count at first one only
							unit = null;
							count = null;
							duplicate = true;
							break;
						} else {
							count++;
						}
					}
				}
			}

			if (!duplicate) {
				if (rowMode) {
					if (cellIndex % columns == 0) {
						currentRow = Game.uiController.createTable();
						add(currentRow).expandX();
					}
				}
				// focusedIndex is a slot index; the overloads pass -1, which focuses nothing.
				addCellWithFlag(resourceManager, i, (i == focusedIndex), unit, level, count, callback);
				++cellIndex;
				if (cellIndex % columns == 0) {
					row().spaceTop(5);
				}
			}
		}
		T firstUnit = units != null && units.length > 0 ? units[0] : null;
		setClickHandler(callback, 0, firstUnit, false);
		relayout();
	}

	public void setItemsArray(ResourceBag resourceManager, T[] units, UpgradeData upgradeData,
			SelectCallback<T> callback) {
		setItemsArray(resourceManager, units, -1, upgradeData, callback);
	}

	public void setItemsArray(ResourceBag resourceManager, T[] units, SelectCallback<T> callback) {
		setItemsArray(resourceManager, units, null, callback);
	}

	public void setItemsWithActors(ResourceBag resourceManager, T[] units, Actor[] customActors, boolean stackActor,
			SelectCallback<T> callback) {
		clearItems();

		int realSlots = padToMin ? Math.max(units.length, minSlots) : units.length;

		for (int i = 0; i < realSlots; i++) {
			T unit = i < units.length ? units[i] : null;
			// customActors is read for every slot, padded ones included, so it needs at least
			// realSlots entries. This variant does not merge copies and ignores row mode.
			addCell(resourceManager, i, false, unit, null, null, customActors[i], stackActor, callback);

			if ((i + 1) % columns == 0) {
				row().spaceTop(15);
			}
		}
		T firstUnit = units != null && units.length > 0 ? units[0] : null;
		setClickHandler(callback, 0, firstUnit, false);
		relayout();
	}

	public void setItemsWithLabels(ResourceBag resourceManager, T[] units, String[] labels, boolean stackActor,
			SelectCallback<T> callback) {
		setItemsWithLabelsAndColors(resourceManager, units, labels, null, stackActor, callback);
	}

	public void setItemsWithLabelsAndColors(ResourceBag resourceManager, T[] units, String[] labels,
			Color[] overrideColors, boolean stackActor, SelectCallback<T> callback) {
		clearItems();

		int realSlots = padToMin ? Math.max(units.length, minSlots) : units.length;

		for (int i = 0; i < realSlots; i++) {
			T unit = i < units.length ? units[i] : null;
			Color overrideColor = overrideColors != null && i < overrideColors.length ? overrideColors[i] : null;
			// labels needs an entry for every slot, while overrideColors may be null or shorter
			// than the slot count.
			Actor label = Game.uiController.createNormalLabel(labels[i], 1, false);
			if (overrideColor != null) {
				label.setColor(overrideColor);
			}
			addCell(resourceManager, i, false, unit, null, null, label, stackActor, callback);

			if ((i + 1) % columns == 0) {
				row().spaceTop(5);
			}
		}
		T firstUnit = units != null && units.length > 0 ? units[0] : null;
		setClickHandler(callback, 0, firstUnit, false);
		relayout();
	}
}
