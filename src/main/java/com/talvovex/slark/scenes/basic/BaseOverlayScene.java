package com.talvovex.slark.scenes.basic;

import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.common.Game;

/**
 * A stage scene under the names the card game gives the scene steps: requireResources is the bag
 * the manager loads (kept as bag), requireAdditional(first) the extra loading the manager waits
 * for (first is true on the first call), requireLoadingScene the overlay shown meanwhile, focus
 * runs each time the scene becomes the top one, back answers the back key (true when handled),
 * transitionIn/transitionOut return the time of the entering and leaving animations, and
 * isNeedBlackBackground asks for the darkened layer under the scene.
 */
public abstract class BaseOverlayScene extends StageScene {

    protected ResourceBag bag;

    public ResourceBag requireResources() {
        return Game.resources.newBatch();
    }

    public float requireAdditional(boolean first) {
        return 1;
    }

    public Scene requireLoadingScene() {
        return null;
    }

    public void focus() {
    }

    public boolean back() {
        return false;
    }

    public void update(float delta) {
        super.updateScene(delta);
    }

    public float transitionIn() {
        return 0;
    }

    public float transitionOut() {
        return 0;
    }

    public boolean isNeedBlackBackground() {
        return false;
    }

    public void closeScene() {
        close();
    }

    @Override
    public ResourceBag getResources() {
        bag = requireResources();
        return bag;
    }

    @Override
    public float getLoadProgress(boolean first) {
        return requireAdditional(first);
    }

    @Override
    public OverlayScene getLoadingOverlay() {
        return (OverlayScene) requireLoadingScene();
    }

    @Override
    public void onFocusGained() {
        focus();
    }

    @Override
    public boolean handleBack() {
        return back();
    }

    @Override
    public void updateScene(float delta) {
        update(delta);
    }

    @Override
    public float getEnterDuration() {
        return transitionIn();
    }

    @Override
    public float getExitDuration() {
        return transitionOut();
    }

    @Override
    public boolean dimsScenesBelow() {
        return isNeedBlackBackground();
    }
}
