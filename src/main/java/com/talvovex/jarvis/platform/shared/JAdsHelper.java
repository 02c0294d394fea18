package com.talvovex.jarvis.platform.shared;

import com.talvovex.jarvis.core.ExecutorTask;

/**
 * An ad network as the platform sees it. Each show call takes the task to schedule once the ad
 * has done its work; a network with nothing to show never schedules it.
 */
public abstract class JAdsHelper {

    /**
     * Where the banner sits on the screen.
     */
    public enum BannerAdsRequest {
        TopLeft,
        TopCenter,
        TopRight,
        BottomLeft,
        BottomCenter,
        BottomRight
    }

    /**
     * Hears the outcome of a purchase that was started from an ad.
     */
    public interface JAdsIapListener {
        void adsIapSuccessed(String iabProductId, String orderId);

        void adsIapVerifyFailed(String iabProductId);
    }

    public abstract void showIapAds(ExecutorTask callback);

    public abstract void showVideoAds(ExecutorTask callback);

    public abstract void showPopupAds(ExecutorTask callback);

    public abstract void showRewardedInterstitialVideo(ExecutorTask callback);

    public abstract void showFBInterstitial(ExecutorTask callback);

    public abstract void showBannerAds(BannerAdsRequest request);

    public abstract void hideBannerAds();

    public abstract boolean isAdmobVideoReady();
}
