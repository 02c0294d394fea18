package com.talvovex.slark.ingame.model;

import com.talvovex.jarvis.crypto.SimpleSecureInt;

/**
 * The two sides of a battle; index is 0 for Left and 1 for Right and selects the per-side slots.
 */
public enum Side {
    Left(0),
    Right(1);

    public final SimpleSecureInt index;

    Side(int index) {
        this.index = new SimpleSecureInt(index);
    }

    public Side getOpposite() {
        return this == Left ? Right : Left;
    }

    public static Side getByIndex(int index) {
        return index == 0 ? Left : Right;
    }
}
