/*
 * Callback interface that receives a long time on each tick, then finish.
 */
package com.talvovex.slark.http;

public interface TimeListener {

    public void onTick(long time);
    public void onFinish();

}
