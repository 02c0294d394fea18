/*
 * Mirrors another text field's text and cursor in a non-touchable field that slides down from the
 * top of the top stage, stays while edits keep arriving, then slides back up and is removed.
 * copyFrom calls reveal, which attaches the field on first use, starts or redirects the slide-in
 * and restarts the hold countdown. update lowers that countdown each frame and calls hide when it
 * reaches zero. The element must be added to a TopStage before copyFrom, because reveal uses the
 * stage it assigns.
 */
package com.talvovex.jarvis.ui.topui;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.talvovex.jarvis.ui.ActorLayout;

public class FloatingTextInput extends TopStage.TopElement {
  private static final float SHOW_DURATION = 0.2f;
  private static final float HIDE_DURATION = 0.3f;
  /**
   * Seconds the field stays shown after the last copyFrom before update hides it.
   */
  private static final float HOLD_DURATION = 5f;
  /**
   * Countdown set by hide, so while nothing is copied, hide runs again every 5 seconds.
   */
  private static final float RESET_DURATION = 5f;

  /**
   * Gap between the stage's top edge and the field's top edge once shown; kept non-negative by
   * setOffset.
   */
  private float offset;
  private float countdown;
  private TextField textField;

  public FloatingTextInput(TextField.TextFieldStyle style) {
    textField = new TextField("", style);
    textField.setWidth(300);
    textField.setTouchable(Touchable.disabled);
    setOffset(5);
  }

  private void reveal() {
    if (textField.getParent() == null) {
      stage.addActor(textField);
      ActorLayout.alignCenterTopInStage(textField, stage, -textField.getHeight());
    }
    // Slides in while fully above the stage, or slides back down while moving. If it is already
    // showing, only the hold timer restarts.
    if (textField.getY() >= stage.getHeight()) {
      textField.clearActions();
      // Moves down by its own height plus the gap, so with height 40 and offset 5 the top edge
      // ends 5 units below the stage top.
      textField.addAction(Actions.moveBy(0, -(textField.getHeight() + offset), SHOW_DURATION));
    } else if (textField.hasActions()) {
      textField.clearActions();
      // An absolute target is used because a slide is in progress and a relative move from a
      // partial position would overshoot or stop short.
      textField.addAction(Actions.moveTo(textField.getX(),
        stage.getHeight() - textField.getHeight() - offset, SHOW_DURATION));
    }
    // Every copyFrom lands here, so typing continuously keeps the field up.
    countdown = HOLD_DURATION;
  }

  @Override
  public void update(float delta) {
    // Count down for hide textfield
    countdown -= delta;
    if (countdown <= 0) {
      countdown = 0;
      // Clamping to zero first lets hide overwrite the countdown without a negative carry-over.
      hide();
    }
  }

  public void copyFrom(TextField tf) {
    reveal();
    textField.setText(tf.getText());
    textField.setCursorPosition(tf.getCursorPosition());
  }

  public void hide() {
    textField.clearActions();
    // The removeActor step detaches the field after it slides out, which is what makes reveal
    // re-add it next time.
    textField.addAction(Actions.sequence(
      Actions.moveBy(0, textField.getHeight() + offset, HIDE_DURATION),
      Actions.removeActor()));
    countdown = RESET_DURATION;
  }

  public void setOffset(float offset) {
    // A negative value gives the same gap, so setOffset(-5) and setOffset(5) behave alike.
    this.offset = Math.abs(offset);
  }

  @Override
  protected void onAdded() { }
}
