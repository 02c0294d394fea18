/*
 * Provides a chat view: a scrolling message list above a text field and a send button. The button
 * and the text-input binding both send through sendMessage. That method passes the text to the
 * registered MessageListener and starts a cooldown that disables the button. The owner must call
 * updateCooldown every frame, or the button never becomes enabled again. Incoming lines arrive
 * through addMessage or addColoredMessage, which mask listed words before building a label.
 */
package com.talvovex.slark.uinew;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.utils.ActorUtils;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.utils.Toast2;

import java.util.regex.Pattern;

public class ChatPanel extends Table {

  // TYPES

  public interface MessageListener {

    /**
     * Receives the raw field text, at most once until the cooldown runs out.
     */
    public void onSend(String message);
  }

  // FIELDS

  private Table messageTable;

  private Table scrollContainer;
  private ScrollPane scrollPane;

  private TextField inputField;
  private Button sendButton;

  private MessageListener listener;

  /**
   * Reused for every message color, so adding a line allocates no Color.
   */
  private final Color tint = new Color();

  /**
   * Case-insensitive, with \b boundaries, so only whole words are masked and longer words that
   * merely contain a listed word are left alone.
   */
  private static final Pattern PROFANITY_PATTERN = Pattern.compile("(?i)\\b(hack|fuck|ass|butt|bitch|dick|cock)\\b");
  private static final String CENSOR_MASK = "***";
  /**
   * Measured in the same unit as the delta passed to updateCooldown.
   */
  private final float cooldownDuration = 5.0f;
  private float cooldown = 0.0f;
  private FocusNavigator navigator;

  // CONSTRUCTORS

  public ChatPanel() {
    this(null);
  }

  public ChatPanel(FocusNavigator navigator) {
    this.navigator = navigator;
    buildUi();
  }

  // METHODS

  private void openActor(Actor actor) {
    // Registers the actor only when a navigator was given; the no-argument constructor passes
    // null.
    if (navigator != null) {
      navigator.addFocusable(actor);
    }
  }

  private void sendMessage() {
    String message = inputField.getText();
    // The field is cleared even when a missing listener or a running cooldown blocks the send, so
    // that text is dropped.
    if (message.length() > 0) {
      inputField.setText("");
      if (listener != null && cooldown <= 0f) {
        listener.onSend(message);
        startCooldown();
      }
    }
  }

  private void buildUi() {
    messageTable = Game.uiController.createTable().bottom().left();
    // Aligned bottom-left, so a short list of messages sits at the bottom of the pane.
    scrollPane = Game.uiController.createFadeScrollPane(true, messageTable);

    inputField = Game.uiController.createTextField();
    inputField.setMessageText(Game.tModel.tap_to_type);

    sendButton = Game.uiController.createTextButtonLarge(Game.tModel.send);

    scrollContainer = Game.uiController.createTable();
    scrollContainer.top().left();
    scrollContainer.add(scrollPane).top().left().expand().fill().pad(10).padLeft(5);

    // Spans both columns of the input row beneath it.
    add(scrollContainer).expand().fill().colspan(2).pad(15);

    row().spaceTop(5);
    add(inputField).expandX().fill().padLeft(15).padBottom(15);
    add(sendButton).spaceLeft(5).padRight(15).padBottom(15);

    sendButton.addListener(new ChangeListener() {

      @Override
      public void changed(ChangeEvent event, Actor actor) {
        // Hides the on-screen keyboard before sending when the button is pressed.
        Toast2.hideKeyboard(inputField);
        sendMessage();
      }
    });
    openActor(sendButton);
    // The keyboard's send action also goes through sendMessage, so both paths share the cooldown
    // check.
    Toast2.bindTextInput(inputField, Game.tModel.send, new Runnable() {

      public void run() {
        sendMessage();
      };
    });
    openActor(inputField);
  }

  private void startCooldown() {
    cooldown = cooldownDuration;
    sendButton.setDisabled(true);
  }

  public void addMessage(String senderName, String message) {
    // -1 as rgba8888 has every bit set, so Color.set gives r, g, b and a all equal to 1, which is
    // opaque white.
    addColoredMessage(senderName, message, -1);
  }

  public void addColoredMessage(String senderName, String message, int rgba8888) {
    if (message != null) {
      // Apply censorship
      message = PROFANITY_PATTERN.matcher(message).replaceAll(CENSOR_MASK);
    }
    Label label = Game.uiController.createNormalLabel(Game.tModel.a_colon_b_tmp(senderName, message), Align.left, true);
    // Sharing tint is fine because Actor.setColor copies the values into the label's own color.
    label.setColor(tint.set(rgba8888));
    messageTable.add(label).left().expandX().fill().padLeft(10).padBottom(5).padRight(10);
    messageTable.row().spaceTop(2);
  }

  public boolean isScrolledToBottom() {
    return scrollPane.getScrollPercentY() == 1.0f;
  }

  public void scrollToBottom() {
    // The layout is validated first so the pane knows the new content height; without it, setting
    // 100% would use the old height and stop short of lines just added.
    ActorUtils.validateRecursive(this);
    scrollPane.setScrollPercentY(1.0f);
  }

  public void applyBackground(Drawable drawable) {
    scrollContainer.setBackground(drawable);
    // Padding is dropped once a background is set.
    scrollContainer.pad(0);
  }

  public void setListener(MessageListener listener) {
    this.listener = listener;
  }

  public void updateCooldown(float deltaTime) {
    // Re-enables the button on the frame the remaining time reaches zero or goes below it;
    // sendMessage treats a negative remainder as ready.
    if (cooldown > 0) {
      cooldown -= deltaTime;
      if (cooldown <= 0) {
        sendButton.setDisabled(false);
      }
    }
  }
}
