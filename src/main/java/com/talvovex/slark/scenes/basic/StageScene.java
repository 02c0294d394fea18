package com.talvovex.slark.scenes.basic;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.jarvis.scenes.Scene;
import com.talvovex.slark.utils.Messages;

/**
 * A base scene that have a stage
 */
public abstract class StageScene extends Scene {

    // ==================== Members ====================

    protected Stage stage;

    // ==================== Overridden Methods ====================

    @Override
    public void render() {
        stage.draw();

        Messages.updateStageDebug(stage);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);

        Messages.resizeStage(stage, width, height);
    }

    @Override
    public void update2(float delta) {
        // Stage actions, including the transitions, advance only here; render just draws.
        stage.act(delta);
    }

    // ==================== Methods ====================

    public void createStage(Viewport viewport) {
        // Same as create, but with a viewport chosen by the caller instead of the screen viewport.
        stage = new Stage(viewport, batch);
        // Without this the stage receives no input.
        addInputProcessor(stage);
    }

    // ==================== Create & Dispose ====================

    @Override
    public void create() {
        stage = new Stage(Messages.createScreenViewport(), batch);
        addInputProcessor(stage);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

}
