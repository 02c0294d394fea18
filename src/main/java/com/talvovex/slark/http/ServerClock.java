/*
 * Estimates server time: after setServerTime it returns the synced timestamp plus the local
 * milliseconds elapsed since the sync; before any sync it returns the local clock.
 */
package com.talvovex.slark.http;

public class ServerClock {
	private static long serverTime = -1;
	private static long localSyncTime = -1;
    public static long getServerTime() {
        if (serverTime >= 0) {
            return serverTime + (System.currentTimeMillis() - localSyncTime);
        }
        return System.currentTimeMillis();
    }

    static void setServerTime(long serverTime) {
        ServerClock.serverTime = serverTime;
        localSyncTime = System.currentTimeMillis();
    }
}
