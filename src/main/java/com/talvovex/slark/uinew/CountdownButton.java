/*
 * Overlays a timer label and a large text button in one Stack so that only one of them shows at a
 * time: the label while the timer has time remaining, the button otherwise. act re-checks this
 * every frame from the label's remaining time, and setTime restarts the timer and sets the
 * button's visibility at once.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.uinew.TimerLabel.DisplayMode;

public class CountdownButton extends Container<Actor> {

    float spacing;

    TimerLabel timerLabel;

    private TextButton button;

    public CountdownButton(String label) {
        button = Game.uiController.createTextButtonLarge(label);
        timerLabel = new TimerLabel("", " ");
        timerLabel.setAlignment(Align.center);
        timerLabel.setDisplayMode(DisplayMode.Normal);

        buildStack();
    }

    private void buildStack() {
        Stack stack = new Stack();
        stack.add(timerLabel);
        stack.add(button);
        setActor(stack);
    }
    
    public TextButton getButton() {
        return button;
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // Checked every frame, so when the timer reaches zero the button reappears without any
        // further call.
        if (timerLabel.getRemaining() > 0) {
            timerLabel.setVisible(true);
            button.setVisible(false);
        } else {
            timerLabel.setVisible(false);
            button.setVisible(true);
        }
    }

    public TimerLabel getTimerLabel() {
        return timerLabel;
    }

    public long getTime() {
        return timerLabel.getRemaining();
    }

    public void setTime(long time) {
        timerLabel.reset(time);
        // Sets the button at once so it is right before the next act runs; a zero or negative time
        // shows the button.
        button.setVisible(time <= 0);
    }
}
