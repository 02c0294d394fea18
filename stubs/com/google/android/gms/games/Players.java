// Stand-in for Google Play Games (com.google.android.gms.games, not served here): sign-in never succeeds, so the player stays signed out.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Players {
    Player getCurrentPlayer(GoogleApiClient client);
}
