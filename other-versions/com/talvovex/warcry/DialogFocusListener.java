/*
 * When the dialog's text field gains focus, forces the soft keyboard to stay visible for the
 * dialog window. Losing focus changes nothing.
 */
package com.talvovex.warcry;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

class DialogFocusListener implements View.OnFocusChangeListener {
    final TextInputDialogTask task;
    final AlertDialog dialog;

    DialogFocusListener(TextInputDialogTask task, AlertDialog dialog) {
        this.task = task;
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
