/*
 * Declares the Android billing contract, joining the payment platform's purchase and restore
 * operations with the verifier's callback, so one implementation both starts purchases and
 * receives each verification outcome through onResult.
 */
package com.talvovex.jarvis.platform.android;

import android.content.Intent;
import android.os.RemoteException;

import com.talvovex.iabverification.PurchaseVerifier;

import j.PaymentPlatform;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface BillingBridge extends PaymentPlatform, PurchaseVerifier.VerifyCallback {

    public abstract void connect();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Consumption takes the purchase as JSON and reports through a separately passed
     * VerifyCallback rather than through the bridge's own onResult.
     */
    public void consumePurchase(final JSONObject jsonObject, final PurchaseVerifier.VerifyCallback callback);

    /**
     * Callers must handle the RemoteException this check is declared to throw.
     */
    public boolean isPurchased(String productId) throws RemoteException;

    @Override
    public abstract void restorePurchases(RestoreCallback restoreCallback);

    @Override
    public abstract void purchase(String productId, PaymentCallback paymentCallback);

    @Override
    public abstract void onResult(PurchaseVerifier.VerifyResult result, String errorMessage, JSONObject jsonData);

    public abstract void disconnect();

    public abstract ArrayList<String> filterSkus(ArrayList<String> inAppSkus);

    public void setExecutor(Executor executorService);

}
