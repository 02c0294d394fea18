/*
 * Holds one player's saved game state: currencies kept in SecureInt wrappers, heroes, units,
 * equipment, campaign, guild, arena, subscription, ad and mini-game counters. The JLocalSaving
 * hooks drive its life cycle. loaded() migrates old fields, resets some sub-data and then calls
 * makeHashAll, which records a check string per tracked amount and a snapshot of item counts.
 * beforeSave() runs checkHashAll against those records, takes claimed everyday gems out of gems,
 * trims lists and bumps savedCount; afterSave() puts the gems back. Many lookup methods create and
 * store an empty entry the first time a key is asked for.
 */
package com.talvovex.slark.common.model;

import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.crypto.SecureLong;
import com.talvovex.jarvis.localsaving.model.JLocalSaving;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.RunConfig;
import com.talvovex.slark.features.cardgame.data.models.CardGameUserdata;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.ingame.model.UpgradeData;
import com.talvovex.slark.utils.CheckHashUtils;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.RewardUtils;
import com.talvovex.slark.utils.Toast2;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * A JLocalSaving subclass. Field initializers run in textual order before the constructor body, so
 * every `new Profile()` touches Game.sessionApi and needs it to be non-null.
 */
public class Profile extends JLocalSaving {

    /**
     * Not persisted, so each new instance starts at true. makeHashHeroesList sets it false only
     * after it has recorded hero hashes, and checkHashHeroesList compares heroes only while it is
     * false.
     */
    public transient boolean dynamicIndex_null = true;
    /**
     * Set to the clock time in the constructor when the session reports a modified build.
     */
    public long firstSeenSi = 0;
    /**
     * One-shot marker for the island-id migration in loaded(). Once it is true, heroAtIslandMap is
     * no longer rewritten.
     */
    private boolean fixedPublisherIdFrom2To1 = false;
    public int bettingCooldown = 0;
    public long lastBettingTime = 0;
    public int gachaNotice = 0;
    /**
     * Whether the guild score still has to be sent to the server.
     */
    public boolean shouldUpdateGuildScoreToServer = false;
    /**
     * Pending transactions on iOS, used instead of pendingPurchasedLids there.
     */
    public HashMap<String, String> iosPendingTransactionMap = new HashMap<String, String>();

    public boolean hasSelectedLanguage = false;

    /**
     * special event
     */
    public SecureInt ramadanCheckInCount = new SecureInt(0);
    /**
     * Keyed by hero lid. getSpecialEventHeroCheckinCount inserts a zero entry for an unknown lid,
     * so reads also grow this map.
     */
    public HashMap<String, SecureInt> specialEventHeroCheckinCount = new HashMap<>();
    public long ramadanLastCheckInTime = 0;
    /**
     * Keyed by hero lid and filled lazily by getSpecialEventHeroWatchedAdsCount, the same way as
     * the check-in map.
     */
    public HashMap<String, SecureInt> specialEventHeroWatchedAdsCount = new HashMap<>();
    public int specialEventAdsTodayWatchCount = 0;
    public long specialEventAdsLastWatchTime = 0;

    public boolean didForceUseProfileFromServer = false;

    public long firstTimeSi = 0;

    public boolean correctSi = true;

    public boolean hackedBigboss = false;

    public String currentGuildBossLid = null;

    public String currentGuildBossLidTemp = null;

    public boolean lastGuildBossWin = false;


    public int boughtGuildBossKeys = 0;

    public int totalBoughtGuildBossKeys = 0;

    public int totalGuildScoreEarned = 0;

    public long lastAutoFightLocalTime = 0;

    public long lastTimeLoseBossGuild;

    public long lastTimeUseBossGuildKey;

    public boolean usedModVersion = false;

    public boolean triedtomodifyinventory = false;
    public long lastTimeRateShow = 0;
    public int rateShowedTimes = 0;
    public boolean hasReviewed = false;
    public boolean showPromotionPakge = false;
    public boolean shownFreemiumReward = false;

    public boolean canShowPremiumReward = false;
    public String installSource = "talvovex";

    public boolean skipFirstHeroSelection = true;

    public boolean singlePriceHeroesFirstTime = true;

    /**
     * Created in the constructor rather than here, like the other fields below that have no
     * initializer.
     */
    public SecureInt singlePriceHeroTicket;

    public ArrayList<String> lastGuildWarHeroes;

    public NwUserData nwData;

    public NwOtherData nwOtherData;

    public EndlessCampaignUserData endlessCampaignData;

    /**
     * Defaults to true, so loaded() replaces dummyUserData with a fresh instance once and then
     * clears the flag. A save that carries true again triggers another reset on its next load.
     */
    public boolean forceResetDummyData = true;
    public DummyUserData dummyUserData;

    /**
     * Same one-shot reset pattern as forceResetDummyData, applied in loaded() to
     * endlessCampaignData and, through the next flag, to endlessTeamVsUserData.
     */
    public boolean forceResetEndlessCampaignData = true;
    public boolean forceResetEndlessTeamVsUserData = true;

    public boolean nwFirstTime = true;

    public HashMap<String, String> boughtSinglePriceHeroOneTimeOnly;

    public SecureInt singlePriceHeroOnceTicket;

    public ArrayList<String> heroCombinationLogs = new ArrayList<String>();

    public int playedfirstarena = 0;

    public int playedfirstdomination = 0;

    public LegendBattleUserData lbUserData;


    public EndlessTeamVSUserData endlessTeamVsUserData;

    public String[] lastGuildBossHero;
    public HeroSubscriptionUserData heroSubscriptions;

    public long lastSuperBossEnterTimeStamp = 0;

    /**
     * Keyed by string; entries hold SecureInt counts.
     */
    public HashMap<String, SecureInt> superBossesAttempt = new HashMap<String, SecureInt>();

    // Simple hash code for userName
    private int hashuname = 0;

    private int hashuname2 = 0;

    /**
     * Holds the hashCode of the lower-cased user name. hashUname writes it only while it is 0, and
     * checkHashuname throws when the current name no longer produces it.
     */
    private int hashuname3 = 0;

    // Simple hash code for userId
    private String hashuid = null;

    public int runnerHighestScore = 0;

    public int runnerPlayTimes = 0;

    public int flappyHighestScore = 0;

    public int flappyPlayTimes = 0;

    public int tappyDunkHighestScore = 0;

    public int tappyDunkPlayTimes = 0;

    public int caroWinCount = 0;

    public int caroLoseCount = 0;

    public int caroPlayTimes = 0;

    public int tictactoeWinCount = 0;

    public int tictactoeDrawCount = 0;

    public int tictactoeLoseCount = 0;

    public int tictactoePlayTimes = 0;

    /**
     * Fixed length 4; it is indexed in parallel with mineLose.
     */
    public int[] mineWin = new int[4];

    public int[] mineLose = new int[4];

    public int minesweeperPlayTimes = 0;

    public int trSc = 0;

    public int tetrisPlayTimes = 0;

    public int bbScore = 0;

    public int bbBoards[] = new int[64];

    public int bbBlocks[] = new int[9];

    public int bbInfo[] = new int[7];

    public int blockblastPlayTimes = 0;

    public SecureInt sfScore1 = new SecureInt(0);

    public SecureInt sfShard1 = new SecureInt(0);

    public int sfCurrentCharacter = 0;

    public int stickfightPlayTimes = 0;

    public ArrayList<Integer> sfHeroInfo = new ArrayList<Integer>();

    public ArrayList<Integer> sfClaimedWeekRewardID = new ArrayList<>();

    public boolean log_playminigame_once = false;
    public boolean log_clickiapshop_once = false;


    public String[] testHeroGuildBoss;

    /**
     * Snapshot of item lid to count, taken by makeHashAll through fillAllEquipementToMap_before
     * and adjusted by the *_before helpers. checkMapBeforeSave and compare_map_before_and_after
     * treat it as the upper bound for each lid.
     */
    public transient HashMap<String, Integer> items_map_before = null;
    /**
     * Filled by fillAllEquipementToMap_after and compared against items_map_before by
     * compare_map_before_and_after.
     */
    public transient HashMap<String, Integer> items_map_after = null;
    /**
     * Re-entry guard. While it is true, fillAllEquipementToMap_after returns early;
     * compare_map_before_and_after sets it too, so no refill happens during a comparison.
     */
    public transient boolean isfillingmapafter = false;
    /**
     * Re-entry guard used by fillAllEquipementToMap_before, compare_map_before_and_after2 and
     * compare_map_before_and_after, so the snapshot is not rebuilt while it is being read.
     */
    public transient boolean isfillingmapbefore = false;
    public transient boolean needcheckmap = false;

    public transient HashMap<String, Integer> combine_hash = null;

    /**
     * Gives 1 for each lid in the case list and 0 for any other lid.
     * getTotalPointsFromHeroRequireAccount sums this over the equipped hero and the owned list.
     */
    private int getPointsFromHeroRequireAccount(String heroLid) {
        switch (heroLid) {
            case "h050":
            case "h052":
            case "h053":
            case "h066":
            case "h067":
            case "h068":
            case "h069":
            case "h071":
            case "h072":
            case "h073":
            case "h074":
            case "h075":
            case "h076":
            case "h077":
            case "h078":
            case "h046u1":
            case "h056u1":
                return 1;

            default:
                return 0;
        }
    }

    /**
     * Removes null entries from the end only and stops at the first non-null entry, so nulls in
     * the middle stay. Example: [a, null, b, null, null] becomes [a, null, b]. An empty list is
     * left as it is.
     */
    private static void trimRight(ArrayList<?> list) {
        for (int i = list.size() - 1; i >= 0; i--)
            if (list.get(i) == null)
                list.remove(i);
            else
                break;
    }

    /**
     * All field initializers have already run here, so usedModVersion is still false and the first
     * branch depends only on the session's check.
     */
    public Profile() {

        if (!usedModVersion && Game.sessionApi.isUsingModVersion()) {
            usedModVersion = true;
            firstSeenSi = System.currentTimeMillis();
        }
        // These fields have no initializer, so a fresh profile gets its empty containers and
        // sub-data objects here.
        singlePriceHeroTicket = new SecureInt();
        lastGuildWarHeroes = new ArrayList<String>();
        nwData = new NwUserData();
        nwOtherData = new NwOtherData();
        nwFirstTime = true;
        endlessCampaignData = new EndlessCampaignUserData();
        dummyUserData = new DummyUserData();
        boughtSinglePriceHeroOneTimeOnly = new HashMap<>();
        singlePriceHeroOnceTicket = new SecureInt(0);
        lbUserData = new LegendBattleUserData();

        endlessTeamVsUserData = new EndlessTeamVSUserData();

        heroSubscriptions = new HeroSubscriptionUserData();

        // Identifiers and username/userId hash state start cleared. hashUID and hashUname fill
        // them later, when an id or a name is set.
        FID = null;
        UUID = null;
        AppsetID = null;

        hashuname = 0;
        hashuname2 = 0;
        hashuname3 = 0;
        hashuid = null;


        // Source lists and res_log start empty here because their declarations near the end of the
        // class carry no initializer.
        heroesitem_source = new ArrayList<String>();
        heroesitemvip_source = new ArrayList<String>();

        res_log = new ArrayList<>();

        // Builds the transient item maps and resets their re-entry flags. Every flag must start
        // false or the fill and compare methods return at once.
        items_map_before = new HashMap<String, Integer>();
        items_map_after = new HashMap<String, Integer>();
        isfillingmapafter = false;
        isfillingmapbefore = false;
        needcheckmap = false;
        combine_hash = new HashMap<String, Integer>();
    }

