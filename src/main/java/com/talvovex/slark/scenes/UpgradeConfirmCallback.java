/*
 * Runs the upgrade action only when the yes/no dialog returns true; a false answer does nothing.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class UpgradeConfirmCallback implements Listener2<Boolean> {
    final UpgradeListener listener;
    final Runnable action;

    UpgradeConfirmCallback(UpgradeListener listener, Runnable action) {
        this.listener = listener;
        this.action = action;
    }

    @Override
    public void accept(Object sender, Boolean data) {
        if (data) {
            action.run();
        }
    }
}
