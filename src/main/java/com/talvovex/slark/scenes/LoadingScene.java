/*
 * Shows a spinning image with a loading percentage as an overlay scene. create() builds the stage;
 * updateScene() refreshes the label from getProgress() and adds up elapsed time; canDismiss()
 * holds the scene for at least MIN_SHOW_TIME. Enter and exit fade the stage root, and handleBack()
 * consumes the back key.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.OverlayScene;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.TopResourceBar;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

public class LoadingScene extends OverlayScene {

    /**
     * Created in create(); render, resize, dispose and the fade methods all use it, so they need
     * create() to have run first.
     */
    protected Stage stage;
    protected Label loadingLabel;

    /**
     * Seconds added up in updateScene() and compared with MIN_SHOW_TIME.
     */
    protected float elapsedTime = 0;

    @Override
    public void render() {
        stage.draw();
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup g = new PointerGroup();
        g.addPointer(Game.services.commonLoading);
        return Game.resources.batchOf(g);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        Toast2.resizeStage(stage, width, height);
    }

    // Fades the scene in; returns the transition time
    @Override
    public float getEnterDuration() {
        // The fade lasts 0.2 s but 0.1 is returned, so the fade goes on after the transition
        // reports that it is done.
        stage.getRoot().addAction(Actions.alpha(1, 0.2f, Interpolation.pow3In));
        return 0.1f;
    }

    // Fades the scene out; returns the transition time
    @Override
    public float getExitDuration() {
        super.getExitDuration();
        stage.getRoot().addAction(Actions.alpha(0, 0.2f, Interpolation.pow3In));
        return 0.2f;
    }

    @Override
    public void updateScene(float dt) {
        // Progress is a fraction turned into a rounded percent; for example 0.456 becomes 45.6 and
        // rounds to 46.
        loadingLabel.setText(Game.tModel.loading_btmp(MathUtils.round(getProgress() * 100)));

        stage.act(dt);
        this.elapsedTime += dt;
    }

    @Override
    public boolean canDismiss() {
        // Even when loading finishes at once, the scene stays up for at least 0.2 s of updates.
        return this.elapsedTime >= MIN_SHOW_TIME;
    }

    @Override
    public void create() {
        // The stage shares the scene's batch and is registered as an input processor so its actors
        // get input.
        stage = new Stage(Toast2.createExtendViewport(), batch);
        addInputProcessor(stage);

        Image loadingImg = new Image(resources.getResourceTyped(Game.services.commonLoading, TextureRegion.class));
        // Centring the origin makes the image spin in place, one full turn every SPIN_DURATION
        // seconds.
        loadingImg.setOrigin(loadingImg.getWidth() / 2, loadingImg.getHeight() / 2);
        loadingImg.addAction(Actions.forever(Actions.rotateBy(360, SPIN_DURATION)));

        // Starts without text; the first updateScene() call fills it in.
        loadingLabel = Game.uiController.createNormalLabel(null);

        Table table = Game.uiController.createTable();
        table.setFillParent(true);
        table.add(loadingImg);
        table.row().spaceTop(5);
        table.add(loadingLabel);

        stage.addActor(table);
    }

    @Override
    public void dispose() {
        stage.dispose();
    }

    @Override
    public void onFocusGained() {
        TopResourceBar b = Game.hudView.leftPanel;
        b.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("LOADING_SCENE");
    }

    @Override
    public boolean handleBack() {
        // Returning true consumes the back press, so back cannot leave the loading screen.
        return true;
    }

    /**
     * Seconds per full turn of the loading image.
     */
    private static final float SPIN_DURATION = 0.8f;
    private static final float MIN_SHOW_TIME = 0.2f;
}
