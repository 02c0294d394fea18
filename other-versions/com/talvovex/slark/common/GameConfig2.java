/*
 * Turns a filled-in ConfigData into an immutable run configuration and gives default behaviour for
 * the platform services the game calls. The constructor copies each ConfigData field into a final
 * field. It rejects nulls for the platform, store, language, channel and card mode, and for the
 * three server addresses unless an AppFlags switch replaces them. The nested enums describe the
 * values those fields take, and Language also maps codes back to constants and formats prices.
 * Most methods are hooks with a fixed answer (an empty body, false, null or "none") that a
 * subclass can override. A few, such as openUrl, getTimeZoneOffset and cancelTask, act through
 * libGDX, the JDK or the given callback.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.warcry.GameListener;
import platform.AdViewBase;
import platform.BaseGameServices;
import platform.PaymentPlatform;
import platform.ServiceListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Run specific configuration plus default values and no-op platform hooks.
 */
public class GameConfig2 {

    public static enum Platform {

        Desktop("Desktop"),
        Android("Android"),
        iOS("iOS");

        public final String label;

        private Platform(String _label) {
            label = _label;
        }
    }

    public final String[] launchArgs;

    public final Platform platform;

    /**
     * url and webUrl are equal for every constant except Development and FA_NormaliOS. typeId is
     * shared by whole groups, with 1 used by six entries. subId is not unique either:
     * GooglePlay_EN and GooglePlay_EN_Origin both carry 11, so neither id alone identifies one
     * constant.
     */
    public static enum StoreLink {

        Development(0, 0, "http://203.0.113.1/~aod/epicheroeswar-android.apk", "http://www.studio.example"),
        GooglePlay_EN(1, 11, "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en", "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en"),
        GooglePlay_EN_Origin(1, 11, "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en", "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en"),
        SlideME_EN(1, 31, "market://details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en", "market://details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en"),
        AppStore_EN(1, 23, "https://apps.apple.com/us/app/idAPP_STORE_ID_1", "https://apps.apple.com/us/app/idAPP_STORE_ID_1"),
        
        FA_GooglePlay(3, 12, "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi", "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi"),
        FA_Normal(3, 13, "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi", "https://play.google.com/store/apps/details?id=com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.vi"),
        FA_AppStore(3, 21, "https://itunes.apple.com/us/app/than-tuong-mobi/idAPP_STORE_ID_2?ls=1&mt=8", "https://itunes.apple.com/us/app/than-tuong-mobi/idAPP_STORE_ID_2?ls=1&mt=8"),
        FA_NormaliOS(3, 22, "http://game.example/ios/", "https://itunes.apple.com/us/app/than-tuong-mobi/idAPP_STORE_ID_2?ls=1&mt=8"),
        
        GooglePlay_KR_For_Kakao(4, 41, "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en", "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en"),
        AppStore_KR_For_Kakao(4, 42, "https://itunes.apple.com/us/app/epic-heroes-war/idAPP_STORE_ID_3?ls=1&mt=8", "https://itunes.apple.com/us/app/epic-heroes-war/idAPP_STORE_ID_3?ls=1&mt=8"),
        
        GooglePlay_GToken_EN(5, 51, "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en", "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en"),
        AppStore_GToken_EN(5, 52, "https://itunes.apple.com/us/app/epic-heroes-war/idAPP_STORE_ID_3?ls=1&mt=8", "https://itunes.apple.com/us/app/epic-heroes-war/idAPP_STORE_ID_3?ls=1&mt=8"),
        
        BazaarCafe(1, 53, "https://[cafe[bazaar[]ir/app/com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en/", "https://[cafe[bazaar[]ir/app/com.studio.ageofheroes.braveheroes.battleheroes.epicheroeswar.epicheroes.en/"),
        GooglePlay_EN_Premium(1, 54, "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en.freemium", "https://play.google.com/store/apps/details?id=com.studio.epicheroeswar.en.freemium");

        public final int typeId;
        public final int subId;
        public final String url;
        public final String webUrl;