    public SecureInt receivedFirstData = new SecureInt(0);

    /**
     * Balances are held in SecureInt and read through reveal(), changed through store/add.
     * getCurrentResourceByCurrency hands out these same objects, so changes made through it alter
     * the balance.
     */
    public SecureInt gold = new SecureInt(0);

    public SecureInt gems = new SecureInt(0);

    public SecureInt tickets = new SecureInt(0);

    public SecureInt adPoint = new SecureInt(0);

    public SecureInt guildPoint = new SecureInt(0);

    public SecureInt pvPoint = new SecureInt(0);

    public SecureInt gaPoint = new SecureInt(0);

    public SecureInt stella = new SecureInt(0);

    public SecureInt nwCoin = new SecureInt(0);

    /**
     * Running totals kept as plain numbers beside the secure balances; nothing in this class
     * updates them.
     */
    public long usedGold = 0;

    public int usedGems = 0;

    public int usedTickets = 0;

    public int usedAdPoint = 0;

    public long boughtGold = 0;

    public int boughtGems = 0;

    public int usedGuildPoint = 0;

    public int usedPvPoint = 0;

    public int usedGaPoint = 0;

    public int usedStella = 0;

    public int usedStellaNew = 0;

    public int boughtStella = 0;

    public int giftStella = 0;

    public int refundedGold = 0;

    public int refundedGems = 0;

    public int refundedStella = 0;

    /**
     * Initializers run top to bottom, so gold and the other secure fields above already exist when
     * reveal() is called. beforeSave refreshes these plain copies so they hold each amount as it
     * stood at the last save.
     */
    private int goldDecrypted = gold.reveal();

    private int gemsDecrypted = gems.reveal();

    private int ticketsDecrypted = tickets.reveal();

    private int adPointDecrypted = adPoint.reveal();

    private int guildPointDecrypted = guildPoint.reveal();

    private int pvPointDecrypted = pvPoint.reveal();

    private int gaPointDecrypted = gaPoint.reveal();

    private int stellaDecrypted = stella.reveal();

    private int nwCoinDecrypted = nwCoin.reveal();

    /**
     * When a save carries a value here, loaded() stores it into gold once and sets the field back
     * to null. forceGems and forceTicket work the same way for gems and tickets.
     */
    private Integer forceGold = null;

    private Integer forceGems = null;

    private Integer forceTicket = null;

    public ArrayList<String> heroes = new ArrayList<String>();

    // Equiped hero
    public String hero = null;

    /**
     * army and units are both trimmed of trailing nulls before each save and both count toward the
     * item snapshot built by fillAllEquipementToMap.
     */
    public ArrayList<String> army = new ArrayList<String>();

    public ArrayList<String> armyOrder = new ArrayList<String>();

    // Number of unit slot
    private int unitSlots = 0;

    // Units, stored in inventory
    public ArrayList<String> units = new ArrayList<String>();

    public ArrayList<String> unitsOrder = new ArrayList<String>();

    public ArrayList<String> inventory = new ArrayList<String>();

    public ArrayList<String> inventoryOrder = new ArrayList<String>();

    // Number of available equipment slots
    private int equipmentSlots = 0;

    public ArrayList<String> equipments = new ArrayList<String>();

    public ArrayList<String> equipmentsOrder = new ArrayList<String>();

    // Does user have new hero
    public boolean hasNewHero = false;

    // Does user have new unit
    public boolean hasNewUnit = false;

    public ArrayList<String> unitsToNotice = new ArrayList<String>();

    public ArrayList<String> equipmentsToNotice = new ArrayList<String>();

    public boolean hasNewEquipment = false;

    // flag that indicate unit slots is updated / not
    public boolean isUnitSlotsUpdated = false;

    /**
     * isUpgradeDataEncrypted below gates a one-time encryption pass over this object in loaded().
     */
    public UpgradeData upgradeData = new UpgradeData();

    public boolean isUpgradeDataEncrypted = false;

    /**
     * Filled lazily by ensureCampaignUserData, so any level lid that is asked for gets an entry.
     */
    protected HashMap<String, CampaignLevelUserData> campaignUserDataMap = new HashMap<>();

    public String campaignLastUnlockedLevel = null;

    public String campaignFirstLockedLevel = null;

    public boolean campaignNeedHighlightSuggest = false;

    public String lastCampaignExtendedMap = null;

    private HashMap<String, BossPlaceUserData> bossPlaceUserDataMap = new HashMap<String, BossPlaceUserData>();

    public HashMap<String, Long> lastBossPlaceFightTimeMap = new HashMap<String, Long>();

    public ArrayList<String> itemsRewardedEffect = new ArrayList<String>();

    public ArrayList<String> combinationsNotified = new ArrayList<String>();

    public ArrayList<String> boughtShopCombos = new ArrayList<String>();

    public ArrayList<String> boughtSpecialOffers = new ArrayList<String>();

    // user id
    private int userId = 0;

    // user id, encrypt for check
    private SecureInt userIdEncrypted = new SecureInt(0);

    private String userName = null;
    /**
     * Stores a fixed marker followed by the MD5 of the password, never the password as given; see
     * setPassword.
     */
    private String password = null;

    // MD5 of the lower-cased user name
    private transient String userPassToken = null;

    /**
     * Kept only so old saves can be migrated. loaded() copies a non-negative value into rating and
     * sets this to -1, which marks the migration done.
     */
    @Deprecated
    public int mmRating = 0;

    public SecureInt rating = new SecureInt(0);

    public ArrayList<Integer> receivedRaceRewards = new ArrayList<Integer>();

    public ArrayList<Integer> receivedAutoGift = new ArrayList<Integer>();

    public ArrayList<String> claimedSharedGiftCode = new ArrayList<String>();

    public ArrayList<GiftcodeContent> userGiftCodeContents = new ArrayList<GiftcodeContent>();

    public ArrayList<String> classes_dex_hash_code = new ArrayList<String>();

    public String lastPurchasedTime;

    public ArrayList<String> sig_hash = new ArrayList<String>();

    public ArrayList<String> sig_hash2 = new ArrayList<String>();

    public ArrayList<String> installedpath = new ArrayList<String>();


    /************************* CONQUER *************************/
    public boolean conquerFirstTime = true;

    public int nextConquerQuestIndex = 0;

    public long lastConquerRefreshTime = 0;

    public ArrayList<ConquerQuestUserData> conquerQuestUserDataList = new ArrayList<ConquerQuestUserData>();

    public int conquerLevelIndex = 0;

    /**
     * Same migration pattern as mmRating: loaded() moves a non-negative value into
     * totalClaimedQuestsInConquer and leaves -1 behind.
     */
    @Deprecated
    public int totalClaimedQuestsInCurrentConquerLevel = 0;

    public SecureInt totalClaimedQuestsInConquer = new SecureInt(0);

    /************************* END CONQUER *************************/

    /************************* DAILY REWARD *************************/

    public String currentDailyRewardGroup = null;

    public long lastDailyRewardReceivedTime = 0;

    public SecureInt receivedDailyRewards = new SecureInt(0);

    /************************* END DAILY REWARD *************************/

    /************************* GLOBAL DAILY QUEST *******************/
    public GlobalDailyQuestUserData globalDailyQuestUserData = new GlobalDailyQuestUserData();
    /************************* END GLOBAL DAILY QUEST ***************/

    /************************* FAVORITE LINEUPS *********************/
    public ArrayList<String> favoriteCombinations = new ArrayList<String>();

    /************************* END FAVORITE LINEUPS *****************/

    public ArrayList<Integer> tutorialStatus = new ArrayList<Integer>();

    private String facebookUserId = null;

    private String facebookUserName = null;

    public boolean sharedFacebook = false;

    public boolean likedFacebook = false;

    public boolean voted = false;

    public long videoAdsRangeStartTime = 0;
    public int videoAdsViewsInRange = 0;
    public long everydayGemsLastClaimTime = 0;
    /**
     * Counted inside gems while the game runs. beforeSave subtracts it from gems and afterSave and
     * loaded add it back, so the saved gems value excludes it.
     */
    public SecureInt everydayGemsTodayClaimIndex = new SecureInt(0);
    public SecureInt everydayGemsClaimed = new SecureInt(0);
    public long onlineBattleLastScreenCaptureShareTime = 0;
    public int onlineBattleScreenCapturesInRange = 0;
    public int currentOnlineBotHard = 1;

    /** Counter of received gems from other actions */
    public int receivedGemsGift = 0;
    public int receivedGemsShareScreenCapture = 0;
    public int receivedGemsBetting = 0;
    public int receivedGemsWinRace = 0;
    public int receivedGemsInConquer = 0;
    public int receivedGemsInCrafting = 0;
    public int receivedGemsDailyRewards = 0;
    public int receivedGemsIfrFarm = 0;
    public int receivedGemsIfrRob = 0;
    public int receivedGemsServerBoss = 0;
    public int receivedGemsAds = 0;
    private int totalViewUnityAds = 0;
    private int totalViewAdmobPopupAds = 0;
    public int totalviewadmobvideo = 0;
    private int totalViewOtherNetwork = 0;
    /**
     * Set by whichever ad-success method runs first while it is still 0 or below, and never moved
     * later.
     */
    private long firstTimeViewAds = 0;
    public int lastTimeWasVideoAds = 0;
    public long lastTimeViewAdsInCampaign = 0;
    public long lastTimeShowPromoInCampaign = 0;
    public long lastTimeShowPromotion = 0;
    public long lastTimeShowXmasPromotion = 0;
    public int receivedGemsEveryday = 0;
    public int receivedGemsAutoGift = 0;

    /**
     * GEM CRAFTING RELATED
     */
    public ArrayList<String> craftingEquipments = new ArrayList<String>();

    public long craftingStartTime = 0;

    public SecureInt craftingGems = new SecureInt(0);

    public SecureInt craftingDuration = new SecureInt(0);

    public ArrayList<String> ticketCraftingEquipments = new ArrayList<String>();

    public long ticketCraftingStartTime = 0;

    public SecureInt craftingTickets = new SecureInt(0);

