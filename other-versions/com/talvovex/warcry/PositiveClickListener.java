package com.talvovex.warcry;

import android.content.DialogInterface;
import android.widget.EditText;

import com.badlogic.gdx.Gdx;

/**
 * Handles the confirm button by reapplying immersive mode, then posting PositiveClickRunnable. It
 * keeps the EditText so the runnable can read its text.
 */
class PositiveClickListener implements DialogInterface.OnClickListener {
    final TextInputDialogTask task;
    final EditText input;

    PositiveClickListener(TextInputDialogTask task, EditText input) {
        this.task = task;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        task.owner.enableImmersiveMode();
        Gdx.app.postRunnable(new PositiveClickRunnable(this));
    }
}