        private StoreLink(int _typeId, int _subId, String _url, String _webUrl) {
            typeId = _typeId;
            subId = _subId;
            url = _url;
            webUrl = _webUrl;
        }
    }

    public final StoreLink store;

    public static enum Language {

        English("en", "English"),
        Vietnamese("vi", "Vietnamese"),
        Portugese("pt", "Portuguese"),
        Russian("ru", "Russian"),
        German("de", "Deutsch"),
        Spanish("es", "Spanish"),
        Thai("th", "Thai"),
        Indonesian("id", "in", "Indonesian"),
        France("fr", "French"),
        Chinese("zh", "Chinese"),
        Korean("ko", "Korean"),
        Japanese("ja", "Japanese"),
        Turkish("tr", "Turkish");

        public final String code;
        public final String displayName;
        public final String fallbackCode;

        private Language(String _code, String _displayName) {
            this(_code, null, _displayName);
        }

        /**
         * Both codes are cut to their first two characters, so a code shorter than two characters
         * throws StringIndexOutOfBoundsException while the enum initializes. The two-argument
         * constructor passes a null fallback, which stays null.
         */
        private Language(String _code, String _fallbackCode, String _displayName) {
            code = _code.substring(0, 2);
            displayName = _displayName;
            fallbackCode = (_fallbackCode != null) ? _fallbackCode.substring(0, 2) : null;
        }

        /**
         * Checks the constants in declaration order, comparing code first and then fallbackCode,
         * and returns the first hit. For example, "in" matches no code but is Indonesian's
         * fallback, so it returns Indonesian. Stored codes are exactly two characters, so "pt-BR"
         * matches nothing and yields English, as does any other unmatched code. A null code throws
         * NullPointerException at equals.
         */
        public static Language fromCode(String code) {
            for (Language language : Language.values()) {
                if (code.equals(language.code)) {
                    return language;
                } else if (language.fallbackCode != null && code.equals(language.fallbackCode)) {
                    return language;
                }
            }
            return Language.English;
        }

        /**
         * Vietnamese multiplies the price by 20 and rounds it: 0.99 gives 19.8, rounded to 20, and
         * is shown as "đ 20k". Every other language gets a dollar sign and the value that
         * TextFormat.round returns for two places.
         */
        public String formatPrice(float price) {
            switch (this) {
                case Vietnamese:
                    return "đ " + MathUtils.round(price * 20) + "k";
                default:
                    return "$ " + TextFormat.round(price, 2);
            }
        }
    }

    public final Language language;

    /**
     * GameConfig2 rejects a null channel, so ConfigData must choose one of these constants, None
     * included.
     */
    public static enum StoreChannel {

        None,
        FA_Mobile,
        Bazaar
    }

    public final StoreChannel channel;

    public final int majorVersion;
    public final int minorVersion;

    public final String versionCheckUrl;
    public final String apiUrl;
    public final String newsUrl;

    public final String optionA;
    public final String optionB;
    public final String optionC;
    public final String optionD;
    public final String optionE;
    public final String optionF;
    public final String optionG;

    public final int retryCount;
    public final int retryDelay;
    public final boolean debugMode;
    public final boolean allowOffline;
    public final SecureInt keyCipher;
    public final boolean vipEnabled;
    public final SecureInt dataCipher;
    public final SecureInt saveCipher;
    public final SecureInt netCipher;
    public final long cacheDuration;
    public final int maxItems;
    public final boolean showAds;
    public final boolean showRate;
    public final boolean showNews;
    public final boolean showBanner;
    public final boolean forceUpdate;
    public final boolean enableCheats;
    public final SimpleSecureInt[] checkpoints;
    public final int passRate;
    public final boolean trialMode;
    public final boolean hideStore;
    public final String videoUrl;
    public final int pageSize;
    public final int sessionLimit;
    public final boolean autoLogin;
    public final boolean featureFlag;
    public final CardPaymentMode cardMode;
    public final boolean useSsl;
    public final boolean showTutorial;
    public final boolean fastBattle;
    public final boolean skipIntro;

