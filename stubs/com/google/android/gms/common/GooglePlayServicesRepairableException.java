// Stand-in for Google Play services common (com.google.android.gms.common, not served here): Play services are missing on this machine.
package com.google.android.gms.common;

public final class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
