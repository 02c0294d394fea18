// Stand-in for Google Mobile Ads (com.google.android.gms.ads, not served here): no ad network, so nothing ever fills.
package com.google.android.gms.ads.initialization;

/** No ad adapters stand behind this stand-in, so the status carries nothing. */
public class InitializationStatus {
}
