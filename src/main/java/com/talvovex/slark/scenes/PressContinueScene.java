/*
 * Shows a themed guide image with a press-to-continue hint that fits the current input mode. The
 * chosen theme sets which image is loaded, and create lays it out above the hint label. Input is
 * bound to restart controls only while the scene has focus. Back closes the scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.ui.action.UiActions;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.scenes.basic.StageScene;
import com.talvovex.slark.uinew.UiConstants;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.GameCommonUtil;
import com.talvovex.slark.utils.InputBindings;

public class PressContinueScene extends StageScene {

    private final ResourcePointer themeResource;

    /**
     * A theme with no matching case leaves the image pointer null.
     */
    public PressContinueScene(Theme theme) {
        switch (theme) {
            case UI:
                themeResource = Game.services.tvGuideUi;
                break;
            case Battle:
                themeResource = Game.services.tvGuideBattle;
                break;
            default:
                themeResource = null;
                break;
        }
    }

    @Override
    public void onFocusLost() {
        super.onFocusLost();

        // Controls stay unbound while the scene is entered; onFocusGained binds the restart controls.
        InputBindings.unbindControls(this);
    }

    @Override
    public ResourceBag getResources() {
        PointerGroup group = new PointerGroup();
        group.addPointer(themeResource);
        return Game.resources.batchOf(group);
    }

    /**
     * The returned 0.1 seconds is how long the enter transition lasts, shorter than the 0.2-second
     * actions it queues.
     */
    @Override
    public float getEnterDuration() {
        // Each call queues a slide of the root in from half the stage height and a fade in from 0.
        stage
                .getRoot()
                .addAction(
                        UiActions.moveToYInterpolated(stage.getHeight() / 2,
                                0.2f, UiConstants.SLIDE_OUT_CURVE));
        stage.getRoot().addAction(
                UiActions.fadeToInterpolated(0f, 0.2f, Interpolation.pow3In));
        return 0.1f;
    }

    @Override
    public float getExitDuration() {
        // Slides the root out and fades it to zero over 0.2 seconds, the same time the exit
        // reports.
        stage
                .getRoot()
                .addAction(
                        UiActions.slideOutInterpolated(stage.getHeight() / 2,
                                0.2f, UiConstants.SLIDE_IN_CURVE));
        stage.getRoot().addAction(
                UiActions.alphaActionInterpolated(0f, 0.2f, Interpolation.pow3Out));
        return 0.2f;
    }

    @Override
    public void create() {
        super.create();

        // Fit scaling keeps the image's aspect ratio; the padding is 20 above, left and right and
        // 5 below, next to the hint.
        Image logoImage = new Image(bagReader.get(
                themeResource, TextureRegion.class));
        logoImage.setScaling(Scaling.fit);
        Actor desc = Game.uiController.createTinyLabel(GameCommonUtil
                .pickByInputMode(Game.tModel.press_to_continue_controller,
                        Game.tModel.press_to_continue_remote));
        desc.setColor(UiSkinFactory.COLOR_WHITE);

        Table table = Game.uiController.createTable();
        table.setFillParent(true);
        table.add(logoImage).pad(20f, 20f, 5f, 20f);
        table.row();
        table.add(desc);

        stage.addActor(table);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();

        // Each time the scene regains focus, restart controls are bound, the default left panel is
        // shown and ads are reloaded.
        InputBindings.bindRestartControls(this);

        Game.hudView.leftPanel.showDefault();

        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // Whatever happen, as long as this scene is open,
        // it should be closed
        close();
        // Returning true consumes the back press so it goes no further.
        return true;
    }

    public enum Theme {
        UI, Battle
    }
}
