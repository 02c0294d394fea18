// Stand-in for Google Play services common (com.google.android.gms.common, not served here): Play services are missing on this machine.
package com.google.android.gms.common.api;

/** Names a service that a GoogleApiClient is asked to connect to. */
public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
