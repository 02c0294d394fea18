/*
 * Runs on the libGDX thread and tells the dialog's TextInputListener that input was cancelled.
 */
package com.talvovex.warcry;

class CancelRunnable implements Runnable {
    final CancelListener cancelListener;

    CancelRunnable(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void run() {
        cancelListener.task.listener.canceled();
    }
}
