/*
 * Handles the cancel button by reapplying immersive mode, then posting NegativeClickRunnable so
 * the listener's canceled call runs on the libGDX thread.
 */
package com.talvovex.warcry;

import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;

class NegativeClickListener implements DialogInterface.OnClickListener {
    final TextInputDialogTask task;

    NegativeClickListener(TextInputDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.owner.enableImmersiveMode();
        Gdx.app.postRunnable(new NegativeClickRunnable(this));
    }
}
