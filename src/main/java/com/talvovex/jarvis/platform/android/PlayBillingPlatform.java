/*
 * Runs the app's payment platform on the Play Billing Library. startBillingConnection (also
 * reached through connect) creates the client; once setup succeeds it runs a queued restore,
 * caches product details by id and stores owned purchases. purchase claims the single
 * pendingCallback slot, then either re-verifies an owned copy of the product or launches the
 * billing flow, and completed purchases come back through onPurchasesUpdated or onActivityResult.
 * Those paths go through consumePurchase, which verifies on an executor thread; onResult then
 * consumes the token, and finishPending completes and clears the slot. restorePurchases hands
 * owned purchases to PendingPurchaseChecker instead.
 */
package com.talvovex.jarvis.platform.android;

import android.app.Activity;
import android.content.Intent;
import android.os.RemoteException;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import com.talvovex.iabverification.PurchaseVerifier;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.log.AppLog;

import j.PaymentPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingPlatform implements PaymentPlatform, PurchaseVerifier.VerifyCallback, BillingBridge, PurchasesUpdatedListener{

    /**
     * Package-private so PendingPurchaseChecker can pass the activity and publicKey to
     * PurchaseVerifier.
     */
    final Activity activity;
    final String publicKey;
    /**
     * The single purchase in progress. purchase refuses a new one while this is set, and
     * finishPending is the only place that clears it.
     */
    private PaymentCallback pendingCallback;
    /**
     * A restore requested while there was no client; the next successful setup runs it and then
     * clears it.
     */
    RestoreCallback pendingRestoreCallback;

    /**
     * onActivityResult handles only results with this request code and ignores all others.
     */
    public static final int PURCHASE_REQUEST_CODE = 1993;
    public static final String INAPP_TYPE = "inapp";
    public static final int RETRY_LIMIT = 3;


    /**
     * Supplied by setExecutor, or created in consumePurchase as a cached pool of daemon threads
     * when it is still null.
     */
    private Executor executor;


    private List<Purchase> ownedPurchases;
    /**
     * Filled only by an OK product details response; purchase, filterSkus and getProductDetails
     * read it.
     */
    private HashMap<String, ProductDetails> productDetailsById = new HashMap<>();
    private List<String> productIds;


    /**
     * Package-private so PurchaseVerifyCallback can consume with it; it is null before setup and
     * after a disconnect.
     */
    BillingClient billingClient;


    public PlayBillingPlatform(Activity activity, String publicKey) {
        this.activity = activity;
        this.publicKey = publicKey;
        this.pendingCallback = null;
        this.pendingRestoreCallback = null;
    }

    private void verifyOwnedPurchases(final RestoreCallback callback) {
        // The response goes to PendingPurchaseChecker, which verifies and consumes each completed
        // purchase for the restore callback.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(INAPP_TYPE).build(), new PendingPurchaseChecker(this, callback));
    }

    /**
     * Consumes the token whatever verification said, but only a verified purchase (success true)
     * settles the pending callback here: an OK response completes it with the order id as its
     * productId, and any other code fails it at StepConsume. onResult settles failed
     * verifications.
     */
    private void consumePurchase(String purchaseToken, String orderId, final boolean success) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        final ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (success) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        succeedPending(orderId);
                    } else {
                        failPending(PaymentStep.StepConsume);
                    }
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * When the JSON has no orderId, a time-based id of the form PROMO_<millis>_ is returned, so
     * callers always get a string.
     */
    final String getOrderId(JSONObject purchase){
        try {
            return purchase.getString("orderId");
        } catch (JSONException e) {
            return "PROMO_" +System.currentTimeMillis() + "_";
        }
    }
    private void querySkuDetails(List<String> skuList, SkuDetailsResponseListener listener){
        // Without a client the query is skipped and the listener is never called.
        if(billingClient == null ) return;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(INAPP_TYPE);
        billingClient.querySkuDetailsAsync(
                params.build(),
                listener);
    }
    private void queryProductDetails(List<String> productIds, ProductDetailsResponseListener listener){
        // Does nothing without a client, so the listener never runs; otherwise every id becomes an
        // in-app product entry in one query.
        if(billingClient == null ) return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for(String productId : productIds){
            products.add(QueryProductDetailsParams.Product.newBuilder().
                    setProductId(productId).setProductType(INAPP_TYPE).build());
        }

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().
                setProductList(products).build();

        billingClient.queryProductDetailsAsync(params, listener);

    }

    /**
     * Writes the result into the pending callback, completes it and clears the slot. With no
     * pending purchase the call is ignored, so a second outcome for the same purchase can't
     * complete a callback twice.
     */
    private void finishPending(boolean success, PaymentStep step, String productId){
        if(pendingCallback != null){
            pendingCallback.success = success;
            pendingCallback.error = step;
            pendingCallback.productId = productId;
            pendingCallback.complete();
            pendingCallback = null;
        }
    }
    private void failPending(PaymentStep step){
        finishPending(false, step, null);
    }
    private void succeedPending(String productId){
        finishPending(true, null, productId);
    }
    /**
     * Drops one character from the trimmed title and appends the currency: the last one if the
     * title starts with a digit, otherwise the first. For example, ("5 coins$", "USD") gives "5
     * coins USD".
     */
    private String formatProductTitle(String title, String currency){
        String cleanTitle = title.trim();
        boolean isNumber = Character.isDigit(cleanTitle.charAt(0));
        if(isNumber){
            return cleanTitle.substring(0, cleanTitle.length()-1) + " " + currency;
        }
        return cleanTitle.substring(1, cleanTitle.length()) + " " + currency;
    }

    /**
     * Keeps the span from the first digit to the last digit and appends the currency. For example,
     * ("US$1,990.00 ", "USD") trims to "US$1,990.00", strips to "1,990.00" and returns "1,990.00
     * USD".
     */
    private String formatPriceLabel(String title, String currency){
        String cleanTitle = title.trim();
        cleanTitle = stripLeadingNonDigits(cleanTitle);
        cleanTitle = trimTrailingNonDigits(cleanTitle);
        return cleanTitle + " " + currency;
    }

    /**
     * The scan stops before the last character, so a string with no digits keeps its last
     * character ("abc" gives "c"); an empty string comes back empty.
     */
    private String stripLeadingNonDigits(String text){
        int i = 0;
        while(i < text.length()-1){
            boolean isNumber = Character.isDigit(text.charAt(i));
            if(isNumber){
                break;
            }
            i++;
        }
        return text.substring(i);
    }
    /**
     * The scan stops at index 0, so a non-empty string always keeps its first character ("abc"
     * gives "a"); an empty string comes back empty.
     */
    private String trimTrailingNonDigits(String text){
        int i = text.length() - 1;
        while(i > 0){
            boolean isNumber = Character.isDigit(text.charAt(i));
            if(isNumber){
                break;
            }
            i--;
        }
        return text.substring(0, i + 1);
    }

    /**
     * Passes this class as the verify callback, so the verification result reaches onResult.
     */
    private void verifyPurchase(JSONObject purchase) {
        consumePurchase(purchase, this);
    }


    private void acknowledgePurchase(String purchaseTo){
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseTo)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
            }
        });
    }

    /**
     * Needs setProductIds to have been called first. An OK response replaces the whole map with
     * the returned products; any other response keeps the old entries.
     */
    private void refreshProductDetails() {
        if(productIds != null) {
            queryProductDetails(productIds, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        productDetailsById.clear();
                        for (ProductDetails item : list) {
                            productDetailsById.put(item.getProductId(), item);
                        }

                    }
                }
            });
        }
    }

    private void queryOwnedPurchases() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(INAPP_TYPE).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // Stores the returned list whatever the response code.
                ownedPurchases = list;
            }
        });
    }

    public ProductDetails getProductDetails(String id){
        // Returns null for an unknown id, and also before any product details have arrived.
        if(productDetailsById.size() > 0 && productDetailsById.containsKey(id)){
            return productDetailsById.get(id);
        }
        return null;
    }

    /**
     * Each call builds a new client and replaces the field; the work below waits for setup to
     * finish.
     */
    public void startBillingConnection() {
        billingClient = BillingClient.newBuilder(activity).
                setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                if(responseCode == BillingClient.BillingResponseCode.OK){
                    //billing ok
                    if(pendingRestoreCallback != null){
                        // The queued restore now sees a client and goes to the executor, before
                        // the product details are refreshed.
                        restorePurchases(pendingRestoreCallback);
                        pendingRestoreCallback = null;
                    }
                    refreshProductDetails();
                    queryOwnedPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // With no client, purchase() fails at StepPlatform and restorePurchases() is queued until
                // setup succeeds again.
                billingClient = null;
            }
        });
    }


    @Override
    public ArrayList<String> filterSkus(ArrayList<String> targets) {
        if(productDetailsById.size() > 0) {
            HashMap<String, String> formattedPrices = new HashMap<>();
            HashMap<String, String> priceCurrencies = new HashMap<>();
            for (String target : targets) {
                if (productDetailsById.containsKey(target)) {
                    ProductDetails product = productDetailsById.get(target);
                    ProductDetails.OneTimePurchaseOfferDetails offer = product.getOneTimePurchaseOfferDetails();
                    formattedPrices.put(target, offer.getFormattedPrice());
                    priceCurrencies.put(target, offer.getPriceCurrencyCode());
                }
                else{
                    formattedPrices.put(target, "00 $");
                    priceCurrencies.put(target, "00 $");
                }
            }
            final ArrayList<String> products = new ArrayList<>();
            int len = targets.size();
            for (int i = 0; i < len; i++) {
                String price = formattedPrices.get(targets.get(i));
                String currencyCode = priceCurrencies.get(targets.get(i));
                if(price == null) break;
                price = formatPriceLabel(price, currencyCode);
                products.add(price);
            }
            return products;
        }
        refreshProductDetails();
        return null;
    }

    public void checkOwned(String productId, ExecutorTask succeed, ExecutorTask failed) throws RemoteException {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(INAPP_TYPE).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {


            }
        });


    }


    /**
     * Returns this so the call can be chained; the ids take effect at the next
     * refreshProductDetails.
     */
    public PlayBillingPlatform setProductIds(List<String> productIds) {
        this.productIds = productIds;
        return this;
    }

    @Override
    public void restorePurchases(final RestoreCallback callback) {
        // Without a client the request is queued for the next successful setup; a second call
        // before then replaces the first callback.
        if(billingClient == null){
            pendingRestoreCallback = callback;
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                verifyOwnedPurchases(callback);
            }
        });
    }

    @Override
    public void purchase(final String id, PaymentCallback callback) {
        // Fails at once without touching pendingCallback when there is no client, another purchase
        // is in progress, or the id has no cached product details.
        if (billingClient == null || pendingCallback != null || !productDetailsById.containsKey(id)) {
            callback.success = false;
            callback.error = PaymentStep.StepPlatform;
            callback.complete();
            return;
        }
            // The slot is claimed before the async query, so another purchase call is refused
            // until this one is settled.
            pendingCallback = callback;
        //restore old purchases
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(INAPP_TYPE).build(), new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                boolean normalFlow = true;
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if(list.size() > 0) {
                        try {
                            for (Purchase purchase : list) {
                                JSONObject json = new JSONObject(purchase.getOriginalJson());
                                List<String> skus = purchase.getSkus();
                                // An owned copy of the same product is re-verified instead of
                                // bought again, and an owned copy in another state fails the
                                // purchase; either way the billing flow is skipped.
                                if (skus.contains(id)) {
                                    normalFlow = false;
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        verifyPurchase(json);
                                    } else {
                                        failPending(PaymentStep.StepPlatform);
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            AppLog.errorWithThrowable("parse owned products error", e);
                            failPending(PaymentStep.StepPlatform);
                        }
                    }
                }
                else{
                    AppLog.error("check for owned products error", "");
                    failPending(PaymentStep.StepPlatform);
                }
                // No owned purchase matched the id, so the purchase screen is launched with the
                // cached details and its outcome arrives in onPurchasesUpdated.
                if(normalFlow) {
                    ProductDetails productDetails = productDetailsById.get(id);
                    List<BillingFlowParams.ProductDetailsParams> list2 = new ArrayList<>();
                    list2.add(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build()
                    );
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(
                                    list2
                            )
                            .build();

                    BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.println(Log.INFO, "", "launch purchase flow OK");
                    }

                }
            }
        });

    }

    @Override
    public void onResult(PurchaseVerifier.VerifyResult result, String errorMessage, JSONObject purchase) {
        boolean resultOk = false;
        boolean resultError = false;
        if (result != PurchaseVerifier.VerifyResult.OK) {
            AppLog.error("verification not ok: " , result.name());
            resultError = true;
        } else {
            resultOk = true;
        }
        try {
            String purchaseToken = purchase.getString("purchaseToken");
            String orderId = getOrderId(purchase);
            consumePurchase(purchaseToken, orderId, resultOk);
        } catch (JSONException e) {
            AppLog.errorWithThrowable("Failed to parse purchase data.", e);
            resultError = true;
        }
        if(resultError) {
            failPending(PaymentStep.StepVerify);
        }
    }

    @Override
    public void connect() {
        startBillingConnection();
    }

    @Override
    public void disconnect() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing intent, a non-OK result or INAPP_PURCHASE_DATA that can't be parsed fails the
        // purchase at StepPlatform; otherwise the purchase goes to verification.
        if (requestCode == PURCHASE_REQUEST_CODE) {
            if (data != null) {
                String purchaseDataJson = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject purchase = new JSONObject(purchaseDataJson);
                        verifyPurchase(purchase);
                    } catch (JSONException e) {
                        AppLog.errorWithThrowable("Failed to parse purchase data", e);
                        failPending(PaymentStep.StepPlatform);
                    }
                } else {
                    failPending(PaymentStep.StepPlatform);
                }
            } else {
                failPending(PaymentStep.StepPlatform);
            }
        }
    }

    @Override
    public boolean isPurchased(String productId) throws RemoteException {
        return false;
    }

    @Override
    public void consumePurchase(JSONObject purchase, PurchaseVerifier.VerifyCallback callback) {
        // Created on first use if setExecutor has not supplied one; the threads are daemons.
        if (executor == null) {
            executor = Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread th = new Thread(r);
                    th.setDaemon(true);
                    return th;
                }
            });
        }
        final JSONObject purchaseClosure = purchase;
        final PurchaseVerifier.VerifyCallback callbackClosure = callback;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Verification runs on an executor thread and reports to the given callback; a
                    // JSON error while preparing it fails the pending purchase from that thread.
                    PurchaseVerifier.verifyPurchase(publicKey, activity.getPackageName(), purchaseClosure, callbackClosure);
                } catch (JSONException e) {
                    AppLog.errorWithThrowable("prepare verify purchase error", e);
                    failPending(PaymentStep.StepPlatform);
                }
            }
        });
    }

    @Override
    public void setExecutor(Executor executor) {
        this.executor = executor;
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

        if (billingResult.getResponseCode() ==
                BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    failPending(PaymentStep.StepPlatform);
                    continue;
                }
                try {
                    JSONObject purchaseData = new JSONObject(purchase.getOriginalJson());
                    verifyPurchase(purchaseData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            // Handle error
            failPending(PaymentStep.StepPlatform);
        }
    }
}
