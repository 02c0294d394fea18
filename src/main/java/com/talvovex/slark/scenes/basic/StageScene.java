package com.talvovex.slark.scenes.basic;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.scenes.Scene;

/**
 * A base scene that have a stage
 */
public abstract class StageScene extends Scene {

    // ==================== Members ====================

    public Stage stage;
    /**
     * The bag the scene manager loaded from getResources, as the subclasses read it; some of them
     * shadow the name resources with a bag of their own.
     */
    protected ResourceBag sceneResources;
    /**
     * Reads resources from the same bag; the scenes call it bagReader, assets or loader.
     */
    protected final BagReader bagReader = new BagReader(), assets = bagReader, loader = bagReader;

    protected class BagReader {
        public <T> T get(ResourcePointer pointer, Class<T> type) {
            return resources.getResourceTyped(pointer, type);
        }

        public <T> T get(ResourcePointer pointer) {
            return resources.getResource(pointer);
        }

        public <T> T load(ResourcePointer pointer, Class<T> type) {
            return get(pointer, type);
        }

        public <T> T getResourceTyped(ResourcePointer pointer, Class<T> type) {
            return get(pointer, type);
        }

        public <T> T loadAsset(ResourcePointer pointer, Class<T> type) {
            return get(pointer, type);
        }

        public <T> T getTyped(ResourcePointer pointer, Class<T> type) {
            return get(pointer, type);
        }

        public <T> T getResource(ResourcePointer pointer) {
            return get(pointer);
        }
    }

    // ==================== Overridden Methods ====================

    @Override
    public void render() {
        stage.draw();

        Toast2.updateStageDebug(stage);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        Toast2.resizeStage(stage, width, height);
    }

    @Override
    public void updateScene(float delta) {
        // Stage actions, including the transitions, advance only here; render just draws.
        stage.act(delta);
    }

    // ==================== Methods ====================

    public void createStage(Viewport viewport) {
        // Same as create, but with a viewport chosen by the caller instead of the screen viewport.
        stage = new Stage(viewport, batch);
        sceneResources = resources;
        // Without this the stage receives no input.
        addInputProcessor(stage);
    }

    // ==================== Create & Dispose ====================

    @Override
    public void create() {
        stage = new Stage(Toast2.createScreenViewport(), batch);
        sceneResources = resources;
        addInputProcessor(stage);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

}
