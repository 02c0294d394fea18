package com.talvovex.slark.ingame.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * Settings of one battle: the seed of its random draws and, for tower battles, the attacking side
 * and the duration.
 */
public class GameParameters {
    public long randomSeed;
    public Side towerAttackerSide;
    public SecureInt towerDuration = new SecureInt(0);
}
