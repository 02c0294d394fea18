/*
 * Shows a popup that deletes the player's account only after the exact word "Delete" is typed. The
 * delete button compares the field's text and then calls deleteAccount. That method disables the
 * button and sends the request, and its callback, run on Game.core, passes the response body to
 * LogOutScene.handleLogoutResponse on success or shows the request error otherwise. Either way it
 * re-enables the button afterwards.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.Toast2;

public class DeleteAccountScene extends TablePopupScene {

    /**
     * Kept as a field so the HTTP callback can re-enable it.
     */
    private TextButton deleteButton;

    public DeleteAccountScene() {
        super(GameConfig.viewportWidth * 0.75F, GameConfig.viewportHeight * 0.6F);
    }

    public void deleteAccount() {
        // Disabling the button first keeps a second press from sending another request while one
        // is pending.
        deleteButton.setDisabled(true);
        GameServerApi.deleteAccount(new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Only a sent request with status 200 counts as success; anything else goes to
                // showRequestError.
                if (this.success && this.responseCode == 200) {
                    LogOutScene.handleLogoutResponse(this.body, true);
                } else {
                    GameServerApi.showRequestError(this.success, this.responseCode);
                }
                // Runs after both branches, so the button comes back even when deletion failed.
                deleteButton.setDisabled(false);
            }
        });
    }

    @Override
    public void create() {
        super.create();
        final TextField confirmField = Game.uiController.createTextField();
        confirmField.setMessageText("Type: Delete");
        Toast2.bindTextInput(confirmField, Game.tModel.next, new Runnable() {
            @Override
            public void run() {
            }
        });
        deleteButton = Game.uiController.createTextButtonLarge("Delete my game account");
        TextButton cancelButton = Game.uiController.createTextButtonLarge(Game.tModel.cancel);

        Table formTable = Game.uiController.createTable();
        formTable.add(Game.uiController.createNormalLabel("You are deleting your game account!")).fill();
        formTable.row();
        formTable.add(Game.uiController.createNormalLabel("Type: Delete")).fill().row();
        formTable.add(confirmField).expandX().fill().spaceBottom(10F).width(300F).row();

        table.add(formTable).expand().colspan(2).row();

        table.add(cancelButton).expand().width(250F).height(150F);
        table.add(deleteButton).expand().width(250F);

        deleteButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The match is exact and case-sensitive, so "delete" or " Delete" is rejected with
                // a toast.
                if (confirmField.getText().equals("Delete")) {
                    deleteAccount();
                } else {
                    Toast2.showToast("Please type Delete to confirm account deletion.");
                }
            }
        });
        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Cancel closes the popup the same way as the back action.
                handleBack();
            }
        });

        // Focus order is field, delete, then cancel, and the field starts focused so typing can
        // begin at once.
        navigator.addFocusable(confirmField);
        navigator.addFocusable(deleteButton);
        navigator.addFocusable(cancelButton);
        navigator.focusActor(confirmField);
    }
}