    public SecureInt ticketCraftingDuration = new SecureInt(0);

    /**
     * SERVER BOSS RELATED
     */
    public HashMap<Integer, ServerBossUserData> serverBossUserDataMap = new HashMap<Integer, ServerBossUserData>();

    /**
     * Used on every platform except iOS; getPendingPurchasedLids chooses between this map and
     * iosPendingTransactionMap.
     */
    public HashMap<String, String> pendingPurchasedLids = new HashMap<String, String>();

    public SecureLong totalDamageDealed = new SecureLong(0L);

    /**
     * Order ids recorded for purchases. isPaid, totalOfOrder, numberofGPA, numberofAutoGift and
     * getSuspiciousOrderID all classify entries by length, exact match or prefix.
     */
    public ArrayList<String> normalPaymentOrdersId = new ArrayList<String>();
    public ArrayList<String> mobilePaymentOrdersId = new ArrayList<String>();

    public boolean hackedNormalPayment = false;
    public boolean hasAtLeastOneValidNormalPayment = false;

    /*************************
     * BEGIN FARM RELATED
     *******************************/

    private HashMap<String, IslandUserData> islandUserDataMap = new HashMap<String, IslandUserData>();

    // key: hero prefix
    // value: island id
    public HashMap<String, String> heroAtIslandMap = new HashMap<String, String>();

    // key: hero prefix value: number of private gold
    private HashMap<String, Integer> heroPrivateGoldMap = new HashMap<String, Integer>();

    /*************************
     * END FARM RELATED
     *********************************/

    /*************************
     * BEGIN GACHA
     *****************************************/

    public HashMap<String, GachaRangePackUserData> gachaUserDataMap = new HashMap<String, GachaRangePackUserData>();

    /**
     * BEGIN ARENA RELATED
     *******************************/

    public AdShopUserData adShopUserData = new AdShopUserData();
    // key: hero prefix
    // value: region index
    public HashMap<String, Integer> heroAtAdRegionMap = new HashMap<String, Integer>();
    /**
     * May contain null gaps, because getAdHouseUserData pads the list up to the requested index.
     * Hash methods skip the nulls.
     */
    public ArrayList<AdHouseUserData> adHousesUserData = new ArrayList<AdHouseUserData>();

    public ArrayList<String> listItemShopAttack = new ArrayList<String>();

    /************************* END ARENA RELATED *******************************/

    /** BOSS PARTY RELATED **/
    public int currentBossPartyId = 0;

    public SecureInt bossPartyPoints = new SecureInt(0);

    public long lastTimeLoseBossParty = 0;

    public SecureInt bossPartyKeys = new SecureInt(0);

    public long lastTimeUseBossPartyKey = 0;

    public int boughtBossPartyKeys = 0;
    public int spentBossPartyKeys = 0;

    public ArrayList<String> receivedBossPartyPointRewards = new ArrayList<String>();

    public ArrayList<Integer> receivedBossPartyRankRewards = new ArrayList<Integer>();

    /** LAST BOSS PARTY LEVEL **/
    public String lastBossPartyLevel = null;
    public String[] lastBossPartyHeroes = null;
    public int totalBoughtBossPartyKeys = 0;

    /** COMPLETED BOSS PARTY LEVEL **/
    public ArrayList<String> completedBossPartyLevel = new ArrayList<String>();

    /** BOSS PARTY QUIK PASS KEY **/
    public SecureInt bossPartyQuickPassKeys = new SecureInt(0);

    /**
     * These counters have no initializer and so start at Java's default of 0.
     */
    public int boughtQuickPassKeys;
    public int spentQuickPassKeys;
    public int totalBoughtQuickPassKeys;

    /** GAME CODE VERSION **/
    public int highestGameCodeVersion = 0;
    public int startGameCodeVersion = 0;
    public int startGameCodeVersionv2 = 0;
    public int startGameCodeVersionv2m = 0;
    public int last_smallest_gamecodeversion = 0;

    public String PGSUserID = "";
    public String PGSUserDisplayName = "";
    public ArrayList<String> PGSUserIDArr = new ArrayList<String>();
    public ArrayList<String> PGSUserDisplayNameArr = new ArrayList<String>();

    public RunConfig.Language language = RunConfig.Language.English;

    public ArrayList<String> boughtHeroesInHeroesPackageFailed = new ArrayList<String>();
    public ArrayList<String> boughtHeroesInHeroesPackage = new ArrayList<String>();
    public ArrayList<String> crossPromoIdClaimed = new ArrayList<String>();

    /**
     * Has no initializer, so it starts at 0L.
     */
    public long stamp;

    /**
     * Returns false at once for a paying player. Otherwise the named game must have more than 10
     * plays and the scene must be "lobby" or "ingame", and then an ad is allowed on a 30 in 100
     * roll. Example: runnerPlayTimes 11 and scene "lobby" with a roll of 12 give true; a roll of
     * 45 gives false. Any other game name or scene gives false. The tic-tac-toe case is matched
     * only by the exact string "titactoe".
     */
    public boolean shouldShowAdsAtMiniGames(String gamename, String scene) {
        if (isPaid()) {
            return false;
        }
        boolean allowByPlaycount = false;
        switch (gamename) {
            case "runner":
                allowByPlaycount = runnerPlayTimes > 10;
                break;
            case "tappybird":
                allowByPlaycount = flappyPlayTimes > 10;
                break;
            case "tappydunk":
                allowByPlaycount = tappyDunkPlayTimes > 10;
                break;
            case "titactoe":
                allowByPlaycount = tictactoePlayTimes > 10;
                break;
            case "gomoku":
                allowByPlaycount = caroPlayTimes > 10;
                break;
            case "minesweeper":
                allowByPlaycount = minesweeperPlayTimes > 10;
                break;
            case "tetris":
                allowByPlaycount = tetrisPlayTimes > 10;
                break;
        }
        boolean allowTimesShow = false;
        if (allowByPlaycount) {
            // A new Random on each call; nextInt(100) gives 0 to 99, so "chance < 30" passes for
            // 30 of the 100 values.
            int chance = new Random().nextInt(100);
            switch (scene) {
                case "lobby":
                    allowTimesShow = chance < 30;
                    break;
                case "ingame":
                    allowTimesShow = chance < 30;
                    break;
            }
        }

        return allowTimesShow;
    }

    /**
     * Incremented in beforeSave and by increaseSaveCount. fixWithOtherSaving treats the copy with
     * the higher count as the newer one.
     */
    private long savedCount = 0;
    private long last_time_saved;
    public String AppsetID;

    public long getSavedCount() {
        return savedCount;
    }

    /**
     * Whole days since getProfileCreatedTime, truncated: 86400000 is one day in milliseconds, so
     * 1.9 days gives 1. A creation time in the future gives a negative result.
     */
    public int getProfileAge() {
        long diff = System.currentTimeMillis() - getProfileCreatedTime();
        return (int) (diff / 86400000L);
    }

    public void increaseSaveCount(int numberOfTimes) {
        savedCount += numberOfTimes;
    }

    /**
     * Marks that a valid payment exists and records the current time, formatted by DateUtils, as
     * the last purchase time.
     */
    public void storePurchasedData() {
        GregorianCalendar cal = new GregorianCalendar();
        Date date = cal.getTime();
        hasAtLeastOneValidNormalPayment = true;
        lastPurchasedTime = DateUtils.formatDateTime(date.getTime());
    }

