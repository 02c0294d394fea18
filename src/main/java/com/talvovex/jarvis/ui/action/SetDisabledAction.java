/*
 * One-shot action that applies a stored disabled flag to its actor when the actor is Disableable
 * and otherwise leaves it alone.
 */
package com.talvovex.jarvis.ui.action;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;

public class SetDisabledAction extends Action {

    private boolean disabled;

    public void setDisabled (boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Returning true ends the action on its first act call.
     */
    public boolean act (float delta) {
        Actor actor = this.actor;
        if (actor instanceof Disableable) {
            ((Disableable)actor).setDisabled(disabled);
        }
        return true;
    }
}
