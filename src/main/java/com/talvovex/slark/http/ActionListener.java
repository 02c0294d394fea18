/*
 * Callback interface for open, close and error events, without arguments.
 */
package com.talvovex.slark.http;

public interface ActionListener {

    public void onOpen();
    public void onClose();
    public void onError();

}
