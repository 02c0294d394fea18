// Stand-in for Google Play Games (com.google.android.gms.games, not served here): sign-in never succeeds, so the player stays signed out.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

/** Each call needs a connected client, which this stand-in never gives, so each one refuses. */
public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("games");

    public static final Players Players = client -> {
        throw notSignedIn(client);
    };

    private Games() {
    }

    static IllegalStateException notSignedIn(GoogleApiClient client) {
        return new IllegalStateException("GoogleApiClient is not connected: the player is signed out");
    }

    /**
     * Does nothing and returns nothing, whereas the real Games.signOut returns a PendingResult.
     */
    public static void signOut(GoogleApiClient client) {
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            throw notSignedIn(client);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            throw notSignedIn(client);
        }
    }

    public static final class Achievements {
        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String achievementId) {
            throw notSignedIn(client);
        }

        public static void increment(GoogleApiClient client, String achievementId, int steps) {
            throw notSignedIn(client);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            throw notSignedIn(client);
        }
    }

    public static final class Events {
        private Events() {
        }

        public static void increment(GoogleApiClient client, String eventId, int steps) {
            throw notSignedIn(client);
        }
    }
}
