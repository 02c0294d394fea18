/*
 * Counts the opens of one gacha pack, including today's free opens and the time of the last, and
 * keeps unused paid opens in a SecureInt.
 */
package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.SecureInt;

/**
 * The player's opens of one gacha pack.
 */
public class GachaRangePackUserData {

    public int openCount = 0;
    public int badOpenCount = 0;
    public int currentBadOpenCount = 0;
    public int freeOpenCountToday = 0;
    public long lastFreeOpenTime = 0;
    public SecureInt paidUnusedOpens = new SecureInt(0);
}
