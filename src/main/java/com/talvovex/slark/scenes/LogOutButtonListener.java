/*
 * Handles the logout button's change event: it disables the button, pushes a profile update and
 * then sends the logout request, whose callback re-enables the button.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;

class LogOutButtonListener extends ChangeListener {

    final LogOutScene scene;
    final TextButton button;

    LogOutButtonListener(LogOutScene scene, TextButton button) {
        this.scene = scene;
        this.button = button;
    }

    @Override
    public void changed(ChangeEvent event, Actor actor) {
        // Disable button
        button.setDisabled(true);
        GameServerApi.updateProfile();
        GameServerApi.logoutUser(new LogOutRequestCallback(this, Game.core));


    }

}
