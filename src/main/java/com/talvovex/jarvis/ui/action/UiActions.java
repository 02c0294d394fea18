/*
 * Factory methods in the style of the library's Actions class. Each takes a pooled instance of a
 * custom action, fills in target, duration and interpolation, and returns it unstarted. Every
 * plain variant forwards to its interpolated variant with linear interpolation. The move and slide
 * builders pick the moving axis through the use-start flags, so the other axis keeps its position
 * when the action begins.
 */
package com.talvovex.jarvis.ui.action;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;

public class UiActions extends Actions {

    public static FadeToAction fadeTo (float alpha, float duration) {
        return fadeToInterpolated(alpha, duration, Interpolation.linear);
    }

    public static FadeToAction fadeToInterpolated (float alpha, float duration, Interpolation interpolation) {
        // action obtains the instance from the library's pool, so fields of this subclass may
        // still hold values from an earlier use until they are set here.
        FadeToAction action = action(FadeToAction.class);
        action.setTargetAlpha(alpha);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static AlphaAction alphaAction(float alpha, float duration) {
    	return alphaActionInterpolated(alpha, duration, Interpolation.linear);
    }
    
    public static AlphaAction alphaActionInterpolated(float alpha, float duration, Interpolation interpolation) {
    	return alpha(alpha, duration, interpolation);
    }
    
    public static SetDisabledAction setDisabledAction(boolean disabled) {
        SetDisabledAction action = action(SetDisabledAction.class);
        action.setDisabled(disabled);
        return action;
    }

    public static MoveToAction moveToLinear (float x, float y, float duration) {
        return moveToInterpolated(x, y, duration, Interpolation.linear);
    }

    public static MoveToAction moveToInterpolated(float x, float y, float duration, Interpolation interpolation) {
        MoveToAction action = action(MoveToAction.class);
        action.setTargetX(x);
        action.setTargetY(y);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        // Both flags are cleared on every call because a pooled MoveToAction could still have one
        // on from an earlier moveToX or moveToY.
        action.setUseStartX(false);
        action.setUseStartY(false);
        return action;
    }

    public static MoveToAction moveToX (float x, float duration) {
        return moveToXInterpolated(x, duration, Interpolation.linear);
    }

    public static MoveToAction moveToXInterpolated (float x, float duration, Interpolation interpolation) {
        // The 0 passed for y never takes effect: with useStartY on, begin replaces the y target
        // with the actor's current y.
        final MoveToAction action = moveToInterpolated(x, 0, duration, interpolation);
        action.setUseStartY(true);
        return action;
    }

    public static SlideAction slideIn(float x, float duration)
    {
        return slideInInterpolated(x, duration, Interpolation.linear);
    }

    /**
     * Only x is targeted; targetY is left as is because useStartY makes begin copy the current y
     * into it.
     */
    public static SlideAction slideInInterpolated (float x, float duration, Interpolation interpolation) {
        SlideAction action = action(SlideAction.class);
        action.setTargetX(x);
        action.setUseStartX(false);
        action.setUseStartY(true);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }

    public static MoveToAction moveToY(float y, float duration) {
        return moveToYInterpolated(y, duration, Interpolation.linear);
    }

    public static MoveToAction moveToYInterpolated (float y, float duration, Interpolation interpolation) {
        final MoveToAction action = moveToInterpolated(0, y, duration, interpolation);
        action.setUseStartX(true);
        return action;
    }

    public static SlideAction slideOut(float y, float duration)
    {
        return slideOutInterpolated(y, duration, Interpolation.linear);
    }

    /**
     * Mirror of slideIn on the other axis: it moves y to the given value and keeps x.
     */
    public static SlideAction slideOutInterpolated (float y, float duration, Interpolation interpolation) {
        SlideAction action = action(SlideAction.class);
        action.setTargetY(y);
        action.setUseStartX(true);
        action.setUseStartY(false);
        action.setDuration(duration);
        action.setInterpolation(interpolation);
        return action;
    }


}
