/*
 * Holds the process-wide shared state as public static fields: rendering batches, managers, the
 * saved config and profile with their savers, the network client, UI helpers and a background
 * executor, all assigned elsewhere and read from anywhere. The nested BattleState keeps
 * per-session battle bookkeeping: pending reward and gift checks, change ids, countdowns, and
 * round records for two series, the three-round "ga" series and the "nw" series. Round tracking
 * needs a fixed order of calls: reset the records, call one win or lose method per finished round,
 * then query the win/lose predicates.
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
import com.talvovex.jarvis.resources.ResourceManager;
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
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.uinew.TopUi;
import com.esotericsoftware.spine.SkeletonMeshRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.concurrent.ExecutorService;

public class GameGlobals {
    public static Batch batch;
    public static PolygonSpriteBatch polygonBatch;
    public static SlarkCommonResources r;

    public static ResourceManager dynamicManager;
    public static ResourceManager resourceManager;
    public static AudioPlayer audioManager;
    public static SceneManager sceneManager;
    public static ControllerManager controllersManager;

    public static AdManager talvovexAds;

    public static DynamicIndex dynamicIndex;
    public static Config config;
    public static LocalSavingManager<Config> configSaver;

    public static Profile profile;
    public static LocalSavingManager<Profile> profileSaver;

    public static GameClient gameClient;
    public static SceneInput.InputProcessorChain inputMultiplexer;

    public static T_ t;

    public static UiSkinFactory ui;
    public static TaskExecutor codeExecutor;
    public static RunConfig runSpecific;

    public static SkeletonMeshRenderer spineRenderer;
    public static TopUi topUi;

    public static ExecutorService backgroundExecutor;

    public static class BattleState {
        public static boolean needAutoConnectToGameServer = true;

        public static GaHouseHttp.GaHouseDetails userTeam;
        public static GaHousesToAttackHttp.GaHouseToAttackHttp opponentHouse;

        public static RaceUserRewardHttp[] raceRewardsToCheck;

        public static EndlessVariable endlessVariable;

        public static NwSearchOpponentsHttp.NwOpponentDetailsHttp opponentDetails;

        public static int cardgame_trophy_old;

        public static int lbBattleId;

        public static EnableConfigHttp enableConfig;

        public static ArrayList<String> offeredShopCombos = new ArrayList<>();

        public static int countdownToUpdateProfile = 5;
        public static int nextCountDownToUpdateProfile = 7;

        public static boolean forceLoaded = false;

        public static String lastScreenCaptureFileName = null;
        public static long onlineBattleLastScreenCaptureShareTime = 0;

        public static int onlineBotStartRating = 0;

        public static int deltaDailyRaceScore = 0;

        public static boolean openedServerBoss = false;

        public static HashMap<String, Boolean> campaignBossHttpConditionLastResultMap = new HashMap<String, Boolean>();

        public static int countdownToRecalculateSpecialOffers = 1;
        public static int nextCountdownToRecalculateSpecialOffers = 16;

        public static AutoGiftHttp autoGiftToCheck;
        public static AutoGiftHttp[] autoGiftsToCheck;

        /**
         * Counts true flags in gaBattleWin rather than reading userScore, so the two agree only
         * while every round is recorded through the win/lose methods.
         */
        public static int getGaRoundsWin() {
            int ret = 0;
            for (int i = 0; i < gaBattleWin.length; i++) {
                if (gaBattleWin[i]) ret += 1;
            }
            return ret;
        }

        public static boolean noticeAdPlaceDrop = false;

        /**
         * Clears pending reward and gift checks, notification timestamps and a few flags; round
         * records, scores and the cached hide slots are left untouched and have their own reset
         * paths. endlessVariable is reset in place rather than set to null, so later code keeps
         * using the same object.
         */
        public static void reset() {
            raceRewardsToCheck = null;
            autoGiftToCheck = null;
            autoGiftsToCheck = null;
            lasttimesendnotify = 0;
            lasttimesendnotifyvipitem = 0;
            gotendlessvaiable = false;

            if (endlessVariable != null)
                endlessVariable.reset();

            fixLongLog = false;
            opencardgamefromhome = 0;
        }

        /**
         * Replaces each element with its remainder by 5, in place; with the 5..9 and 10..14 rows
         * this turns 7 into 2 and 13 into 3, so every row ends as a permutation of 0..4.
         */
        private static void modulo5(int[] arr) {
            for (int i = 0; i < arr.length; i++) {
                arr[i] = arr[i] % 5;
            }
        }

        /**
         * In-place Fisher–Yates shuffle: walking i down from the last index to 1, it swaps arr[i]
         * with a uniformly chosen index in 0..i, so each ordering is equally likely. A new Random
         * is created on every call.
         */
        private static void shuffle(int[] arr) {
            Random rand = new Random();
            for (int i = arr.length - 1; i > 0; i--) {
                int sw = rand.nextInt(i + 1);
                int tg = arr[sw];
                arr[sw] = arr[i];
                arr[i] = tg;
            }
        }

        /**
         * Null until getRandomHideSlots first builds it; nothing in this class clears it, so the
         * same layout is returned for the rest of the process.
         */
        private static int[][] hideSlots = null;

        /**
         * Must run before each new ga series, otherwise gaCurrentRound keeps counting from the
         * last series and the scores carry over.
         */
        public static void resetGaRoundRecords() {
            gaCurrentRound = 0;
            for (int i = 0; i < gaBattleWin.length; i++) {
                gaBattleWin[i] = false;
            }
            userScore.store(0);
            enemyScore.store(0);
        }

        /**
         * Records the current round as won and advances the index; at most three win or lose calls
         * may happen between resets, because a fourth indexes past gaBattleWin and throws
         * ArrayIndexOutOfBoundsException.
         */
        public static void winGaCurrentRoundAndProceedNextRound() {
            gaBattleWin[gaCurrentRound++] = true;
            userScore.add(1);
        }

        public static void loseGaCurrentRoundAndProceedNextRound() {
            gaBattleWin[gaCurrentRound++] = false;
            enemyScore.add(1);
        }

        public static boolean newProfileForOldVersion = false;
        public static String session = null;
        public static boolean noticePvPlaceDrop = false;
        public static boolean noticePvPlaceDrop2024 = false;
        public static boolean noticeGaPlaceDrop = false;
        public static int gaCurrentRound = 0;
        public static boolean gaBattleWin[] = new boolean[] { false, false, false };
        /**
         * Two wins decide the three-round series, so after win, win the user has won and a third
         * round is not needed.
         */
        public static boolean gaIsUserWin() {
            return userScore.reveal() >= 2;
        }
        public static boolean gaIsUserLose() {
            return enemyScore.reveal() >= 2;
        }
        public static SecureInt userScore = new SecureInt(0);
        public static SecureInt enemyScore = new SecureInt(0);

        public static int pvChangeId = 0;
        public static int pvChangeId2024 = 0;

        public static int adChangeId = 0;

        public static int gaChangeId = 0;

        public static int nwChangeId = 0;

        public static int nwCurrentRound = 0;
        /**
         * nwMaxRound sets the series length used by the nw predicates; nwBattleWin has room for
         * five rounds, so values up to 5 fit the record array.
         */
        public static int nwMaxRound = 3;
        public static boolean nwBattleWin[] = new boolean[] { false, false, false, false, false };
        /**
         * Majority check with integer division: with nwMaxRound 3, 3 / 2 = 1, so two wins are
         * needed; with 5, 5 / 2 = 2, so three wins.
         */
        public static boolean nwIsUserWin() {
            return nwUserScore.reveal() > nwMaxRound / 2;
        }

        /**
         * Besides the majority rule, reports a loss as soon as at least one round has been played
         * while the user has no win; after a single lost round nwCurrentRound is 1 and nwUserScore
         * 0, so this returns true. Before the first round it falls through to the majority check.
         */
        public static boolean nwIsUserLose() {
            if (nwCurrentRound > 0 && nwUserScore.reveal() <= 0)
                return true;
            return nwEnemyScore.reveal() > nwMaxRound / 2;
        }

        public static int getNwRoundsWin() {
            int ret = 0;
            for (int i = 0; i < nwBattleWin.length; i++) {
                if (nwBattleWin[i]) ret += 1;
            }
            return ret;
        }

        public static void resetNwRoundRecords() {
            nwCurrentRound = 0;
            for (int i = 0; i < nwBattleWin.length; i++) {
                nwBattleWin[i] = false;
            }
            nwUserScore.store(0);
            nwEnemyScore.store(0);
        }

        /**
         * Same contract as the ga version: one call per finished round, and at most five calls
         * between resetNwRoundRecords calls before nwBattleWin overflows.
         */
        public static void winNwCurrentRoundAndProceedNextRound() {
            nwBattleWin[nwCurrentRound++] = true;
            nwUserScore.add(1);
        }

        public static void loseNwCurrentRoundAndProceedNextRound() {
            nwBattleWin[nwCurrentRound++] = false;
            nwEnemyScore.add(1);
        }

        public static SecureInt nwUserScore = new SecureInt(0);
        public static SecureInt nwEnemyScore = new SecureInt(0);

        public static long endlessBattleStartTime = 0;

        // three rows, each holding 0..4 in random order; built once and cached
        public static int[][] getRandomHideSlots() {
            if (hideSlots != null) return hideSlots;

            // Each row starts from its own consecutive range and is shuffled before the modulo, so
            // rows are shuffled independently; a shuffled row 1 of 8, 5, 9, 6, 7 becomes 3, 0, 4,
            // 1, 2.
            hideSlots = new int[3][];
            hideSlots[0] = new int[] { 0, 1, 2, 3, 4 };
            hideSlots[1] = new int[] { 5, 6, 7, 8, 9 };
            hideSlots[2] = new int[] { 10, 11, 12, 13, 14 };
            shuffle(hideSlots[0]);
            modulo5(hideSlots[0]);
            shuffle(hideSlots[1]);
            modulo5(hideSlots[1]);
            shuffle(hideSlots[2]);
            modulo5(hideSlots[2]);
            return hideSlots;
        }

        public static SecureInt gemseachvideoview = new SecureInt(0);
        public static long lasttimesendnotify = 0;
        public static long lasttimesendnotifyvipitem = 0;
        public static boolean gotendlessvaiable = false;

        public static boolean fixLongLog = false;

        public static int opencardgamefromhome = 0;
    }
}
