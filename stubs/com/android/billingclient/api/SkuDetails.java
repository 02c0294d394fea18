// Stand-in for Play Billing (com.android.billingclient, not served here): a billing service with nothing for sale that answers unpaid.
package com.android.billingclient.api;

/** The old product listing; this store lists none, and the code reads none of its members. */
public final class SkuDetails {
    private SkuDetails() {
    }
}
