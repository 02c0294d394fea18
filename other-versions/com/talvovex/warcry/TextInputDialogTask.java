/*
 * Builds and shows a single-line text input dialog and is posted to the main thread by
 * AndroidPlatform. Each way of closing the dialog goes to its own listener class: the confirm
 * button, the cancel button, or a cancel without a button. Each listener reapplies immersive mode
 * and then posts the result to the libGDX thread, where the game's TextInputListener receives
 * either input or canceled.
 */
package com.talvovex.warcry;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.badlogic.gdx.Input;

class TextInputDialogTask implements Runnable {
    final AndroidPlatform owner;
    final String title;
    final String initialText;
    final boolean password;
    final String positiveText;
    final Input.TextInputListener listener;

    TextInputDialogTask(AndroidPlatform owner, String title, String initialText, boolean password, String positiveText, Input.TextInputListener listener) {
        this.owner = owner;
        this.title = title;
        this.initialText = initialText;
        this.password = password;
        this.positiveText = positiveText;
        this.listener = listener;
    }

    @Override
    @SuppressLint("InlinedApi")
    public void run() {
        AlertDialog.Builder alert = new AlertDialog.Builder(owner.activity);
        alert.setTitle(title);

        final EditText input = new EditText(owner.activity);
        input.setText(initialText);
        // The hint repeats the title.
        input.setHint(title);
        input.setSingleLine();
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);

        // Keeps the existing IME options and adds IME_FLAG_NO_FULLSCREEN, so the keyboard does not
        // switch to a full-screen editor.
        int inputType = input.getImeOptions();
        input.setImeOptions(inputType |
                EditorInfo.IME_FLAG_NO_FULLSCREEN);

        if (password) {
            // The two constants occupy separate bits, so adding them has the same effect as OR-ing
            // them. The cursor is then moved to the end of the initial text.
            input.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setSelection(input.getText().length());
        }
        alert.setView(input);

        alert.setPositiveButton(positiveText, new PositiveClickListener(this, input));
        alert.setNegativeButton(owner.activity.getString(android.R.string.cancel), new NegativeClickListener(this));
        alert.setOnCancelListener(new CancelListener(this));
        // show returns the AlertDialog, and its positive button and window exist only once it is
        // shown. That is why the focus and editor-action listeners, which use them, are attached
        // afterwards.
        final AlertDialog dialog = alert.show();

        input.setOnFocusChangeListener(new DialogFocusListener(this, dialog));
        input.setOnEditorActionListener(new DialogEditorActionListener(this, dialog));
    }
}
