/*
 * Deferred step of a language pick: hides the scene's loading label, then applies the listener's
 * chosen language through the scene.
 */
package com.talvovex.slark.scenes;

class HideLabelRunnable implements Runnable {
    final LanguageClickListener listener;

    HideLabelRunnable(LanguageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.scene.loadingLabel.setVisible(false);
        listener.scene.selectLanguage(listener.lang);
    }
}
