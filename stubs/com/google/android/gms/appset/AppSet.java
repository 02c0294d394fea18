// Stand-in for App set id (com.google.android.gms.appset, not served here): Play services are missing, so the id task fails.
package com.google.android.gms.appset;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.tasks.Tasks;

public final class AppSet {
    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        return () -> Tasks.forException(new GooglePlayServicesNotAvailableException(ConnectionResult.SERVICE_MISSING));
    }
}
