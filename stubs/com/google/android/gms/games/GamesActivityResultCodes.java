// Stand-in for Google Play Games (com.google.android.gms.games, not served here): sign-in never succeeds, so the player stays signed out.
package com.google.android.gms.games;

public final class GamesActivityResultCodes {
    public static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GamesActivityResultCodes() {
    }
}