    /**
     * Unlike the settings above, these three are mutable. The constructor sets status to "none",
     * statValue starts at 0 and statEndTime at null, and this class writes none of them again.
     */
    public String status;
    public int statValue;
    public Long statEndTime;

    public final String extraA;
    public final String extraB;
    public final String extraC;
    public final String extraD;
    public final String extraE;
    public final String extraF;
    public final String extraG;
    public final String extraH;
    public final String extraI;
    public final String extraJ;
    public final String extraK;
    public final String extraL;
    public final String extraM;
    public final String extraN;
    public final String extraO;
    public final String extraP;
    public final String extraQ;
    public final String extraR;
    public final String extraS;
    public final String extraT;
    public final String extraU;
    public final String extraV;
    public final String extraW;
    public final String extraX;

    /**
     * Returns its argument unchanged so it can wrap a value inside a final-field assignment. A
     * null aborts construction with a RuntimeException.
     */
    private <K> K requireNonNull(K obj) {
        if (obj == null) {
            throw new RuntimeException("invalid null in run specific data");
        }
        return obj;
    }

    /**
     * Returns a libGDX local-storage handle named extended_local. Creating the handle does not
     * require the file to exist.
     */
    public FileHandle getExtendedLocalFile() {
        return Gdx.files.local("extended_local");
    }

    /**
     * Forwards to showTextInputDialog with a delay of 0, so overriding showTextInputDialog changes
     * both entry points. That method is empty here, so the listener is never called.
     */
    public final void showTextInput(String title, String text, String hint, Input.TextInputListener listener, boolean lastOnly) {
        showTextInputDialog(title, text, hint, listener, lastOnly, 0);
    }

    /**
     * Offset of the default time zone from UTC at the current instant, in milliseconds and with
     * daylight saving included. For UTC+7 this is 25,200,000.
     */
    public long getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * Returns true whatever Gdx.net.openURI reports.
     */
    public boolean openUrl(String url) {
        Gdx.net.openURI(url);
        return true;
    }

    /**
     * Sets succeeded to false before calling finish, so the callback sees a failure when it
     * completes. The task id and the price are not used.
     */
    public void cancelTask(String taskId, float totalPrice, PaymentPlatform.PaymentCallback callback) {
        callback.succeeded = false;
        callback.finish();
    }

    /**
     * Holds the last screen passed to setCurrentScreen, and stays null until the first call.
     */
    public GameListener currentScreen;

    public void setCurrentScreen(GameListener screen) {
        currentScreen = screen;
    }

    /**
     * enabled is true for None and MobileCard_CheckToServer, and false only for
     * MobileCard_UseByDefault.
     */
    public static enum CardPaymentMode {

        None(true),
        MobileCard_CheckToServer(true),
        MobileCard_UseByDefault(false);

        public final boolean enabled;

        private CardPaymentMode(boolean _enabled) {
            enabled = _enabled;
        }
    }

