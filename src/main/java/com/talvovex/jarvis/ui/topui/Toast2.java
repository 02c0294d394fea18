/*
 * Shows short text notices ("toasts") centred on the top stage that rise slightly, hold, fly
 * upward while fading, and then detach themselves. showShort, showLong and show all end in
 * showColored, which builds the label inside an ExecutorTask on the element's scheduler, so the
 * element must be added to a TopStage first. Each new toast pushes the ones still listed upward by
 * its own height. update drops toasts whose actions have removed them from the stage and releases
 * their glow image.
 */
package com.talvovex.jarvis.ui.topui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.ui.element.GlowImage;

import java.util.Iterator;

public class Toast2 extends TopStage.TopElement {
  public static final float SHORT_DURATION = 3f;
  public static final float LONG_DURATION = 5f;

  /**
   * Font behind labelStyle; labels themselves take their font from labelStyle.
   */
  protected BitmapFont font;
  /**
   * Colour used by show, showShort and showLong; setTextColor copies into this instance.
   */
  protected Color textColor;
  protected boolean shadowEnabled;
  protected float shadowSize;
  protected Color shadowColor;
  protected Label.LabelStyle labelStyle;
  /**
   * Toasts not yet detached; update prunes it, showColored appends to it and moves its members.
   */
  protected final Array<Actor> toasts;

  public Toast2(BitmapFont font) {
    this.font = font;
    shadowEnabled = false;
    shadowSize = 2;
    shadowColor = new Color(Color.BLACK);
    textColor = new Color(Color.WHITE);
    labelStyle = new Label.LabelStyle(font, Color.WHITE);
    // Unordered array, so removing through the iterator may reorder the rest, which update does
    // not depend on.
    toasts = new Array<Actor>(false, 4);
  }

  @Override
  protected void onAdded() { }

  @Override
  public void update(float delta) {
    Iterator<Actor> iterator = toasts.iterator();
    while (iterator.hasNext()) {
      Actor toast = iterator.next();
      // A toast loses its parent only when its removeActor action has run at the end of its
      // animation.
      if (!toast.hasParent()) {
        iterator.remove();
        // Shadowed toasts are Groups whose first child is the glow image, as built in showColored,
        // so only that image needs disposing.
        if (toast instanceof Group && ((Group) toast).getChild(0) instanceof GlowImage) {
          ((GlowImage) ((Group) toast).getChild(0)).dispose();
        }
        AppLog.debug("remove old toast");
      }
    }
  }

  public void showShort(final String text) {
    show(text, SHORT_DURATION);
  }

  public void show(final String text, final float duration) {
    showColored(text, duration, textColor);
  }

  public void showColored(final String text, final float duration, final Color color) {
    ExecutorTask t = new ExecutorTask(scheduler) {
      @Override
      protected void execute() {
        // Create Label
        Label toastLabel = new Label(text, labelStyle);
        toastLabel.setTouchable(Touchable.disabled);
        toastLabel.setColor(color);
        toastLabel.setWrap(true);
        // Half the stage width with wrapping on, so long text grows in height and getPrefHeight
        // then reflects the wrapped lines.
        toastLabel.setWidth(stage.getWidth() / 2);
        toastLabel.setHeight(toastLabel.getPrefHeight());
        toastLabel.setAlignment(Align.center | Align.bottom);
        // Leaves the text block bottom-aligned within the label and each line centred.
        toastLabel.setAlignment(Align.bottom, Align.center);
        // Starts horizontally centred with its bottom at 45% of stage height, e.g. y = 270 on a
        // 600-high stage.
        toastLabel.setPosition(
          (stage.getWidth() - toastLabel.getWidth()) / 2,
          (stage.getHeight() * 0.45f));
        // Create Action
        float moveDistance = stage.getHeight() * 0.05f;
        // With duration 3: rise 5% of stage height over 0.3 s, hold 2.1 s, fly up 25% over 0.6 s,
        // while alpha falls to zero across the full 3 s.
        SequenceAction sequenceAction = Actions
          .sequence(
          Actions.parallel(     // Parallel 2 actions
            Actions.sequence( // Sequence 3 actions
              Actions.moveBy(0, moveDistance, duration * 0.1f, Interpolation.pow3In),
              Actions.delay(duration * 0.7f),
              Actions.moveBy(0, stage.getHeight() * 0.25f, duration * 0.2f, Interpolation.pow3Out)),
            Actions.alpha(0.0f, duration, Interpolation.pow3In)),
          // After 2 actions are done, action below is executed
          Actions.removeActor());

        Actor toast;
        if (shadowEnabled) {
          Group group = new Group();
          toast = group;
          // Added before the label so the glow draws behind the text.
          group.addActor(GlowImage.create(toastLabel, shadowSize, shadowColor, stage.getBatch()));
          group.addActor(toastLabel);
          group.addAction(sequenceAction);
        } else {
          toast = toastLabel;
          toast.addAction(sequenceAction);
        }
        // Move up old toasts
        for (int i = 0, size = toasts.size; i < size; i++) {
          Actor oldToast = toasts.get(i);
          // Uses the new label's height, so every older toast moves up exactly enough to clear the
          // new one.
          oldToast.addAction(Actions.moveBy(0, toastLabel.getHeight(), 0.1f, Interpolation.pow3Out));
          AppLog.debug("move old toast");
        }
        toasts.add(toast);
        // Add new toast
        stage.addActor(toast);
      }
    };
    t.schedule();
  }

  public void showLong(final String text) {
    show(text, LONG_DURATION);
  }

  // ---- Setters ----

  public void setShadowEnabled(boolean shadowEnabled) {
    this.shadowEnabled = shadowEnabled;
  }

  public void setShadowColor(Color shadowColor) {
    // Copies the values into the owned Color instead of keeping the caller's instance.
    this.shadowColor.set(shadowColor);
  }

  public void setShadowSize(float shadowSize) {
    this.shadowSize = shadowSize;
  }

  public void setTextColor(Color textColor) {
    this.textColor.set(textColor);
  }

}
