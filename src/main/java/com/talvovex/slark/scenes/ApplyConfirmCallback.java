/*
 * Receives the yes/no result of a guild application. Only a true answer continues, asking the
 * scene to pick a hero for the guild's id.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class ApplyConfirmCallback implements Listener2<Boolean> {

    final ApplyClickListener listener;

    ApplyConfirmCallback(ApplyClickListener l) {
        this.listener = l;
    }

    @Override
    public void accept(Object sender, Boolean arg) {
        if (arg) {
            listener.scene.sendApplyWithHero(listener.guild.id);
        }
    }
}
