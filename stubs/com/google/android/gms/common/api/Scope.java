// Stand-in for Google Play services common (com.google.android.gms.common, not served here): Play services are missing on this machine.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
