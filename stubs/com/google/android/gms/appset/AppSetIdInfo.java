// Stand-in for App set id (com.google.android.gms.appset, not served here): Play services are missing, so the id task fails.
package com.google.android.gms.appset;

public final class AppSetIdInfo {
    private final String id;
    private final int scope;

    public AppSetIdInfo(String id, int scope) {
        this.id = id;
        this.scope = scope;
    }

    public String getId() {
        return id;
    }

    public int getScope() {
        return scope;
    }
}
