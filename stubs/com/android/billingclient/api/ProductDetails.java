// Stand-in for Play Billing (com.android.billingclient, not served here): a billing service with nothing for sale that answers unpaid.
package com.android.billingclient.api;

/** A product offered for sale; this store offers none, so it never makes one. */
public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer;

    ProductDetails(String productId, OneTimePurchaseOfferDetails offer) {
        this.productId = productId;
        this.offer = offer;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;
        private final long priceAmountMicros;
        private final String priceCurrencyCode;

        OneTimePurchaseOfferDetails(String formattedPrice, long priceAmountMicros, String priceCurrencyCode) {
            this.formattedPrice = formattedPrice;
            this.priceAmountMicros = priceAmountMicros;
            this.priceCurrencyCode = priceCurrencyCode;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }
    }
}
