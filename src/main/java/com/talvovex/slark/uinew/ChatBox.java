/*
 * Chat panel with a scrolling message log above a text field and a send button. Outgoing text goes
 * to the ChatBoxListener and is rate-limited by a five-second cooldown. That cooldown counts down
 * only when the owner calls update. Incoming lines are added through addChat after a short list of
 * words is masked.
 */
package com.talvovex.slark.uinew;

import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.talvovex.jarvis.ui.navigate.FocusNavigator;
import com.talvovex.jarvis.utils.UiUtils;
import com.talvovex.slark.common.Game;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatBox extends Table {
	/**
	 * The pattern is case-insensitive and matches whole words only, so "class" stays as it is.
	 */
	private static final Pattern PROFANITY_PATTERN = Pattern
			.compile("(?i)\\b(hack|fuck|ass|butt|bitch|dick|cock)\\b");
	private static final String CENSOR_MASK = "***";

	public interface ChatBoxListener {
		public void chatSend(String text);
	}

	private ScrollPane chatScroll;
	private Table chatLogTable, chatContainer;
	private ChatBoxListener listener;
    private FocusNavigator navigator;
	private TextField inputField;
	private Button sendBtn;
	private final Color tmpColor = new Color();
	private final float sendCooldown = 5f;
	/**
	 * Seconds left before another send is accepted; update subtracts frame time from it, and it
	 * may end below zero.
	 */
	private float cooldownRemaining = 0f;

	public ChatBox() {
		this(null);
	}

    /**
     * A null navigator is allowed; addToNavigator then skips registration.
     */
    public ChatBox(FocusNavigator navigator) {
        this.navigator = navigator;
        setup();
    }

    private void addToNavigator(Actor elem) {
        if (navigator != null) {
            navigator.addFocusable(elem);
        }
    }

	/**
	 * The field is cleared even when the text is not delivered, so a message typed during the
	 * cooldown or with no listener set is dropped. Empty text leaves the field and the cooldown
	 * untouched.
	 */
	private void sendMessage() {
		String text = inputField.getText();
		if (text.length() > 0) {
			inputField.setText("");
			if (listener != null && cooldownRemaining <= 0) {
				listener.chatSend(text);
				startCooldown();
			}
		}
	}

	private void startCooldown() {
		cooldownRemaining = sendCooldown;
		sendBtn.setDisabled(true);
	}

	private void setup() {
		// Messages collect at the bottom-left of the log table inside the vertical scroll pane.
		chatLogTable = Game.uiController.createTable().bottom().left();
		chatScroll = Game.uiController.createFadeScrollPane(true, chatLogTable);

		inputField = Game.uiController.createTextField();
		inputField.setMessageText(Game.tModel.tap_to_type);
		sendBtn = Game.uiController.createTextButton(Game.tModel.send);

		chatContainer = Game.uiController.createTable();
		chatContainer.top().left();
		chatContainer.add(chatScroll).top().left().expand().fill().pad(10)
				.padLeft(5);

		add(chatContainer).expand().fill().colspan(2).pad(15);
		row().spaceTop(5);
		add(inputField).expandX().fill().padLeft(15).padBottom(15);
		add(sendBtn).spaceLeft(5).padRight(15).padBottom(15);

		// Events.
		sendBtn.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				Toast2.hideKeyboard(inputField);
				sendMessage();
			}
		});
		addToNavigator(sendBtn);
		// The field's own send action calls sendMessage directly, while the button first ends text
		// entry through doneTextField.
		Toast2.bindTextInput(inputField, Game.tModel.send, new Runnable() {
			@Override
			public void run() {
				sendMessage();

			}
		});
		addToNavigator(inputField);
	}

	public void addChat(String from, String text) {
		addChat(from, text, -1);
	}

	/**
	 * colorHex is passed to Color.set as a packed RGBA8888 value, so the default -1 gives opaque
	 * white. A null text skips masking and is passed on unchanged.
	 */
	public void addChat(String from, String text, int colorHex) {
		// Censorship.
		if (text != null) {
			Matcher matcher = PROFANITY_PATTERN.matcher(text);
			text = matcher.replaceAll(CENSOR_MASK);
		}

		Label message = Game.uiController.createNormalLabel(Game.tModel.a_colon_b_tmp(from, text), 8, true);
		message.setColor(tmpColor.set(colorHex));
		chatLogTable.add(message).left().expandX().fill().padLeft(10).padBottom(5).padRight(10);
		chatLogTable.row().spaceTop(2);
	}

	public boolean isScrollAtEnd() {
		// True only when the log is scrolled exactly to the bottom.
		return chatScroll.getScrollPercentY() == 1;
	}

	public void scrollToEnd() {
		// Layout is validated first so the scroll pane knows the height of newly added lines
		// before it scrolls to the bottom.
		UiUtils.validateAll(this);
		chatScroll.setScrollPercentY(1);
	}

	public void setChatBackground(Drawable d) {
		chatContainer.setBackground(d);
		chatContainer.pad(0);
	}

	public void setListener(ChatBoxListener listener) {
		this.listener = listener;
	}

	/**
	 * Must be called with elapsed seconds for the cooldown to end; once the remaining time reaches
	 * zero, the send button is enabled again.
	 */
	public void update(float delta) {
		if (cooldownRemaining > 0f) {
			cooldownRemaining -= delta;
			if (cooldownRemaining <= 0f) {
				sendBtn.setDisabled(false);
			}
		}
	}
}
