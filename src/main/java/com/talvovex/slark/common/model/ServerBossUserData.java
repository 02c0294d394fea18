package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * The player's fights against one server boss: the damage dealt and what is not yet reported.
 */
public class ServerBossUserData {

    public long lastFightTime = -1;
    public long damage = 0;
    public long pendingDamage = 0;
    public long pendingBattleDuration = 0;
    public SecureInt lastSkipGems = new SecureInt(0);
}
