/*
 * Handles the consume response for a restored purchase. On success it looks up the task that
 * grants the product through the restore callback, keyed by product id and the purchase's order
 * id, and schedules it. A failed consume or a missing consumer is only logged, so nothing is
 * scheduled for that purchase.
 */
package com.talvovex.jarvis.platform.android;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;

import org.json.JSONObject;

class PurchaseConsumeListener implements ConsumeResponseListener {
    final PurchaseVerifyCallback owner;
    final String productId;
    final JSONObject purchase;

    PurchaseConsumeListener(PurchaseVerifyCallback owner, String productId, JSONObject purchase) {
        this.owner = owner;
        this.productId = productId;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

            PendingPurchaseChecker checker = owner.checker;
            // getOrderId gives a time-based PROMO_ id when the JSON has no orderId, and the lookup
            // gets that id.
            ExecutorTask consumer = checker.restoreCallback.findConsumer(productId, checker.platform.getOrderId(purchase));
            if(consumer != null) {
                consumer.schedule();
            }
            else{
                AppLog.warning("consumed product ", productId, " but consumer not available");
            }
        }
        else{
            AppLog.info("cosume product ",productId,"error");

        }
    }
}
