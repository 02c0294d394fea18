/*
 * Mutable holder of build settings that a launcher fills in field by field and then hands to the
 * GameConfig2 constructor, which copies each value into a final field. Fields given a value here
 * act as defaults, and the rest start null, false or zero.
 */
package com.talvovex.slark.common;

import com.talvovex.jarvis.crypto.SecureInt;

public class ConfigData {

    public String[] launchArgs;
    /**
     * Left null here. GameConfig2 passes platform, store, language and channel through
     * requireNonNull, so each must be set before construction or the constructor throws.
     */
    public GameConfig2.Platform platform;
    public GameConfig2.StoreLink store;
    public GameConfig2.Language language;
    public GameConfig2.StoreChannel channel;
    public int majorVersion;
    public int minorVersion = 1;
    /**
     * GameConfig2 keeps each of these three addresses only when its matching AppFlags switch is
     * false, and in that case it rejects a null.
     */
    public String apiUrl = "http://studio.example/api/epicheroeswar/epicheroeswar2/";
    public String versionCheckUrl = "http://203.0.113.2/~ehw/dynamic-data-versions/versions_vi.txt";
    public String newsUrl = "http://203.0.113.2/~ehw/news/news_vi.txt";
    
    public String optionA = null;
    public String optionB = null;
    public String optionC = null;
    public String optionD = null;
    public String optionE = null;
    public String optionF = null;
    public String optionG = null;
    public String extraA, extraB, extraC, extraD, extraE, extraF, extraG, extraH, extraI, extraJ, extraK, extraL, extraM, extraN, extraO, extraP, extraQ, extraR, extraS, extraT, extraU, extraV, extraW, extraX;
    
    public int retryCount = 0;
    public int retryDelay = 0;
    public boolean debugMode = true;
    public boolean allowOffline = true;
    public SecureInt keyCipher = new SecureInt(2);
    public SecureInt dataCipher = new SecureInt(10);
    public SecureInt saveCipher = new SecureInt(10);
    public SecureInt netCipher = new SecureInt(10);
    /**
     * 1 * 24 * 60 evaluates to 1440.
     */
    public long cacheDuration = 1 * 24 * 60;
    public int maxItems = 40;

    public boolean showAds = true;
    public boolean showRate = true;
    public boolean showNews = true;
    public boolean showBanner = true;
    public boolean forceUpdate = false;
    public boolean enableCheats = true;
    /**
     * GameConfig2 wraps each entry in its own SimpleSecureInt. Setting this to null or to an empty
     * array makes GameConfig2.checkpoints null.
     */
    public int[] checkpoints = new int[] {100, 20, 100, 20, 20, 100, 20, 100, 20, 100};
    public int passRate = 90;
    public boolean trialMode = false;
    public boolean hideStore = false;
    public boolean vipEnabled = true;
    public String videoUrl = "https://youtube.com";
    public int pageSize = 10;
    public int sessionLimit = 1;
    public boolean autoLogin = true;
    public boolean featureFlag = false;
    public GameConfig2.CardPaymentMode cardMode = GameConfig2.CardPaymentMode.None;

    public boolean useSsl = false;
    public boolean showTutorial = true;
    public boolean fastBattle = false;
    public boolean skipIntro = false;
    
    public boolean isFree = false;
    
}
