/*
 * Reports a tap on the cancel button to the dialog's TextInputListener. It is posted so that it
 * runs on the libGDX thread.
 */
package com.talvovex.warcry;

class NegativeClickRunnable implements Runnable {
    final NegativeClickListener negativeListener;

    NegativeClickRunnable(NegativeClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    @Override
    public void run() {
        negativeListener.task.listener.canceled();
    }
}
