/*
 * Adapts the shared game configuration to Android. The constructor copies config values into
 * fields and builds a forward and a reverse product-id map. Depending on flags, it also starts
 * Play billing, an ad and in-app helper and a games service. The activity is expected to call
 * initAnalytics next, which creates the Firebase instance that every logSimpleEvent call needs.
 * After that, the activity forwards lifecycle, key, permission and activity-result events to the
 * matching handlers here. Device and install facts such as version, ids, signature hashes and
 * checksums are read lazily and cached in fields, and some are filled in later by asynchronous
 * callbacks.
 */
package com.talvovex.warcry;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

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
import com.talvovex.jarvis.platform.android.AdManager;
import com.talvovex.jarvis.platform.android.AndroidAudio;
import com.talvovex.jarvis.platform.android.PlayGamesService;
import com.talvovex.jarvis.platform.android.PlayBillingPlatform;
import com.talvovex.jarvis.platform.android.PermissionManager;
import com.talvovex.jarvis.platform.android.BillingBridge;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig2;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appset.AppSet;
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
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The flags autoLogin and skipIntro and the field currentScreen are not declared here, so they are
 * inherited. They decide which helpers exist, and most methods check the same flag before touching
 * a helper.
 */
public class AndroidPlatform extends GameConfig2 {

    public static final String EMPTY_A = "";
    public static final String EMPTY_B = "";
    /**
     * Fallback for getStoredUserId when nothing is stored. That method XORs what it reads, so the
     * caller receives this value XORed with the key constant, not this value itself.
     */
    public static final int DEFAULT_USER_ID = 91159387;
    public static final String EMPTY_C = "";
    public static final String EMPTY_D = "";
    public static final int APP_CODE = 1914;
    private Tracker analyticsTracker = null;

    private final AndroidApplicationConfiguration appConfig;
    private AndroidAudio audioWrapper = null;
    final Activity activity;

    private String versionName = null;
    private int versionCode = 0;
    /**
     * Null means the path check in isSandbox has not run yet. After its first call this holds the
     * answer for the rest of the object's life.
     */
    private Boolean rootedCache = null;
    private String channelId = null;
    private String advertisingId = null;
    private String signatureHash = null;
    private String signatureDigest = null;
    private String apkChecksum = null;
    private String unusedCache = null;
    private String androidId = null;
    private String randomUuid = null;
    private String firebaseInstallId = null;
    private String appSetId = null;

    /**
     * Bound to the main looper, so runnables posted here may touch views. Immersive-mode changes
     * and the text dialog go through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private PlayGamesService adsManager = null;

    // 0: None
    // 1: TV mode
    // 2: Not TV mode
    private int tvModeState = 0;

    /**
     * Boxed value taken from config.debugMode and returned by isUpdating. It must be non-null by
     * then, or unboxing throws NullPointerException.
     */
    public Boolean premiumFlag = null;

    /**
     * Maps a game product key to a store product id. This is the config's own map, not a copy, so
     * changes made through config are seen here.
     */
    private final HashMap<String, String> skuMap;
    /**
     * Snapshot of each store id's hashCode, keyed by game product key and taken in the
     * constructor. verifyValueHashes compares skuMap against it.
     */
    private HashMap<String, Integer> valueHashes;
    /**
     * Maps a store product id back to a game product key. If two keys share a store id, the entry
     * visited last during construction wins.
     */
    private final HashMap<String, String> reverseSkuMap;
    /**
     * Value that isVisible compares with getSignatureHashValue. It comes from config.analyticsId.
     */
    public final String expectedSignatureHash;
    private final String billingKey;
    private final String analyticsTrackingId;
    private final String appsFlyerKey;
    private final String iapKeyA;
    private final String iapKeyB;
    private final String iapKeyC;
    private final String iapKeyD;
    private final String iapKeyE;
    private final String iapKeyF;
    private final String iapKeyG;
    private final String iapKeyH;
    private final String iapKeyI;
    private final String iapKeyJ;
    private final String iapKeyK;
    private final String iapKeyL;
    private final String[] iapExtraKeys;
    private final String iapKeyM;
    private final String iapKeyN;
    private final String iapKeyO;
    private final String iapKeyP;
    private final String iapKeyQ;

    public final String storeKey;
    public final String apiUrl2;
    public final String cdnUrl;
    public final String adsKey;
    public final String analyticsKey;
    public final int obbVersion;
    public final long buildTimestamp;

    private FirebaseAnalytics firebaseAnalytics;

    private boolean pendingFlag;

    private BillingBridge billingHelper;
    private AdManager iapHelper;
    private PermissionManager permissionHelper;
    private com.talvovex.jarvis.core.ExecutorTask coreGame;
    private SharedPreferences prefs;

    public AndroidPlatform(AndroidApplicationConfiguration appConfig,
                           GameConfig3 config,
                           Activity activity, Class<?> clazz) {
        super(config);

        this.appConfig = appConfig;
        this.activity = activity;
        this.skuMap = config.productIdMap;

        // The snapshot is taken before any other step. A later change to a value in skuMap makes
        // verifyValueHashes end the process.
        valueHashes = new HashMap<String, Integer>();
        computeValueHashes();

        // One pass over skuMap fills the reverse map and also builds the list of store ids that is
        // handed to the billing client.
        reverseSkuMap = new HashMap<String, String>();
        ArrayList<String> skus = new ArrayList<String>();
        for (Entry<String, String> e : skuMap.entrySet()) {
            reverseSkuMap.put(e.getValue(), e.getKey());
            skus.add(e.getValue());
        }

        expectedSignatureHash = config.analyticsId;
        billingKey = config.purchaseVerifyUrl;
        analyticsTrackingId = config.analyticsTrackingId;
        appsFlyerKey = config.billingPublicKey;
        iapKeyA = config.adMobBannerUnitId;
        iapKeyB = config.adMobInterstitialUnitId;
        iapKeyC = config.facebookBannerPlacementId;
        iapKeyD = config.adPlacementIdC;
        iapKeyE = config.adMobRewardedUnitId;
        iapKeyF = config.facebookInterstitialPlacementId;
        iapKeyG = config.facebookRewardedPlacementId;
        iapKeyH = config.rewardedVideoPlacement;
        iapKeyI = config.secondaryAdKey;
        iapKeyJ = config.adNetworkAppId;
        iapKeyK = config.analyticsTag;
        iapKeyL = config.adNetworkAppKey;
        iapExtraKeys = config.adNetworkPlacementIds;
        iapKeyM = config.offerwallApiKey;
        iapKeyN = config.offerwallPlacementName;
        iapKeyO = config.videoAdsUserTag;
        iapKeyP = config.communityUrl;
        iapKeyQ = config.communityAppUrl;
        storeKey = config.shortGameName;
        apiUrl2 = config.gameName;
        cdnUrl = config.gameDescription;
        adsKey = config.storeUrl;
        analyticsKey = config.iconUrl;
        obbVersion = config.settingsCode;
        buildTimestamp = config.buildId;
        premiumFlag = config.debugMode;

        pendingFlag = false;

        // Init billing component
        if (Flags.billingEnabled) {
            // The billing helper exists only when Flags.billingEnabled is set. It is told the
            // product ids and starts connecting immediately, so it is otherwise null.
            this.billingHelper = new PlayBillingPlatform(activity, billingKey)
                    .setProductIds(skus);
            this.billingHelper.connect();
        }
        // Init iap component
        if (autoLogin) {
            // Purchase-verification results are marshalled to the libGDX thread through
            // Gdx.app.postRunnable, with each store id translated back to its game key. When no
            // screen is set, the result is only logged and then dropped.
            Platform.AdViewBase.AdCallback callback = new Platform.AdViewBase.AdCallback() {
                @Override
                public void onVerifyFailed(final String productId) {
                    if (currentScreen != null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                currentScreen.onVerifyFailed(reverseSkuMap
                                        .get(productId));
                            }
                        });
                    } else {
                        AppLog.warning("ads iap purchase verify failed but does not have game to process it");
                    }
                }

