// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): no ad network, so nothing ever fills.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
