/*
 * Process-wide static state. The outer fields hold shared services such as the scene manager,
 * batches, resource managers, network client and player profile, and the nested SessionState holds
 * values that live only for the run. SessionState also keeps two round trackers: one for nw
 * battles with five slots and one for ga battles with three. Each tracker is a win-flag array, an
 * index that every win or lose call advances, and a pair of SecureInt scores. Because the index
 * only grows, a tracker must be reset before it is reused. getSlotGroups lazily builds and caches
 * three random orders of slots 0 to 4.
 */
package com.talvovex.slark.common;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.talvovex.jarvis.ads.AdManager;
import com.talvovex.jarvis.audio.AudioPlayer;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.input.controller.ControllerManager;
import com.talvovex.jarvis.localsaving.LocalSavingManager;
import com.talvovex.jarvis.resources.ResourceManager2;
import com.talvovex.jarvis.scenes.SceneInput;
import com.talvovex.jarvis.scenes.SceneManager;
import com.talvovex.slark.common.model.Config;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.T_;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.model.AutoGiftHttp;
import com.talvovex.slark.http.model.EnableConfigHttp;
import com.talvovex.slark.http.model.EndlessVariable;
import com.talvovex.slark.http.model.GaHouseHttp;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.http.model.RaceUserRewardHttp;
import com.talvovex.slark.network.GameClient;
import com.talvovex.slark.uinew.TopUi;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;

/**
 * Global static holders shared across scenes. WarCryGame assigns them when the game is created;
 * the dynamic data and its resource manager are set later by DynamicDataLoader.
 */
public class Game {

    public static RunConfig sessionApi;
    public static ExecutorService executor;
    public static TaskExecutor core;
    public static LocalSavingManager<Config> configStore;
    public static Config config;
    public static LocalSavingManager<Profile> profileStore;
    public static Profile profile;
    public static GameClient network;
    public static T_ tModel;
    public static SlarkCommonResources services;
    public static ResourceManager2 resources;
    public static ResourceManager2 sharedResources;
    public static AudioPlayer audio;
    public static DynamicIndex dynamicData;
    public static SceneInput.InputProcessorChain uiFactory;
    public static ControllerManager inputController;
    public static Batch batch;
    public static PolygonSpriteBatch polyBatch;
    public static SkeletonMeshRenderer skeletonRenderer;
    public static SceneManager sceneManager;
    public static UiSkinFactory uiController;
    public static TopUi hudView;
    public static AdManager ads;

    /**
     * Every member is static, so one copy is shared by the whole process and survives scene
     * changes until a reset method or a caller overwrites it.
     */
    public static class SessionState {
        public static int countdownToUpdateProfile = 5;

        public static int countdownToRecalculateSpecialOffers = 1;

        public static int nextCountdownToRecalculateSpecialOffers = 16;

        public static int nextCountdownToUpdateProfile = 7;

        public static boolean forceLoaded = false;
        // Login state of this session; a log-out resets both.
        public static long loginTime = 0;
        public static boolean loggedIn = false;

        public static long lastTime = 0;

        public static int onlineBotStartRating = 0;

        public static int comboCount = 0;

        public static boolean openedServerBoss = false;

        public static int nwCurrentRound = 0;

        public static int nwMaxRound = 3;

        /**
         * One flag per nw round, filled in round order by the win and lose methods. getNwRoundsWin
         * counts the true entries and resetNwRoundRecords clears them.
         */
        public static boolean[] nwBattleWin = { false, false, false, false, false };

        /**
         * In this class the scores are read with reveal and changed with store and add, never
         * handled as plain ints.
         */
        public static SecureInt nwUserScore = new SecureInt(0);
        public static SecureInt nwEnemyScore = new SecureInt(0);

        public static long endlessBattleStartTime = 0;

        /**
         * nwMaxRound / 2 is integer division. With nwMaxRound 3 this is 1, so the check holds once
         * nwUserScore reaches 2.
         */
        public static boolean nwIsUserWin() {
            return nwUserScore.reveal() > nwMaxRound / 2;
        }

