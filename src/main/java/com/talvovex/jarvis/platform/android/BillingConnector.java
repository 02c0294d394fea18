/*
 * Holds a Play Billing client and registers itself as the purchase-update listener.
 * startConnection builds a client with this listener and calls startConnection on the
 * billingClient field. The setup listener only reads the response code.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public class BillingConnector implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    private Activity activity;
    public void startConnection(){
        BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect the field is null, so billingClient must be assigned again
                // before the next startConnection call can use it.
                billingClient = null;
            }
        });
    }




    public void querySkuDetails(SkuDetailsResponseListener listener){
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
