/*
 * Scene2d helpers: a visibility check that walks up the parent chain, clamping an actor's position
 * so it stays inside its stage, and validating a widget tree from the leaves up.
 */
package com.talvovex.jarvis.utils;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;
import com.badlogic.gdx.utils.Array;

public class ActorUtils {

  /**
   * Scratch vector reused across keepInStage calls to avoid allocating per call.
   */
  private final static Vector2 TMP_VECTOR = new Vector2();

  public static boolean isShownInHierarchy(Actor a) {
    // Null ends the recursion as true, so an actor counts as shown only if it and every ancestor
    // are visible.
    return a == null || (a.isVisible() && isShownInHierarchy(a.getParent()));
  }

  public static void keepInStage(Actor a) {
    Stage s = a.getStage();
    // Actors not on a stage are left where they are.
    if (s != null) {
      Vector2 v = TMP_VECTOR;
      a.localToStageCoordinates(v.set(0, 0));

      final float stageWidth = s.getWidth();
      final float stageHeight = s.getHeight();

      if (v.x < 0) {
        v.x = 0;
      }
      // Applied after the left clamp, so an actor wider than the stage ends with a negative x
      // aligned to the right edge; e.g. width 100 at x 750 on an 800-wide stage moves to x 700.
      if (v.x + a.getWidth() > stageWidth) {
        v.x = stageWidth - a.getWidth();
      }
      if (v.y < 0) {
        v.y = 0;
      }
      if (v.y + a.getHeight() > stageHeight) {
        v.y = stageHeight - a.getHeight();
      }

      // Converting back to local and then to parent space gives the coordinates that setPosition
      // expects.
      a.stageToLocalCoordinates(v);
      a.localToParentCoordinates(v);
      a.setPosition(v.x, v.y);
    }
  }

  public static void validateRecursive(WidgetGroup g) {
    Array<Actor> children = g.getChildren();
    for (int i = 0, size = children.size; i < size; ++i) {
      Actor actor = children.get(i);
      if (actor instanceof WidgetGroup) {
        WidgetGroup child = (WidgetGroup) actor;
        // Descendants are validated before their parent so the parent's layout uses their updated
        // sizes.
        validateRecursive(child);
      }
      if (actor instanceof Layout) {
        Layout child = (Layout) actor;
        child.validate();
      }
    }
    g.validate();
  }
}
