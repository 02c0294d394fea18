package com.talvovex.warcry;

import com.talvovex.slark.common.RunConfigData;

import java.util.HashMap;

/**
 * The Android part of the run data: store products, integrity checks, ad and analytics keys and
 * the APK expansion file. Read once by WarCryActivityCommon and the AndroidRun constructor.
 */
public class AndroidRunData extends RunConfigData {

    public int apkExpansionVersion = 0;
    public long apkExpansionFileSize = 0;

    // Integrity checks of the activity
    public String correctSignature;
    public Boolean isWrongSignature = null;
    public String redirectToOther;
    public String[] uninstall1IfHave2;
    public String uninstall1IfHave2Title;
    public String uninstall1IfHave2Message;

    // Purchases: in-game lid to store product id
    public HashMap<String, String> inGameLid2iabProductId = new HashMap<String, String>();
    public String iabVerifyUrl;

    public String googleAnalyticsTrackingId;
    public String appFlyerKey;

    public String adMobBannerAdUnitId;
    public String adMobInterstitialAdUnitId;
    public String adMobvideoAdUnitId;
    public String adMobInterstitialRewardedAdUnitId;
    public String adMobIapAdUnitId;
    public String fbBannerAdUnitId;
    public String fbInterstitialAdUnitId;
    public String unityVideoAdsId;
    public String unityInterstitialAdsId;
    public String unityGameID;
    public String adColonyClientOptions;
    public String adColonyAppId;
    public String[] adColonyZoneIds;
    public String tapjoySdkKey;
    public String tapjoyOfferwallUnit;
    public String tapjoyVideoUnit;

    public String likeFacebookUrl;
    public String likeFacebookUrlWhenHaveApp;
    public String shareFacebookName;
    public String shareFacebookCaption;
    public String shareFacebookDescription;
    public String shareFacebookLink;
    public String shareFacebookPicture;
}
