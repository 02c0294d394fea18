// Stand-in for App set id (com.google.android.gms.appset, not served here): Play services are missing, so the id task fails.
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