    /**
     * Reads data once, in the order of the assignments, so the first null required field stops
     * construction. Later changes to ConfigData fields do not reach the final fields here. The
     * exceptions are the launchArgs array and the SecureInt objects, which are shared by
     * reference.
     */
    public GameConfig2(ConfigData data) {
        launchArgs = data.launchArgs;
        platform = requireNonNull(data.platform);
        store = requireNonNull(data.store);
        language = requireNonNull(data.language);
        channel = requireNonNull(data.channel);
        majorVersion = data.majorVersion;
        minorVersion = data.minorVersion;
        // Each of the three addresses is chosen by its own AppFlags switch. When the switch is
        // true, a fixed address is used and the ConfigData value is ignored, without even a null
        // check. When the switch is false, the ConfigData value must be non-null.
        versionCheckUrl = AppFlags.isAdsEnabled ? "http://203.0.113.3/~warvnbeta/dynamic-data-version/versions.php"  : requireNonNull(data.versionCheckUrl);
        apiUrl = AppFlags.isLoggedIn ? "http://203.0.113.3/~warvnbeta/api/" : requireNonNull(data.apiUrl);
        newsUrl = AppFlags.isNetworkAvailable ? "http://203.0.113.3/~warvnbeta/news/news_vi.txt" : requireNonNull(data.newsUrl);
        
        optionA = data.optionA;
        optionB = data.optionB;
        optionC = data.optionC;
        optionD = data.optionD;
        optionE = data.optionE;
        optionF = data.optionF;
        optionG = data.optionG;
        retryCount = data.retryCount;
        retryDelay = data.retryDelay;
        debugMode = data.debugMode;
        allowOffline = data.allowOffline;
        // The SecureInt fields keep the same objects that ConfigData holds, not copies.
        keyCipher = data.keyCipher;
        vipEnabled = data.vipEnabled;
        dataCipher = data.dataCipher;
        saveCipher = data.saveCipher;
        netCipher = data.netCipher;
        cacheDuration = data.cacheDuration;
        maxItems = data.maxItems;
        showAds = data.showAds;
        showRate = data.showRate;
        showNews = data.showNews;
        showBanner = data.showBanner;
        forceUpdate = data.forceUpdate;
        enableCheats = data.enableCheats;

        // A null or zero-length ConfigData array leaves checkpoints null. Otherwise each int is
        // wrapped in a SimpleSecureInt at the same index, so the ten default values give a
        // ten-element array whose first entry wraps 100.
        checkpoints = (data.checkpoints != null && data.checkpoints.length > 0) ? new SimpleSecureInt[data.checkpoints.length] : null;
        if (checkpoints != null) {
            for (int i = 0, n = checkpoints.length; i < n; i++) {
                checkpoints[i] = new SimpleSecureInt(data.checkpoints[i]);
            }
        }

        passRate = data.passRate;
        trialMode = data.trialMode;
        hideStore = data.hideStore;
        videoUrl = data.videoUrl;
        pageSize = data.pageSize;
        sessionLimit = data.sessionLimit;
        autoLogin = data.autoLogin;
        featureFlag = data.featureFlag;
        cardMode = requireNonNull(data.cardMode);
        useSsl = data.useSsl;
        showTutorial = data.showTutorial;
        fastBattle = data.fastBattle;
        skipIntro = data.skipIntro;

        status = "none";
        
        extraA = data.extraA;
        extraB = data.extraB;
        extraC = data.extraC;
        extraD = data.extraD;
        extraE = data.extraE;
        extraF = data.extraF;
        extraG = data.extraG;
        extraH = data.extraH;
        extraI = data.extraI;
        extraJ = data.extraJ;
        extraK = data.extraK;
        extraL = data.extraL;
        extraM = data.extraM;
        extraN = data.extraN;
        extraO = data.extraO;
        extraP = data.extraP;
        extraQ = data.extraQ;
        extraR = data.extraR;
        extraS = data.extraS;
        extraT = data.extraT;
        extraU = data.extraU;
        extraV = data.extraV;
        extraW = data.extraW;
        extraX = data.extraX;
        // isFree is declared after the constructor but is still a final field that must be
        // assigned here; Java allows the later declaration.
        this.isFree = data.isFree;
    }
    public final boolean isFree;

    /**
     * Several defaults return null: this one, getCacheDir, getCallback, getLaunchData,
     * filterStrings, getListener and getMappedString. Callers must therefore check for null unless
     * a subclass overrides them.
     */
    public File[] getFileList() {
        return null;
    }

    @Deprecated
    public void logEvent(String category, HashMap<String, String> params) {
    }

    /**
     * The lifecycle hooks onLoad, onCreate, onStart, onResume, onPause, onStop, onBack and
     * onDestroy all have empty bodies here, so calling them in any order has no effect.
     */
    public void onLoad() {
    }

    public boolean isPending() {
        return false;
    }

    public File getCacheDir() {
        return null;
    }

