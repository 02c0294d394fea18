// Stand-in for Play Billing (com.android.billingclient, not served here): a billing service with nothing for sale that answers unpaid.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

/**
 * No store stands behind this client: setup succeeds, nothing is owned, no product is offered,
 * and a purchase flow ends unpaid. Answers arrive on the main thread, as the real client's do.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean connected;

    BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, unlike Play Billing, which uses it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /**
     * Always succeeds at once, and onBillingServiceDisconnected is never called, whereas the real
     * client reports a lost connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        connected = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    private BillingResult connectedResult(int code, String message) {
        return connected ? result(code, message) : result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Once connected, each query answers OK with an empty list, so nothing is owned or offered.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener responseListener) {
        final BillingResult r = connectedResult(BillingResponseCode.OK, "");
        main.post(() -> responseListener.onQueryPurchasesResponse(r, Collections.<Purchase>emptyList()));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener responseListener) {
        final BillingResult r = connectedResult(BillingResponseCode.OK, "");
        main.post(() -> responseListener.onProductDetailsResponse(r, Collections.<ProductDetails>emptyList()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult r = connectedResult(BillingResponseCode.OK, "");
        main.post(() -> responseListener.onSkuDetailsResponse(r, Collections.<SkuDetails>emptyList()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener responseListener) {
        final BillingResult r = connectedResult(BillingResponseCode.ITEM_NOT_OWNED, "nothing is owned");
        main.post(() -> responseListener.onConsumeResponse(r, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final BillingResult r = connectedResult(BillingResponseCode.ITEM_NOT_OWNED, "nothing is owned");
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(r));
    }

    /** Nothing is for sale: the flow is refused, and the listener hears that no purchase was made. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Shows no purchase screen, unlike Play Billing: the flow returns ITEM_UNAVAILABLE, and
        // the listener gets a null purchase list.
        final BillingResult r = connectedResult(BillingResponseCode.ITEM_UNAVAILABLE, "nothing is for sale");
        main.post(() -> listener.onPurchasesUpdated(r, null));
        return r;
    }
}
