/*
 * Shows a dark, padded tooltip with a title and a wrapping message above a target actor, fading it
 * in on the target's stage and fading it out on hide. showAt first detaches the tooltip and
 * cancels pending fades, so repeated calls reuse one instance. A listener added to the stage hides
 * it on the next touch anywhere.
 */
package com.talvovex.slark.uinew;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.common.Game;

public class TooltipTable extends Table {
    private final static float FADE_DURATION = 0.1f;
    private final static float HIDE_DURATION = 0.3f;
    private final static float MAX_WIDTH = 300f;

    private Label titleLabel;
    private Label messageLabel;

    private final Vector2 position = new Vector2();

    private TooltipTouchListener touchListener = new TooltipTouchListener();

    public TooltipTable() {
        initLayout();
    }

    private void initLayout() {
        Widget background = new Image(Game.uiController.createDarkPatchDrawable());
        background.setFillParent(true);
        addActor(background);

        titleLabel = Game.uiController.createNormalLabel(null);
        messageLabel = Game.uiController.createNormalLabel(null, Align.left, true);

        this.pad(5, 10, 5, 10);
        this.add(titleLabel);
        this.row().spaceTop(5);
        // The message width is fixed at 300, so long text wraps instead of widening the tooltip.
        this.add(messageLabel).top().left().fillX().expandX().width(MAX_WIDTH);
    }

    public void showAt(Actor target, Float x, Float y, String title, String message) {
        remove();
        clearActions();

        Stage stage = target.getStage();
        titleLabel.setText(title);
        messageLabel.setText(message);
        pack(); // Needed to properly get actual tooltip size

        // x is the tooltip's horizontal center in target coordinates. Without it the tooltip is
        // centered on the target: a 100 wide target and a 60 wide tooltip give x 20.
        if (x != null) {
            position.x = x - getWidth() / 2;
        } else {
            position.x = (target.getWidth() - getWidth()) / 2;
        }
        // The tooltip's bottom edge sits at y in the target's local coordinates. Without y, it sits
        // on the target's top edge.
        position.y = y != null ? y : target.getHeight();
        target.localToStageCoordinates(position);
        setPosition(position.x, position.y);
        setColor(1, 1, 1, 0);
        addAction(fadeIn(FADE_DURATION));

        // If the target has no stage, the tooltip is sized and positioned but never added, so it
        // never shows and no touch listener is installed.
        if (stage != null) {
            stage.addActor(this);
            ActorUtils.keepInStage(this);
            toFront();
            stage.addListener(touchListener);
        }
    }

    public void show(Actor target, String title, String message) {
        showAt(target, null, null, title, message);
    }

    /**
     * Does nothing when the tooltip has no parent; otherwise it fades out over 0.3 s and then
     * removes itself.
     */
    public void hide() {
        if (hasParent()) {
            addAction(sequence(fadeOut(HIDE_DURATION), com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor()));
        }
    }

    /**
     * Simple class to remove tooltip when user clicks anywhere
     */
    private class TooltipTouchListener extends InputListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // Removes itself after one touch and returns false, so the touch still reaches
            // whatever was hit.
            hide();
            event.getStage().removeListener(this);
            return false;
        }
    }
}
