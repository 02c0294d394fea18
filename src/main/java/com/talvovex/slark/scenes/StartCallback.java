/*
 * Receives the hero picked in the hero selection scene and refreshes the farm setup's hero panel.
 * A null pick falls back to the hero already stored on the select button.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class StartCallback implements Listener2<String> {
    final StartListener listener;

    StartCallback(StartListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(final Object source, final String newHeroId) {
        listener.scene.updateHeroPanel(newHeroId != null ? newHeroId : (String) listener.button.getUserObject(),
                listener.button,
                listener.label,
                listener.descriptionLabel,
                listener.container,
                listener.startButton);
    }
}
