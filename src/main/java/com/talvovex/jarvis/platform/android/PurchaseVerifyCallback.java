/*
 * Receives verification results for restored purchases and consumes each verified one with the
 * platform's billing client; PurchaseConsumeListener continues from the consume response. A failed
 * verification is not retried.
 */
package com.talvovex.jarvis.platform.android;

import com.android.billingclient.api.ConsumeParams;
import com.talvovex.iabverification.PurchaseVerifier;
import com.talvovex.jarvis.log.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyCallback implements PurchaseVerifier.VerifyCallback {
    final PendingPurchaseChecker checker;

    PurchaseVerifyCallback(PendingPurchaseChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onResult(PurchaseVerifier.VerifyResult result, String productId, final JSONObject purchase) {
        // InvalidValue and PackageNotFound are skipped silently; any other failed result is logged
        // with the product id.
        if(result != PurchaseVerifier.VerifyResult.OK){
            if(result != PurchaseVerifier.VerifyResult.InvalidValue
            && result != PurchaseVerifier.VerifyResult.PackageNotFound){
                AppLog.info("can not verify or invalid purchase of product ", productId);
            }
        }
        else{
            //consume
            try {
                // Purchase JSON without a purchaseToken is logged and not consumed.
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getString("purchaseToken")).build();
                // This callback is passed as the owner so the listener can reach the checker and
                // its restore callback.
                checker.platform.billingClient.consumeAsync(consumeParams,
                        new PurchaseConsumeListener(this, productId, purchase)
                        );

            } catch (JSONException e) {
                AppLog.errorWithThrowable("parse purchase data error", e);
            }
        }
    }
}
