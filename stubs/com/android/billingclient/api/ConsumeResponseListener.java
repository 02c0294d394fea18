// Stand-in for Play Billing (com.android.billingclient, not served here): a billing service with nothing for sale that answers unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