        /**
         * Writes at nwCurrentRound and then advances it. nwCurrentRound must stay below nwBattleWin.length (5), or the
         * write throws ArrayIndexOutOfBoundsException.
         */
        public static void winNwCurrentRoundAndProceedNextRound() {
            nwBattleWin[nwCurrentRound++] = true;
            nwUserScore.add(1);
        }

        /**
         * Same index rule as winNwCurrentRoundAndProceedNextRound. Each call counts in nwEnemyScore instead of nwUserScore.
         */
        public static void loseNwCurrentRoundAndProceedNextRound() {
            nwBattleWin[nwCurrentRound++] = false;
            nwEnemyScore.add(1);
        }

        /**
         * True if entries were recorded while nwUserScore is not positive, or if nwEnemyScore exceeds
         * nwMaxRound / 2 (that is, 2 or more with nwMaxRound 3).
         */
        public static boolean nwIsUserLose() {
            // After a single lost round the user score is 0 and the index is 1, so this returns
            // true at once.
            if (nwCurrentRound > 0 && nwUserScore.reveal() <= 0)
                return true;
            else if (nwEnemyScore.reveal() > nwMaxRound / 2)
                return true;
            else
                return false;
        }

        /**
         * Sets the index and both counters back to zero, so the next winNwCurrentRoundAndProceedNextRound or loseNwCurrentRoundAndProceedNextRound writes
         * slot 0 again.
         */
        public static void resetNwRoundRecords() {
            nwCurrentRound = 0;
            for (int i = 0; i < nwBattleWin.length; i++)
                nwBattleWin[i] = false;
            nwUserScore.store(0);
            nwEnemyScore.store(0);
        }

        // shuffled slot indices, built once by getSlotGroups()
        private static int[][] slotGroups;

        public static String pendingKey = null;

        public static String lastScreenCaptureFileName = null;

        public static AutoGiftHttp[] autoGifts;

        public static RaceUserRewardHttp[] raceRewards;

        public static int endlessRound;

        public static AutoGiftHttp autoGift;

        public static EndlessVariable endlessVariable;

        public static EnableConfigHttp enableConfig;

        public static NwSearchOpponentsHttp.NwOpponentDetailsHttp opponentDetails;
        public static GaHousesToAttackHttp.GaHouseToAttackHttp houseToAttack;
        public static GaHouseHttp.GaHouseDetails houseDetails;

        public static boolean soundOn = true;

        public static ArrayList<String> viewedKeys = new ArrayList<String>();
        public static HashMap<String, Boolean> keyedStates = new HashMap<String, Boolean>();

        public static SecureInt gemsEachVideoView = new SecureInt(0);

        public static long lastTimeSendNotify = 0;

        public static long lastTimeSendNotifyVipItem = 0;

        public static boolean noticeAdPlaceDrop = false;
        public static boolean newProfileForOldVersion = false;

        public static boolean noticePvPlaceDrop = false;
        public static boolean gotEndlessVariable = false;

        public static boolean noticePvPlaceDrop2024 = false;

        public static boolean noticeGaPlaceDrop = false;

        public static int gaCurrentRound = 0;

        /**
         * One flag per ga round, indexed by gaCurrentRound. Besides resetGaRoundRecords, only the
         * ga win and lose methods write it.
         */
        public static boolean[] gaBattleWin = { false, false, false };

        public static SecureInt gaUserScore = new SecureInt(0);

        public static SecureInt gaEnemyScore = new SecureInt(0);

        /**
         * A side counts as the winner once its counter reaches 2, which is two of the three gaBattleWin
         * slots.
         */
        public static boolean gaIsUserWin() {
            return gaUserScore.reveal() >= 2;
        }

        /**
         * Mirror of gaIsUserWin, counting the enemy side.
         */
        public static boolean gaIsUserLose() {
            return gaEnemyScore.reveal() >= 2;
        }
        
