/*
 * Receives the owned in-app purchases queried for a restore and sends each completed one to
 * PurchaseVerifier with the platform's public key and package name. One PurchaseVerifyCallback
 * handles the results; it consumes verified purchases and passes them on to
 * PurchaseConsumeListener.
 */
package com.talvovex.jarvis.platform.android;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.talvovex.iabverification.PurchaseVerifier;
import com.talvovex.jarvis.log.AppLog;

import j.PaymentPlatform;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the owned-purchase query for restorePurchases(). restoreCallback is reached only through
 * PurchaseConsumeListener, so an empty list or an error response never calls it.
 */
class PendingPurchaseChecker implements PurchasesResponseListener {
    /**
     * Both fields are read by PurchaseVerifyCallback and PurchaseConsumeListener through their
     * checker reference: platform for the billing client and order id, and restoreCallback for the
     * consumer lookup.
     */
    final PlayBillingPlatform platform;
    final PaymentPlatform.RestoreCallback restoreCallback;

    PendingPurchaseChecker(PlayBillingPlatform platform, PaymentPlatform.RestoreCallback callback) {
        this.platform = platform;
        this.restoreCallback = callback;

    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if(list.size() > 0) {
                // One callback is built per response and shared by every purchase in the list,
                // because it keeps only this checker.
                final PurchaseVerifier.VerifyCallback callback = new PurchaseVerifyCallback(this);
                for(Purchase purchase: list){
                    AppLog.info(purchase.getSkus());
                    // only completed (paid) purchases are verified and consumed
                    if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                        AppLog.info(purchase.getSkus(),"is pending!");
                        try{
                            // The purchase's original JSON goes to PurchaseVerifier; a parse error
                            // only prints a stack trace, skips this purchase, and the loop goes
                            // on.
                            JSONObject json = new JSONObject(purchase.getOriginalJson());

                            PurchaseVerifier.verifyPurchase(platform.publicKey,platform.activity.getPackageName(),json,callback);
                        }
                        catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Purchases in any other state are only logged, so they are neither
                        // verified nor consumed.
                        AppLog.info(purchase.getSkus(),"is pending!");
                    }

                }
            }
        }
        else{
            AppLog.error("check for owned products error", "");
        }
    }
}
