/*
 * Handles the hero id returned by the picker that DefenderPickListener opens, labelling that
 * listener's button and recording the setup scene's defender.
 */
package com.talvovex.slark.scenes.dev;

import com.talvovex.jarvis.scenes.Listener2;

class DefenderPickCallback implements Listener2<String> {

    private final DefenderPickListener listener;

    DefenderPickCallback(final DefenderPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(final Object sender, final String value) {
        // A null result leaves the earlier choice and the button text as they were.
        if (value != null) {
            listener.scene.updateLevelText(listener.button, "Defender", value);
            DevBattleSetupScene.selectedDefender = value;
        }
    }

}
