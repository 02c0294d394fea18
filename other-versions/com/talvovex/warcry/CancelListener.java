/*
 * Handles the dialog being cancelled without a button by reapplying immersive mode, then posting
 * the listener's canceled call to the libGDX thread.
 */
package com.talvovex.warcry;

import android.content.DialogInterface;

import com.badlogic.gdx.Gdx;

class CancelListener implements DialogInterface.OnCancelListener {
    final TextInputDialogTask task;

    CancelListener(TextInputDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        task.owner.enableImmersiveMode();
        Gdx.app.postRunnable(new CancelRunnable(this));
    }
}
