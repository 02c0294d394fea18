// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): no ad network, so nothing ever fills.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
