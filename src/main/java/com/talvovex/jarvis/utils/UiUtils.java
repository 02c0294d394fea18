package com.talvovex.jarvis.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.Layout;

/**
 * Helpers for scene2d actor trees.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * Lays out the actor, then every actor below it with the sizes it was given.
     */
    public static void validateAll(Actor actor) {
        if (actor instanceof Layout) {
            ((Layout) actor).validate();
        }
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                validateAll(child);
            }
        }
    }
}
