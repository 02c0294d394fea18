/*
 * Handles the hero id returned by the picker that AttackerPickListener opens, labelling that
 * listener's button and recording the setup scene's attacker.
 */
package com.talvovex.slark.scenes.dev;

import com.talvovex.jarvis.scenes.Listener2;

class AttackerPickCallback implements Listener2<String> {

    private final AttackerPickListener listener;

    AttackerPickCallback(final AttackerPickListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(final Object sender, final String value) {
        // A null result leaves the earlier choice and the button text as they were.
        if (value != null) {
            listener.scene.updateLevelText(listener.button, "Attacker", value);
            DevBattleSetupScene.selectedAttacker = value;
        }
    }

}
