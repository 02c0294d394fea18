/*
 * Makes any editor action, such as the keyboard's done key, tap the dialog's positive button, so
 * it follows the same submit path. Returning true marks the action as consumed.
 */
package com.talvovex.warcry;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

class DialogEditorActionListener implements TextView.OnEditorActionListener {
    final TextInputDialogTask task;
    final AlertDialog dialog;

    DialogEditorActionListener(TextInputDialogTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return true;
    }
}
