package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * The player's attack chances and best place in the nations-war ranking.
 */
public class NwOtherData {

    public SecureInt attackChances = new SecureInt(0);
    public SecureInt boughtAttackChances = new SecureInt(0);
    public long lastRenewAttackChances = 0;
    public SecureInt highestPlace = new SecureInt(0);
}
