// Stand-in for Google Analytics (com.google.android.gms.analytics, not served here): no analytics server; hits are only logged.
package com.google.android.gms.analytics;

public final class Tracker {
    private final String trackingId;
    private String clientId;
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        this.advertisingIdCollection = enabled;
    }
}
