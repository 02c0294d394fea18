/*
 * Temporal action that sets an actor's position on each update from a start captured in begin and
 * a target set beforehand. With setUseStartX or setUseStartY on, begin overwrites that axis's
 * target with its start, so that axis stays where it is whatever target was given.
 */
package com.talvovex.jarvis.ui.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class MoveToAction extends TemporalAction {

    private float startX, startY;
    private float targetX, targetY;
    private boolean useStartX, useStartY;

    public void setUseStartX (boolean useStartX) {
        this.useStartX = useStartX;
    }

    public void setUseStartY (boolean useStartY) {
        this.useStartY = useStartY;
    }

    protected void begin () {
        startX = actor.getX();
        startY = actor.getY();
        if (useStartX) targetX = startX;
        if (useStartY) targetY = startY;
    }

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }

    protected void update (float percent) {
        actor.setPosition(targetX + (startX - targetX) * percent, targetY + (startY - targetY) * percent);
    }
}
