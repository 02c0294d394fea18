/*
 * Builds a square skill button with an optional icon, a fixed cost badge in the bottom-right
 * corner and a centered label that follows a SkillAction. On each act it asks the action whether
 * it is available and what its cost is. It disables the button when the action is unavailable and
 * shows the label only for a positive cost. Clicks go to onUse when the action is available and to
 * onCancel otherwise. ENABLED and DISABLED are shared actions that are always and never available.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.Game;

public class SkillButton extends ContentButtonStack {

    private static final float ICON_SIZE = 72f;

    private final SkillAction action;

    public static final SkillAction ENABLED = new EnabledSkillAction();

    public static final SkillAction DISABLED = new LockedSkillAction();

    public SkillButton(TextureRegion icon, Button.ButtonStyle buttonStyle, int cost,
            SkillAction action) {

        // A null icon passes null content to the parent.
        super(icon == null ? null : new Image(icon), buttonStyle);

        setSize(ICON_SIZE, ICON_SIZE);

        this.action = action;

        // This local label shows the constructor's cost and never changes; its badge is added only
        // when that cost is positive.
        Label costLabel = Game.uiController.createSmallLabel(TextFormat.joinShared(cost));
        costLabel.setColor(UiSkinFactory.COLOR_WHITE);
        costLabel.setAlignment(Align.right | Align.bottom);

        if (cost > 0) {
            costContainer = new Container<Actor>(costLabel);
            costContainer.pad(5).bottom().right();
            addActor(costContainer);
        }

        // The field is a different, centered label from the badge above; updateCost rewrites this
        // one and shows or hides it.
        this.costLabel = Game.uiController.createNormalLabel("");
        addActor(this.costLabel);
        this.costLabel.setVisible(false);
        this.costLabel.setAlignment(Align.center);

        addListener(new SkillClickListener());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // Polls the action every frame, so changes in availability or cost appear without any
        // event.
        updateCost(action.isAvailable(), action.getCost());
    }

    @Override
    public void setContent(Actor content) {
        super.setContent(content);
        // Clearing the content also removes the cost badge for good; later content does not bring
        // it back.
        if (content == null) {
            if (costContainer != null) {
                removeActor(costContainer);
                costContainer = null;
            }
        }
    }

    protected void updateCost(boolean enabled, float newCost) {
        button.setDisabled(enabled == false);
        costLabel.setText(TextFormat.joinToString(TextFormat.round(newCost, 1)));
        // A zero or negative cost hides the label, matching the getCost contract.
        if (newCost <= 0) {
            costLabel.setVisible(false);
        } else {
            costLabel.setVisible(true);
        }
    }

    private class SkillClickListener extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // Availability is checked again at click time rather than relying on the disabled
            // state set in act.
            if (action.isAvailable()) {
                action.onUse(SkillButton.this);
            } else {
                action.onCancel();
            }
        }
    }

    private static class LockedSkillAction extends SkillAction {

        @Override
        public boolean isAvailable() {
            return false;
        }
    }

    private static class EnabledSkillAction extends SkillAction {

        @Override
        public boolean isAvailable() {
            return true;
        }
    }

    private Container<Actor> costContainer;

    private Label costLabel;

    /**
     * Base action with no-op callbacks, zero cost and no availability; subclasses override only
     * what they need.
     */
    public static class SkillAction {

        /**
         * Called on click while the action is available.
         */
        public void onUse(SkillButton skill) {
        }

        /**
         * Called on click while the action is not available.
         */
        public void onCancel() {
        }

        /**
         * Value shown on the button; hidden when not positive.
         */
        public float getCost() {
            return 0;
        }

        /**
         * Whether the action can be executed; also enables the button.
         */
        public boolean isAvailable() {
            return false;
        }
    }
}
