/*
 * Temporal action on an actor's color alpha: the target is set beforehand, and begin records the
 * current alpha and then sets the alpha to that target.
 */
package com.talvovex.jarvis.ui.action;

import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class FadeToAction extends TemporalAction {

    private float startAlpha;
    private float targetAlpha;

    public void setTargetAlpha(float alpha) {
        this.targetAlpha = alpha;
    }

    protected void begin() {
        startAlpha = actor.getColor().a;
        actor.getColor().a = targetAlpha;
    }

    protected void update(float percent) {
        actor.getColor().a = (startAlpha - targetAlpha) * percent;
    }
}
