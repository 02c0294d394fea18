/*
 * Completion listener that initMobileAdsOnThread passes to MobileAds.initialize; it only sets the
 * helper's sdkInitDone flag and ignores the reported initialization status.
 */
package com.talvovex.jarvis.platform.android;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdMobInitListener implements OnInitializationCompleteListener{

    public final AdMobAdsHelper helper;

    public AdMobInitListener (AdMobAdsHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onInitializationComplete(InitializationStatus initializationStatus) {
            helper.sdkInitDone = true;
    }

}