        /**
         * Counts true flags rather than reading gaUserScore, so the two agree only while scores
         * change through the round methods.
         */
        public static int getGaRoundsWin() {
            int count = 0;
            for (int i = 0; i < gaBattleWin.length; i++)
                count += gaBattleWin[i] ? 1 : 0;
            return count;
        }

        /**
         * Same counting over the five nw flags.
         */
        public static int getNwRoundsWin() {
            int count = 0;
            for (int i = 0; i < nwBattleWin.length; i++)
                count += nwBattleWin[i] ? 1 : 0;
            return count;
        }

        /**
         * Built on the first call and cached in slotGroups, which only this method assigns. Every
         * later call returns the same arrays, so a caller that changes them changes what all other
         * callers see.
         */
        public static int[][] getSlotGroups() {
            if (slotGroups != null)
                return slotGroups;

            int[] a = new int[] { 0, 1, 2, 3, 4 };
            int[] b = new int[] { 5, 6, 7, 8, 9 };
            int[] c = new int[] { 10, 11, 12, 13, 14 };

            // Each group is shuffled and then reduced modulo 5, so all three end up as independent
            // random orders of 0 to 4. For example, b shuffled to 7, 5, 9, 6, 8 becomes 2, 0, 4,
            // 1, 3.
            shuffle(a);
            modSlots(a);
            shuffle(b);
            modSlots(b);
            shuffle(c);
            modSlots(c);

            slotGroups = new int[][] { a, b, c };
            return slotGroups;
        }

        public static int pvChangeId = 0;

        public static int pvChangeId2024 = 0;

        public static int adChangeId = 0;

        public static int gaChangeId = 0;
        
        public static int nwChangeId = 0;

        public static int cardgame_trophy_old;

        /**
         * 2 when the card game was opened from the home screen, which its back key returns to.
         */
        public static int opencardgamefromhome = 0;

        /**
         * gaCurrentRound must stay below gaBattleWin.length (3), or the write throws
         * ArrayIndexOutOfBoundsException.
         */
        public static void winGaCurrentRoundAndProceedNextRound() {
            gaBattleWin[gaCurrentRound++] = true;
            gaUserScore.add(1);
        }

        public static void loseGaCurrentRoundAndProceedNextRound() {
            gaBattleWin[gaCurrentRound++] = false;
            gaEnemyScore.add(1);
        }

        /**
         * Clears per-session gift, reward and notify data and the endless flag. The nw and ga
         * round records are not touched and need their own resets. endlessVariable is kept and
         * reset in place when present.
         */
        public static void resetRound() {
            SessionState.raceRewards = null;
            SessionState.autoGift = null;
            SessionState.autoGifts = null;
            SessionState.lastTimeSendNotify = 0;
            SessionState.lastTimeSendNotifyVipItem = 0;
            SessionState.gotEndlessVariable = false;
            if (endlessVariable != null)
                endlessVariable.reset();
            opencardgamefromhome = 0;
        }
        
        /**
         * Must run before a new ga match, since the index otherwise keeps counting past the three
         * slots.
         */
        public static void resetGaRoundRecords() {
            gaCurrentRound = 0;
            for (int i = 0; i < gaBattleWin.length; i++)
            gaBattleWin[i] = false;
            gaUserScore.store(0);
            gaEnemyScore.store(0);
        }
        
        /**
         * Fisher-Yates shuffle: n counts down from the length, and each step swaps a[n - 1] with a
         * random index from 0 to n - 1. With five items, the first step picks k in 0 to 4 and
         * swaps it into a[4].
         */
        private static void shuffle(int[] a) {
            Random rng = new Random();
            int n = a.length;
            while (n > 1) {
                int k = rng.nextInt(n--);
                int temp = a[n];
                a[n] = a[k];
                a[k] = temp;
            }
        }

        /**
         * Maps the slot numbers of every group onto 0 to 4.
         */
        private static void modSlots(int[] a) {
            for (int i = 0; i < a.length; i++)
                a[i] = a[i] % 5;
        }
    }
}