                @Override
                public void onPurchaseSucceeded(final String productId,
                                                final String validationInfo) {
                    if (currentScreen != null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                currentScreen.onPurchaseSucceeded(
                                        reverseSkuMap.get(productId),
                                        validationInfo);
                            }
                        });
                    } else {
                        AppLog.warning("ads iap purchase successed but does not have game to process it");
                    }
                }
            };
            // billingHelper is passed here even when billing is disabled, in which case it is
            // null.
            this.iapHelper = new AdManager(activity, iapKeyA, iapKeyB, iapKeyC,
                    iapKeyE, iapKeyF, iapKeyG, this.billingHelper, callback,
                    iapKeyD);
        }

        if (skipIntro) {
            // The games service exists only when skipIntro is set. getCallback returns it
            // unchecked, so it may return null.
            adsManager = new PlayGamesService(activity);
        }
        // Init permission component
        this.permissionHelper = new PermissionManager(activity);
        // Permission requests are enabled only when the config gives a nonzero expansion-file
        // version.
        this.permissionHelper.setEnabled(obbVersion != 0);

        new Intent(activity, clazz);
        // Private preferences file named by EMPTY_A. It holds the user id written by setLevel and
        // the name written by setToken.
        this.prefs = activity.getSharedPreferences(EMPTY_A,
                android.content.Context.MODE_PRIVATE);
    }

    /**
     * Recomputes the hash of every current store id and compares it with the constructor snapshot.
     * Any mismatch ends the process with System.exit(0). A key that was removed from skuMap makes
     * v2 null, and the unboxing then throws NullPointerException. It is called from
     * handleActivityResult and after each successful purchase.
     */
    private void verifyValueHashes() {
        HashMap<String, Integer> tmp = new HashMap<String, Integer>();
        for (Entry<String, String> e : skuMap.entrySet()) {
            tmp.put(e.getKey(), e.getValue().hashCode());
        }
        for (Entry<String, Integer> e : valueHashes.entrySet()) {
            String k = e.getKey();
            Integer v1 = e.getValue();
            Integer v2 = tmp.get(k);
            if (v1.intValue() != v2.intValue()) {
                System.exit(0);
            }
        }
    }

    /**
     * Ends the process unless the package name is one of the three listed. initAnalytics calls it
     * as its last step.
     */
    private void checkPackageName() {
        String packageName = getPackageName();
        boolean packageOk = packageName.equals("com.example.game.alt.en") ||
                packageName.equals("com.example.game.en.freemium") ||
                packageName.equals("com.example.game.en");
        if (!packageOk) {
            System.exit(0);
        }
    }

    /**
     * Below API 30 this uses the libGDX immersive mode on the main thread, posting it now and once
     * more 500 ms later. On API 30 and later it lays the window out behind the system bars and
     * hides them through the insets controller, and a swipe shows the bars only temporarily. It is
     * called from UI-visibility, focus, key and dialog-close callbacks.
     */
    final void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT < 30) {
            Runnable immersive = new Runnable() {
                @Override
                public void run() {
                    ((AndroidApplication) activity).useImmersiveMode(true);
                }
            };
            mainHandler.post(immersive);
            mainHandler.postDelayed(immersive, 500);
        } else {
            Window window = activity.getWindow();
            View decorView = this.activity.getWindow().getDecorView();
            // Hide both the navigation bar and the status bar.
            WindowCompat.setDecorFitsSystemWindows(window, false);
            WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, decorView);
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.navigationBars());
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
    }

    private void computeValueHashes() {
        for (Entry<String, String> e : skuMap.entrySet()) {
            valueHashes.put(e.getKey(), e.getValue().hashCode());
        }
    }

    /**
     * Picks the signing query by API level: PackageInfoFlags on 33 and later,
     * GET_SIGNING_CERTIFICATES on 28 and later, and GET_SIGNATURES before that. With multiple
     * signers it returns the first APK content signer, otherwise the first entry of the
     * certificate history. It returns null when the package info, signing info or array is missing
     * or empty.
     */
    private Signature getSignature() {
        try {
            final String packageName = activity.getPackageName();
            PackageManager pm = activity.getPackageManager();
            PackageInfo packageInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                //noinspection deprecation
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (packageInfo == null || packageInfo.signingInfo == null) {
                    return null;
                }
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                    if (signatures.length > 0) {
                        return signatures[0];
                    } else {
                        return null;
                    }
                } else {
                    Signature[] signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                    if (signatures.length > 0) {
                        return signatures[0];
                    } else {
                        return null;
                    }
                }
            } else {
                if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
                    return null;
                }
                if (packageInfo.signatures.length > 0) {
                    return packageInfo.signatures[0];
                } else {
                    return null;
                }
            }
        } catch (NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Logs a Firebase event with a long value and the currency entry set to EMPTY_D. Only the
     * event name and value vary between calls.
     */
    private void logLongEvent(String name, long value) {
        Bundle params = new Bundle();
        params.putString("currency", EMPTY_D);
        params.putLong("value", value);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * The bundle's currency entry is filled from the fourth argument, not from currency.
     * cancelTask passes the store's currency code there and the price in major units as value.
     */
    private void logPurchaseEvent(String name, String currency, double value, String category) {
        Bundle params = new Bundle();
        params.putString("currency", category);
        params.putDouble("value", value);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * The currency argument is not read, and EMPTY_D is sent instead. firebaseAnalytics is set
     * only in initAnalytics, so calling this earlier throws NullPointerException.
     */
    private void logSimpleEvent(String name, String currency, long value) {
        Bundle params = new Bundle();
        params.putString("currency", EMPTY_D);
        params.putLong("value", value);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Returns the main expansion file only when obbVersion is positive, external storage is
     * mounted and the file exists. The path is <external
     * storage>/Android/obb/<package>/main.<obbVersion>.<package>; with version 12 and package p,
     * the name is main.12.p. Every other case returns null.
     */
    @Override
    public File[] getFileList() {
        if (obbVersion > 0 && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String packageName = activity.getPackageName();
            File externalStorage = Environment.getExternalStorageDirectory();
            File obbDir = new File(new StringBuilder().append(externalStorage.toString()).append("/Android/obb/").append(packageName).toString());
            if (obbDir.exists()) {
                StringBuilder obbFileBuilder = new StringBuilder();
                obbFileBuilder.append("main").append(".");
                obbFileBuilder.append(obbVersion).append(".");
                obbFileBuilder.append(packageName).append("");
                File obbFile = new File(obbDir, obbFileBuilder.toString());
                if (obbFile.isFile()) {
                    File[] files = new File[]{obbFile};
                    return files;
                }
            }
        }
        return null;
    }

    @Override
    public void logFirstTimeBlockBlast() {
        logSimpleEvent("openfromfirstscence_firsttime_blockblast", EMPTY_D, 0L);
    }

    /**
     * Returns the installed APK's path rather than a cache directory. getApkChecksum hashes this
     * file.
     */
    @Override
    public File getCacheDir() {
        return new File(activity.getPackageResourcePath());
    }

    @Override
    public void logFirstTimeFlappy() {
        logSimpleEvent("openfromfirstscence_firsttime_flappy", EMPTY_D, 0L);
    }

    /**
     * Read once from secure settings and cached. Later calls return the stored value.
     */
    @Override
    public String getAndroidId() {
        if (androidId == null) {
            androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return androidId;
    }

    @Override
    public void logFirstTimeGomoku() {
        logSimpleEvent("openfromfirstscence_firsttime_gomoku", EMPTY_D, 0L);
    }

    /**
     * Caches a string form of the first signature's hashCode, or "none" when no signature is
     * found. The signatureHash field is shared with getSignatureHash and getLegacySignatureHash,
     * so whichever of the three runs first fixes the value for all of them.
     */
    @Override
    public String getSignatureHashValue() {
        if (signatureHash == null) {
            signatureHash = "none";
            Signature signature = getSignature();
            if (signature == null) {
                signatureHash = "none";
            } else {
                signatureHash = String.valueOf(signature.hashCode());
            }
        }
        return signatureHash;
    }

    @Override
    public void logFirstTimeRunner() {
        logSimpleEvent("openfromfirstscence_firsttime_runner", EMPTY_D, 0L);
    }

    /**
     * Cached after the first lookup. "none" is stored when the package cannot be found, and it is
     * then never retried.
     */
    @Override
    public String getAppVersionName() {
        if (versionName == null) {
            try {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                versionName = pi.versionName;
            } catch (NameNotFoundException e) {
                versionName = "none";
            }
        }
        return versionName;
    }

    @Override
    public void logFirstTimeStickfight() {
        logSimpleEvent("openfromfirstscence_firsttime_stickfight", EMPTY_D, 0L);
    }

    @Override
    public void logCampaignLevel20() {
        logSimpleEvent("user_playedcampaignlvl20_1", EMPTY_D, 0L);
    }

    /**
     * Asynchronous: while the id is null, each call starts a new App Set request and returns the
     * current value. The first call therefore returns null, and later calls return the id once the
     * success listener has stored it.
     */
    @Override
    public String getAppSetId() {
        if (appSetId == null) {
            Task<AppSetIdInfo> task = AppSet.getClient(activity).getAppSetIdInfo();
            task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
                @Override
                public void onSuccess(AppSetIdInfo appSetIdInfo) {
                    int scope = appSetIdInfo.getScope();
                    appSetId = appSetIdInfo.getId();
                }
            });
        }
        return appSetId;
    }

    @Override
    public void logFirstTimeTappydunk() {
        logSimpleEvent("openfromfirstscence_firsttime_tappydunk", EMPTY_D, 0L);
    }

    @Override
    public void logCampaignLevel40() {
        logSimpleEvent("user_playedcampaignlvl40_1", EMPTY_D, 0L);
    }

    /**
     * Loads the classpath resource /META-INF/id.conf as Java properties and reads its channelid
     * entry. A missing resource, read error or missing key all give "none", which is then cached.
     */
    @Override
    public String getChannelId() {
        if (channelId == null) {
            InputStream inputStream = this.getClass().getResourceAsStream("/META-INF/id.conf");
            Properties prop = new Properties();
            if (inputStream != null) {
                try {
                    prop.load(inputStream);
                } catch (IOException e) {
                    AppLog.errorWithThrowable("error reading channel id", e);
                }
            }
            channelId = prop.getProperty("channelid");
            if (channelId == null) {
                channelId = "none";
            }
        }
        return channelId;
    }

    @Override
    public void logFirstTimeTetris() {
        logSimpleEvent("openfromfirstscence_firsttime_tetris", EMPTY_D, 0L);
    }

    @Override
    public void logCampaignLevel60() {
        logSimpleEvent("user_playedcampaignlvl60_1", EMPTY_D, 0L);
    }

    /**
     * Opens the APK as a zip and walks its entries until it reaches classes.dex, then digests that
     * entry in 4 KB reads with the algorithm named by EMPTY_A. Each byte is masked to 0..255 and
     * padded to two hex digits, so 0x0a gives "0a" and -1 gives "ff". Any exception returns
     * "error", a missing entry returns "none", and nothing is cached.
     */
    @Override
    public String getDexChecksum() {
        try {
            PackageManager pm = activity.getPackageManager();
            final String packageName = activity.getPackageName();
            final PackageInfo pi = pm.getPackageInfo(packageName, 0);
            final String apkDir = pi.applicationInfo.sourceDir;
            ZipInputStream zis = null;
            InputStream is = new FileInputStream(apkDir);
            zis = new ZipInputStream(is);
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                if (ze.getName().equals("classes.dex")) {
                    MessageDigest digest = MessageDigest.getInstance(EMPTY_A);
                    byte[] buffer = new byte[4 * 1024];
                    int numOfBytes = 0;
                    do {
                        numOfBytes = zis.read(buffer);
                        if (numOfBytes > 0) {
                            digest.update(buffer, 0, numOfBytes);
                        }
                    } while (numOfBytes != -1);
                    byte[] bytes = digest.digest();

                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < bytes.length; i++) {
                        String appendString = Integer.toHexString(
                                0xFF & bytes[i]);
                        if (appendString.length() == 1) sb.append('0');
                        sb.append(appendString);
                    }
                    String checksum = sb.toString();
                    zis.close();
                    is.close();
                    return checksum;
                }
            }
            zis.close();
            is.close();
        } catch (Exception e) {
            return "error";
        }
        return "none";
    }

    @Override
    public void logOpenFlappy() {
        logSimpleEvent("openfromfirstscence_flappy", EMPTY_D, 0L);
    }

    @Override
    public void logPlayedFirstArena() {
        logSimpleEvent("user_playedfirstarena1", EMPTY_D, 0L);
    }

    @Override
    public String getCountryCode() {
        // Lowercasing with Locale.US keeps the result independent of the device's locale casing
        // rules. A locale with no country gives an empty string.
        return Locale.getDefault().getCountry().toLowerCase(Locale.US);
    }

    @Override
    public void logOpenGomoku() {
        logSimpleEvent("openfromfirstscence_gomoku", EMPTY_D, 0L);
    }

    @Override
    public void logPlayedFirstDomination() {
        logSimpleEvent("user_playedfirstdomination1", EMPTY_D, 0L);
    }

    @Override
    public String getAdvertisingId() {
        // Delegates to the asynchronous lookup, so this may return null until the background task
        // has finished.
        return loadAdvertisingIdAsync();
    }

    @Override
    public void logOpenRunner() {
        logSimpleEvent("openfromfirstscence_runner", EMPTY_D, 0L);
    }

    @Override
    public void logRegistered() {
        logSimpleEvent("user_registered1", EMPTY_D, 0L);
    }

    /**
     * Case-sensitive prefix test on the model name. With manufacturer "Acme", the model "Acme X1"
     * is returned as is, while the model "X1" becomes "Acme X1".
     */
    @Override
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    @Override
    public void logOpenStickfight() {
        logSimpleEvent("openfromfirstscence_stickfight", EMPTY_D, 0L);
    }

    @Override
    public void logEmptyEventA() {
        logSimpleEvent(EMPTY_D, EMPTY_D, 0L);
    }

    @Override
    public FileHandle getExtendedLocalFile() {
        // On API 19 and later with mounted storage, uses the app-specific external files
        // directory. Otherwise, or when that directory is null, it falls back to the local path
        // extended_local/.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File appData = activity.getExternalFilesDir(null);
                if (appData != null) {
                    return Gdx.files.absolute(appData.getAbsolutePath());
                }
            }
        }
        return Gdx.files.local("extended_local/");
    }

    @Override
    public void logOpenTappydunk() {
        logSimpleEvent("openfromfirstscence_tappydunk", EMPTY_D, 0L);
    }

    @Override
    public void logEmptyEventB() {
        logSimpleEvent(EMPTY_D, EMPTY_D, 0L);
    }

    @Override
    public String getFirebaseInstallId() {
        // Same pattern as getAppSetId: each call while the value is null starts a request and
        // returns null. A failed task leaves the value null, so the next call tries again.
        if (firebaseInstallId == null) {
            try {
                FirebaseInstallations.getInstance().getId().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            firebaseInstallId = task.getResult();
                        }
                    }
                });
            } catch (Exception e) {
                firebaseInstallId = null;
            }
        }
        return firebaseInstallId;
    }

    @Override
    public void logOpenTetris() {
        logSimpleEvent("openfromfirstscence_tetris", EMPTY_D, 0L);
    }

    @Override
    public void logEmptyEventC() {
        logSimpleEvent(EMPTY_D, EMPTY_D, 0L);
    }

    @Override
    public Platform.BaseGameServices getCallback() {
        return adsManager;
    }

    @Override
    public int getMaxLevel() {
        // Draws a number from 1 to 100, and values from 50 upward give 2. That makes 51 of the 100
        // outcomes return 2 and 49 return 1.
        return (((new Random().nextInt(100) + 1) >= 50)) ? 2 : 1;
    }

    /**
     * Unlike getSignatureDigest, this recomputes on every call and overwrites the shared
     * signatureDigest field. "SHA" selects SHA-1, and Base64 flag 0 is DEFAULT, whose output ends
     * with a line break. Any failure stores and returns "none".
     */
    @Override
    public String getSignatureSha1() {
        if (signatureDigest == null) {
            signatureDigest = "none";
        }
        Signature signature = getSignature();
        if (signature == null) {
            signatureDigest = "none";
        } else {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                final byte[] digests = md.digest();
                final String hash = new String(Base64.encode(digests, 0));
                signatureDigest = hash;
            } catch (Exception e) {
                signatureDigest = "none";
            }
        }
        return signatureDigest;
    }

    @Override
    public void logPlayMinigame() {
        logSimpleEvent("playminigame", EMPTY_D, 0L);
    }

    @Override
    public String getFilesDirPath() {
        return activity.getFilesDir().getPath();
    }

    @Override
    public void logPlayBlockBlast() {
        logSimpleEvent("playminigame_blockblast", EMPTY_D, 0L);
    }

    /**
     * Returns the installer package name reported by the package manager. When there is none, or
     * the lookup throws, it returns EMPTY_A.
     */
    @Override
    public String getEmptyString() {
        String installer = EMPTY_A;
        try {
            final String name = activity.getPackageName();
            final PackageManager pm = activity.getPackageManager();
            final String packageInstaller = pm.getInstallerPackageName(name);
            if (packageInstaller != null) {
                installer = packageInstaller;
            }
        } catch (Exception e) {
            // quiet error
        }
        return installer;
    }

    @Override
    public void logPlayBlockBlast10() {
        logSimpleEvent("playminigame_blockblast_10times", EMPTY_D, 0L);
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    @Override
    public void logPlayFlappy() {
        logSimpleEvent("playminigame_flappy", EMPTY_D, 0L);
    }

    @Override
    public String getPlatformName() {
        // The ARC system feature checked by isLegacy selects "ChromeOS"; every other device
        // reports "Android".
        return isLegacy() ? "ChromeOS" : "Android";
    }

    @Override
    public void logPlayFlappy10() {
        logSimpleEvent("playminigame_flappy_10times", EMPTY_D, 0L);
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public void logPlayGomoku() {
        logSimpleEvent("playminigame_gomoku", EMPTY_D, 0L);
    }

    @Override
    public String getPackageName() {
        return activity.getPackageName();
    }

    @Override
    public void logPlayGomoku10() {
        logSimpleEvent("playminigame_gomoku_10times", EMPTY_D, 0L);
    }

    @Override
    public Platform.Permissions getListener() {
        return this.permissionHelper;
    }

    @Override
    public void logPlayMinesweeper() {
        logSimpleEvent("playminigame_minesweeper", EMPTY_D, 0L);
    }

    @Override
    public String getMappedString(String productKey) {
        // Returns null for a game key that is not in the config map.
        return skuMap.get(productKey);
    }

    @Override
    public void logPlayMinesweeper10() {
        logSimpleEvent("playminigame_minesweeper_10times", EMPTY_D, 0L);
    }

    @Override
    public void logPlayOnce() {
        logSimpleEvent("playminigame_once", EMPTY_D, 0L);
    }

    @SuppressLint({"NewApi", "MissingPermission"})
    public void initAnalytics(Bundle savedInstanceState) {
        // The Firebase instance is created first because the ad helper and every log method use
        // it. AppsFlyer is started with the configured key and hands its instance to the ad helper
        // only on success, and start errors are ignored.
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity.getApplicationContext());
        if (autoLogin) {
            this.iapHelper.setAnalytics(firebaseAnalytics);
            this.iapHelper.onCreateView(savedInstanceState);
        }
        if (appsFlyerKey != null) {
            try {
                AppsFlyerLib.getInstance().init(appsFlyerKey, null, activity.getApplication());
                AppsFlyerLib.getInstance().start(activity.getApplication(), appsFlyerKey,
                        new AppsFlyerRequestListener() {
                            @Override
                            public void onSuccess() {
                                if (autoLogin) iapHelper.setAppsFlyer(AppsFlyerLib.getInstance());
                            }

                            @Override
                            public void onError(int i, @NonNull String s) {

                            }
                        });
            } catch (Exception e) {
                // quiet error
            }
        }

        // Immersive mode is applied again whenever system UI visibility changes and whenever the
        // decor view gains focus.
        View decorView = activity.getWindow().getDecorView();
        if (Build.VERSION.SDK_INT >= 11) {
            decorView
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        @Override
                        public void onSystemUiVisibilityChange(int visibility) {
                            enableImmersiveMode();
                        }
                    });
        }
        decorView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    enableImmersiveMode();
                }
            }
        });

        if (skipIntro) {
            adsManager.onCreate(savedInstanceState);
        }

        // The Google Analytics tracker uses the Android id as its client id. Any failure here is
        // ignored so that setup continues.
        try {
            GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(activity);
            analyticsTracker = googleAnalytics.newTracker(analyticsTrackingId);
            analyticsTracker.setClientId(getAndroidId());
            analyticsTracker.enableAdvertisingIdCollection(true);
            GoogleAnalytics.getInstance(this.activity).reportActivityStart(this.activity);
        } catch (Exception e) {
            // quiet error
        }

        // Runs last, so the process may exit after all the setup above has been done.
        checkPackageName();
    }

    @Override
    public void logPlayRunner() {
        logSimpleEvent("playminigame_runner", EMPTY_D, 0L);
    }

    /**
     * Tears down the ad views and disconnects billing, each only when its flag is set.
     */
    public void onPauseServices() {
        if (autoLogin) {
            this.iapHelper.onDestroyView();
        }
        if (Flags.billingEnabled) {
            this.billingHelper.disconnect();
        }
    }

    @Override
    public void showTextInputDialog(final String text, final String hint,
                                    final String defaultText, final Input.TextInputListener listener,
                                    final boolean password, final float maxLength) {
        // The arguments are reordered for the dialog: hint becomes the title, text becomes the
        // initial field text, and defaultText becomes the confirm button label. maxLength is not
        // passed on.
        mainHandler.post(new TextInputDialogTask(this, hint, text, password, defaultText, listener));
    }

    @Override
    public void logPlayRunner10() {
        logSimpleEvent("playminigame_runner_10times", EMPTY_D, 0L);
    }

    /**
     * Only the back and volume keys reapply immersive mode; the event object is not read.
     */
    public void handleKeyEvent(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            enableImmersiveMode();
        }
    }

    @Override
    public void logPlayStickfight() {
        logSimpleEvent("playminigame_stickfight", EMPTY_D, 0L);
    }

    public void onRestartServices() {
        if (autoLogin) {
            this.iapHelper.onPauseView();
        }
    }

    @Override
    public String generateRandomUuid() {
        // Creates a fresh UUID on every call and keeps the latest one in randomUuid.
        randomUuid = UUID.randomUUID().toString();
        return randomUuid;
    }

    @Override
    public void logPlayStickfight10() {
        logSimpleEvent("playminigame_stickfight_10times", EMPTY_D, 0L);
    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public int getStoredUserId() {
        // XOR with the same constant that setLevel uses, so the round trip returns the stored id:
        // setLevel(n) writes n^k and this reads (n^k)^k = n. With nothing stored, the result is
        // DEFAULT_USER_ID^k.
        int obfuscateKey = 0x56efb5b;
        return prefs.getInt(EMPTY_A, DEFAULT_USER_ID) ^ obfuscateKey;
    }

    @Override
    public void logPlayTappydunk() {
        logSimpleEvent("playminigame_tappydunk", EMPTY_D, 0L);
    }

    public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        // The hash check runs first and may end the process before billing or the games service
        // see the result.
        verifyValueHashes();
        if (Flags.billingEnabled) {
            this.billingHelper.onActivityResult(requestCode, responseCode, intent);
        }
        if (skipIntro) {
            adsManager.onActivityResult(requestCode, responseCode, intent);
        }
    }

    @Override
    public String getStoredName() {
        String key = EMPTY_A;
        String value = prefs.getString(key, null);
        if (value != null) {
            // Decodes with the false flag of HashCrypto.xorWithKeyText, mirroring setToken, which
            // encodes with true. A missing entry returns null.
            return HashCrypto.xorWithKeyText(value, key, false);
        } else {
            return null;
        }
    }

    @Override
    public void logPlayTappydunk10() {
        logSimpleEvent("playminigame_tappydunk_10times", EMPTY_D, 0L);
    }

    public void handlePayloadIntent() {
        // Resumes the ad views before the intent is examined.
        if (autoLogin) {
            this.iapHelper.onResumeView();
        }
        Intent intent = activity.getIntent();
        if (intent != null) {
            // Intents relaunched from the recent-apps list are skipped. The payload extra is
            // removed and the intent stored back, so the same payload is handed to currentScreen
            // only once.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
                String payload = intent.getStringExtra("payload");
                if (payload != null) {
                    intent.removeExtra("payload");
                    activity.setIntent(intent);
                    currentScreen.handlePayload(payload);
                }
            }
        }
    }

    @Override
    public int getVersionCode() {
        // Zero doubles as "not read yet", so a failed lookup, which leaves 0, is retried on every
        // call.
        if (versionCode == 0) {
            try {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                versionCode = pi.versionCode;
            } catch (NameNotFoundException e) {
                versionCode = 0;
            }
        }
        return versionCode;
    }

    @Override
    public void logPlayTetris() {
        logSimpleEvent("playminigame_tetris", EMPTY_D, 0L);
    }

    @Override
    public void openFacebookPage() {
        // If the app package checked below is installed and enabled, the app link iapKeyQ is
        // opened; otherwise the web link iapKeyP is opened.
        boolean facebookAppFound = false;
        PackageInfo info = null;
        try {
            info = activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (info != null && info.applicationInfo.enabled)
            facebookAppFound = true;
        if (facebookAppFound)
            this.openUrl(iapKeyQ);
        else
            this.openUrl(iapKeyP);
    }

    @Override
    public void logPlayTetris10() {
        logSimpleEvent("playminigame_tetris_10times", EMPTY_D, 0L);
    }

    public void pauseAdView() {
        // Connects the games service client when it exists.
        if (skipIntro) {
            adsManager.connectClient();
        }
    }

    @Override
    public void setupAudio() {
        // Wraps the current libGDX audio and installs the wrapper as Gdx.audio. onLoad disposes of
        // it, and onBack reinstalls whatever audioWrapper then holds. Billing receives
        // Game.executor here, so Game.executor must already be set.
        this.audioWrapper = new AndroidAudio(Gdx.audio, activity, appConfig);
        Gdx.audio = this.audioWrapper;
        if (Flags.billingEnabled) {
            this.billingHelper.setExecutor(Game.executor);
        }
    }

    @Override
    public boolean openUrl(String url) {
        // A URL without the store domain checked below opens through ACTION_VIEW and returns true
        // on success. A URL with that domain opens the store's app only when the session's store
        // is that store, and that branch always returns false.
        if (!url.contains("cafebazaar.ir")) {
            try {
                Intent browserIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(browserIntent);
                return true;
            } catch (ActivityNotFoundException e) {
                AppLog.errorWithThrowable("can not open url", e);
            } catch (SecurityException e) {
                AppLog.errorWithThrowable("SecurityException", e);
            }
        } else {
            if (Game.sessionApi.store == GameConfig2.StoreLink.BazaarCafe) {
                try {
                    Intent intent = new Intent(Intent.ACTION_EDIT);
                    intent.setData(Uri.parse("bazaar://details?id=" + this.activity.getPackageName()));
                    intent.setPackage("com.farsitel.bazaar");
                    activity.startActivity(intent);
                } catch (SecurityException e) {
                    AppLog.errorWithThrowable("SecurityException", e);
                }
            }
        }
        return false;
    }

    @Override
    public void logPlayTictactoe() {
        logSimpleEvent("playminigame_tictactoe", EMPTY_D, 0L);
    }

    @SuppressLint("MissingPermission")
    public void stopAnalytics() {
        try {
            // Pairs with reportActivityStart in initAnalytics, then disconnects the games client.
            GoogleAnalytics.getInstance(this.activity).reportActivityStop(this.activity);
        } catch (Exception e) {
            // quiet error
        }
        if (skipIntro) {
            adsManager.disconnectClient();
        }
    }

    @Override
    public boolean hasHardwareKeyboard() {
        // True when the configuration reports any keyboard type other than KEYBOARD_NOKEYS.
        return activity.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
    }

    @Override
    public void logPlayTictactoe10() {
        logSimpleEvent("playminigame_tictactoe_10times", EMPTY_D, 0L);
    }

    @Override
    public void disposeIapHelper() {
        if (!autoLogin) {
            return;
        }
        this.iapHelper.dispose();
    }

    @Override
    public void cancelTask(String productKey, float rate, Platform.PaymentPlatform.PaymentCallback callback) {
        // Looks up the store id for the game key. An unknown key finishes the caller's callback at
        // once with success false.
        String productValue = skuMap.get(productKey);
        ProductDetails details = ((PlayBillingPlatform) billingHelper).getProductDetails(productValue);
        if (productValue != null) {
            if (Flags.billingEnabled) {
                // The wrapper runs the tamper check and logs revenue only on success, then always
                // copies success, code and message onto the caller's callback and finishes it.
                // When billing is disabled and the key is known, no purchase starts and the
                // caller's callback is not finished here.
                Platform.PaymentPlatform.PaymentCallback tmpCallback = new Platform.PaymentPlatform.PaymentCallback(callback.getRequestId()) {
                    @Override
                    protected void onPurchased() {
                        if (success) {
                            verifyValueHashes();

                            Map<String, Object> eventValue = new HashMap<>();
                            // Prices arrive in micros: 1,990,000 micros divided by 1,000,000 gives
                            // 1.99 in the currency's main unit.
                            eventValue.put(AFInAppEventParameterName.REVENUE, details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0 / 1_000_000.0);
                            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, productKey);
                            eventValue.put(AFInAppEventParameterName.CURRENCY, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                            try {
                                AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);
                            } catch (Exception e) {

                            }
                            logPurchaseEvent("my_purchase2", EMPTY_D, details.getOneTimePurchaseOfferDetails().getPriceAmountMicros() * 1.0 / 1_000_000.0, details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                        }

                        callback.success = this.success;
                        callback.code = this.code;
                        callback.message = this.message;
                        callback.finish();
                    }
                };
                billingHelper.purchase(productValue, tmpCallback);
            }
        } else {
            callback.success = false;
            callback.finish();
        }
    }

    @Override
    public boolean isIapReady() {
        // False whenever the ad helper was not created.
        if (!autoLogin) {
            return false;
        }
        return this.iapHelper.isReady();
    }

    @Override
    public ArrayList<String> filterStrings(String[] productKeys) {
        // Each game key is mapped to its store id before filtering. Unknown keys add null entries,
        // and the result is null when billing is disabled.
        if (Flags.billingEnabled) {
            ArrayList<String> productIds = new ArrayList<String>();
            for (String productKey : productKeys) {
                productIds.add(skuMap.get(productKey));
            }
            return billingHelper.filterSkus(productIds);
        } else {
            return null;
        }
    }

    @Override
    public void onCreate() {
        new HashMap<>();
    }

    @Override
    public boolean isEnabled() {
        // Reports the same cached answer as isSandbox.
        return isSandbox();
    }

    /**
     * Reads the advertising id off the main thread. The result is an empty string when ad tracking
     * is limited or any listed error occurs, and onPostExecute stores it on the UI thread. After a
     * failure the field therefore holds "" rather than null, and loadAdvertisingIdAsync does not
     * retry.
     */
    private class AdvertisingIdTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String id = "";

            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    id = adInfo.getId();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }

            return id;
        }

        @Override
        protected void onPostExecute(String aID) {
            advertisingId = aID;

        }
    }

    /**
     * Synchronous lookup guarded by a 5-second ANR watchdog, which finishes the activities and
     * kills the process if the main thread stays blocked that long. "cannotget" is stored before
     * the query, so any caught error or limited tracking leaves that value. The first value stored
     * is kept for later calls.
     */
    public String getAdvertisingIdOnce() {
        if (advertisingId == null) {

            ANRWatchDog anrWatchDog = new ANRWatchDog(5000);
            anrWatchDog.setANRListener(new ANRWatchDog.ANRListener() {
                @Override
                public void onAppNotResponding(ANRError error) {
                    Log.e("ANR-Watchdog", "Detected Application Not Responding!");

                    // Finish the Application gracefully, with all the finalizations as well
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        activity.finishAffinity();
                    } else {
                        activity.finish();
                    }
                    System.runFinalization();

                    // Now we should be able to kill the application from here.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(0);
                }
            });
            try {
                anrWatchDog.start();
            } catch (IllegalThreadStateException e) {

            }

            advertisingId = "cannotget";

            AdvertisingIdClient.Info adInfo = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
                if (adInfo != null && !adInfo.isLimitAdTrackingEnabled()) {
                    advertisingId = adInfo.getId();
                }
            } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IllegalStateException e) {

            }
        }

        return advertisingId;
    }

    @Override
    public void onResume() {
        new HashMap<>();
    }

    @Override
    public boolean isPaid() {
        // True when the Google Play Store package is installed.
        boolean paid = false;
        try {
            activity.getPackageManager()
                    .getPackageInfo("com.android.vending", 0);
            paid = true;
        } catch (NameNotFoundException e) {
            // ignore... not installed app if vending is not found
        }
        return paid;
    }

    /**
     * Computes the same value as getSignatureHashValue inline and shares the signatureHash cache
     * with it. Every failure path stores and returns "none".
     */
    public String getSignatureHash() {
        if (signatureHash == null) {
            signatureHash = "none";
            try {
                final String packageName = activity.getPackageName();
                final PackageManager pm = activity.getPackageManager();
                PackageInfo packageInfo;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                } else {
                    //noinspection deprecation
                    packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (packageInfo == null || packageInfo.signingInfo == null) {
                        signatureHash = "none";
                        return signatureHash;
                    }
                    if (packageInfo.signingInfo.hasMultipleSigners()) {
                        Signature[] signatures = packageInfo.signingInfo.getApkContentsSigners();
                        if (signatures.length > 0) {
                            signatureHash = String.valueOf(signatures[0].hashCode());
                        }
                    } else {
                        Signature[] signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                        if (signatures.length > 0) {
                            signatureHash = String.valueOf(signatures[0].hashCode());
                        }
                    }
                } else {
                    if (packageInfo == null || packageInfo.signatures == null || packageInfo.signatures.length == 0 || packageInfo.signatures[0] == null) {
                        signatureHash = "none";
                        return signatureHash;
                    }
                    if (packageInfo.signatures.length > 0) {
                        signatureHash = String.valueOf(packageInfo.signatures[0].hashCode());
                    }
                }
            } catch (NameNotFoundException e) {
                signatureHash = "none";
                return signatureHash;
            }
        }
        return signatureHash;
    }

    @Override
    public void onPause() {
        // Reports a tutorial completion three times: to AppsFlyer, as Firebase "tutorial_complete"
        // with no parameters, and through logSimpleEvent as "my_tuto_completed".
        Map<String, Object> eventValue = new HashMap<String, Object>();
        String key = AFInAppEventParameterName.SUCCESS;
        String val = "success";
        eventValue.put(key, val);
        try {
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
        } catch (Exception e) {

        }

        firebaseAnalytics.logEvent("tutorial_complete", null);

        logSimpleEvent("my_tuto_completed", EMPTY_D, 0L);
    }

    @Override
    public boolean isSandbox() {
        // Checks whether each of the eight directories, joined with EMPTY_A, exists, and stops at
        // the first hit. An exception leaves the result false, and whatever result is reached is
        // cached in rootedCache.
        if (this.rootedCache != null) {
            return this.rootedCache;
        }
        boolean rooted = false;
        try {
            String checkable = EMPTY_A;
            String[] paths = {"/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                    "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/"};
            for (String path : paths) {
                if (new File(path + checkable).exists()) {
                    rooted = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.rootedCache = rooted;
        return this.rootedCache;
    }

    /**
     * Uses only GET_SIGNATURES on every API level. It shares the signatureHash cache, and on
     * lookup failure it logs the error and keeps "none".
     */
    public String getLegacySignatureHash() {
        if (signatureHash == null) {
            signatureHash = "none";
            try {
                final String packageName = activity.getPackageName();
                final PackageManager pm = activity.getPackageManager();
                final PackageInfo packageInfo = pm.getPackageInfo(packageName,
                        PackageManager.GET_SIGNATURES);
                Signature[] signatures = packageInfo.signatures;
                if (signatures.length > 0) {
                    signatureHash = String.valueOf(signatures[0].hashCode());
                }
            } catch (NameNotFoundException e) {
                AppLog.errorWithThrowable("can not get signature of application",
                        e);
            }
        }
        return signatureHash;
    }

    @Override
    public void setCode(final String text) {
        // The chooser must be started from the UI thread. The recipient is EMPTY_A or EMPTY_B
        // depending on the session's store, and the subject is EMPTY_A + text + "]". Any failure
        // is logged instead of thrown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("plain/text");
                    if (Game.sessionApi.store == GameConfig2.StoreLink.BazaarCafe) {
                        i.putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{EMPTY_A});
                    } else {
                        i.putExtra(
                                Intent.EXTRA_EMAIL,
                                new String[]{EMPTY_B});
                    }
                    i.putExtra(Intent.EXTRA_SUBJECT, EMPTY_A + text + "]");
                    activity.startActivity(Intent.createChooser(i, EMPTY_C));
                } catch (Exception ex) {
                    AppLog.error("error access mail client", ex.getMessage());
                }
            }
        });
    }

    /**
     * Cached SHA-1 of the first signer, encoded in Base64. It stays "none" when no signer is found
     * or any step throws.
     */
    public String getSignatureDigest() {
        if (signatureDigest == null) {
            signatureDigest = "none";
            try {
                final String packageName = activity.getPackageName();
                final PackageManager pm = activity.getPackageManager();
                Signature[] signatures = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                    if (packageInfo != null && packageInfo.signingInfo != null) {
                        if (packageInfo.signingInfo.hasMultipleSigners()) {
                                    /*
                                    More than one user has signed this APK. This can be the case if the APK is signed by multiple key-pairs corresponding to different signers, or if the APK is signed using APK Signature Scheme v3 and all different APK signers have proven ownership of the key used to sign this APK.
                                    "Signers" refers to the sets of entities represented by key-pairs, for example organizations named in corresponding certificates.
                                     */
                            signatures = packageInfo.signingInfo.getApkContentsSigners();
                        } else {
                                    /*
                                    The APK content is signed with a single signer. If the APK is signed using APK Signature Scheme v3, then there may have been other past signers whose signing certificates were subsequently rotated out.
                                     */
                            signatures = packageInfo.signingInfo.getSigningCertificateHistory();
                        }
                    }
                } else {
                    PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                    if (packageInfo != null && packageInfo.signatures != null && packageInfo.signatures.length != 0 && packageInfo.signatures[0] != null) {
                        signatures = packageInfo.signatures;
                    }
                }
                if(signatures != null && signatures.length > 0) {
                    Signature sig = signatures[0];
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(sig.toByteArray());
                    final byte[] digests = md.digest();
                    final String hash = new String(Base64.encode(digests, 0));
                    signatureDigest = hash;
                }
            } catch (Exception e) {
                // quiet error
            }
        }
        return signatureDigest;
    }

    @Override
    public void setFlag(boolean flag) {
        // Both notification switches are set together and written synchronously with commit.
        SharedPreferences appPreferences = activity.getSharedPreferences("jarvis_android", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor appPreferencesEditor = appPreferences.edit();
        appPreferencesEditor.putBoolean("parse_enable_notification", flag);
        appPreferencesEditor.putBoolean("enable_local_notification", flag);
        appPreferencesEditor.commit();
    }

    @Override
    public boolean isLegacy() {
        return activity.getPackageManager().
                hasSystemFeature("org.chromium.arc.device_management");
    }

    @Override
    public boolean isVisible() {
        // True only when the signature hash string exactly equals the configured value. If no
        // signature is found, "none" is compared instead.
        return (getSignatureHashValue().equals(expectedSignatureHash));
    }

    @Override
    public void setLevel(int userId) {
        int obfuscateKey = 0x56efb5b;
        // Stores the id XORed with the same constant that getStoredUserId uses. commit writes
        // synchronously and returns false on failure, which is logged.
        if (!prefs.edit().putInt(EMPTY_A, userId ^ obfuscateKey).commit()) {
            AppLog.warning("Save user ID to Android Shared Preferences failed");
        }
    }

    public void onPermissionsResultLegacy(int requestCode, String[] permissions, int[] grantResults) {
        this.permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isConnected() {
        // The UI mode lookup runs once and its answer is cached as 1 for television or 2
        // otherwise.
        if (tvModeState == 0) {
            UiModeManager uiMode = (UiModeManager) activity.getSystemService(Context.UI_MODE_SERVICE);
            boolean tv = uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
            if (tv) {
                tvModeState = 1;
            } else {
                tvModeState = 2;
            }
        }
        return tvModeState == 1;
    }

    @Override
    public void setToken(String text) {
        String key = EMPTY_A;
        // A null text stores null, which SharedPreferences treats as removing the key. Otherwise
        // the text is encoded with the true flag of xorWithKeyText.
        String value = text != null ? HashCrypto.xorWithKeyText(text, key, true) : null;
        if (!prefs.edit().putString(key, value).commit()) {
            AppLog.warning("Save user name to Android Shared Preferences failed");
        }
    }

    public void requestStoragePermission(Platform.Permissions.LifecycleCallback callback) {
        this.permissionHelper.requestPermission(Platform.Permissions.Permission.WRITE_EXTERNAL_STORAGE, callback);
    }

    @Override
    public void setFileHandle(final FileHandle fileHandle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Must run on the UI thread. It offers the file as a PNG through a chooser, using
                // a file URI.
                Intent share = new Intent();
                //Define the type of file to share
                share.setType("image/png");
                //Tell it to share to these possible apps
                share.setAction(Intent.ACTION_SEND);
                //Addding the image we want to send...
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileHandle.file()));
                activity.startActivity(Intent.createChooser(share, "Share image using"));
            }
        });
    }

    @Override
    public void onStop() {
        logSimpleEvent("click_iapshop", EMPTY_D, 0L);
    }

    @Override
    public boolean isUpdating() {
        // Unboxes premiumFlag, which must not be null at this point.
        return premiumFlag;
    }

    @Override
    public boolean canStop(com.talvovex.jarvis.core.ExecutorTask task) {
        // Asks the ad helper to stop the task and reports true; without the helper it returns
        // false.
        if (!autoLogin) {
            return false;
        }
        this.iapHelper.stopAd(task);
        return true;
    }

    @Override
    public void onDestroy() {
        logSimpleEvent("click_iapshop_once", EMPTY_D, 0L);
    }

    @Override
    public void saveFile(final FileHandle fileHandle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Broadcasts a media-scan request on the UI thread so that the saved file is
                // indexed.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(fileHandle.file());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            }
        });
    }

    @Override
    public void setCallbackB(final Platform.AdViewBase.AdPosition bannerAd) {
        if (!autoLogin) {
            return;
        }
        this.iapHelper.setCallback(bannerAd);
    }

    @Override
    public void setCallbackA(final Platform.PaymentPlatform.RestoreCallback callback) {
        if (Flags.billingEnabled) {
            // The restore callback first receives a store id, which is translated back to a game
            // key through reverseSkuMap. Unknown ids resolve to null without reaching the caller.
            Platform.PaymentPlatform.RestoreCallback tmpCallback = new Platform.PaymentPlatform.RestoreCallback() {
                @Override
                public ExecutorTask resolve(
                        String productKey, String purchaseToken) {
                    String productValue = reverseSkuMap.get(productKey);
                    if (productValue != null) {
                        return callback.resolve(productValue, purchaseToken);
                    } else {
                        return null;
                    }
                }
            };
            this.billingHelper.restorePurchases(tmpCallback);
        }
    }

    @Override
    public void onTaskCancel(com.talvovex.jarvis.core.ExecutorTask task) {
        if (!autoLogin) {
            return;
        }
        this.iapHelper.cancelAd(task);
    }

    public void attachAdView(final ViewGroup viewGroup) {
        // Attaches the ad views to the given container only when the ad helper exists.
        if (autoLogin) {
            this.iapHelper.setContentView(viewGroup);
        }
    }

    @Override
    public void onLoad() {
        // Disposes of the audio wrapper once and clears the field, so a second call does nothing.
        if (this.audioWrapper != null) {
            this.audioWrapper.dispose2();
            this.audioWrapper = null;
        }
    }

    @Override
    public void logIapShopShown() {
        logSimpleEvent("iapshop_shown", EMPTY_D, 0L);
    }

    @Override
    public void onBack() {
        // Reinstalls the stored wrapper as the libGDX audio object.
        Gdx.audio = this.audioWrapper;
    }

    @Override
    public void logMinigameAdsPopup() {
        logSimpleEvent("minigame_showadspopup", EMPTY_D, 0L);
    }

    @Override
    public String loadAdvertisingIdAsync() {
        // While the id is null, each call starts a new background task and immediately returns the
        // current field. The first call therefore returns null.
        if (advertisingId == null) {
            AdvertisingIdTask task = new AdvertisingIdTask();
            String[] args = new String[]{};
            task.execute(args);
        }

        return advertisingId;
    }

    @Override
    public void onTaskEnd(com.talvovex.jarvis.core.ExecutorTask task) {
        if (!autoLogin) {
            return;
        }
        this.iapHelper.endAd(task);
    }

    @Override
    public void onTaskStart(com.talvovex.jarvis.core.ExecutorTask task) {
        if (!autoLogin) {
            return;
        }
        this.iapHelper.startAd(task);
    }

    public void onSaveState(Bundle outState) {
    }

    @Override
    public void onReleaseResources() {
    }

    @Override
    public String getApkChecksum() {
        if (apkChecksum == null) {
            // "calculating" is stored before the work starts, so calls made while hashing is in
            // progress see that value instead of starting again. The hash is an MD5 of the APK
            // file returned by getCacheDir, and the time taken is logged.
            apkChecksum = "calculating";
            long beginTime = System.currentTimeMillis();
            try {
                apkChecksum = HashCrypto.md5File(getCacheDir(), false);
            } catch (Exception e) {
                apkChecksum = "error";
                AppLog.errorWithThrowable("calculate android apk checksum fail", e);
            }
            long endTime = System.currentTimeMillis();
            AppLog.info("checksum android apk take: ", endTime - beginTime, ". return ", apkChecksum);
        }
        return apkChecksum;
    }

    @Override
    public boolean canHandle(com.talvovex.jarvis.core.ExecutorTask task) {
        return false;
    }

    @Override
    public boolean canStart(com.talvovex.jarvis.core.ExecutorTask task) {
        return false;
    }

    @Override
    public boolean canRetry(com.talvovex.jarvis.core.ExecutorTask task) {
        return false;
    }

    @Override
    public void logError(String error) {
        // nothing
    }

    @Override
    public void logEvent2(String event, HashMap<String, String> params) {
        // nothing
    }

    @Override
    public void logPurchase(int amount, String itemId, String itemName, String itemCategory) {
        // nothing
    }

    @Override
    public void logScreen(String screenName) {
        // nothing
    }

    @Override
    public void logTiming(String name, String eventCategory, long value) {
        // nothing
    }

    @Override
    public void logFirstTimeBlockBlast2() {
        logSimpleEvent("openfromfirstscence_blockblast", EMPTY_D, 0L);
    }

    @Override
    public String getDeviceStatus() {
        return "none";
    }

    @Override
    public int getVersionA() {
        return 29;
    }

    @Override
    public int getVersionB() {
        return 4;
    }

    @Override
    public int getVersionC() {
        return 32;
    }

    @Override
    public int getVersionD() {
        return 111;
    }

    @Override
    public int getVersionE() {
        return 21;
    }

    @Override
    public int getVersionF() {
        return 22;
    }

    @Override
    public boolean isRegistered() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void setName(String name) {

    }

    @Override
    public boolean isSupported() {
        return false;
    }

}
