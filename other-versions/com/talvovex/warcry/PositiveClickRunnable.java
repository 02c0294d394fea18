package com.talvovex.warcry;

/**
 * Reads the field's current text when run and passes it to the listener's input callback on the
 * libGDX thread.
 */
class PositiveClickRunnable implements Runnable {
    final PositiveClickListener clickListener;

    PositiveClickRunnable(PositiveClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.task.listener.input(clickListener.input.getText().toString());
    }
}
