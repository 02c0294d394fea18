package com.talvovex.slark.uinew;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.warcry.DesktopGame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The battle and deal chat, on a new profile with the game's skin (no window): ordinary words
 * reach the other player as written.
 */
public class ChatPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void ordinaryWordsAreShownAsWritten() {
        DesktopGame.newPlayerWithUi(folder.getRoot());
        // the chat's scroll pane takes its fling timer from the application
        Application app = Gdx.app;
        Gdx.app = DesktopGame.inert(Application.class);
        ChatPanel chat;
        try {
            chat = new ChatPanel();
        } finally {
            Gdx.app = app;
        }

        chat.addMessage("Ann", "my class passed the button test");

        Table messages = (Table) DesktopGame.get(chat, "messageTable");
        String shown = ((Label) messages.getChildren().get(0)).getText().toString();
        assertTrue(shown, shown.contains("my class passed the button test"));
    }
}
