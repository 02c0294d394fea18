/*
 * Debug overlay that outlines the visible actors of a stage as rectangles in stage coordinates.
 * Each rectangle is colored by the nearest class in the actor's hierarchy that has a registered
 * color. One lazily created shared instance owns a ShapeRenderer, and render walks the actor tree
 * depth first inside a single line batch. dispose releases the renderer and clears the instance,
 * so the next getInstance builds a fresh one.
 */
package com.talvovex.jarvis.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

/**
 * Draws the bounds of the actors of a stage, colored by actor type, for debugging.
 */
@Deprecated
public class StageDebugRenderer {

	private static StageDebugRenderer instance;

	private static final float DEFAULT_SCALE = 1f;

	private final Vector2 tmpPosition = new Vector2();
	private final ShapeRenderer shapeRenderer = new ShapeRenderer();
	private final HashMap<Class, Color> colorsByType = new HashMap<Class, Color>();

	public static StageDebugRenderer getInstance() {
		if (instance == null) {
			instance = new StageDebugRenderer();
		}
		return instance;
	}

	public static void dispose() {
		if (instance != null) {
			instance.shapeRenderer.dispose();
			instance = null;
		}
	}

	/**
	 * Lookup tries the exact class first, then its superclasses, so a Label subclass is blue and a
	 * Table subclass matches Table before Group and is green.
	 */
	private StageDebugRenderer() {
		colorsByType.put(Label.class, Color.BLUE);
		colorsByType.put(Group.class, Color.RED);
		colorsByType.put(Table.class, Color.GREEN);
	}

	public void render(Stage stage) {
		renderFrom(stage, stage.getRoot());
	}

	public void renderFrom(Stage stage, Actor actor) {
		Gdx.gl.glLineWidth(DEFAULT_SCALE);
		shapeRenderer.setProjectionMatrix(stage.getViewport().getCamera().combined);
		shapeRenderer.setColor(Color.WHITE);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		drawNode(actor, 1f);
		shapeRenderer.end();
		Gdx.gl.glLineWidth(DEFAULT_SCALE);
	}

	private void drawNode(Actor actor, float z) {
		if (actor instanceof Group) {
			drawGroup((Group) actor, z);
		} else {
			drawActorBounds(actor, z);
		}

	}

	/**
	 * An invisible group returns before its children, so nothing inside it is outlined; children
	 * are drawn before the group's own rectangle.
	 */
	private void drawGroup(Group group, float z) {
		if (!group.isVisible()) {
			return;
		}
		Array<Actor> children = group.getChildren();
		for (int i = 0, n = children.size; i < n; i++) {
			Actor child = children.get(i);
			drawNode(child, z + 0.5f);
		}
		drawActorBounds(group, z);
	}

	private void drawActorBounds(Actor actor, float z) {
		if (!actor.isVisible()) {
			return;
		}
		shapeRenderer.setColor(Color.WHITE);
		Class<? extends Actor> tmp = actor.getClass();
		// Walks up from the actor's class and stops at Actor; a class with no registered ancestor
		// keeps the white set just above.
		while (tmp != null && tmp != Actor.class) {
			Color color = colorsByType.get(tmp);
			if (color != null) {
				shapeRenderer.setColor(color);
				break;
			}
			tmp = (Class<? extends Actor>) tmp.getSuperclass();
		}
		// The actor's x and y are relative to its parent, so they are mapped through the parent to
		// stage space; the root has no parent and its position is used as is.
		if (actor.getParent() != null) {
			Group parent = actor.getParent();
			parent.localToStageCoordinates(tmpPosition.set(actor.getX(), actor.getY()));
		} else {
			tmpPosition.set(actor.getX(), actor.getY());
		}

		shapeRenderer.rect(tmpPosition.x, tmpPosition.y, actor.getWidth(), actor.getHeight());
	}

}