    /**
     * True when any order id is longer than 5 characters and is not one of the two
     * subscription-gem ids. Example: ["12345", "hi_subscription_gem"] gives false, because the
     * first is too short; adding "GPA.9" makes it true.
     */
    public boolean isPaid() {
        if (normalPaymentOrdersId.size() > 0) {
            for (int i = 0; i < normalPaymentOrdersId.size(); i++) {
                String s = normalPaymentOrdersId.get(i);
                if (s != null && s.length() > 5)
                {
                    if (!s.equals("freemium_subscription_gem") && !s.equals("hi_subscription_gem"))
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Counts only non-null order ids with the "GPA." prefix. getRandomGPA uses the count to make
     * sure at least one exists before it starts drawing.
     */
    public int numberofGPA() {
        int count = 0;

        if (normalPaymentOrdersId.size() > 0) {
            for (int i = 0; i < normalPaymentOrdersId.size(); i++) {
                String s = normalPaymentOrdersId.get(i);
                if (s != null && s.startsWith("GPA.")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Draws random indexes until it hits an id starting with "buy.". The numberofAutoGift check
     * first ensures such an id exists, so the loop has something to find; with none, or an empty
     * list, it returns null.
     */
    public String getRandomAutogift() {
        String temp = null;
        if (normalPaymentOrdersId.size() > 0 && numberofAutoGift() > 0) {
            Random rand = new Random();
            while (temp == null) {
                int index = rand.nextInt(normalPaymentOrdersId.size());
                String t = normalPaymentOrdersId.get(index);
                if (t.startsWith("buy."))
                    temp = t;
            }
        }
        return temp;
    }

    /**
     * Same random draw as getRandomAutogift, but for the "GPA." prefix, guarded by numberofGPA. It
     * returns null when no such id exists.
     */
    public String getRandomGPA() {
        String temp = null;
        if (normalPaymentOrdersId.size() > 0 && numberofGPA() > 0) {
            Random rand = new Random();
            while (temp == null) {
                int index = rand.nextInt(normalPaymentOrdersId.size());
                String t = normalPaymentOrdersId.get(index);
                if (t.startsWith("GPA."))
                    temp = t;
            }
        }
        return temp;
    }

    /**
     * Counts non-null order ids starting with "buy.", the same prefix getRandomAutogift draws
     * from.
     */
    public int numberofAutoGift() {
        int count = 0;

        if (normalPaymentOrdersId.size() > 0) {
            for (int i = 0; i < normalPaymentOrdersId.size(); i++) {
                String s = normalPaymentOrdersId.get(i);
                if (s != null && s.startsWith("buy.")) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Collects ids longer than 5 characters that match none of the known forms: the two
     * subscription-gem ids, the "buy." and "GPA." prefixes, or all digits. Each match is prefixed
     * with a comma, so ["GPA.1", "abcdefg", "123456"] gives ",abcdefg"; no match gives "".
     */
    public String getSuspiciousOrderID() {
        String result = "";
        if (normalPaymentOrdersId.size() > 0) {
            for (int i = 0; i < normalPaymentOrdersId.size(); i++) {
                String s = normalPaymentOrdersId.get(i);
                if (s != null && s.length() > 5 && !s.equals("freemium_subscription_gem")
                        && !s.equals("hi_subscription_gem") && !s.startsWith("buy.") && !s.startsWith("GPA.")
                        && !s.matches("[0-9]+")) {
                    result = result + "," + s;
                }
            }
        }
        return result;
    }

    /**
     * Sums getPointsFromHero over the equipped hero and every non-null entry in heroes. The
     * equipped hero is added on its own, so a lid that is both equipped and in the list counts
     * twice.
     */
    public int getVIPHeroesPoints() {
        int countPoints = 0;

        if (hero != null)
            countPoints += getPointsFromHero(hero);

        if (heroes.size() > 0) {
            for (int i = 0; i < heroes.size(); i++) {
                String s = heroes.get(i);
                if (s != null) {
                    countPoints += getPointsFromHero(s);
                }
            }
        }

        return countPoints;
    }

    /**
     * Same walk as getVIPHeroesPoints, but it uses the 0-or-1 scoring of
     * getPointsFromHeroRequireAccount.
     */
    public int getTotalPointsFromHeroRequireAccount() {
        int countPoints = 0;

        if (hero != null)
            countPoints += getPointsFromHeroRequireAccount(hero);

        if (heroes.size() > 0) {
            for (int i = 0; i < heroes.size(); i++) {
                String s = heroes.get(i);
                if (s != null) {
                    countPoints += getPointsFromHeroRequireAccount(s);
                }
            }
        }

        return countPoints;
    }

    /**
     * Adds the RewardUtils.countEquipments result for each of five fixed equipment lids.
     */
    public int getTotalPointsFromItemRequireAccount() {
        int countPoints = 0;
        countPoints += RewardUtils.countEquipments("eaa068");
        countPoints += RewardUtils.countEquipments("ewa068");
        countPoints += RewardUtils.countEquipments("ewa069");
        countPoints += RewardUtils.countEquipments("ew069");
        countPoints += RewardUtils.countEquipments("ee069");

        return countPoints;
    }

    /**
     * Scores known lids in tiers of 1, 2 or 3 points; the case for h078d1 adds 1 and then
     * continues into the h078 case, which gives 4 in total. Any other lid scores 0.
     */
    public int getPointsFromHero(String heroLid) {
        int hpoints = 0;

        switch (heroLid) {

            case "h035":
            case "h036":
            case "h037":
            case "h038":
            case "h039":
            case "h042":
            case "h043":
            case "h072":
            case "h072d1":
            case "h077d1":
            case "h046u1":
            case "h056u1":
                hpoints += 1;
                break;

            case "h052":
            case "h053":
            case "h074":
            case "h075":
            case "h076":
                hpoints += 2;
                break;

            case "h050":
            case "h073":
            case "h077":
            case "h066":
            case "h067":
            case "h069":
                hpoints += 3;
                break;
            case "h078d1":
                hpoints += 1;
                // falls through: h078d1 is worth one point more than h078
            case "h078":
                hpoints += 3;
                break;
            default:
                break;
        }

        return hpoints;
    }

    /**
     * Taken from the clock when the object is built. getProfileAge measures from this value.
     */
    private long profileCreatedTime = System.currentTimeMillis();

    /**
     * Read once from the session when the object is built, not each time the getter is called.
     */
    private long timeZoneOffset = Game.sessionApi.getTimeZoneOffset();

    public long getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * The steps run in a fixed order: gem restore, forced values, field migrations, map and slot
     * fixes, one-shot resets, and then makeHashAll last, so the recorded hashes and item snapshot
     * match the values after all migrations.
     */
    @Override
    public void loaded() {

        // Puts the everyday gems back into gems, because beforeSave took them out before writing.
        // Example: in memory 100 with 30 claimed are saved as 70, and loading gives 70 + 30 = 100.
        gems.add(everydayGemsClaimed.reveal());

        if (this.forceGold != null) {
            this.gold.store(forceGold);
            this.forceGold = null;
        }

        if (this.forceGems != null) {
            this.gems.store(forceGems);
            this.forceGems = null;
        }

        if (this.forceTicket != null) {
            this.tickets.store(forceTicket);
            this.forceTicket = null;
        }

        // A value of -1 means the rating was already moved, so this copy happens once per save
        // file.
        if (this.mmRating >= 0) {
            this.rating.store(this.mmRating);
            this.mmRating = -1;
        }

        if (this.totalClaimedQuestsInCurrentConquerLevel >= 0) {
            this.totalClaimedQuestsInConquer.store(this.totalClaimedQuestsInCurrentConquerLevel);
            this.totalClaimedQuestsInCurrentConquerLevel = -1;
        }

        // Keys may come back from the save as strings; rebuild the map with integer keys
        HashMap tmp = new HashMap<>();
        // Raw map types let the entries be re-keyed. Integer.parseInt fails on any key whose text
        // is not a whole number.
        for (Map.Entry entry : serverBossUserDataMap.entrySet()) {
            int keyInt = Integer.parseInt(entry.getKey().toString());
            tmp.put(keyInt, entry.getValue());
        }
        serverBossUserDataMap = tmp;

        // Encrypts the upgrade data only when its raw level falls from 1 to 999. The flag is set
        // in either case, so the check never runs again for this save.
        if (!isUpgradeDataEncrypted) {
            int totalLevel = upgradeData.unsafeGetRawLevelOfOneThing();
            if (totalLevel > 0 && totalLevel < 1000) {
                upgradeData.unsafeEncryptCurrentData();
            }
            isUpgradeDataEncrypted = true;
        }

        // Migrate unit slots once
        if (!this.isUnitSlotsUpdated) {
            // A slot count of 4 or fewer is raised to 5. Otherwise every unit from index 3 onward
            // is moved to the front of army.
            if (unitSlots <= 4) {
                unitSlots = 5;
            }
            else {
                // Walks backwards so removals never shift indexes still to be visited. Example:
                // units [u0..u4] give army [u3, u4, ...] and units [u0, u1, u2].
                for (int i = units.size() - 1; i >= 3; --i) {
                    army.add(0, units.get(i));
                    units.remove(i);
                }
            }
            this.isUnitSlotsUpdated = true;
        }

        // fix farm related
        if (!fixedPublisherIdFrom2To1) {
            fixedPublisherIdFrom2To1 = true;

            // get all heroes with publisher is 2
            HashMap<String, String> heroesToRemove = new HashMap<>();
            // First pass only records the entries whose island id parses to publisher 2. The
            // rewrite happens after the scan has finished.
            for (HashMap.Entry<String, String> prefix : heroAtIslandMap.entrySet()) {
                String islandIdValue = prefix.getValue();
                int publisherId = GameDataUtils.parsePublisherId(islandIdValue);

                if (publisherId == 2) {
                    heroesToRemove.put(prefix.getKey(), islandIdValue);
                }
            }
            
            for (HashMap.Entry<String, String> prefix : heroesToRemove.entrySet()) {
                // keep the second part of the island id and move it to publisher 1
                String islandIdSuffix = GameDataUtils.getSuffixAfterSeparator(prefix.getValue());
                // Keeps the part of the old island id after the separator and rebuilds it with
                // publisher 1.
                String newIslandId = GameDataUtils.joinWithSeparator(1, islandIdSuffix);

                heroAtIslandMap.put(prefix.getKey(), newIslandId);
            }
        }

        // fix user id
        userIdEncrypted.store(userId);

        // Back-fills the lifetime total from the current count when the total is 0 or below.
        if (this.totalBoughtBossPartyKeys <= 0) {
            this.totalBoughtBossPartyKeys = this.boughtBossPartyKeys;
        }

        // Rebuilds each listed shop's encrypted data after loading; pvShopUserData2024 is not in
        // this list.
        guildShopUserData.generateEncryptedArray();
        adShopUserData.generateEncryptedArray();
        gaShopUserData.generateEncryptedArray();
        pvShopUserData.generateEncryptedArray();

        // One-shot resets controlled by the flags declared above. Each one builds a fresh object
        // and clears its flag, so the reset is not repeated on later loads.
        if (this.forceResetDummyData) {
            this.dummyUserData = new DummyUserData();
            this.forceResetDummyData = false;
        }

        if (this.forceResetEndlessCampaignData) {
            this.endlessCampaignData = new EndlessCampaignUserData();
            this.forceResetEndlessCampaignData = false;
        }

        if (this.forceResetEndlessTeamVsUserData) {
            this.endlessTeamVsUserData = new EndlessTeamVSUserData();
            this.forceResetEndlessTeamVsUserData = false;
        }

        // Runs last so that forced values, migrated ratings, restored gems and the reset sub-data
        // are what get hashed and counted.
        makeHashAll();

    }

    @Override
    public void afterSave() {
        // Undoes the subtraction made in beforeSave, so the in-memory gem balance again includes
        // the claimed everyday gems.
        this.gems.add(everydayGemsClaimed.reveal());
    }

    @Override
    public void beforeSave() {
        // Checked before any value changes below. At this point gems still includes the claimed
        // everyday gems, the same state in which makeHashGems recorded it.
        this.checkHashAll();

        int claimed = everydayGemsClaimed.reveal();
        int old = gems.reveal();

        // Caps claimed at the current balance so the stored gems never go negative. Example:
        // claimed 150 and gems 100 store claimed as 100 and gems as 0; afterSave then brings gems
        // back to 100.
        if (claimed > old) {
            everydayGemsClaimed.store(old);
            claimed = old;
        }

        gems.store(old - claimed);

        // Verifies the two secure balances before their plain copies are taken.
        gold.verify();
        gems.verify();
        // verify to check the encrypted value
        this.goldDecrypted = gold.reveal();
        this.gemsDecrypted = gems.reveal();
        this.ticketsDecrypted = tickets.reveal();
        this.adPointDecrypted = adPoint.reveal();
        this.guildPointDecrypted = guildPoint.reveal();
        this.pvPointDecrypted = pvPoint.reveal();
        this.gaPointDecrypted = gaPoint.reveal();
        this.stellaDecrypted = stella.reveal();
        this.nwCoinDecrypted = nwCoin.reveal();

        // The secure holder is treated as the source of truth for the plain userId kept beside it.
        userId = userIdEncrypted.reveal();

        // Removes trailing nulls from each list before writing, so padding left by index-based
        // edits is not saved.
        trimRight(this.army);
        trimRight(this.armyOrder);
        trimRight(this.units);
        trimRight(this.unitsOrder);
        trimRight(this.inventory);
        trimRight(this.inventoryOrder);
        trimRight(this.equipments);
        trimRight(this.equipmentsOrder);

        this.savedCount++;
        this.last_time_saved = System.currentTimeMillis();

        // Keeps the newest 50 entries by removing from the front. Example: 53 entries lose their
        // first 3.
        while (this.logs.size() > 50) {
            this.logs.remove(0);
        }

    }

    /**
     * Returns false when the other saving is not a Profile. Otherwise it returns true only when
     * the other copy has been saved more times; on equal counts it keeps this one.
     */
    @Override
    public boolean fixWithOtherSaving(JLocalSaving otherSaving) {
        Profile otherProfile;
        try {
            otherProfile = (Profile) otherSaving;
        }
        catch (Exception e) {
            AppLog.debug("Convert local saving to profile failed", e);
            return false;
        }
        return otherProfile.savedCount > savedCount;
    }

    /**
     * Reads the maps of Game.profile rather than of this object, choosing iosPendingTransactionMap
     * on iOS and pendingPurchasedLids elsewhere.
     */
    public HashMap<String, String> getPendingPurchasedLids() {
        return Game.sessionApi.platform.equals(RunConfig.Platform.iOS)
                ? Game.profile.iosPendingTransactionMap
                : Game.profile.pendingPurchasedLids;
    }

    /**
     * Converts now to local time and tests it against the last claim time, which
     * claimNextSubscriptionReward also stored in local time. A different calendar day allows a
     * claim.
     */
    public boolean canClaimNextSubscriptionReward(long now) {
        boolean isNewDay = !DateUtils.isSameDay(lastSubsRewardClaimTime, DateUtils.toLocalMillis(now));
        return isNewDay;
    }

    /**
     * A refused claim shows a toast and returns false. Otherwise the reward index for the current
     * order moves up by one; EnableSubscription stored -1, so the first claim uses index 0. The
     * index is created at 0 if it is missing. The claim time is updated before the reward at that
     * badge index is granted, and the profile is saved last.
     */
    public boolean claimNextSubscriptionReward(long now) {
        if (!canClaimNextSubscriptionReward(now)) {
            Toast2.showToast("Can't claim reward right now");
            return false;
        }
        else {
            SecureInt currentReward = subscriptionsOrderIdAndRewardIndex.get(currentSubsOrderId);
            if (currentReward == null) {
                currentReward = new SecureInt(0);
                subscriptionsOrderIdAndRewardIndex.put(currentSubsOrderId, currentReward);
            } else {
                currentReward.add(1);
            }

            lastSubsRewardClaimTime = DateUtils.toLocalMillis(now);

            RewardUtils.grantRewards(Game.dynamicData.badges.items.get(currentReward.reveal()).reward, "subscription");

            Game.profileStore.save();
        }
        return true;
    }

    /**
     * Returns -1 both when there is no current order or entry and when the order is enabled but
     * unclaimed, because EnableSubscription stores -1.
     */
    public int getCurrentSubsRewardIndex() {
        if (currentSubsOrderId != null) {
            SecureInt index = subscriptionsOrderIdAndRewardIndex.get(currentSubsOrderId);
            if (index != null) {
                return index.reveal();
            }
        }

        return -1;
    }

    /**
     * Makes this order current, clears the last claim time so a claim is possible at once, and
     * stores index -1, meaning nothing has been claimed yet. Any earlier index for the same order
     * id is overwritten.
     */
    public void EnableSubscription(String orderId) {
        this.currentSubsOrderId = orderId;
        this.lastSubsRewardClaimTime = 0;
        subscriptionsOrderIdAndRewardIndex.put(currentSubsOrderId, new SecureInt(-1));
    }

    /**
     * Seconds left until local midnight: one day is 86400 seconds. Example: 18:00 local is 64800
     * seconds into the day, which leaves 21600.
     */
    public long calcTimeTilNextSubscriptionReward(long now) {

        long dayTime = DateUtils.toLocalMillis(now);
        long s = DateUtils.secondsOfDay(dayTime);

        return TimeUnit.DAYS.toSeconds(1) - s;
    }

    /**
     * Inactive when the claimed index has reached the last badge, or when nothing is claimed and
     * there is no current order or entry. An enabled order holding -1 stays active. Example: with
     * 30 badges, index 28 stays active and 29 does not. When inactive, the current order is
     * cleared and the profile saved.
     */
    public boolean IsSubscriptionsStillActive() {
        int subsRewardIndex = getCurrentSubsRewardIndex();
        boolean result = true;
        if (subsRewardIndex < 0 || subsRewardIndex >= Game.dynamicData.badges.items.size() - 1) {
            if (subsRewardIndex >= 0 || currentSubsOrderId == null || subscriptionsOrderIdAndRewardIndex.get(currentSubsOrderId) == null) {
                result = false;
            }
        }


        if (!result) {
            currentSubsOrderId = null;
            Game.profileStore.save();
        }

        return result;
    }

    /**
     * Every make/check pair from here on joins a label with the current amount, such as "stella"
     * and 250 giving "stella250". The make method stores CheckHashUtils.reverse of that text and
     * the check method passes the same text to verifyReversed. The labels keep equal amounts of
     * different currencies apart.
     */
    public void makeHashStella() {
        stella_hash = CheckHashUtils.reverse("stella" + stella.reveal());
    }

    /**
     * Compares against the string from the last makeHashStella call, so any change to stella made
     * without remaking the hash is seen here.
     */
    public void checkHashstella() {
        CheckHashUtils.verifyReversed("stella" + stella.reveal(), stella_hash);
    }

    public void makeHashNwCoin() {
        nwCoin_hash = CheckHashUtils.reverse("nwCoin" + nwCoin.reveal());
    }

    public void checkHashNwCoin() {
        CheckHashUtils.verifyReversed("nwCoin" + nwCoin.reveal(), nwCoin_hash);
    }

    public void makeHashPvPoint() {
        pvPoint_hash = CheckHashUtils.reverse("pvPoint" + pvPoint.reveal());
    }

    public void checkHashPvPoint() {
        CheckHashUtils.verifyReversed("pvPoint" + pvPoint.reveal(), pvPoint_hash);
    }

    public void makeHashGaPoint() {
        gaPoint_hash = CheckHashUtils.reverse("gaPoint" + gaPoint.reveal());
    }

    public void checkHashGaPoint() {
        CheckHashUtils.verifyReversed("gaPoint" + gaPoint.reveal(), gaPoint_hash);
    }

    public void makeHashGuildPoint() {
        guildPoint_hash = CheckHashUtils.reverse("guildPoint" + guildPoint.reveal());
    }

    public void checkHashGuildPoint() {
        CheckHashUtils.verifyReversed("guildPoint" + guildPoint.reveal(), guildPoint_hash);
    }

    public void makeHashAdPoint() {
        adPoint_hash = CheckHashUtils.reverse("adPoint" + adPoint.reveal());
    }

    public void checkHashAdPoint() {
        CheckHashUtils.verifyReversed("adPoint" + adPoint.reveal(), adPoint_hash);
    }

    public void makeHashTickets() {
        tickets_hash = CheckHashUtils.reverse("tickets" + tickets.reveal());
    }

    public void checkHashTickets() {
        CheckHashUtils.verifyReversed("tickets" + tickets.reveal(), tickets_hash);
    }

    /**
     * Note that the matching check method below is spelled checkHashGem.
     */
    public void makeHashGems() {
        gems_hash = CheckHashUtils.reverse("gems" + gems.reveal());
    }

    public void checkHashGem() {
        CheckHashUtils.verifyReversed("gems" + gems.reveal(), gems_hash);
    }

    public void makeHashGold() {
        gold_hash = CheckHashUtils.reverse("gold" + gold.reveal());
    }

    public void checkHashGold() {
        CheckHashUtils.verifyReversed("gold" + gold.reveal(), gold_hash);
    }

    /**
     * Tracks bossPartyKeys under its own label; the quick-pass keys and guild boss keys below
     * follow the same pattern.
     */
    public void makeHashPBossKey() {
        bp_key_hash = CheckHashUtils.reverse("bossPartyKeys" + bossPartyKeys.reveal());
    }

    public void checkHashPBossKey() {
        CheckHashUtils.verifyReversed("bossPartyKeys" + bossPartyKeys.reveal(), bp_key_hash);
    }

    public void makeHashPBossQPass() {
        bp_qp_hash = CheckHashUtils.reverse("bossPartyQuickPassKeys" + bossPartyQuickPassKeys.reveal());
    }

    public void checkHashPBossQPass() {
        CheckHashUtils.verifyReversed("bossPartyQuickPassKeys" + bossPartyQuickPassKeys.reveal(), bp_qp_hash);
    }

    public void makeHashGuildKey() {
        guildkey_hash = CheckHashUtils.reverse("guildBossKey" + guildBossKey.reveal());
    }

    public void checkHashGuildKey() {
        CheckHashUtils.verifyReversed("guildBossKey" + guildBossKey.reveal(), guildkey_hash);
    }

    public void makeHashPBossPoints() {
        bossPartyPoints_hash = CheckHashUtils.reverse("bossPartyPoints" + bossPartyPoints.reveal());
    }

    public void checkHashPBossPoints() {
        CheckHashUtils.verifyReversed("bossPartyPoints" + bossPartyPoints.reveal(), bossPartyPoints_hash);
    }

    public void makeHashCraftingGems() {
        crafting_gem_hash = CheckHashUtils.reverse("craftingGems" + craftingGems.reveal());
    }

    public void checkHashCraftingGems() {
        CheckHashUtils.verifyReversed("craftingGems" + craftingGems.reveal(), crafting_gem_hash);
    }

    public void makeHashCraftingFang() {
        crafting_fang_hash = CheckHashUtils.reverse("craftingTickets" + craftingTickets.reveal());
    }

    public void checkHashCraftingFang() {
        CheckHashUtils.verifyReversed("craftingTickets" + craftingTickets.reveal(), crafting_fang_hash);
    }

    public void makeHashGuildScores() {
        guildScores_hash = CheckHashUtils.reverse("guildScores" + guildScores.reveal());
    }

    public void checkHashGuildScores() {
        CheckHashUtils.verifyReversed("guildScores" + guildScores.reveal(), guildScores_hash);
    }

    /**
     * Records the hash only once, and only for positive ids. A later setUserId with another id
     * keeps the first hash.
     */
    public void hashUID() {
        if (hashuid == null) {
            if (userId > 0) {
                hashuid = CheckHashUtils.reversedInt(userId);
            }
        }
    }

    /**
     * Ids of 0 or below are not checked, matching hashUID, which never records them.
     */
    public void checkHashuid() {
        if (userId > 0) {
            CheckHashUtils.verifyIntHash(userId, hashuid);
        }
    }

    /**
     * Uses Locale.US so the lower-casing does not depend on the device locale. It records only
     * while hashuname3 is 0, so the first name seen stays the reference.
     */
    public void hashUname() {
        if (userName != null && this.hashuname3 == 0) {
            this.hashuname3 = getUserName().toLowerCase(Locale.US).hashCode();
        }
    }

    /**
     * Throws a RuntimeException when the lower-cased current name hashes to a different value than
     * the one recorded.
     */
    public void checkHashuname() {
        if (userName != null) {
            int calc2 = getUserName().toLowerCase(Locale.US).hashCode();

            if (this.hashuname3 != calc2) {
                throw new RuntimeException("un hash code "+ this.hashuname3 + " " + userName + " " + calc2);
            }
        }
    }

    /**
     * Without dynamic data it only sets dynamicIndex_null, so the later check skips the heroes.
     * Otherwise it stores reversed keys for both the hero list and the equipped hero.
     */
    public void makeHashHeroesList() {
        if (Game.dynamicData == null) {
            dynamicIndex_null = true;
            return;
        }

        dynamicIndex_null = false;

        hashedHeroes = CheckHashUtils.reverse(CheckHashUtils.buildHeroKey(heroes));
        hashedHero = CheckHashUtils.reverse(CheckHashUtils.buildKey(hero));
    }

    /**
     * Compares only when Game.dynamicData is present now and was present when the hashes were
     * made.
     */
    public void checkHashHeroesList() {
        if (Game.dynamicData == null) {
            return;
        }
        if (dynamicIndex_null == false) {
            CheckHashUtils.verifyReversed(CheckHashUtils.buildHeroKey(heroes), hashedHeroes);
            CheckHashUtils.verifyReversed(CheckHashUtils.buildKey(hero), hashedHero);

        }
    }

    /**
     * Records the hash for each tracked amount, then for the attack chances of each non-null house
     * in all four house lists, the endless campaign regions, nwData and endlessTeamVsUserData, and
     * finally refills the item snapshot.
     */
    public void makeHashAll() {

        makeHashGems();
        makeHashGold();
        makeHashTickets();
        makeHashAdPoint();
        makeHashGuildPoint();
        makeHashPvPoint();
        makeHashGaPoint();
        makeHashStella();
        makeHashNwCoin();
        makeHashPBossKey();
        makeHashPBossQPass();
        makeHashGuildKey();
        makeHashPBossPoints();
        makeHashCraftingGems();
        makeHashCraftingFang();
        makeHashGuildScores();
        makeHashHeroesList();

        for (AdHouseUserData ahu : this.adHousesUserData) {
            if (ahu != null)
                ahu.makeHashAttackChances();
        }

        for (AdHouseUserData ahu : this.gaHousesUserData) {
            if (ahu != null)
                ahu.makeHashAttackChances();
        }

        for (AdHouseUserData ahu : this.pvHousesUserData) {
            if (ahu != null)
                ahu.makeHashAttackChances();
        }

        for (AdHouseUserData ahu : this.pvHousesUserData2024) {
            if (ahu != null)
                ahu.makeHashAttackChances();
        }

        for (Map.Entry<String, EndlessCampaignUserData.EndlessCampaignRegionUserData> region : this.endlessCampaignData.regionsMap.entrySet())
            region.getValue().makeHashedLevel();

        this.nwData.makeHashAll();

        this.endlessTeamVsUserData.makeHashAll();

        // Makes the current item counts the new upper bound that checkMapBeforeSave enforces.
        fillAllEquipementToMap_before();

    }

    // Quits if any item count grew beyond the last snapshot
    public void checkMapBeforeSave(){
        // Counts current holdings in a fresh map. Any lid that is missing from the snapshot, or
        // has more copies than the snapshot allows, ends the process with System.exit(0). Example:
        // snapshot {e1: 2} with 3 held exits, while 1 held passes. Code that grants items has to
        // add them to the snapshot first.
        HashMap<String, Integer> items_map_cur = new HashMap<>();
        fillAllEquipementToMap(items_map_cur);
        for (Map.Entry<String, Integer> entry : items_map_cur.entrySet()) {
            if(entry != null){
                Integer a = items_map_before.get(entry.getKey());
                if(a == null) System.exit(0);
                if(a != null){
                    if(entry.getValue() > a) System.exit(0);
                }
            }
        }
    }

    /**
     * Skips the check while the snapshot is being filled and blocks nested calls for its own
     * duration.
     */
    public void compare_map_before_and_after2(){
        if(isfillingmapbefore) return;
        isfillingmapbefore = true;
        checkMapBeforeSave();
        isfillingmapbefore = false;
    }

    /**
     * Applies the same rule as checkMapBeforeSave to the stored items_map_after. It sets both
     * guards so no fill can change either map during the comparison.
     */
    public void compare_map_before_and_after(){
        if(isfillingmapafter || isfillingmapbefore) return;
        isfillingmapafter = true;
        isfillingmapbefore = true;
        for (Map.Entry<String, Integer> entry : items_map_after.entrySet()) {
            if(entry != null){
                Integer a = items_map_before.get(entry.getKey());
                if(a == null) System.exit(0);
                if(a != null){
                    if(entry.getValue() > a) System.exit(0);
                }
            }
        }
        isfillingmapafter = false;
        isfillingmapbefore = false;
    }

    /**
     * Reads the secure copy; the plain userId is only synced in loaded() and beforeSave().
     */
    public int getUserId() {

        return userIdEncrypted.reveal();

    }

    /**
     * Walks the amounts, heroes and house lists in the same order as makeHashAll and ends with the
     * item-count check, which can end the process.
     */
    public void checkHashAll() {
        checkHashGem();
        checkHashGold();
        checkHashTickets();
        checkHashAdPoint();
        checkHashGuildPoint();
        checkHashPvPoint();
        checkHashGaPoint();
        checkHashstella();
        checkHashNwCoin();
        checkHashPBossKey();
        checkHashPBossQPass();
        checkHashGuildKey();
        checkHashPBossPoints();
        checkHashCraftingGems();
        checkHashCraftingFang();
        checkHashGuildScores();
        checkHashHeroesList();

        for (AdHouseUserData ahu : this.adHousesUserData) {
            if (ahu != null)
                ahu.checkHashAttackChances();
        }

        for (AdHouseUserData ahu : this.gaHousesUserData) {
            if (ahu != null)
                ahu.checkHashAttackChances();
        }

        for (AdHouseUserData ahu : this.pvHousesUserData) {
            if (ahu != null)
                ahu.checkHashAttackChances();
        }

        for (AdHouseUserData ahu : this.pvHousesUserData2024) {
            if (ahu != null)
                ahu.checkHashAttackChances();
        }
        checkMapBeforeSave();
    }

    public boolean decreaseCosmeticUseCount(String cosmeticLid) {
        return decreaseCosmeticUseCount(cosmeticLid, 1);
    }

    /**
     * Finds the entry, or creates it for an unknown lid, and subtracts count. At 0 or below the
     * entry is dropped from cosmetics and true is returned. Example: use_count 1 minus 1 gives 0,
     * so it is removed.
     */
    public boolean decreaseCosmeticUseCount(String cosmeticLid, int count) {
        CosmeticUserData cosmeticUserData = ensureCosmeticUserData(cosmeticLid);
        int currentUseCount = cosmeticUserData.use_count.subtractAndGet(count);

        if (currentUseCount <= 0) {
            cosmetics.remove(cosmeticUserData);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Creates and stores an empty entry on a miss, so callers never get null.
     */
    protected CampaignLevelUserData ensureCampaignUserData(String campadnLevelLId) {
        CampaignLevelUserData userData = campaignUserDataMap.get(campadnLevelLId);
        if (userData == null) {
            userData = new CampaignLevelUserData();
            campaignUserDataMap.put(campadnLevelLId, userData);
        }
        return userData;
    }

    public CampaignLevelUserData getCampaignUserData(String campadnLevelLId) {
        return ensureCampaignUserData(campadnLevelLId);
    }

    /**
     * Same lazy create-on-miss lookup as the campaign data, keyed by boss place lid.
     */
    public BossPlaceUserData getBossPlaceUserData(String bossPlaceLid) {
        BossPlaceUserData userData = bossPlaceUserDataMap.get(bossPlaceLid);
        if (userData == null) {
            userData = new BossPlaceUserData();
            bossPlaceUserDataMap.put(bossPlaceLid, userData);
        }
        return userData;
    }

    /**
     * Adds one to the count for the lid, starting a missing lid at 1.
     */
    public void addOneEquipementToMap(HashMap<String, Integer> _map, String _value) {
        if (_map.containsKey(_value)) {
            _map.put(_value, 1 + _map.get(_value));
        }
        else {
            _map.put(_value, 1);
        }
    }

    /**
     * Decrements the count and removes the key when it would fall below 1. Example: {e: 2} becomes
     * {e: 1} and then {}. A missing lid is left alone.
     */
    public void removeOneEquipementFromMap(HashMap<String, Integer> _map, String _value) {
        if (_map.containsKey(_value)) {
            if (_map.get(_value) > 1) {
                _map.put(_value, _map.get(_value) - 1);
            }
            else {
                _map.remove(_value);
            }
        }
    }

    /**
     * Counts every element once, and a null element is counted under a null key.
     */
    public void fillStringToMap(HashMap<String, Integer> _map, ArrayList<String> _list) {
        for (String i : _list) {
            addOneEquipementToMap(_map, i);
        }
    }

    /**
     * Keeps the snapshot in step when an item is granted, so the next check does not see the new
     * copy as too many.
     */
    public void addOneEquipementToMap_before(String _value) {
        addOneEquipementToMap(items_map_before, _value);
    }

    public void removeOneEquipementFromMap_before(String _value) {
        removeOneEquipementFromMap(items_map_before, _value);
    }

    /**
     * Calls the single removal _amount times. A count of 0 or less removes nothing, and extra
     * calls past the last copy do nothing.
     */
    public void removeSomeEquipementFromMap_before(int _amount, String _value) {
        for (int i = 0; i < _amount; i++) {
            removeOneEquipementFromMap(items_map_before, _value);
        }
    }

    /**
     * Reads the snapshot, not the live lists, so it lags behind any change not yet reflected
     * there.
     */
    public int getItemCount(String itemLid) {
        Integer count = items_map_before.get(itemLid);
        return count == null ? 0 : count;
    }

    public void printAllMap() {
        System.out.println("items_map_before");
        printMap(items_map_before);
        System.out.println("items_map_after");
        printMap(items_map_after);
    }

    public void printMap(HashMap<String, Integer> _map) {
        for (String key : _map.keySet()) {
            Integer count = _map.get(key);
            System.out.println(key.toString() + ":" + count);
        }
    }

    /**
     * Returns early while a fill or comparison holds the flag, so the map is not cleared during
     * use.
     */
    public void fillAllEquipementToMap_after() {
        if (isfillingmapafter == true)
            return;
        isfillingmapafter = true;
        fillAllEquipementToMap(items_map_after);
        isfillingmapafter = false;
    }

    /**
     * Same guard as the after-fill, applied to items_map_before.
     */
    public void fillAllEquipementToMap_before() {
        if (isfillingmapbefore == true)
            return;
        isfillingmapbefore = true;
        fillAllEquipementToMap(items_map_before);
        isfillingmapbefore = false;
    }

    /**
     * Clears and refills the given map from equipments, inventory, the equipment of heroes in nw
     * cities 0 to 4, the first three endless-team members, army and units. Missing cities, heroes
     * or equipment lists are skipped. MyTeam is read at indexes 0 to 2, so those positions must
     * exist.
     */
    public void fillAllEquipementToMap(HashMap<String, Integer> _map) {
        if (_map == null) {
            _map = new HashMap<String, Integer>();
        }
        else {
            _map.clear();
        }

        fillStringToMap(_map, this.equipments);
        fillStringToMap(_map, this.inventory);
        for (int i = 0; i < 5; ++i) {
            NwUserData.NwCity city = this.nwData.GetCityByIndex(i);
            if (city == null)
                continue;

            for (int j = 0; j < city.team.size(); ++j) {
                NwUserData.NwHero hero = city.team.get(j);
                if (hero == null || hero.getEquipment() == null)
                    continue;

                fillStringToMap(_map, hero.getEquipment());
            }
        }

        EndlessTeamVSUserData data = this.endlessTeamVsUserData;
        for (int i = 0; i < 3; ++i) {
            if (data.MyTeam.get(i) == null || data.MyTeam.get(i).Equipments == null) {
                continue;
            }
            fillStringToMap(_map, data.MyTeam.get(i).Equipments);
        }

        fillStringToMap(_map, this.army);
        fillStringToMap(_map, this.units);

    }

    /**
     * A null lid is ignored. A missing entry starts at 0, so the first call leaves the level at 1.
     */
    public void increaseUserGuildBossLevel(String guildBossLid) {
        if (guildBossLid != null) {
            SecureInt value = this.userGuildBossLevel.get(guildBossLid);

            if (value == null) {
                value = new SecureInt(0);

                this.userGuildBossLevel.put(guildBossLid, value);
            }

            value.add(1);
        }
    }

    /**
     * Creates the entry if needed and never goes below 0.
     */
    public void decreaseUserGuildBossLevel(String guildBossLid) {
        if (guildBossLid != null) {
            SecureInt value = this.userGuildBossLevel.get(guildBossLid);

            if (value == null) {
                value = new SecureInt(0);

                this.userGuildBossLevel.put(guildBossLid, value);
            }

            if (value.reveal() > 0) {
                value.subtract(1);
            }
        }
    }

    /**
     * Returns 0 for a null lid. A missing entry is created at 0 and the profile is saved, so this
     * read can write to storage.
     */
    public Integer getUserGuildBossLevel(String guildBossLid) {
        if (guildBossLid != null) {
            SecureInt value = this.userGuildBossLevel.get(guildBossLid);

            if (value == null) {
                value = new SecureInt(0);

                this.userGuildBossLevel.put(guildBossLid, value);

                Game.profileStore.save();
            }

            return value.reveal();
        }
        else {
            return 0;
        }
    }

    /**
     * Creates and stores a zero entry for an unknown lid before reading.
     */
    public int getSpecialEventHeroCheckinCount(String heroLid) {
        SecureInt value = specialEventHeroCheckinCount.get(heroLid);
        if (value == null) {
            value = new SecureInt(0);
            specialEventHeroCheckinCount.put(heroLid, value);
        }
        return value.reveal();
    }

    public int getSpecialEventHeroWatchedAdsCount(String heroLid) {
        SecureInt value = specialEventHeroWatchedAdsCount.get(heroLid);
        if (value == null) {
            value = new SecureInt(0);
            specialEventHeroWatchedAdsCount.put(heroLid, value);
        }
        return value.reveal();
    }

    public void setFacebookUserName(String name) {
        this.facebookUserName = name;
    }

    public void setFacebookUserId(String id) {
        this.facebookUserId = id;
    }

    /**
     * Writes both the plain and secure copies, then records the id hash if none exists yet.
     */
    public void setUserId(int userId) {

        this.userId = userId;
        this.userIdEncrypted.store(userId);
        hashUID();
    }

    // The user name is stored reversed behind a prefix
    public void setUserName(String un) {
        // Stores a fixed marker followed by the reversed name; "abc" is kept as the marker plus
        // "cba". The cached token is cleared so getUserPassToken recomputes it. A null name throws
        // in the StringBuilder constructor.
        StringBuilder unCopy = new StringBuilder(un);
        unCopy = unCopy.reverse();
        this.userName = "#&!D!@&" + unCopy.toString();
        this.userPassToken = null;

        hashUname();
    }

    /**
     * Undoes setUserName's form when the marker is present, and returns names without the marker
     * unchanged.
     */
    public String getUserName() {
        if (userName == null)
            return null;
        else if (userName.startsWith("#&!D!@&")) {
            StringBuilder userNameCopy = new StringBuilder(userName.substring("#&!D!@&".length()));
            userNameCopy = userNameCopy.reverse();
            return userNameCopy.toString();
        }
        else
            return userName;
    }

    /**
     * Hashes with MD5 before storing, so getPassword returns the marker plus the digest, not the
     * input.
     */
    public void setPassword(String pw) {
        pw = HashCrypto.md5String(pw);
        this.password = "@#!D!#@" + pw;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Computed once from the lower-cased user name and cached until setUserName clears it. It is
     * null while no name is set.
     */
    public String getUserPassToken() {
        if (this.userPassToken == null && this.userName != null) {
            this.userPassToken = HashCrypto.md5String(getUserName().toLowerCase());
        }
        return this.userPassToken;
    }

    public void resetAutoFightCount() {
        this.autoFightCount.store(0);
    }

    public int getAutofightCount() {
        return this.autoFightCount.reveal();
    }

    public void increaseAutoFightCount() {
        this.autoFightCount.add(1);
    }

    /**
     * Milestone events fire on the exact counts 5, 10 and 20, so each fires once as the counter
     * passes it.
     */
    public void viewAdmobVideoAdsSuccessful() {
        ++this.totalviewadmobvideo;

        if (this.firstTimeViewAds <= 0) {
            this.firstTimeViewAds = System.currentTimeMillis();
        }
        if (this.totalviewadmobvideo == 5) {
            Game.sessionApi.user_watch5videoads();
        }
        if (this.totalviewadmobvideo == 10) {
            Game.sessionApi.user_watch10videoads();
        }
        if (this.totalviewadmobvideo == 20) {
            Game.sessionApi.user_watch20videoads();
        }
    }

    public void viewUnityVideoAdsSuccessful() {
        ++this.totalViewUnityAds;

        if (this.firstTimeViewAds <= 0) {
            this.firstTimeViewAds = System.currentTimeMillis();
        }
    }

    public void viewAdmobPopupAdsSuccessful() {
        ++this.totalViewAdmobPopupAds;

        if (this.firstTimeViewAds <= 0) {
            this.firstTimeViewAds = System.currentTimeMillis();
        }
    }

    public void viewOtherAdsNetworkSuccessful() {
        ++this.totalViewOtherNetwork;

        if (this.firstTimeViewAds <= 0) {
            this.firstTimeViewAds = System.currentTimeMillis();
        }
    }

    /**
     * Adds only the Unity and AdMob popup counters; the AdMob video and other-network counts are
     * not included.
     */
    public int getTotalAdsView() {
        return this.totalViewUnityAds + this.totalViewAdmobPopupAds;
    }

    public int getGuildId() {

        return guildIdEncrypted.reveal();

    }

    public void setGuildId(int value) {
        this.guildIdEncrypted.store(value);
    }

    /********************************* GUILD RELATED ******************************************/
    private SecureInt guildIdEncrypted = new SecureInt(0);

    public String donatedGuildHero = null;

    public HashMap<String, Integer> donatedGuildHeroForApplying = new HashMap<String, Integer>();

    private SecureInt guildMembershipIdEncrypted = new SecureInt(0);

    public HashMap<String, Long> borrowedGuildHeroesTime = new HashMap<String, Long>();

    public HashMap<String, Long> borrowedGuildWarHeroesTime = new HashMap<String, Long>();

    public Integer getGuildMembershipId() {

        return guildMembershipIdEncrypted.reveal();

    }

    public void setGuildMembershipId(Integer membershipId) {
        this.guildMembershipIdEncrypted.store(membershipId);
    }

    /********************************* END GUILD RELATED **************************************/

    public ArrayList<String> getCosmeticUserDataLids() {
        // One lid per cosmetic entry, in list order.
        ArrayList<String> cosmeticlids = new ArrayList<String>();
        for (int i = 0; i < this.cosmetics.size(); i++) {
            cosmeticlids.add(this.cosmetics.get(i).lid);
        }
        return cosmeticlids;
    }

    /**
     * Linear scan that returns the first entry whose lid matches, or null.
     */
    public CosmeticUserData getCosmeticUserData(String lid) {

        for (int i = 0; i < this.cosmetics.size(); i++) {
            if (this.cosmetics.get(i).lid.equals(lid))
                return this.cosmetics.get(i);
        }
        return null;
    }

    public CosmeticUserData getCosmeticUserDataOfHero(String hero) {
        for (int i = 0; i < this.cosmetics.size(); i++) {
            CosmeticUserData cosmetic = this.cosmetics.get(i);
            if (cosmetic.on_hero != null && cosmetic.on_hero.equals(hero)) {
                return cosmetic;
            }
        }
        return null;
    }

    /**
     * Calls equals on hero, so a null hero throws; entries with no hero never match.
     */
    public String getCosmeticOfHero(String hero) {

        for (int i = 0; i < this.cosmetics.size(); i++) {
            CosmeticUserData cosmetic = this.cosmetics.get(i);
            if (hero.equals(cosmetic.on_hero)) {
                return cosmetic.lid;
            }
        }

        return null;
    }

    /**
     * Returns the existing entry for the lid, or appends and returns a new one.
     */
    public CosmeticUserData ensureCosmeticUserData(String cosId) {

        for (int i = 0; i < this.cosmetics.size(); i++) {
            CosmeticUserData cosmetic = this.cosmetics.get(i);
            if (cosmetic.lid.equals(cosId)) {
                return cosmetic;
            }
        }

        CosmeticUserData newEntry = new CosmeticUserData(cosId);
        this.cosmetics.add(newEntry);
        return newEntry;
    }

    public ArrayList<CosmeticUserData> cosmetics = new ArrayList<CosmeticUserData>();

    /**
     * Counts of 0 or less are ignored before any entry is created.
     */
    public void increaseCosmeticUseCount(String cosId, int count) {
        if (count <= 0)
            return;

        CosmeticUserData data = ensureCosmeticUserData(cosId);
        data.use_count.add(count);
    }

    /**
     * Uses the same filter as isPaid but counts the matches instead of stopping at the first one.
     */
    public int totalOfOrder() {
        int totalPayment = 0;
        if (normalPaymentOrdersId.size() > 0) {

            for (int i = 0; i < normalPaymentOrdersId.size(); i++) {
                String s = normalPaymentOrdersId.get(i);
                if (s != null && s.length() > 5)
                {
                    if (!s.equals("freemium_subscription_gem") && !s.equals("hi_subscription_gem"))
                        totalPayment++;
                }
            }
        }
        return totalPayment;
    }

    /**
     * GUILD SYSTEM
     */
    public SecureInt guildScores = new SecureInt(0);

    /**
     * Filled lazily by the guild boss level methods, which start each boss at 0.
     */
    public HashMap<String, SecureInt> userGuildBossLevel = new HashMap<String, SecureInt>();

    public SecureLong lastGuildBossFoundTime = new SecureLong(0L);

    public SecureInt guildSeasonId = new SecureInt(0);

    public SecureInt guildBossKey = new SecureInt(0);

    public SecureInt lastGuildBossEarnedPoint = new SecureInt(0);

    public GuildShopUserData guildShopUserData = new GuildShopUserData();

    public HashMap<String, GuildRankingUserData> guildRankingRewardHistory = new HashMap<String, GuildRankingUserData>();

    private SecureInt autoFightCount = new SecureInt(0);

    public HashMap<String, SecureInt> biddedItems = new HashMap<String, SecureInt>();

    /**
     * Joins the guild ids of entries not yet rewarded with commas and removes the final comma. Two
     * such entries with ids 12 and 40 give "12,40" or "40,12", because HashMap order is not fixed.
     */
    public String getAllGuildUserHasJoined() {
        StringBuilder str = new StringBuilder();

        for (HashMap.Entry<String, GuildRankingUserData> entry : guildRankingRewardHistory.entrySet()) {
            GuildRankingUserData data = entry.getValue();
            if (!data.receivedReward) {
                str.append(data.guildId);
                str.append(",");
            }
        }

        if (str.length() > 0) {
            str.deleteCharAt(str.lastIndexOf(","));
        }

        return str.toString();
    }

    /**
     * Rebuilds the map when a save left it null, so callers always get a map.
     */
    public HashMap<String, SecureInt> getBiddedItemsMap() {
        if (this.biddedItems == null) {
            this.biddedItems = new HashMap<String, SecureInt>();
        }

        return this.biddedItems;
    }

    /**
     * Keys are the decimal string of the id. A stored price is returned as the live object; a
     * missing one gives a new zero that is not stored.
     */
    public SecureInt getCurrentBidPrice(int guildBossId) {
        SecureInt currentValue = this.getBiddedItemsMap().get(Integer.toString(guildBossId));

        if (currentValue != null) {
            return currentValue;
        }
        else {
            return new SecureInt(0);
        }
    }

    public void removeBiddedItem(int guildBossId) {
        this.getBiddedItemsMap().remove(Integer.toString(guildBossId));
    }

    /**
     * Returns the live balance object for the seven known names, so changes through it alter the
     * profile. Any other name gets a new zero that is not kept.
     */
    public SecureInt getCurrentResourceByCurrency(String currency) {
        if (currency.equals("gold")) {
            return gold;
        }
        else if (currency.equals("gems")) {
            return gems;
        }
        else if (currency.equals("ad_point")) {
            return adPoint;
        }
        else if (currency.equals("ticket")) {
            return tickets;
        }
        else if (currency.equals("pv_point")) {
            return pvPoint;
        }
        else if (currency.equals("ga_point")) {
            return gaPoint;
        }
        else if (currency.equals("stella")) {
            return stella;
        }
        else {
            return new SecureInt(0);
        }
    }

    /**
     * Not persisted; makeHashHeroesList fills this on each load.
     */
    private transient String hashedHeroes;

    private transient String hashedHero;

    /**
     * Persisted check strings written by the makeHash* methods and read by the checkHash* methods.
     */
    private String adPoint_hash;

    private String guildPoint_hash;

    private String pvPoint_hash;

    private String gaPoint_hash;

    private String stella_hash;

    private String nwCoin_hash;

    private String tickets_hash;

    private String gold_hash;

    private String gems_hash;

    private String bp_key_hash;

    private String bp_qp_hash;

    private String bossPartyPoints_hash;

    private String guildkey_hash;

    private String crafting_gem_hash;

    private String crafting_fang_hash;

    private String guildScores_hash;

    // AD HOUSE
    public ArrayList<AdHouseUserData> gaHousesUserData = new ArrayList<AdHouseUserData>();

    public AdShopUserData gaShopUserData = new AdShopUserData();

    public ArrayList<AdHouseUserData> pvHousesUserData = new ArrayList<AdHouseUserData>();

    public HashMap<String, Integer> heroAtGaRegionMap = new HashMap<String, Integer>();

    public AdShopUserData pvShopUserData = new AdShopUserData();

    public HashMap<String, Integer> heroAtPvRegionMap = new HashMap<String, Integer>();

    public ArrayList<AdHouseUserData> pvHousesUserData2024 = new ArrayList<AdHouseUserData>();

    public AdShopUserData pvShopUserData2024 = new AdShopUserData();

    public HashMap<String, Integer> heroAtPvRegionMap2024 = new HashMap<String, Integer>();

    public ArrayList<String> lastGaHeroes = new ArrayList<String>();

    // in subscriptionsOrderIdAndRewardIndex value <0 is not claim yet
    public HashMap<String, SecureInt> subscriptionsOrderIdAndRewardIndex = new HashMap<String, SecureInt>();

    /**
     * Stored in local time by claimNextSubscriptionReward and reset to 0 by EnableSubscription.
     */
    public long lastSubsRewardClaimTime = 0;

    /**
     * The order whose reward index drives claiming; IsSubscriptionsStillActive clears it when the
     * subscription ends.
     */
    private String currentSubsOrderId = null;

    public ArrayList<String> subscriptionsOrderIdFromAutoGift = new ArrayList<String>();

    /**
     * Pads the list with nulls up to the index, then fills a null slot with a new entry whose hash
     * is already made. Example: size 2 and index 4 add three nulls, and slot 4 gets the new entry.
     */
    public AdHouseUserData getAdHouseUserData(int adHouseIndex) {
        while (adHousesUserData.size() - 1 < adHouseIndex) {
            adHousesUserData.add(null);
        }

        AdHouseUserData adHouseUserData = adHousesUserData.get(adHouseIndex);
        if (adHouseUserData == null) {
            adHouseUserData = new AdHouseUserData();
            adHouseUserData.makeHashAttackChances();

            adHousesUserData.set(adHouseIndex, adHouseUserData);
        }

        return adHouseUserData;
    }

    /**
     * Same padding and lazy creation as getAdHouseUserData, on gaHousesUserData.
     */
    public AdHouseUserData getGaHouseUserData(int adHouseIndex) {
        while (gaHousesUserData.size() - 1 < adHouseIndex) {
            gaHousesUserData.add(null);
        }

        AdHouseUserData adHouseUserData = gaHousesUserData.get(adHouseIndex);
        if (adHouseUserData == null) {
            adHouseUserData = new AdHouseUserData();
            adHouseUserData.makeHashAttackChances();

            gaHousesUserData.set(adHouseIndex, adHouseUserData);
        }

        return adHouseUserData;
    }

    /**
     * Same padding and lazy creation, on pvHousesUserData.
     */
    public AdHouseUserData getPvHouseUserData(int adHouseIndex) {
        while (pvHousesUserData.size() - 1 < adHouseIndex) {
            pvHousesUserData.add(null);
        }

        AdHouseUserData adHouseUserData = pvHousesUserData.get(adHouseIndex);
        if (adHouseUserData == null) {
            adHouseUserData = new AdHouseUserData();
            adHouseUserData.makeHashAttackChances();

            pvHousesUserData.set(adHouseIndex, adHouseUserData);
        }

        return adHouseUserData;
    }

    /**
     * Same padding and lazy creation, on pvHousesUserData2024.
     */
    public AdHouseUserData getPvHouseUserData2024(int adHouseIndex) {
        while (pvHousesUserData2024.size() - 1 < adHouseIndex) {
            pvHousesUserData2024.add(null);
        }

        AdHouseUserData adHouseUserData = pvHousesUserData2024.get(adHouseIndex);
        if (adHouseUserData == null) {
            adHouseUserData = new AdHouseUserData();
            adHouseUserData.makeHashAttackChances();

            pvHousesUserData2024.set(adHouseIndex, adHouseUserData);
        }

        return adHouseUserData;
    }

    public int getEquipmentSlots() {
        return this.equipmentSlots;
    }

    public int getUnitSlots() {
        return this.unitSlots;
    }

    public long getProfileCreatedTime() {
        return profileCreatedTime;
    }

    public void setEquipmentSlots(int equipmentSlots) {
        this.equipmentSlots = equipmentSlots;
    }

    public void setUnitSlots(int unitSlots) {
        this.unitSlots = unitSlots;
    }

    public IslandUserData getIslandUserData(String islandLid) {
        IslandUserData data = islandUserDataMap.get(islandLid);

        if (data == null) {
            data = new IslandUserData();
            islandUserDataMap.put(islandLid, data);
        }

        return data;
    }

    /**
     * Normalizes the key through getPrefix4, so a full lid and its prefix reach the same entry. A
     * missing entry gives 0 and is not stored.
     */
    public int getHeroPrivateGold(String heroPrefix) {
        String prefix = GameDataUtils.getPrefix4(heroPrefix);
        Integer gold = heroPrivateGoldMap.get(prefix);

        if (gold != null) {
            return gold;
        }

        return 0;
    }

    /**
     * Stores under the same normalized key used by getHeroPrivateGold, replacing any earlier
     * value.
     */
    public void setHeroPrivateGold(String heroPrefix, int privateGold) {
        String prefix = GameDataUtils.getPrefix4(heroPrefix);
        heroPrivateGoldMap.put(prefix, privateGold);
    }

    /**
     * Lazy create-on-miss lookup keyed by range pack lid.
     */
    public GachaRangePackUserData getGachaRangePackUserData(String rangePackLid) {
        GachaRangePackUserData data = gachaUserDataMap.get(rangePackLid);
        if (data == null) {
            data = new GachaRangePackUserData();
            gachaUserDataMap.put(rangePackLid, data);
        }
        return data;
    }

    /************************* ARENA RELATED *************************/
    public String lastPvHeroes[];

    public String lastPvHeroes2024[];

    /************************* END ARENA RELATED *************************/

    /************************* LOG RELATED ************************/

    protected ArrayList<String> logs = new ArrayList<String>();

    /**
     * Entries are appended without limit here; beforeSave cuts the list back to the newest 50.
     */
    public void log(String content) {
        logs.add(content);
    }

    /************************* END LOG RELATED ************************/

    public String FID;
    public String UUID;

    /**
     * Created empty in the constructor, as is res_log below.
     */
    public ArrayList<String> heroesitem_source;
    public ArrayList<String> heroesitemvip_source;

    public ArrayList<String> res_log;


    /** The card game's state: currencies, collection, deck, campaign, missions and tutorial. */
    public CardGameUserdata cardGameUserdata = new CardGameUserdata();
}
