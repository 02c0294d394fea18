/*
 * A scene attached to a parent scene that reports the parent's loading progress, counts itself as
 * fully loaded and consumes the back key.
 */
package com.talvovex.jarvis.scenes;

public abstract class OverlayScene extends Scene {
    /** This overlay parent, if this overlay has been added into a scene */
    Scene parent;

    /**
     * Needs parent to be set; with parent load progress 0.5 and resource progress 0.8 this gives
     * 0.65, and once the parent reports 1 only the resource progress counts.
     */
    public final float getProgress() {
        float parentProgress = parent.getLoadProgress(false);
        if(parentProgress < 1) {
            return (parent.resources.getProgress() + parentProgress) / 2;
        }
        else {
            return parent.resources.getProgress();
        }
    }

    @Override
    public final float getLoadProgress(boolean firstCall) {
        return 1;
    }

    @Override
    public final OverlayScene getLoadingOverlay() {
        return null;
    }

    public boolean canDismiss() {
        return true;
    }

    @Override
    public boolean handleBack() {
        return true;
    }
}
