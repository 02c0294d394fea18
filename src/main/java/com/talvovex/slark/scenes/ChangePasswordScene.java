/*
 * Popup for changing the account password. create() lays out three text fields with Cancel and OK
 * buttons; OK passes the current field texts to changePassword. changePassword validates them
 * locally, then asks the game server to make the change. On success it stores the new password in
 * the profile, refreshes user state, saves the profile store and closes the popup. create() must
 * run before changePassword, because okButton is assigned there.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.utils.Toast2;

public class ChangePasswordScene extends TablePopupScene {

    /**
     * Held as a field so the server callback in changePassword can re-enable the button that was
     * disabled before the request.
     */
    private TextButton okButton;

    public ChangePasswordScene() {
        // The popup is 55% of the viewport's width and 55% of its height.
        super(GameConfig.viewportWidth * 0.55f,
                GameConfig.viewportHeight * 0.55f);
    }

    /**
     * Checks run in order: any null argument returns silently, a new password under 6 characters
     * shows the too-short toast, and a retype that does not match shows the mismatch toast. For
     * example, "abc12" has length 5 and is rejected before the match is checked. The old password
     * is not checked here; the server judges it.
     */
    public void changePassword(String oldPassword, String newPassword, String retypePassword) {
        if (oldPassword == null || newPassword == null || retypePassword == null)
            return;

        if (newPassword.length() < 6) {
            Toast2.showToast(Game.tModel.password_is_too_short);
            return;
        }

        if (!newPassword.equals(retypePassword)) {
            Toast2.showToast(Game.tModel.mismatch_password);
            return;
        }

        // Disabling the button stops a second request from being sent while the first is still
        // pending.
        okButton.setDisabled(true);

        GameServerApi.changePassword(oldPassword, newPassword, new HttpCallback(Game.core) {
            @Override
            protected void execute() {
                // Re-enabled before any branch, so the button is usable again after a transport
                // error, an error code or a parse exception.
                okButton.setDisabled(false);

                // A failed request or any status other than 200 goes to the shared error display,
                // and the body is never parsed.
                if (!success || responseCode != 200) {
                    GameServerApi.showRequestError(success, responseCode);
                    return;
                }

                try {
                    ErrorableHttp errorable = GameServerApi.parseJson(ErrorableHttp.class, body);
                    // An errorcode of 0 is the only success path; every other value falls through
                    // to the switch below.
                    if (errorable.errorcode == 0) {
                        // The new password is set in the profile before save() so that the stored
                        // profile holds it; the popup closes last.
                        Game.profile.setPassword(newPassword);
                        GameServerApi.refreshUserState();
                        Game.profileStore.save();
                        Toast2.showToast("Password changed successfully.");
                        ChangePasswordScene.this.close();
                    } else {
                        // Codes 10 and 11 get their own messages; any other code is shown appended
                        // to a generic error text.
                        switch (errorable.errorcode) {
                            case 10: {
                                Toast2.showToast("This username does not exist");
                                break;
                            }
                            case 11: {
                                Toast2.showToast("Current password is incorrect");
                                break;
                            }
                            default: {
                                Toast2.showFormattedToast(
                                        "Error while changing password code: ",
                                        errorable.errorcode);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or handling the response are only logged, so the
                    // user sees no toast in that case.
                    AppLog.errorWithThrowable("error while process change password", e);
                }
            }
        });
    }

    @Override
    public void create() {
        super.create();

        final TextField oldPasswordField = Game.uiController.createTextField();
        final TextField newPasswordField = Game.uiController.createTextField();
        final TextField retypePasswordField = Game.uiController.createTextField();

        oldPasswordField.setMessageText(Game.tModel.old_password);
        newPasswordField.setMessageText(Game.tModel.new_password);
        retypePasswordField.setMessageText(Game.tModel.retype_password);

        // Each "next" action moves the keyboard to the following field, chaining old, new and
        // retype; the retype field's action does nothing.
        Toast2.bindTextInput(oldPasswordField, Game.tModel.next, new Runnable() {
            @Override
            public void run() {
                Toast2.showKeyboard(newPasswordField);
            }
        });

        Toast2.bindTextInput(newPasswordField, Game.tModel.next, new Runnable() {
            @Override
            public void run() {
                Toast2.showKeyboard(retypePasswordField);
            }
        });

        Toast2.bindTextInput(retypePasswordField, Game.tModel.next, new Runnable() {
            @Override
            public void run() {

            }
        });

        okButton = Game.uiController.createTextButton(Game.tModel.ok);
        final TextButton cancelButton = Game.uiController.createTextButton(Game.tModel.cancel);

        {
            // Two-column grid: labels are right-aligned with 5 pixels of space before a field that
            // is 300 wide and fills the rest of its row.
            Table msgTable = Game.uiController.createTable();
            msgTable.add(Game.uiController.createNormalLabel(Game.tModel.old_password))
                    .right()
                    .spaceRight(5);
            msgTable.add(oldPasswordField)
                    .expandX().fill()
                    .spaceBottom(10)
                    .width(300)
                    .row();

            msgTable.add(Game.uiController.createNormalLabel(Game.tModel.new_password))
                    .right()
                    .spaceRight(5);
            msgTable.add(newPasswordField)
                    .expandX().fill()
                    .spaceBottom(10)
                    .width(300)
                    .row();

            msgTable.add(Game.uiController.createNormalLabel(Game.tModel.retype_password))
                    .right()
                    .spaceRight(5);
            msgTable.add(retypePasswordField)
                    .expandX()
                    .spaceBottom(10)
                    .width(300)
                    .fill();

            // The field grid spans both columns of the outer table, so Cancel and OK sit side by
            // side in the row below it.
            table.add(msgTable)
                    .expand()
                    .colspan(2)
                    .row();
        }

        {
            table.add(cancelButton)
                    .expand()
                    .width(150);

            table.add(okButton)
                    .expand()
                    .width(150);
        }

        // The field texts are read at click time, so each press validates whatever is currently
        // typed.
        okButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                changePassword(oldPasswordField.getText(),
                        newPasswordField.getText(),
                        retypePasswordField.getText());
            }
        });

        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Cancel takes the same route as the back action.
                handleBack();
            }
        });

        // Focus moves through the three fields, then OK, then Cancel; focus starts on the old
        // password field.
        navigator.addFocusable(oldPasswordField);
        navigator.addFocusable(newPasswordField);
        navigator.addFocusable(retypePasswordField);
        navigator.addFocusable(okButton);
        navigator.addFocusable(cancelButton);

        navigator.focusActor(oldPasswordField);
    }
}
