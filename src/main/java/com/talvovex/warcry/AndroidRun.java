/*
 * Adapts the shared game runtime (RunConfig) to Android: the constructor builds the billing, ads,
 * game-services, permission and notification helpers from an AndroidRunData bundle, and the
 * hosting activity must forward its lifecycle callbacks (activityOnCreate, activityOnResume,
 * activityOnResult and so on) so each helper receives them. Purchases travel from in-game local
 * ids through inGameLid2iabProductId to store product ids, and results come back through the
 * reverse map into the game's PaymentCallback, with revenue also logged to AppsFlyer and Firebase.
 * Device facts such as version, signature, advertising id and TV mode are computed lazily and
 * cached in fields; some are filled by asynchronous callbacks, so early calls can return null.
 * Checks on the package name and on the product-id map end the process when they fail.
 */
package com.talvovex.warcry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.android.billingclient.api.ProductDetails;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.platform.android.AdMobAdsHelper;
import com.talvovex.jarvis.platform.android.AndroidAudio;
import com.talvovex.jarvis.platform.android.BillingBridge;
import com.talvovex.jarvis.platform.android.PlayBillingPlatform;
import com.talvovex.jarvis.platform.android.PlayGamesService;
import com.talvovex.jarvis.platform.android.PermissionManager;
import com.talvovex.jarvis.platform.android.LocalNotificationScheduler;
import com.talvovex.jarvis.platform.shared.JAdsHelper;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import services.PermissionService;
import j.PaymentPlatform;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.installations.FirebaseInstallations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidRun extends RunConfig {

    public static final String USER_SP_USER_ID_KEY = "";
    public static final String USER_SP_USER_NAME_KEY = "";

    public static final String USER_SP_NAME = "";
    /**
     * XOR mask for the stored user id. getUserIdInPreferences also uses it as the default read
     * value, so a missing entry decodes to k ^ k = 0.
     */
    public static final int USER_SP_USER_ID_VALUE_ENCRYPT_KEY = 91159387;
    public static final String USER_SP_USER_NAME_VALUE_ENCRYPT_KEY = "";

    public static final int SDCARD_PERMISSION_REQUEST_CODE = 1914;

    private final AndroidApplicationConfiguration cfg;
    private final Activity activity;

    /**
     * Billing helper. It is only created when otherPurchasingMethod.startNormalIabService is set,
     * so every use below is guarded by that same flag; purchase() additionally casts it to
     * PlayBillingPlatform.
     */
    private BillingBridge iabHleper;
    private Tracker googleAnalyticsTracker = null;
    private AdMobAdsHelper adMobHelper;

    private PermissionManager permissionHelper;
    private LocalNotificationScheduler localNotificationScheduler;
    private SharedPreferences userSp;
    private ExecutorTask unityAdsSuccessJob;

    /**
     * Forward map from in-game local id to store product id, shared with AndroidRunData and never
     * copied here. The constructor builds the reverse map from it, and the hash snapshot is taken
     * from it.
     */
    private final HashMap<String, String> inGameLid2iabProductId;
    /**
     * Reverse of inGameLid2iabProductId, built once in the constructor. If two local ids point to
     * the same product id, whichever entry the iteration visits last wins.
     */
    private final HashMap<String, String> iabProductId2inGameLid;

    private AndroidAudio newAudio = null;

    private String applicationVersion = null;
    private int versionCode = 0;
    /**
     * Null means the root check has not run yet; after the first isDeviceRooted call it holds the
     * cached answer.
     */
    private Boolean isDeviceRooted = null;
    private String channelId = null;
    private String advertisingId = null;
    private String signature = null;
    private String sig_hash = null;
    private String apkChecksum = null;
    private String countryCode = null;
    private String androidid = null;
    private String UUID = null;
    private String Firebase_installation_ID = null;
    private String AppsetID = null;
    /**
     * Bound to the main looper so UI work (immersive mode, the text input dialog) can be posted
     * from the game thread or any other thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private PlayGamesService playGameSerivcesHelper = null;
    /**
     * Tri-state cache for isTv: 0 means not yet queried, 1 means a television UI mode, and 2 means
     * any other mode.
     */
    private int cacheIsTv = 0;

    // =======================================================================
    // create in-app product id hash
    // =======================================================================
    private HashMap<String, Integer> inGameLid2iabProductId_hash;
    final public String correctSignature;
    final private String iabVerifyUrl;
    final private String googleAnalyticsTrackingId;
    final private String appFlyerKey;
    final private String adMobBannerAdUnitId;
    final private String adMobInterstitialAdUnitId;
    final private String adMobvideoAdUnitId;
    final private String adMobInterstitialRewardedAdUnitId;
    final private String adMobIapAdUnitId;
    final private String fbBannerAdUnitId;
    final private String fbInterstitialAdUnitId;
    final private String unityVideoAdsId;
    final private String unityInterstitialAdsId;
    final private String unityGameID;
    final private String adColonyClientOptions;
    final private String adColonyAppId;
    final private String[] adColonyZoneIds;
    final private String tapjoySdkKey;
    final private String tapjoyOfferwallUnit;
    final private String tapjoyVideoUnit;
    final private String likeFacebookUrl;
    final private String likeFacebookUrlWhenHaveApp;

    final public String shareFacebookName;
    final public String shareFacebookCaption;
    final public String shareFacebookDescription;
    final public String shareFacebookLink;
    final public String shareFacebookPicture;
    final public int apkExpansionVersion;
    final public long apkExpansionFileSize;
    /**
     * Boxed flag copied from the run data. isUsingModVersion unboxes it, so it must be non-null by
     * the time that method is called.
     */
    public Boolean isWrongSignature = null;

    private boolean tapjoyInitialized;

    /**
     * Order matters here. The hash snapshot is taken first, before anything else reads the map.
     * The reverse map and SKU list are built in one pass, and the billing helper is created before
     * the ads helper, which receives it. enableAds, enableGameServices and otherPurchasingMethod
     * are inherited from RunConfig and must already be set by super(data).
     */
    public AndroidRun(AndroidApplicationConfiguration config, AndroidRunData data, Activity act, Class<?> serverSignInClass) {
        super(data);

        this.cfg = config;
        this.activity = act;

        inGameLid2iabProductId = data.inGameLid2iabProductId;
        inGameLid2iabProductId_hash = new HashMap<String, Integer>();
        // The snapshot is taken from the map exactly as handed in, so any later change to a
        // product id is caught by the check methods.
        getHash_inGameLid2iabProductId();
        iabProductId2inGameLid = new HashMap<String, String>();

        ArrayList<String> skuList = new ArrayList<String>();
        // One pass fills both the reverse map and the list of product ids that the billing helper
        // is told to load.
        for (Map.Entry<String, String> entry : inGameLid2iabProductId.entrySet()) {
            iabProductId2inGameLid.put(entry.getValue(), entry.getKey());
            skuList.add(entry.getValue());
        }

        correctSignature               = data.correctSignature;
        iabVerifyUrl                   = data.iabVerifyUrl;
        googleAnalyticsTrackingId      = data.googleAnalyticsTrackingId;
        appFlyerKey                    = data.appFlyerKey;
        adMobBannerAdUnitId            = data.adMobBannerAdUnitId;
        adMobInterstitialAdUnitId      = data.adMobInterstitialAdUnitId;
        adMobvideoAdUnitId             = data.adMobvideoAdUnitId;
        adMobInterstitialRewardedAdUnitId  = data.adMobInterstitialRewardedAdUnitId;
        adMobIapAdUnitId               = data.adMobIapAdUnitId;
        fbBannerAdUnitId               = data.fbBannerAdUnitId;
        fbInterstitialAdUnitId         = data.fbInterstitialAdUnitId;
        unityVideoAdsId                = data.unityVideoAdsId;
        unityInterstitialAdsId         = data.unityInterstitialAdsId;
        unityGameID                    = data.unityGameID;
        adColonyClientOptions          = data.adColonyClientOptions;
        adColonyAppId                  = data.adColonyAppId;
        adColonyZoneIds                = data.adColonyZoneIds;
        tapjoySdkKey                   = data.tapjoySdkKey;
        tapjoyOfferwallUnit            = data.tapjoyOfferwallUnit;
        tapjoyVideoUnit                = data.tapjoyVideoUnit;
        likeFacebookUrl                = data.likeFacebookUrl;
        likeFacebookUrlWhenHaveApp     = data.likeFacebookUrlWhenHaveApp;
        shareFacebookName              = data.shareFacebookName;
        shareFacebookCaption           = data.shareFacebookCaption;
        shareFacebookDescription       = data.shareFacebookDescription;
        shareFacebookLink              = data.shareFacebookLink;
        shareFacebookPicture           = data.shareFacebookPicture;
        apkExpansionVersion            = data.apkExpansionVersion;
        apkExpansionFileSize           = data.apkExpansionFileSize;
        isWrongSignature               = data.isWrongSignature;
        tapjoyInitialized = false;

        // Create IAP helper
        if (otherPurchasingMethod.startNormalIabService) {
            // The connection starts at construction time. activityOnDestroy disconnects it under
            // the same flag.
            iabHleper = new PlayBillingPlatform(act, iabVerifyUrl).setProductIds(skuList);
            iabHleper.connect();

        }


        if (enableAds) {
            // Local copy handed to the ads helper. It is null when normal billing is off, because
            // iabHleper is only assigned in the branch above.
            BillingBridge iabHelper = iabHleper;
            // Bridges ad-driven purchases to the game. Each callback maps the product id back to a
            // local id and posts the work to the libGDX render thread through
            // Gdx.app.postRunnable, so game code never runs on the callback's thread. When no game
            // exists yet, the event is only logged.
            JAdsHelper.JAdsIapListener iapListener = new JAdsHelper.JAdsIapListener() {
                @Override
                public void adsIapSuccessed(final String iabProductId, final String orderId) {
                    if (game != null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // An unknown product id maps to null in the reverse map, and that
                                // null is what the game receives.
                                game.processAdsIapPurchaseSuccessed(iabProductId2inGameLid.get(iabProductId), orderId);
                            }
                        });
                    } else {
                        AppLog.warning("ads iap purchase successed but does not have game to process it");
                    }
                }

                @Override
                public void adsIapVerifyFailed(final String iabProductId) {
                    if (game != null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                game.processAdsIapVerifyFailed(iabProductId2inGameLid.get(iabProductId));
                            }
                        });
                    } else {
                        AppLog.warning("ads iap purchase verify failed but does not have game to process it");
                    }
                }
            };


            adMobHelper = new AdMobAdsHelper(
                    act, adMobBannerAdUnitId, adMobInterstitialAdUnitId, adMobvideoAdUnitId, adMobIapAdUnitId,fbBannerAdUnitId, fbInterstitialAdUnitId,
                    iabHelper, iapListener, adMobInterstitialRewardedAdUnitId
            );
        }

        if (enableGameServices) {
            playGameSerivcesHelper = new PlayGamesService(act);
        }

        permissionHelper = new PermissionManager(act);
        // Permission handling is switched on only when an expansion version is configured
        // (non-zero).
        permissionHelper.setEnabled(apkExpansionVersion != 0);

        Intent intent = new Intent(act, serverSignInClass);
        localNotificationScheduler = new LocalNotificationScheduler(act, serverSignInClass);

        // Private preferences file that backs the user id and user name accessors below.
        userSp = act.getSharedPreferences(USER_SP_NAME, Activity.MODE_PRIVATE);
    }

    /**
     * Fills the snapshot map with each product id's String.hashCode under its local id. It is
     * called once, from the constructor.
     */
    private void getHash_inGameLid2iabProductId() {
        for (Map.Entry<String, String> entry : inGameLid2iabProductId.entrySet()) {
            inGameLid2iabProductId_hash.put(entry.getKey(), entry.getValue().hashCode());
        }
    }

    /**
     * Recomputes the hash of every product id in the live map and compares it, key by key, with
     * the constructor snapshot. On the first mismatch the loop stops and the process exits with
     * status 0. For example, if local id "gold" moved from product "p.a" to "p.b", the two hashes
     * would differ and the app would end. It runs on every activity result and after each
     * successful purchase.
     */
    private void checkHash_inGameLid2iabProductId() {
        boolean isvalid = true;

        // recompute hashes from the current map
        HashMap<String, Integer> new_inGameLid2iabProductId_hash = new HashMap<>();

        for (Map.Entry<String, String> entry : inGameLid2iabProductId.entrySet()) {
            new_inGameLid2iabProductId_hash.put(entry.getKey(), entry.getValue().hashCode());
        }

        //check
        for (Map.Entry<String, Integer> entry : inGameLid2iabProductId_hash.entrySet()) {
            String LID = entry.getKey();
            Integer hash = entry.getValue();

            Integer new_hash = new_inGameLid2iabProductId_hash.get(LID);

            if (hash.intValue() != new_hash.intValue()) {
                isvalid = false;
                break;
            }
        }

        if (!isvalid) {
            System.exit(0);
        }
    }

    /**
     * Accepts only three hard-coded package names and exits the process for any other one.
     * activityOnCreate calls it last, after all setup is done.
     */
    private void checkPackageid() {
        boolean isvalid;
        String packageNametocheck = getPackageName();
        isvalid = ((packageNametocheck.equals("com.talvovex.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en") || (packageNametocheck.equals("com.talvovex.epicheroeswar.en.freemium")) || (packageNametocheck.equals("com.talvovex.epicheroeswar.en"))));
        if (!isvalid) {
            System.exit(0);
        }
    }


    // System UI enable Immersive mode
    private void ensureImmersive() {
        // Below API 30 it uses libGDX's useImmersiveMode, which needs the activity to be an
        // AndroidApplication; it is posted through the main-looper handler, once now and once
        // again 500 ms later. From API 30 on, it uses the compat insets controller instead. Every
        // caller shown is a UI-thread callback: visibility and focus changes, key presses, and
        // dialog buttons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            Runnable immersiveTask = new Runnable() {
                @Override
                public void run() {
                    ((AndroidApplication) activity).useImmersiveMode(true);
                }
            };

            // Post a Runnable immediately
            handler.post(immersiveTask);
            // and once more after a short delay
            handler.postDelayed(immersiveTask, 500);
        } else {
            // The content is laid out behind the system bars, both status and navigation bars are
            // hidden, and a swipe shows them only temporarily. This branch runs directly on the
            // calling thread.
            Window window = this.activity.getWindow();
            View decorView = this.activity.getWindow().getDecorView();
            WindowCompat.setDecorFitsSystemWindows(window, false);
            final WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, decorView);
            insetsController.hide(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars());
            insetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

    }
    // System UI enable Immersive mode =======================================

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private Signature getSignature() {
        // The query flag depends on the API level: the PackageInfoFlags form on 33 and later,
        // GET_SIGNING_CERTIFICATES on 28 to 32, and GET_SIGNATURES below that. With several
        // signers it returns the first APK content signer; with one signer it returns the first
        // entry of the certificate history. It returns null when the package is missing or no
        // signing data exists. getAndroidSignature and getHashKey both build on it.
        Signature signature = null;

        try {
            String packageName = this.activity.getPackageName();
            PackageManager packageManager = this.activity.getPackageManager();
            PackageInfo packageInfo;

            int apiVer = Build.VERSION.SDK_INT;
            if (apiVer >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
            } else if (apiVer >= Build.VERSION_CODES.P) {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }

            if (apiVer >= Build.VERSION_CODES.P) {
                if (packageInfo == null
                        || packageInfo.signingInfo == null) {
                    signature = null;
                } else {
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        // The app is signed with multiple signers.
                        Signature[] arrayOfSignature = packageInfo.signingInfo.getApkContentsSigners();
                        if (arrayOfSignature.length > 0) signature = arrayOfSignature[0];
                    } else {
                        // The app is signed with a single signer only.
                        Signature[] arrayOfSignature = packageInfo.signingInfo.getSigningCertificateHistory();
                        if (arrayOfSignature.length > 0) signature = arrayOfSignature[0];
                    }
                }
            } else {
                if (packageInfo == null
                        || packageInfo.signatures == null
                        || packageInfo.signatures.length == 0
                        || packageInfo.signatures[0] == null) {
                    signature = null;
                } else {
                    signature = packageInfo.signatures[0];
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return signature;
    }

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * eventContent is ignored and currency is sent empty. Like every overload, it requires
     * mFirebaseAnalytics, which is assigned only in activityOnCreate, so it must not be called
     * earlier.
     */
    private void sendFirebaseLog(String eventName, String eventContent, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "");
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * The overload that carries a real currency code and a fractional value, used to log purchase
     * revenue.
     */
    private void sendFirebaseLog(String eventName, String eventContent, double value, String currency) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);
        bundle.putDouble(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Same payload as the first overload, without the unused content argument.
     */
    private void sendFirebaseLog(String eventName, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "");
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Firebase is obtained first because the ads helper is handed the instance. AppsFlyer is then
     * initialised and started; its success callback may arrive after this method returns, and only
     * then does the ads helper get the AppsFlyer instance. Failures in AppsFlyer and Google
     * Analytics are caught and ignored so startup continues.
     */
    @SuppressLint("MissingPermission")
    public void activityOnCreate(Bundle bundle) {
        // Obtain the FirebaseAnalytics instance.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity.getApplicationContext());

        if (enableAds) {
            this.adMobHelper.setFirebaseAnalytics(mFirebaseAnalytics);
            this.adMobHelper.activityOnCreate(bundle);
        }

        if (appFlyerKey != null) {
            try {
                AppsFlyerLib.getInstance().init(
                        appFlyerKey,
                        null,
                        this.activity.getApplication()
                );
                AppsFlyerLib.getInstance().start(
                        this.activity.getApplication(),
                        appFlyerKey,
                        new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                if (enableAds) AndroidRun.this.adMobHelper.setAppsFlyerLibInstance(AppsFlyerLib.getInstance());
                            }

                            @Override
                            public void onError(int errorCode, @NonNull String errorDesc) {
                            }
                        }
                );
            } catch (Exception e) {
            }
        }

        // Immersive mode is reapplied whenever the system UI visibility changes and whenever the
        // decor view regains focus.
        View decorView = activity.getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                ensureImmersive();
            }
        });

        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ensureImmersive();
                }
            }
        });

        if (enableGameServices) {
            playGameSerivcesHelper.onCreate(bundle);
        }

        // Google Analytic initialize
        try {
            // Obtain the shared Tracker instance.
            googleAnalyticsTracker = GoogleAnalytics.getInstance(activity).newTracker(googleAnalyticsTrackingId);
            // The Google Analytics client id is the cached Android id. reportActivityStart pairs
            // with reportActivityStop in activityOnStop.
            googleAnalyticsTracker.setClientId(getAndroidId());
            googleAnalyticsTracker.enableAdvertisingIdCollection(true);
            GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
        } catch (Exception e) {
        }

        checkPackageid();

    }

    /**
     * Each helper is torn down under the same flag that created it, so a disabled helper, which is
     * null, is never touched.
     */
    public void activityOnDestroy() {
        if (enableAds) {
            adMobHelper.activityOnDestroy();
        }
        if (otherPurchasingMethod.startNormalIabService) {
            iabHleper.disconnect();
        }
    }

    /**
     * The product-map check runs before billing or game services see the result, so a mismatch
     * ends the process before any purchase result is handled.
     */
    public void activityOnResult(int requestCode, int resultCode, Intent data) {
        checkHash_inGameLid2iabProductId();
        if (otherPurchasingMethod.startNormalIabService) {
            iabHleper.onActivityResult(requestCode, resultCode, data);
        }
        if (enableGameServices) {
            playGameSerivcesHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void activityOnPause() {
        if (enableAds) {
            adMobHelper.activityOnPause();
        }
    }

    /**
     * Reads a "payload" extra from the launching intent and passes it to the game.
     */
    public void activityOnResume() {
        if (enableAds) {
            adMobHelper.activityOnResume();
        }

        // Check whether we have payload
        Intent intent = activity.getIntent();

        if (intent != null) {
            // Skips the payload when the activity was reopened from recents, because that intent
            // would carry the original extras again.
            int mask = Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY;
            int flags = intent.getFlags();
            boolean launchFromHistory = (flags & mask) != 0;

            // if we have already process an intent, then we do not need to process it again
            if (!launchFromHistory) {
                String payload = intent.getStringExtra("payload");
                if (payload != null) {
                    // Removes the extra and stores the intent back, so a later resume does not
                    // deliver the same payload twice. The game must already exist at this point.
                    intent.removeExtra("payload");
                    activity.setIntent(intent);
                    game.processPayload(payload);
                }
            }
        }
    }

    public void activityOnSaveInstanceState(Bundle outState) {
    }

    /**
     * These keys can bring up system UI such as the volume panel, so the bars are hidden again.
     */
    public void activityOnKeyDown(int keyCode, KeyEvent event) {
        // System UI enable Immersive mode
        if ((keyCode == KeyEvent.KEYCODE_BACK) ||
                (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ||
                (keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            ensureImmersive();
        }
    }

    /**
     * The KEYCODE_* overrides map the engine's named keys to Android KeyEvent values for the
     * shared input code.
     */
    @Override
    public int KEYCODE_BACK() {
        return KeyEvent.KEYCODE_BACK;
    }

    @Override
    public int KEYCODE_LEFT() {
        return KeyEvent.KEYCODE_DPAD_LEFT;
    }

    @Override
    public int KEYCODE_RIGHT() {
        return KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @Override
    public int KEYCODE_A() {
        return KeyEvent.KEYCODE_A;
    }

    @Override
    public int KEYCODE_D() {
        return KeyEvent.KEYCODE_D;
    }

    @Override
    public int KEYCODE_ESCAPE() {
        return 111;
    }

    /**
     * Game services connect on start and disconnect in activityOnStop, keeping the connection tied
     * to the visible lifetime.
     */
    public void activityOnStart() {
        if (enableGameServices) {
            playGameSerivcesHelper.connectClient();
        }
    }

    @SuppressLint("MissingPermission")
    public void activityOnStop() {
        try {
            // Sending report to google analytics
            GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
        } catch (Exception e) {
        }

        if (enableGameServices) {
            playGameSerivcesHelper.disconnectClient();
        }
    }

    /**
     * Both permission-result entry points forward the same arguments to the same helper.
     */
    public void activityOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wraps libGDX's own audio in AndroidAudio and installs it globally, so it must run after
     * libGDX has created Gdx.audio. The billing helper also gets the game's executor here.
     */
    @Override
    public void afterGameCreate() {
        // replace the audio with custom Audio class
        newAudio = new AndroidAudio(Gdx.audio, activity, this.cfg);
        Gdx.audio = newAudio;

        if (otherPurchasingMethod.startNormalIabService) {
            // Set up the billing helper
            this.iabHleper.setExecutor(Game.executor);
        }
    }

    /**
     * libGDX reassigns its global Gdx fields on resume, so the custom audio is installed again.
     */
    @Override
    public void gameResume() {
        Gdx.audio = newAudio;
    }

    /**
     * Disposes the custom audio only once; the field is nulled afterwards.
     */
    @Override
    public void dispose() {
        if (newAudio != null) {
            newAudio.dispose();
            newAudio = null;
        }
    }

    /**
     * Each ad method returns early when ads are disabled, because adMobHelper is only created when
     * enableAds is set.
     */
    @Override
    public void hideBannerAds() {
        if (!enableAds) return;
        adMobHelper.hideBannerAds();
    }

    @Override
    public void showBannerAds(JAdsHelper.BannerAdsRequest request) {
        if (!enableAds) return;
        adMobHelper.showBannerAds(request);
    }

    @Override
    public void showPopupAds(ExecutorTask callback) {
        if (!enableAds) return;
        adMobHelper.showPopupAds(callback);
    }

    @Override
    public void showRewardedInterstitialAd(ExecutorTask callback) {
        if (!enableAds) return;
        adMobHelper.showRewardedInterstitialVideo(callback);
    }

    /**
     * Returns true once the request has been forwarded; it does not report whether a video was
     * actually shown.
     */
    @Override
    public boolean showAdmobVideoAds(ExecutorTask callback) {
        if (!enableAds) return false;
        adMobHelper.showVideoAds(callback);
        return true;
    }

    @Override
    public boolean isAdmobVideoReady() {
        if (!enableAds) return false;
        return adMobHelper.isAdmobVideoReady();
    }

    /**
     * Returns true regardless of enableAds, while showIapAds does nothing when ads are disabled.
     */
    @Override
    public boolean canShowIapAds() {
        return true;
    }

    @Override
    public void showIapAds(ExecutorTask callback) {
        if (!enableAds) return;
        adMobHelper.showIapAds(callback);
    }

    @Override
    public boolean isUsingModVersion() {
        return this.isWrongSignature;
    }

    /**
     * Detects the Chrome OS app runtime by its system feature flag. getOsName relies on this
     * check.
     */
    @Override
    public boolean isOnChromeBook() {
        PackageManager pm = activity.getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Prefers the app-specific external files directory when external storage is mounted and that
     * directory exists. Otherwise it falls back to the libGDX local path "extended_local/".
     */
    @Override
    public FileHandle getExtendedLocalFolder() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = activity.getExternalFilesDir(null);
            if (dir != null) {
                return Gdx.files.absolute(dir.getAbsolutePath());
            }
        }
        return Gdx.files.local("extended_local/");
    }

    @Override
    public boolean hasPhysicKeyboard() {
        return this.activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    /**
     * Looks for the main expansion file under <external storage>/Android/obb/<package>/. With
     * version 12 and package "a.b", it checks for the file "main.12.a.b". It returns null when the
     * version is 0 or less, storage is not mounted, the directory is missing, or the file is not a
     * regular file.
     */
    @Override
    public File[] getAndroidApkExpansionFiles() {
        if (apkExpansionVersion <= 0) return null;
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        String packageName = activity.getPackageName();
        File root = Environment.getExternalStorageDirectory();
        File expPath = new File(root.toString() + "/Android/obb/" + packageName);
        if (expPath.exists()) {
            File mainFile = new File(expPath, "main." + apkExpansionVersion + "." + packageName + "");
            if (mainFile.isFile()) {
                return new File[]{
                        mainFile
                };
            }
        }
        return null;
    }

    @Override
    public File getAndroidApkFile() {
        return new File(activity.getPackageResourcePath());
    }

    /**
     * Computed once and cached. The field is set to "calculating" before hashing and to "error" if
     * hashing throws; because the field is then non-null, a failure is never retried. The MD5 runs
     * on the calling thread and its duration is logged.
     */
    @Override
    public String getAndroidApkChecksum() {
        if (apkChecksum == null) {
            apkChecksum = "calculating";
            long startTime = System.currentTimeMillis();
            try {
                apkChecksum = HashCrypto.md5File(getAndroidApkFile(), false);
            } catch (Exception e) {
                apkChecksum = "error";
                AppLog.errorWithThrowable("calculate android apk checksum fail", e);
            }
            AppLog.info("checksum android apk take: ", System.currentTimeMillis() - startTime, ". return ", apkChecksum);
        }
        return apkChecksum;
    }

    /**
     * Opens the installed APK as a zip and streams the "classes.dex" entry into a digest in
     * 4096-byte chunks. The result is hex-encoded two characters per byte, with a zero pad so that
     * byte 0x0a becomes "0a". It returns "none" when there is no such entry and "error" on any
     * exception. Nothing is cached, so each call rereads the APK.
     */
    @Override
    public String getCodeHash_classes_dex() {
        try {
            PackageManager packageManager = activity.getPackageManager();
            String packageName = activity.getPackageName();
            String sourceDir = packageManager.getPackageInfo(packageName, 0).applicationInfo.sourceDir;
            FileInputStream fileStream = new FileInputStream(sourceDir);
            ZipInputStream zipStream = new ZipInputStream(fileStream);
            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {
                if (entry.getName().equals("classes.dex")) {
                    MessageDigest md = MessageDigest.getInstance("");
                    byte[] buffer = new byte[4096];
                    int read;
                    do {
                        read = zipStream.read(buffer);
                        if (read > 0) {
                            md.update(buffer, 0, read);
                        }
                    } while (read != -1);
                    byte[] digest = md.digest();
                    StringBuffer hex = new StringBuffer();
                    for (int i = 0; i < digest.length; i++) {
                        String part = Integer.toHexString(digest[i] & 0xff);
                        if (part.length() == 1) {
                            hex.append('0');
                        }
                        hex.append(part);
                    }
                    String result = hex.toString();
                    zipStream.close();
                    fileStream.close();
                    return result;
                }
            }
            zipStream.close();
            fileStream.close();
            return "none";
        } catch (Exception e) {
            return "error";
        }
    }

    // =======================================================================
    // Services
    // =======================================================================

    @Override
    public PlayGamesService getGameServicesHelper() {
        return playGameSerivcesHelper;
    }

    @Override
    public PermissionManager getPermissionHelper() {
        return permissionHelper;
    }

    // =======================================================================
    // In app purchasing
    // =======================================================================

    @Override
    public void purchase(String productId, float price, final PaymentPlatform.PaymentCallback handler) {
        final String iabProductId = inGameLid2iabProductId.get(productId);
        final ProductDetails skuDetails = ((PlayBillingPlatform) iabHleper).getProductDetails(iabProductId);

        if (iabProductId != null) {
            if (otherPurchasingMethod.startNormalIabService) {
                PaymentPlatform.PaymentCallback mPurchaseHandler = new PaymentPlatform.PaymentCallback(handler.getExecutor()) {
                    @Override
                    public void execute() {
                        if (success) {
                            checkHash_inGameLid2iabProductId();

                            Map<String, Object> eventValue = new HashMap<String, Object>();
                            // Prices arrive in micros: 1,990,000 micros times 1.0 divided by
                            // 1,000,000 gives a revenue of 1.99.
                            eventValue.put(AFInAppEventParameterName.REVENUE, skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0 / 1_000_000);
                            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, productId);
                            eventValue.put(AFInAppEventParameterName.CURRENCY, skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            try {
                                AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
                            } catch (Exception ignored) {
                            }

                            sendFirebaseLog("my_purchase2", "", skuDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0 / 1_000_000, skuDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        }

                        // update to real handler
                        handler.success = this.success;
                        handler.error = this.error;
                        handler.productId = this.productId;
                        handler.complete();
                    }
                };
                iabHleper.purchase(iabProductId, mPurchaseHandler);
            }
        } else {
            // callback fail
            handler.success = false;
            handler.complete();
        }
    }

    /**
     * Converts each local id to a product id before asking billing to filter. An unknown id
     * becomes a null entry in that list. It returns null when normal billing is off.
     */
    @Override
    public ArrayList<String> queryLocalPrices(String[] gameLids) {
        if (otherPurchasingMethod.startNormalIabService) {
            // Convert from game local ids to product ids
            ArrayList<String> productIds = new ArrayList<String>();
            for (String gameLid : gameLids) {
                productIds.add(inGameLid2iabProductId.get(gameLid));
            }

            return iabHleper.filterSkus(productIds);
        }
        return null;
    }

    /**
     * Wraps the game's consumer factory so billing works with store product ids while the game
     * sees local ids. Products with no local id get a null consumer.
     */
    @Override
    public void consumeProductsInInventory(PaymentPlatform.RestoreCallback consumerMaker) {
        if (otherPurchasingMethod.startNormalIabService) {
            final PaymentPlatform.RestoreCallback externalConsumerMaker = consumerMaker;
            PaymentPlatform.RestoreCallback internalConsumerMaker = new PaymentPlatform.RestoreCallback() {
                @Override
                public ExecutorTask findConsumer(String productId, String orderId) {
                    String productInGameLid = iabProductId2inGameLid.get(productId);
                    if (productInGameLid != null) {
                        return externalConsumerMaker.findConsumer(productInGameLid, orderId);
                    } else {
                        return null;
                    }
                }
            };
            iabHleper.restorePurchases(internalConsumerMaker);
        }
    }

    // =======================================================================
    // Analytic
    // =======================================================================

    @Override
    public void analytic(String category, HashMap<String, String> data) {
    }

    @Override
    public void analyticScreen(String screenName) {
    }

    @Override
    public void analyticNew(String category, String action, long value) {
    }

    // =======================================================================
    // Other useful methods
    // =======================================================================

    @Override
    public boolean canPlayUnityVideo() {
        return false;
    }

    @Override
    public boolean canPlayUnityInterstitial() {
        return false;
    }

    @Override
    public boolean playAdColonyV4vc(ExecutorTask successJob) {
        return false;
    }

    @Override
    public boolean canPlayAdColonyVideo() {
        return false;
    }

    @Override
    public boolean showUnityVideoAds(ExecutorTask successJob) {
        return false;
    }

    @Override
    public boolean showUnityInterstitial(ExecutorTask successJob) {
        return false;
    }

    @Override
    public boolean isUnityAdsInitialized() {
        return false;
    }


    @Override
    public void logViewAdsSuccessful(String adName) {
    }

    @Override
    public void appsFlyerEvent_StartHero1() {
        // start hero ids
        Map<String, Object> eventValue = new HashMap<>();
    }

    @Override
    public void appsFlyerEvent_StartHero2() {
        Map<String, Object> eventValue = new HashMap<>();
    }

    /**
     * Sends one AppsFlyer event and two Firebase events. The AppsFlyer failure is swallowed, but
     * the Firebase calls need activityOnCreate to have run.
     */
    @Override
    public void appsFlyerEvent_tutorialCompleted() {
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("af_success", "success");
        try {
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), "af_tutorial_completion", eventValue);
        } catch (Exception ignored) {
        }
        mFirebaseAnalytics.logEvent("tutorial_complete", null);
        sendFirebaseLog("my_tuto_completed", "", 0L);
    }

    @Override
    public void campaignlevelWin(String level) {
    }

    /**
     * The first call tests each listed path with File.exists and caches the answer. Any exception
     * leaves the answer false. isAllowToPlayOnline negates this result.
     */
    @Override
    public boolean isDeviceRooted() {
        if (this.isDeviceRooted != null) {
            return this.isDeviceRooted;
        }

        boolean isRooted = false;
        try {
            String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/",
                    "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            for (String path : paths) {
                if (new File(path + "").exists()) {
                    isRooted = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.isDeviceRooted = isRooted;
        return this.isDeviceRooted;
    }

    @Override
    public boolean isAllowToPlayOnline() {
        return !isDeviceRooted();
    }

    /**
     * 0 doubles as "not loaded", so a lookup failure stores 0 and the next call tries again.
     */
    @Override
    public int getVersionCode() {
        if (versionCode == 0) {
            try {
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity
                        .getPackageName(), PackageManager.GET_META_DATA);
                versionCode = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    /**
     * On failure it caches "none", so, unlike getVersionCode, there is no later retry.
     */
    @Override
    public String getApplicationVersion() {
        if (applicationVersion == null) {
            try {
                PackageInfo pinfo = activity.getPackageManager().getPackageInfo(activity
                        .getPackageName(), PackageManager.GET_META_DATA);
                applicationVersion = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {

                applicationVersion = "none";
            }
        }

        return applicationVersion;
    }

    /**
     * The App Set id arrives asynchronously. The first call starts the request and returns null,
     * and later calls return the id once the success listener has stored it. Each call made while
     * the field is still null starts another request.
     */
    @Override
    public String getAppsetID() {
        if (AppsetID == null) {


            AppSetIdClient client = AppSet.getClient(activity);
            Task<AppSetIdInfo> task = client.getAppSetIdInfo();
            task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    int scope = appSetIdInfo.getScope();
                    String id = appSetIdInfo.getId();
                    AppsetID = id;
                }
            });
        }

        return AppsetID;
    }

    /**
     * Reads the "channelid" property from /META-INF/id.conf on the classpath. It caches "none"
     * when the file or key is missing; a read error is logged and also ends in "none".
     */
    @Override
    public String getChannelId() {
        if (channelId == null) {
            final Properties props = new Properties();
            final InputStream propertiesIS = getClass().getResourceAsStream("/META-INF/id.conf");
            if (propertiesIS != null) {
                try {
                    props.load(propertiesIS);
                } catch (final IOException e) {
                    AppLog.errorWithThrowable("error reading channel id", e);
                }
            }
            this.channelId = props.getProperty("channelid");
            if (channelId == null) {
                channelId = "none";
            }
        }
        return channelId;
    }

    /**
     * Returns an empty string when no installer is recorded or the lookup throws.
     */
    @Override
    public String getInstallerPackageName() {
        String packageName = "";
        try {
            String installerPackageName = activity.getPackageManager()
                    .getInstallerPackageName(activity.getPackageName());
            if (installerPackageName != null) {
                packageName = installerPackageName;
            }
        } catch (Exception e) {
            packageName = "";
        }
        return packageName;
    }

    /**
     * Makes a new random UUID on every call and overwrites the field, so no value is kept between
     * calls.
     */
    @Override
    public String getUUID() {
        java.util.UUID uuid = java.util.UUID.randomUUID();
        UUID = uuid.toString();
        return UUID;
    }

    /**
     * Same asynchronous pattern as getAppsetID: the first call usually returns null, and the
     * completion listener fills the field only when the task succeeds.
     */
    @Override
    public String getFID() {
        if (Firebase_installation_ID == null) {
            try {
                FirebaseInstallations.getInstance().getId()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (task.isSuccessful()) {
                                    String id = task.getResult();
                                    Firebase_installation_ID = id;
                                }
                            }
                        });
            } catch (Exception ignored) {
                Firebase_installation_ID = null;
            }
        }
        return Firebase_installation_ID;
    }

    @Override
    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        if (androidid == null) {
            androidid = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidid;
    }

    /**
     * Returns the decimal String.hashCode of the first signer, or "none". The result is cached in
     * the shared signature field, which getAndroidSignature_13dec2023 and getAndroidSignature_old
     * also use, so whichever of them runs first fixes the value for all three. isSiCorrect
     * compares this string with correctSignature.
     */
    @SuppressWarnings("deprecation")
    @Override
    public String getAndroidSignature() {
        if (signature == null) {
            signature = "none";
            Signature _signature = getSignature();
            if (_signature == null) {
                signature = "none";
            } else {
                signature = String.valueOf(_signature.hashCode());
            }
        }

        return signature;
    }

    /**
     * Does the same lookup as getSignature inline and returns "none" as soon as the signing data
     * is missing. It writes the same shared signature cache.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public String getAndroidSignature_13dec2023() {
        if (signature == null) {
            signature = "none";
            try {
                String packageName = this.activity.getPackageName();
                PackageManager packageManager = this.activity.getPackageManager();
                PackageInfo packageInfo;

                int apiVer = Build.VERSION.SDK_INT;
                if (apiVer >= Build.VERSION_CODES.TIRAMISU) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
                } else if (apiVer >= Build.VERSION_CODES.P) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                } else {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                }

                if (apiVer >= Build.VERSION_CODES.P) {
                    SigningInfo signingInfo;
                    if (packageInfo == null || (signingInfo = packageInfo.signingInfo) == null) {
                        signature = "none";
                        return "none";
                    }
                    if (signingInfo.hasMultipleSigners()) {
                        Signature[] arrayOfSignature = packageInfo.signingInfo.getApkContentsSigners();
                        if (arrayOfSignature.length > 0) {
                            signature = String.valueOf(arrayOfSignature[0].hashCode());
                        }
                    } else {
                        Signature[] arrayOfSignature = packageInfo.signingInfo.getSigningCertificateHistory();
                        if (arrayOfSignature.length > 0) {
                            signature = String.valueOf(arrayOfSignature[0].hashCode());
                        }
                    }
                } else {
                    if (packageInfo == null
                            || packageInfo.signatures == null
                            || packageInfo.signatures.length == 0
                            || packageInfo.signatures[0] == null) {
                        signature = "none";
                        return "none";
                    }
                    signature = String.valueOf(packageInfo.signatures[0].hashCode());
                }
            } catch (PackageManager.NameNotFoundException e) {
                signature = "none";
                return "none";
            }
        }

        return signature;
    }

    /**
     * Starts a GetGAIDTask only while no id is cached, then returns whatever is stored right now,
     * which is null until the task's onPostExecute runs. Repeated calls before that point start
     * more tasks.
     */
    @SuppressWarnings("deprecation")
    @Override
    public String getAndroidAdvertisingId() {
        if (advertisingId == null) {
            GetGAIDTask task = new GetGAIDTask();
            task.execute();
        }

        return this.advertisingId;
    }

    /**
     * Fetches the advertising id synchronously on the calling thread. An ANR watchdog with a 5000
     * ms timeout finishes the activity and kills the process if the main thread stalls.
     * "cannotget" is stored first, so limited tracking or any caught exception leaves that value
     * in place.
     */
    public String getAndroidAdvertisingId_old() {
        if (advertisingId == null) {
            ANRWatchDog watchdog = new ANRWatchDog(5000);
            watchdog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    Log.e("ANR-Watchdog", "Detected Application Not Responding!");
                    activity.finishAffinity();
                    System.runFinalization();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            try {
                watchdog.start();
            } catch (IllegalThreadStateException e) {
            }
            advertisingId = "cannotget";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    advertisingId = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IllegalStateException e) {
            }
        }
        return advertisingId;
    }

    @Override
    public String getDeviceId() {
        return getAndroidAdvertisingId();
    }

    /**
     * Avoids repeating the manufacturer in the model name. Manufacturer "Acme" with model "Acme
     * X1" gives "Acme X1"; with model "X1" it gives "Acme X1". The prefix test is case-sensitive.
     */
    @Override
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        }
        return manufacturer + " " + model;
    }

    @Override
    public String getPackageName() {
        return this.activity.getPackageName();
    }

    @Override
    public String getOsName() {
        return isOnChromeBook() ? "ChromeOS" : "Android";
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getInstalledPath() {
        return activity.getFilesDir().getPath();
    }

    /**
     * Recomputed on every call, unlike getHashKey_old, and it overwrites the same sig_hash cache.
     * It takes the SHA-1 of the certificate bytes and encodes it with Base64 flags 0, the default
     * mode that appends a newline, so the 20-byte digest gives 28 characters plus a line break.
     */
    @Override
    public String getHashKey() {
        if (sig_hash == null) {
            sig_hash = "none";
        }
        Signature _signature = getSignature();
        if (_signature == null) {
            sig_hash = "none";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(_signature.toByteArray());
                sig_hash = new String(Base64.encode(md.digest(), 0));
            } catch (Exception e) {
                sig_hash = "none";
            }
        }

        return sig_hash;
    }

    @Override
    public boolean isSiCorrect() {
        return getAndroidSignature().equals(correctSignature);
    }

    /**
     * nextInt(100)+1 ranges from 1 to 100. Values 1 to 49 pick hero 1 (49%), and values 50 to 100
     * pick hero 2 (51%).
     */
    @Override
    public int whichHeroShouldStart() {
        int heroIndex = new Random().nextInt(100) + 1;
        if (heroIndex < 50) heroIndex = 1;
        else heroIndex = 2;
        return heroIndex;
    }

    /**
     * The UI mode is queried once. 1 is cached for a television mode and 2 for any other mode, so
     * later calls skip the system service.
     */
    @Override
    public boolean isTv() {
        if (cacheIsTv == 0) {
            UiModeManager uiModeManager = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
            if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                cacheIsTv = 1;
            } else {
                cacheIsTv = 2;
            }
        }

        return cacheIsTv == 1;
    }

    @Override
    public String getSimSerial() {
        return "none";
    }

    // =======================================================================
    // Preferences
    // =======================================================================
    @Override
    public void setEnableAllNotification(boolean enable) {
        // Both notification flags in the "jarvis_android" preferences file are set to the same
        // value, and commit writes them synchronously.
        SharedPreferences jarvisAndroidSp = activity.getSharedPreferences("jarvis_android", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = jarvisAndroidSp.edit();

        editor.putBoolean("parse_enable_notification", enable);

        editor.putBoolean("enable_local_notification", enable);

        editor.commit();
    }

    /**
     * Builds the dialog on the main thread through the handler. Every result is posted back to the
     * libGDX thread with Gdx.app.postRunnable, and OK, Cancel and back-button cancel each restore
     * immersive mode first. With mask set, the field becomes a password field with the cursor at
     * the end. The soft keyboard is forced visible while the field has focus, and any editor
     * action clicks OK, so submitting from the keyboard behaves like the button.
     */
    @Override
    public void getTextInput(final String initialText,
                             final String title,
                             final String buttonTitle,
                             final Input.TextInputListener inputListener,
                             final boolean mask,
                             float SIGNATURE_MAX) {
        final Input.TextInputListener textInputListener = inputListener;
        handler.post(new Runnable() {
            @Override
            @SuppressLint("InlinedApi")
            public void run() {
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                alert.setTitle(title);
                final EditText input = new EditText(activity);
                input.setText(initialText);
                input.setHint(title);
                input.setSingleLine();
                input.setFocusable(true);
                input.setFocusableInTouchMode(true);
                input.setImeOptions(input.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);

                if (mask) {
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input.setSelection(input.getText().length());
                }
                alert.setView(input);
                alert.setPositiveButton(buttonTitle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // System UI enable Immersive mode
                        ensureImmersive();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                textInputListener.input(input.getText().toString());
                            }
                        });
                    }
                });
                alert.setNegativeButton(activity.getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // System UI enable Immersive mode
                                ensureImmersive();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        textInputListener.canceled();
                                    }
                                });
                            }
                        });

                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // System UI enable Immersive mode
                        ensureImmersive();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                textInputListener.canceled();
                            }
                        });
                    }
                });
                final AlertDialog dialog = alert.show();
                input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            dialog.getWindow().setSoftInputMode(
                                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                        }
                    }
                });
                input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        Button defaultButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        defaultButton.performClick();
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public void sendEmailSupport(final String username) {
        // Builds the send intent on the UI thread and opens it through a chooser. The username
        // goes into the subject followed by "]". Any failure, such as having no mail client, is
        // logged instead of thrown.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent i;
                try {
                    i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    if (Game.sessionApi.store == RunConfig.StoreChannel.BazaarCafe) {
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                ""
                        });
                    } else {
                        i.putExtra(Intent.EXTRA_EMAIL, new String[]{
                                ""
                        });
                    }
                    i.putExtra(Intent.EXTRA_SUBJECT, ""
                            + username + "]");
                    activity.startActivity(Intent.createChooser(i, ""));
                } catch (Exception e) {
                    // send mail fail
                    AppLog.error("error access mail client", e.getMessage());
                }
            }
        });
    }

    @Override
    public String getCountryCode() {
        // Lowercases the default locale's region with Locale.US rules, so "US" becomes "us". It is
        // empty when the locale has no region.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    @Override
    public boolean isAndroidHaveGooglePlayStore() {
        // Treats Play Store presence as "its package is installed".
        try {
            activity.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public String getLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Stores the id XOR-masked. getUserIdInPreferences applies the same mask, and since (x ^ k) ^
     * k = x, the original id comes back. Commit is synchronous, and a failure is only logged.
     */
    @Override
    public void setUserIdInPreferences(int id) {
        id = id ^ USER_SP_USER_ID_VALUE_ENCRYPT_KEY;
        boolean success = userSp.edit().putInt(USER_SP_USER_ID_KEY, id).commit();
        if (!success) {
            AppLog.warning("Save user ID to Android Shared Preferences failed");
        }
    }

    @Override
    public int getUserIdInPreferences() {
        int encryptedId = userSp.getInt(USER_SP_USER_ID_KEY, USER_SP_USER_ID_VALUE_ENCRYPT_KEY);
        return encryptedId ^ USER_SP_USER_ID_VALUE_ENCRYPT_KEY;
    }

    /**
     * Masks the name before storing it. The boolean passed to xorWithKeyText is true on write and
     * false on read in getUserNameInPreferences. A null name is stored as null, which removes the
     * entry, so the getter then returns null.
     */
    @Override
    public void setUserNameInPreferences(String name) {
        if (name != null) {
            name = HashCrypto.xorWithKeyText(name, USER_SP_USER_NAME_VALUE_ENCRYPT_KEY, true);
        }

        boolean success = userSp.edit().putString(USER_SP_USER_NAME_KEY, name).commit();
        if (!success) {
            AppLog.warning("Save user name to Android Shared Preferences failed");
        }
    }

    @Override
    public String getUserNameInPreferences() {
        String name = userSp.getString(USER_SP_USER_NAME_KEY, null);

        if (name != null) {
            return HashCrypto.xorWithKeyText(name, USER_SP_USER_NAME_VALUE_ENCRYPT_KEY, false);
        }

        return null;
    }

    @Override
    public String getProductidFromigameID(String gameID) {
        return inGameLid2iabProductId.get(gameID);
    }

    @Override
    public void shareImage(final FileHandle localFile) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent share = new Intent();
                share.setType("image/png");
                share.setAction(Intent.ACTION_SEND);
                Uri uri = Uri.fromFile(localFile.file());
                share.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(share, "Share image using"));
            }
        });
    }

    @Override
    public void letDeviceGallerySeeImage(final FileHandle image) {
        // Asks the media scanner to index the file so gallery apps can list it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentURI = Uri.fromFile(image.file());
                mediaScanIntent.setData(contentURI);
                activity.sendBroadcast(mediaScanIntent);
            }
        });
    }

    /**
     * Routes the write-storage request through the shared permission helper, which also receives
     * the results forwarded from the activity.
     */
    public void requestWriteSDCardPermission(final PermissionService.LifecycleCallback callback) {
        permissionHelper.ensurePermission(PermissionService.Permission.WRITE_EXTERNAL_STORAGE, callback, false);
    }


    /**
     * Opens likeFacebookUrlWhenHaveApp when the looked-up app package is installed and enabled;
     * otherwise it opens likeFacebookUrl in the default handler.
     */
    @Override
    public void gotoLikeFacebook() {
        PackageInfo facebookApp;
        try {
            facebookApp = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
            facebookApp = null;
        }

        if (facebookApp != null && facebookApp.applicationInfo.enabled) {
            gotoUrl(likeFacebookUrlWhenHaveApp);
        } else {
            gotoUrl(likeFacebookUrl);
        }
    }

    /**
     * URLs containing that store host are opened in the store app only when the session's store
     * channel is BazaarCafe, and they always return false. Every other URL is opened with
     * ACTION_VIEW and returns true only when an activity was started.
     */
    @Override
    public boolean gotoUrl(String url) {
        if (url.contains("cafebazaar.ir")) {
            try {
                if (Game.sessionApi.store == RunConfig.StoreChannel.BazaarCafe) {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + activity.getPackageName()));
                    intent.setPackage("com.farsitel.bazaar");
                    activity.startActivity(intent);
                }
            } catch (SecurityException e) {
                AppLog.errorWithThrowable("SecurityException", e);
            }
            return false;
        } else {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(i);
                return true;
            } catch (ActivityNotFoundException e) {
                AppLog.errorWithThrowable("can not open url", e);
                return false;
            } catch (SecurityException e) {
                AppLog.errorWithThrowable("SecurityException", e);
                return false;
            }
        }

    }

    @Override
    public void showNativeRating() {
    }

    @Override
    public void scheduleLocalNotification(int id, String title, String body, String sound) {
        localNotificationScheduler.schedule(id, title, body, sound);
    }

    /**
     * Hands the root view to the ads helper. It has no effect when ads are disabled, since
     * adMobHelper exists only then.
     */
    public void setContentView(ViewGroup contentView) {
        if (enableAds) {
            adMobHelper.setContentView(contentView);
        }
    }

    @Override
    public void cancelAllScheduledNotifications() {
        localNotificationScheduler.cancelScheduled();
    }

    /**
     * Always queries with GET_SIGNATURES regardless of API level. It shares the signature cache,
     * so it returns an existing value without recomputing.
     */
    public String getAndroidSignature_old() {
        if (signature == null) {
            signature = "none";
            try {
                PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] signatures = info.signatures;
                if (signatures.length > 0) {
                    signature = String.valueOf(signatures[0].hashCode());
                }
            } catch (PackageManager.NameNotFoundException e) {
                AppLog.errorWithThrowable("can not get signature of application", e);
            }
        }

        return signature;
    }

    /**
     * Caches its SHA-1/Base64 result in sig_hash, the field getHashKey overwrites on every call.
     * It returns "none" when no signer is found or any exception occurs.
     */
    @SuppressWarnings("deprecation")
    public String getHashKey_old() {
        if (sig_hash == null) {
            sig_hash = "none";
            try {
                String packageName = this.activity.getPackageName();
                PackageManager packageManager = this.activity.getPackageManager();
                PackageInfo packageInfo;
                Signature[] signatures = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                    if (packageInfo != null && packageInfo.signingInfo != null) {
                        if (packageInfo.signingInfo.hasMultipleSigners()) {
                            // The app is signed with multiple signers.
                            signatures = packageInfo.signingInfo.getApkContentsSigners();
                        } else {
                            // The app is signed with a single signer only.
                            signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                        }
                    }

                } else {
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

                    if (packageInfo == null
                            || packageInfo.signatures == null
                            || packageInfo.signatures.length == 0
                            || packageInfo.signatures[0] == null) {
                        signatures = null;
                    } else {
                        signatures = packageInfo.signatures;
                    }
                }

                if (signatures != null && signatures.length > 0) {
                    Signature signature = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    sig_hash = new String(Base64.encode(md.digest(), 0));
                }
            } catch (Exception e) {

            }
        }

        return sig_hash;
    }

    // =======================================================================
    // Firebase events
    // =======================================================================

    @Override
    public void click_iapshop() {
        // Each Firebase event method below sends a fixed event name with value 0 through
        // sendFirebaseLog, so all of them require activityOnCreate to have run.
        sendFirebaseLog("click_iapshop", "", 0L);
    }

    @Override
    public void click_iapshop_once() {
        sendFirebaseLog("click_iapshop_once", "", 0L);
    }

    @Override
    public void log_iapshop_shown() {
        sendFirebaseLog("iapshop_shown", "", 0L);
    }

    @Override
    public void minigame_showadspopup() {
        sendFirebaseLog("minigame_showadspopup", "", 0L);
    }

    @Override
    public void openfromfirstscence_blockblast() {
        sendFirebaseLog("openfromfirstscence_blockblast", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_blockblast() {
        sendFirebaseLog("openfromfirstscence_firsttime_blockblast", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_flappy() {
        sendFirebaseLog("openfromfirstscence_firsttime_flappy", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_gomoku() {
        sendFirebaseLog("openfromfirstscence_firsttime_gomoku", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_runner() {
        sendFirebaseLog("openfromfirstscence_firsttime_runner", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_stickfight() {
        sendFirebaseLog("openfromfirstscence_firsttime_stickfight", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_tappydunk() {
        sendFirebaseLog("openfromfirstscence_firsttime_tappydunk", "", 0L);
    }

    @Override
    public void openfromfirstscence_firsttime_tetris() {
        sendFirebaseLog("openfromfirstscence_firsttime_tetris", "", 0L);
    }

    @Override
    public void openfromfirstscence_flappy() {
        sendFirebaseLog("openfromfirstscence_flappy", "", 0L);
    }

    @Override
    public void openfromfirstscence_gomoku() {
        sendFirebaseLog("openfromfirstscence_gomoku", "", 0L);
    }

    @Override
    public void openfromfirstscence_runner() {
        sendFirebaseLog("openfromfirstscence_runner", "", 0L);
    }

    @Override
    public void openfromfirstscence_stickfight() {
        sendFirebaseLog("openfromfirstscence_stickfight", "", 0L);
    }

    @Override
    public void openfromfirstscence_tappydunk() {
        sendFirebaseLog("openfromfirstscence_tappydunk", "", 0L);
    }

    @Override
    public void openfromfirstscence_tetris() {
        sendFirebaseLog("openfromfirstscence_tetris", "", 0L);
    }

    @Override
    public void playminigame() {
        sendFirebaseLog("playminigame", "", 0L);
    }

    @Override
    public void playminigame_blockblast() {
        sendFirebaseLog("playminigame_blockblast", "", 0L);
    }

    @Override
    public void playminigame_blockblast_10times() {
        sendFirebaseLog("playminigame_blockblast_10times", "", 0L);
    }

    @Override
    public void playminigame_cardduel(int level) {
        // The level is appended to the event name, so level 3 logs "playminigame_cardduel_3".
        sendFirebaseLog("playminigame_cardduel_" + level, "", 0L);
    }

    @Override
    public void playminigame_flappy() {
        sendFirebaseLog("playminigame_flappy", "", 0L);
    }

    @Override
    public void playminigame_flappy_10times() {
        sendFirebaseLog("playminigame_flappy_10times", "", 0L);
    }

    @Override
    public void playminigame_gomoku() {
        sendFirebaseLog("playminigame_gomoku", "", 0L);
    }

    @Override
    public void playminigame_gomoku_10times() {
        sendFirebaseLog("playminigame_gomoku_10times", "", 0L);
    }

    @Override
    public void playminigame_minesweeper() {
        sendFirebaseLog("playminigame_minesweeper", "", 0L);
    }

    @Override
    public void playminigame_minesweeper_10times() {
        sendFirebaseLog("playminigame_minesweeper_10times", "", 0L);
    }

    @Override
    public void playminigame_once() {
        sendFirebaseLog("playminigame_once", "", 0L);
    }

    @Override
    public void playminigame_runner() {
        sendFirebaseLog("playminigame_runner", "", 0L);
    }

    @Override
    public void playminigame_runner_10times() {
        sendFirebaseLog("playminigame_runner_10times", "", 0L);
    }

    @Override
    public void playminigame_stickfight() {
        sendFirebaseLog("playminigame_stickfight", "", 0L);
    }

    @Override
    public void playminigame_stickfight_10times() {
        sendFirebaseLog("playminigame_stickfight_10times", "", 0L);
    }

    @Override
    public void playminigame_tappydunk() {
        sendFirebaseLog("playminigame_tappydunk", "", 0L);
    }

    @Override
    public void playminigame_tappydunk_10times() {
        sendFirebaseLog("playminigame_tappydunk_10times", "", 0L);
    }

    @Override
    public void playminigame_tetris() {
        sendFirebaseLog("playminigame_tetris", "", 0L);
    }

    @Override
    public void playminigame_tetris_10times() {
        sendFirebaseLog("playminigame_tetris_10times", "", 0L);
    }

    @Override
    public void playminigame_tictactoe() {
        sendFirebaseLog("playminigame_tictactoe", "", 0L);
    }

    @Override
    public void playminigame_tictactoe_10times() {
        sendFirebaseLog("playminigame_tictactoe_10times", "", 0L);
    }

    @Override
    public void user_playedcampaignlvl20() {
        sendFirebaseLog("user_playedcampaignlvl20_1", "", 0L);
    }

    @Override
    public void user_playedcampaignlvl40() {
        sendFirebaseLog("user_playedcampaignlvl40_1", "", 0L);
    }

    @Override
    public void user_playedcampaignlvl60() {
        sendFirebaseLog("user_playedcampaignlvl60_1", "", 0L);
    }

    @Override
    public void user_playedfirstarena() {
        sendFirebaseLog("user_playedfirstarena1", "", 0L);
    }

    @Override
    public void user_playedfirstdomination() {
        sendFirebaseLog("user_playedfirstdomination1", "", 0L);
    }

    @Override
    public void user_registered() {
        sendFirebaseLog("user_registered1", "", 0L);
    }

    @Override
    public void user_watch10videoads() {
        sendFirebaseLog("", "", 0L);
    }

    @Override
    public void user_watch20videoads() {
        sendFirebaseLog("", "", 0L);
    }

    @Override
    public void user_watch5videoads() {
        sendFirebaseLog("", "", 0L);
    }

    /**
     * Fetches the advertising id on a background thread, because getAdvertisingIdInfo blocks and
     * must not run on the main thread. onPostExecute then stores the result on the main thread for
     * getAndroidAdvertisingId.
     */
    public class GetGAIDTask extends AsyncTask<String, Integer, String> {

        private GetGAIDTask() {
        }

        @Override
        public String doInBackground(String... params) {
            // Stays "cannotget" when limited ad tracking is on or any of the caught errors occurs,
            // so a result is always delivered.
            String id = "cannotget";
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    id = adInfo.getId();
                }
            } catch (IOException e) {
                // Unrecoverable error connecting to Google Play services
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                // Google Play services is not available entirely.
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                // Encountered a recoverable error connecting to Google Play
                // services.
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            return id;
        }

        @Override
        public void onPostExecute(String result) {
            advertisingId = result;
        }
    }

}
