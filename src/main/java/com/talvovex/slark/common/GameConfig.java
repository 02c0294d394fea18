package com.talvovex.slark.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.talvovex.slark.utils.InputBindings;
import com.talvovex.slark.utils.Toast2;

/**
 * Static build switches, data-package keys and the viewport metrics of the running screen. The
 * development switches are all off in this build; the metrics are refreshed by
 * updateViewportMetrics, which WarCryGame calls on create and on every resize.
 */
public class GameConfig {

    // Development switches: all off
    public static boolean DEV_USE_DEV_SERVER_FOR_HTTP_DYNAMIC_DATA_VERSIONS = false;
    public static boolean DEV_USE_DEV_SERVER_FOR_HTTP_API_PREFIX = false;
    public static boolean DEV_USE_DEV_SERVER_FOR_HTTP_NEWS = false;
    public static boolean DEV_FREE_BUYING = false;
    public static boolean devMode = false;
    public static boolean devBattleSetup = false;
    public static boolean devHeroTierButtons = false;
    public static boolean skipIntro = false;
    public static boolean skipVideoAds = false;
    public static boolean skipOnlineRequirement = false;
    public static boolean showAllHomeButtons = false;
    public static boolean forceRatingPopup = false;
    public static boolean onlineDisabled = false;
    public static boolean offlinePartyModes = false;
    public static boolean exitOnBack = false;
    public static boolean autoSaveEnabled = false;
    public static boolean showPreviewExtraHeroes = false;
    public static boolean isAchievementsOn = false;
    public static boolean isAntiAliasing = false;
    public static boolean isAutoPlay = false;
    public static boolean ignoreLevelUnlockConditions = false;
    public static boolean treatLevelsAsUnlocked = false;
    public static boolean isCheatEnabled = false;
    public static boolean serverConnectDisabled = false;
    public static boolean ignoreMapUnlockConditions = false;
    public static boolean showGuildBossTestButton = false;
    public static boolean isDebugLogging = false;
    public static boolean skipListedTutorials = false;
    public static boolean isDevBuild = false;
    public static boolean debugStageOutlines = false;
    public static boolean forceControllerInput = false;
    public static boolean isGuestUser = false;
    public static boolean isGyroEnabled = false;
    public static boolean allowAutoFightWithoutMissions = false;
    public static boolean isHintEnabled = false;
    public static boolean isLandscape = false;
    public static boolean isLightingOn = false;
    public static boolean skipAllTutorials = false;
    public static boolean isMemoryTrackingOn = false;
    public static boolean unlockAllRegions = false;
    public static boolean showFinishAutoFightButton = false;
    public static boolean showTouchDebug = false;
    public static boolean showLevelWinCounts = false;
    public static boolean ignoreLevelPrerequisites = false;
    public static boolean isPreloadOn = false;
    public static boolean isPreviewMode = false;
    public static boolean isProxyEnabled = false;
    public static boolean showAllAcademyTabs = false;
    public static boolean isRetryOnFail = false;
    public static boolean validateDynamicDataIds = false;
    public static boolean isRewardClaimed = false;
    public static boolean isShopOpen = false;
    public static boolean udpEnabled = false;
    public static boolean allowHeroSell = false;
    public static boolean isTelemetryOn = false;
    public static boolean isTestAccount = false;
    public static boolean isTimerEnabled = false;
    public static boolean isTrialMode = false;
    public static boolean isVsyncOn = false;
    // when on, gameCodeVersionOverride / dynamicDataVersionOverride replace the game code and data versions sent to the server
    public static boolean overrideGameCodeVersion = false;
    public static boolean overrideDynamicDataVersion = false;
    public static int gameCodeVersionOverride = 0;
    public static int dynamicDataVersionOverride = 0;
    public static int difficultyLevel = 0;
    public static int startingLives = 0;
    public static String[] previewExtraHeroIds = new String[0];
    public static String proxyHost = "127.0.0.1";
    public static int proxyPort = 0;
    public static int fallbackPort = 0;

    // Dynamic data package: the shipped data is version 1, read as plain files from the internal
    // "dynamic-data/" folder
    public static boolean isPremium = true;
    public static boolean useRawKeyA = true;
    public static boolean useRawKeyB = false;
    public static boolean isFeatureE1 = false;
    public static boolean isFeatureF1 = false;
    public static byte[] keyBlobA = null;
    public static byte[] keyBlobB = null;
    public static int packageVersion = 1;
    public static String fullEncryptedZipName = "dynamic-data.zip";
    public static String fullEncryptedFolderName = "dynamic-data.zip";
    public static String[] audioExtensions = new String[] { ".mp3", ".ogg", ".wav" };
    public static String[] textExtensions = new String[] { ".json", ".txt", ".lua" };

    // Screenshots live under local storage
    public static com.badlogic.gdx.Files.FileType fileType = com.badlogic.gdx.Files.FileType.Local;

    // Resource pointer expiry and retry times
    public static long cacheTimeoutShortMs = 60 * 1000L;
    public static long cacheTimeoutLongMs = 10 * 60 * 1000L;
    public static long retryTimeoutShortMs = 5 * 1000L;
    public static long retryTimeoutLongMs = 30 * 1000L;

    // Design size of the UI, in world units
    public static float scaledWidth = 800f;
    public static float scaledHeight = 480f;

    // World size of the screen viewport, and the overscan margins kept free on a TV
    public static float viewportWidth = scaledWidth;
    public static float viewportHeight = scaledHeight;
    public static float offsetX = 0;
    public static float offsetY = 0;

    /**
     * Recomputes the world size of the screen viewport for the current window, and the overscan
     * margins, which only apply while the game is driven by a controller.
     */
    public static void updateViewportMetrics() {
        Viewport viewport = Toast2.createScreenViewport();
        viewport.update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        viewportWidth = viewport.getWorldWidth();
        viewportHeight = viewport.getWorldHeight();
        boolean overscan = InputBindings.isControllerEnabled();
        offsetX = overscan ? viewportWidth * 0.05f : 0;
        offsetY = overscan ? viewportHeight * 0.05f : 0;
    }
}
