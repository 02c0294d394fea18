package com.talvovex.jarvis.platform.android;

import android.app.Activity;

/**
 * Gathers the user's consent before ads are requested. No consent form service stands behind
 * this build, so gathering finishes at once without an error, requests may be made, and no
 * privacy options form is required.
 */
public final class GoogleMobileAdsConsentManager {

    private static GoogleMobileAdsConsentManager instance;

    public interface ConsentListener {
        /**
         * error is null when consent gathering or the form finished normally.
         */
        void onComplete(ConsentError error);
    }

    public static final class ConsentError {
        private final int errorCode;
        private final String message;

        public ConsentError(int errorCode, String message) {
            this.errorCode = errorCode;
            this.message = message;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }

    private GoogleMobileAdsConsentManager() {
    }

    public static synchronized GoogleMobileAdsConsentManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager();
        }
        return instance;
    }

    public void gatherConsent(Activity activity, ConsentListener listener) {
        listener.onComplete(null);
    }

    public boolean canRequestAds() {
        return true;
    }

    public boolean isPrivacyOptionsRequired() {
        return false;
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentListener listener) {
        listener.onComplete(null);
    }
}
