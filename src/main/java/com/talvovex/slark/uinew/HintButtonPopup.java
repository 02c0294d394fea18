/*
 * Shows a single hint button that slides in at mid-height from the left edge, bobs up and down,
 * and fades away on a click or after a delay. showHint first fades out the previous button, then
 * builds the new one and attaches its slide, bob and click handling. It then registers the button
 * with the navigator when one is set, plays a sound, and stores the button for the next
 * fadeOutCurrent.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.ui.topui.TopStage;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;

public class HintButtonPopup extends TopStage.TopElement {

    private static final float FADE_SECONDS = 0.2f;
    
    /**
     * The most recent hint button. The reference is kept even after the button leaves the stage,
     * which is why fadeOutCurrent checks its parent.
     */
    private Button currentButton = null;

    private FocusNavigator navigator;

    public HintButtonPopup() {
    }

    public void fadeOutCurrent() {
        // Skips a button already removed from the stage. Disabling it first blocks presses while
        // it fades.
        if (currentButton != null && currentButton.getParent() != null) {
            currentButton.setDisabled(true);
            currentButton.addAction(Actions.sequence(Actions.fadeOut(FADE_SECONDS), Actions.removeActor()));
        }
    }

    public void setNavigator(FocusNavigator navigator) {
        this.navigator = navigator;
    }

    public void showHint(boolean underline, float rightTime, final Runnable onClick, final Runnable onTimeout) {
        // Fade out the current button (if possible)
        fadeOutCurrent();

        // underline selects the next style; otherwise the previous style is used.
        final Button button = new Button(underline ? Game.uiController.buttonStyleNext : Game.uiController.buttonStylePrev);
        // Starts one button width left of offsetX, and the 1-second slide by width plus 15 ends 15
        // units right of offsetX. Timeline with rightTime 3: onTimeout runs at 4.0 s and removal
        // follows the 0.2 s fade at 4.2 s. Bobbing starts at 1 s and repeats a 1.2 s cycle of 20
        // units up and back.
        button.setPosition(
                -button.getWidth() + GameConfig.offsetX,
                stage.getHeight() / 2);

        // Add to stage
        stage.addActor(button);

        // Set action
        button.addAction(
                Actions.sequence(
                        // Slide it in
                        Actions.moveBy(button.getWidth() + 15, 0, 1, Interpolation.pow3Out),
                        // Delay
                        Actions.delay(rightTime),
                        // Run special task
                        null != onTimeout ? Actions.run(onTimeout) : Actions.delay(0),
                        // Fade it out
                        Actions.fadeOut(FADE_SECONDS),
                        // Remove it from stage
                        Actions.removeActor()));

        // Set jump action
        button.addAction(
                Actions.sequence(
                        Actions.delay(1),
                        Actions.forever(
                                Actions.sequence(
                                        Actions.moveBy(0, 20, 0.6f, Interpolation.pow3In),
                                        Actions.moveBy(0, -20, 0.6f, Interpolation.pow3In)))));

        // Click action
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disabled before fading so that later presses are ignored while the button
                // disappears.
                button.setDisabled(true);
                button.addAction(Actions.sequence(Actions.fadeOut(FADE_SECONDS), Actions.removeActor()));
                if (null != onClick) {
                    onClick.run();
                }
            }
        });

        // The navigator is optional; without setNavigator the button is not added to focus
        // navigation.
        if (navigator != null) {
            navigator.addFocusable(button);
        }

        // Add sound
        Game.uiController.soundReward.play();
        
        // Keep the button for later
        currentButton = button;
    }

    /**
     * Does nothing per frame, because all motion comes from the actions queued in showHint.
     */
    @Override
    public void update(float abdt) {
    }

    @Override
    protected void onAdded() {
    }

}