    public void onStart() {
    }

    // Default key codes (libGDX Input.Keys values)
    public int getKeyLeft() {
        return 29;
    }

    public int getKeyBack() {
        return 4;
    }

    /**
     * canHandle, canStart, canRetry and canResume all answer false by default, so a caller that
     * asks before acting on an ExecutorTask will decline every task.
     */
    public boolean canHandle(ExecutorTask task) {
        return false;
    }

    public void onStop() {
    }

    /**
     * Like the other key getters, this returns a fixed integer. A subclass remaps a key by
     * overriding its getter.
     */
    public int getKeyRight() {
        return 32;
    }

    public int getKeyEscape() {
        return 111;
    }

    /**
     * Identity and environment getters such as this one return the literal "none" rather than
     * null, so their results can be printed or compared without a null check.
     */
    public String getDeviceName() {
        return "none";
    }

    public void onCreate() {
    }

    public boolean canRetry(ExecutorTask task) {
        return false;
    }

    public String getOsVersion() {
        return "none";
    }

    public void onBack() {
    }

    public int getKeyDpadLeft() {
        return 21;
    }

    public void onDestroy() {
    }

    public int getKeyDpadRight() {
        return 22;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * The ad, social, billing, push, analytics and UI hooks from here on are empty. Calling them
     * has no effect unless a subclass supplies the behaviour.
     */
    public void showBannerAd() {
    }

    public void hideBannerAd() {
    }

    public void showInterstitialAd() {
    }

    public void loadInterstitialAd() {
    }

    public void showRewardedVideo() {
    }

    public void loadRewardedVideo() {
    }

    public void showOfferWall() {
    }

    public void openRatePage() {
    }

    public void openMoreGames() {
    }

    public void openFanPage() {
    }

    public void openSupportPage() {
    }

    public void openPrivacyPolicy() {
    }

    public void shareGame() {
    }

    public void inviteFriends() {
    }

    public void signIn() {
    }

    public void signOut() {
    }

    public void showLeaderboard() {
    }

    public void showAchievements() {
    }

    public void submitScores() {
    }

    public void unlockAchievements() {
    }

    public void restorePurchases() {
    }

    public void consumePurchases() {
    }

    public void queryInventory() {
    }

    public void startBilling() {
    }

    public void stopBilling() {
    }

    public void requestPermissions() {
    }

    public void registerPush() {
    }

    public void unregisterPush() {
    }

    public void clearNotifications() {
    }

    public void scheduleNotifications() {
    }

    public void cancelNotifications() {
    }

    public void syncCloudSave() {
    }

    public void loadCloudSave() {
    }

    public void startSession() {
    }

    public void endSession() {
    }

    public void flushAnalytics() {
    }

    public void trackInstall() {
    }

    public void trackLogin() {
    }

    public void trackTutorialComplete() {
    }

    public void trackLevelUp() {
    }

    public void showSplash() {
    }

    public void hideSplash() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void vibrate() {
    }

    public void keepScreenOn() {
    }

    public void releaseScreenOn() {
    }

    public void exitApp() {
    }

    public void checkUpdate() {
    }

    public void showChatBox() {
    }

    public void hideChatBox() {
    }

    /**
     * Returns null, so no game services object exists unless this is overridden.
     */
    public BaseGameServices getCallback() {
        return null;
    }

    /**
     * Receives a BaseState, the task type declared below, and ignores it.
     */
    public void onTaskAttached(BaseState state) {
    }

    public boolean canStart(ExecutorTask task) {
        return false;
    }

    public String getChannelName() {
        return "none";
    }

    public void onTaskStart(ExecutorTask task) {
    }

    public int getPlanId() {
        return 0;
    }

    public int getServerId() {
        return 0;
    }

    public int getMaxLevel() {
        return 3;
    }

    public String getLaunchData() {
        return null;
    }

    public String getAppVersion() {
        return "none";
    }

    public String getCarrierName() {
        return "none";
    }

    public String getNetworkType() {
        return "none";
    }

    /**
     * Ignores the name and records nothing.
     */
    public void logError(String name) {

    }

    public String getAdvertisingId() {
        return "none";
    }

    public String getInstallSource() {
        return "none";
    }

    public String getPushToken() {
        return "none";
    }

    public String getAccountId() {
        return "none";
    }

    public String getAccountName() {
        return "none";
    }

    public void onTaskUpdate(ExecutorTask task) {
    }

    public void onTaskCancel(ExecutorTask task) {
    }

    public void setToken(String authToken) {
    }

    public void onTaskEnd(ExecutorTask task) {
    }

    /**
     * Returns null rather than an empty list, whatever the type array holds.
     */
    public ArrayList<String> filterStrings(String[] type) {
        return null;
    }

    /**
     * ExecutorTask subclass that adds a mutable score starting at 0. Its constructor only passes
     * the executor to ExecutorTask.
     */
    public static abstract class BaseState extends ExecutorTask {

        public int score = 0;

        public BaseState(TaskExecutor executor) {
            super(executor);
        }
    }

    public String getAccountToken() {
        return "none";
    }

    public String getSocialId() {
        return "none";
    }

    public void setFlag(boolean enable) {
    }

    public String getEmptyString() {
        return "";
    }

    /**
     * The fixed "en" is a code that Language.fromCode maps to English.
     */
    public String getDeviceLanguage() {
        return "en";
    }

    /**
     * Of the is... checks, only isEnabled, isAvailable and isFast answer true by default; the rest
     * answer false.
     */
    public boolean isEnabled() {
        return true;
    }

    public String getSocialName() {
        return "none";
    }
    
    public String getReferrer() {
        return "none";
    }

    public String getCountryCode() {
        return "none";
    }

    public void setName(String name) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean isRegistered() {
        return false;
    }

    public boolean isSupported() {
        return false;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean isPaid() {
        return false;
    }

    public boolean isUpdating() {
        return false;
    }

    public boolean isInstalled() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public ServiceListener getListener() {
        return null;
    }

    public String getMappedString(String id) {
        return null;
    }

    /**
     * Answers false regardless of AppFlags.isLoggedIn, which is a separate static flag that only
     * the constructor reads.
     */
    public boolean isLoggedIn() {
        return false;
    }

    public boolean isTest() {
        return false;
    }

    public boolean isSandbox() {
        return false;
    }

    public boolean isTablet() {
        return false;
    }

    public boolean isFast() {
        return true;
    }

    public boolean isLegacy() {
        return false;
    }

    public void saveFile(FileHandle file) {
    }

    /**
     * Answers false regardless of the debugMode field copied from ConfigData.
     */
    public boolean isDebug() {
        return false;
    }

    public boolean canResume(ExecutorTask task) {
        return false;
    }

    public void setCode(String source) {
    }

    /**
     * Empty, so the listener receives neither input nor a cancel call. The delay argument matters
     * only to overrides.
     */
    public void showTextInputDialog(String title, String message, String defaultValue, Input.TextInputListener listener, boolean showHint, float delaySeconds) {
    }

    public void setFileHandle(FileHandle file) {
    }

    public void setLevel(int level) {
    }

    /**
     * Drops the listener, so no payment events reach it from this class.
     */
    public void setPaymentListener(PaymentPlatform.PaymentListener listener) {
    }

    /**
     * logScreen, logTiming and logPurchase all discard their arguments.
     */
    public void logScreen(String screenName) {
    }

    public void logTiming(String category, String name, long value) {
    }

    public void logPurchase(int price, String currency, String itemId, String orderId) {
    }

    public void setRestoreCallback(AdViewBase.RestoreCallback callback) {
    }

    public String getDeviceId() {
        return "none";
    }

    public String getDeviceModel() {
        return "none";
    }

    /**
     * Returns "none" rather than a real package name, like getDeviceId and getDeviceModel.
     */
    public String getPackageName() {
        return "none";
    }

}
