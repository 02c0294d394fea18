/*
 * Stores a countdown's duration together with its running elapsed time, progress, phase and
 * finished flag, starting at phase 1 with nothing elapsed.
 */
package com.talvovex.slark.components;

import com.artemis.Component;

public class CountdownTimer extends Component {

    public CountdownTimer(float duration) {
        this.duration = duration;
        this.finished = false;
        this.elapsed = 0;
        this.phase = (byte) 1;
        this.progress = 0;
    }

    public float duration;
    public boolean finished;
    public float elapsed;
    public byte phase;
    public float progress;
}
