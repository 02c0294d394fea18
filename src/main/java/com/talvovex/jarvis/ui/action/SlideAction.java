/*
 * Temporal action that moves an actor in a straight line from where it is when begin runs to a
 * target position.
 */
package com.talvovex.jarvis.ui.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class SlideAction extends TemporalAction {


    private float startX;
    private float startY;

    private float targetX;
    private float targetY;

    private boolean useStartX;
    private boolean useStartY;

    public void setTargetX(float targetX) {
        this.targetX = targetX;
    }

    public void setTargetY(float targetY) {
        this.targetY = targetY;
    }

    /**
     * The start is read at begin, not at creation, so the slide starts wherever the actor is then.
     * An axis whose flag is on copies its start into the target and does not move.
     */
    protected void begin () {
        startX = actor.getX();
        startY = actor.getY();
        if (useStartX) targetX = startX;
        if (useStartY) targetY = startY;
    }

    public void setUseStartX (boolean useStartX) {
        this.useStartX = useStartX;
    }

    public void setUseStartY (boolean useStartY) {
        this.useStartY = useStartY;
    }

    protected void update(float percent) {
        actor.setPosition(startX + (targetX - startX) * percent, startY + (targetY - startY) * percent);
    }
}
