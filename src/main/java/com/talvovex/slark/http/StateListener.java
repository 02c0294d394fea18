/*
 * Callback interface for start, running and error state changes, and integer progress.
 */
package com.talvovex.slark.http;

public interface StateListener {

    public void onStart();
    public void onStateChanged(boolean running, boolean error);
    public void onProgress(int progress);

}
