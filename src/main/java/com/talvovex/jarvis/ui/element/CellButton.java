/*
 * Button that keeps the actors it adds under integer ids, so callers can later fetch them, their
 * cells, or the label whose text to change. It can also force its pressed state and its preferred
 * size.
 */
package com.talvovex.jarvis.ui.element;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.HashMap;
import java.util.Map;

@Deprecated
public class CellButton extends Button {

	/**
	 * The reserved ids are negative, so caller ids of zero or above never clash with them.
	 */
	public static final int LABEL_ID = -1;
	public static final int ICON_ID = -2;

	protected Map<Integer, Actor> actorsById = new HashMap<Integer, Actor>();
	protected boolean pressedOverride = false;
	protected Float prefWidthOverride = null;
	protected Float prefHeightOverride = null;

	public CellButton(ButtonStyle buttonStyle) {
		super(buttonStyle);
	}

	public Cell<?> putActor(int id, Actor actor) {
		actorsById.put(id, actor);
		return add(actor);
	}

	@SuppressWarnings("unchecked")
	public <T extends Actor> T getActor(int id, Class<T> clazz) {
		// Unchecked cast: a stored actor of another class fails only where the result is used as
		// T.
		return (T) actorsById.get(id);
	}

	public Cell<?> getCellById(int id) {
		return getCell(getActor(id, Actor.class));
	}

	public Map<Integer, Actor> getActors() {
		return actorsById;
	}

	public void setPressedOverride(boolean pressedOverride) {
		this.pressedOverride = pressedOverride;
	}

	/**
	 * Null for either dimension falls back to the size the button computes itself.
	 */
	public void setPrefSizeOverride(Float width, Float height) {
		this.prefWidthOverride = width;
		this.prefHeightOverride = height;
	}

	@Override
	public float getPrefHeight() {
		return prefHeightOverride != null ? prefHeightOverride : super.getPrefHeight();
	}

	@Override
	public float getPrefWidth() {
		return prefWidthOverride != null ? prefWidthOverride : super.getPrefWidth();
	}

	@Override
	public boolean isPressed() {
		return !pressedOverride ? super.isPressed() : pressedOverride;
	}

	public void setText(CharSequence text) {
		Label label = getActor(LABEL_ID, Label.class);
		if (label != null) {
			label.setText(text);
		}
	}

}
