/*
 * Receives the answer from the cancel confirmation dialog and, only when it is true, asks the
 * owning guild list scene to cancel that guild's request.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.scenes.Listener2;

class CancelConfirmCallback implements Listener2<Boolean> {

    final CancelRequestListener listener;

    CancelConfirmCallback(CancelRequestListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(Object sender, Boolean yes) {
        if (yes) {
            listener.guildListScene.cancelRequest(listener.info);
        }
    }

}
