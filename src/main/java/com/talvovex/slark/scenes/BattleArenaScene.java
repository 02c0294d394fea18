/*
 * Builds and runs the online battle arena screen: a left panel with the player's card and a chat,
 * and a right tab panel holding ranked match making with race rankings, a paged free-battle player
 * list with invites, and a timed server boss event. create loads assets, builds both panels,
 * registers as a network listener and calls onSceneEntered for the first requests. Socket messages
 * reach received and are routed by type, while HTTP replies come back through callbacks tied to
 * the scheduler that updateScene advances each frame. Fields such as listLoading, lastListIndex,
 * lastChatIndex and needsRefresh carry paging and chat state between requests and replies.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.ResourcePointer;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.jarvis.ui.element.PageSwitcher;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.Tutorials;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.model.ServerBossUserData;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.dynamic.DynamicIndex.Hero;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineBotDetails;
import com.talvovex.slark.dynamic.DynamicIndex.OnlineBotEntry;
import com.talvovex.slark.dynamic.DynamicIndex.Reward;
import com.talvovex.slark.dynamic.DynamicIndex.TimeRange;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ErrorableHttp;
import com.talvovex.slark.http.model.RaceInfoHttp;
import com.talvovex.slark.http.model.RaceType;
import com.talvovex.slark.http.model.RaceUserInfoHttp;
import com.talvovex.slark.http.model.ServerBossHttp;
import com.talvovex.slark.http.model.ServerBossStatusHttp;
import com.talvovex.slark.http.model.ServerBossTrackHttp;
import com.talvovex.slark.http.model.ServerBossUserLastFightTime;
import com.talvovex.slark.ingame.model.AiType;
import com.talvovex.slark.ingame.model.Side;
import com.talvovex.slark.network.NetworkUtils;
import com.talvovex.slark.network.model.ChatNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.InviteNCmd;
import com.talvovex.slark.network.model.PlayerInfoSimpleNCmd;
import com.talvovex.slark.network.model.RequestFreeBattleListNCmd;
import com.talvovex.slark.network.model.RequestRecentChatsNCmd;
import com.talvovex.slark.network.model.ShowDealNCmd;
import com.talvovex.slark.network.model.StartBotBattleNCmd;
import com.talvovex.slark.prototypes.EntityPrototype;
import com.talvovex.slark.scenes.basic.NavigatingScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ChatPanel;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.TimerLabel;
import com.talvovex.slark.uinew.PrototypeStack;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.SideFillBar;
import com.talvovex.slark.uinew.TabPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.BattleUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.GameDataUtils;
import com.talvovex.slark.utils.LoginHelper;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Implements NetworkListener so that received gets socket messages, and ChatPanel.MessageListener
 * so that onSend gets chat input; create and buildProfilePanel register the scene for both.
 */
public class BattleArenaScene extends NavigatingScene implements NetworkListener, ChatPanel.MessageListener {

    /**
     * Fallback hero id used by the server boss loader when the boss's hero is not found locally;
     * it is always set together with BOSS_AI_TYPE.
     */
    private static final String BOSS_HERO_ID = "b006";

    /**
     * Seconds between chat polls in updateScene; onSend restarts the wait from this value because
     * it has just polled itself.
     */
    private static final float REFRESH_INTERVAL = 5;

    private static final float PULSE_SCALE_SMALL = 2;
    private static final float PULSE_SCALE_TINY = 2;
    private static final float PULSE_SCALE_LARGE = 5;
    private static final float PULSE_SCALE_MEDIUM = 5;

    /**
     * Only used divided by 3, giving a 5-unit gap between a player's avatar and the info column in
     * free-battle rows.
     */
    private static final float AVATAR_GAP = 15;

    /**
     * Base spacing unit that layouts use in fractions, for example /3 = 10, /6 = 5, *2/3 = 20, and
     * *10/3 = 100 for the fixed button widths.
     */
    private static final float DEFAULT_PADDING = 30;

    /**
     * Side length of hero card slots; CARD_SIZE_SMALL has the same value, and ranking rows draw
     * avatars at half of it, 48.
     */
    private static final float CARD_SIZE = 96;
    private static final float CARD_SIZE_SMALL = CARD_SIZE;

    /**
     * Width of the right tab panel in create; onFocusGained also passes it to the HUD's left
     * panel, and the server boss message label uses 5/8 of it, 350.
     */
    private static final float PANEL_WIDTH = 560;

    /**
     * Page keys for matchView: the race view with the find match button, and the waiting panel
     * shown while queued. cancelMatchMaking and handleBack compare the current page name against
     * STATE_MM_WAIT to know whether a queue request is outstanding.
     */
    private static final String STATE_MM_VIEW = "MM_View";
    private static final String STATE_MM_WAIT = "MM_Wait";

    /**
     * Page keys for freeBattleView; cancelPendingInvite treats STATE_FB_WAIT being current as an
     * invite in flight.
     */
    private static final String STATE_FB_LIST = "FB_List";
    private static final String STATE_FB_WAIT = "FB_Wait";

    /**
     * Page keys for the server boss switcher, next to an empty first page named none: the fight
     * panel for a started boss, a preview with a countdown for one not yet started, and a message
     * panel with a retry button.
     */
    private static final String STATE_SB_CURRENT = "SB_Current";
    private static final String STATE_SB_NEXT = "SB_Next";
    private static final String STATE_SB_NO = "SB_No";

    /**
     * Paired with BOSS_HERO_ID; when a boss carries this AI type, the fight flow picks a fixed
     * battle level instead of a random online one.
     */
    private static final AiType BOSS_AI_TYPE = AiType.BigBoss;

    /**
     * Rows of the free-battle list; addPlayerRow and addMoreButton append to it, and
     * requestFreeBattleList clears it on a reset.
     */
    private Table listTable;

    private PageSwitcher freeBattleView;

    private ResourceBag assets;

    /**
     * Find match button, kept so the arena tutorial in onSceneEntered can point at it.
     */
    private Actor matchButton;

    /**
     * Image swapped in for a banned player's avatar, and for the own hero card after a ban notice;
     * panelBackground frames the race and damage lists. loadAssets sets both, so it must run
     * before the tabs are built.
     */
    private TextureRegionDrawable bannedDrawable;
    private NinePatchDrawable panelBackground;

    private Music bgMusic;

    /**
     * Own hero slot in the profile panel; server code 301 replaces its content with the banned
     * image.
     */
    private ContentButtonStack heroCard;

    private ChatPanel chatPanel;

    /**
     * Top-level tab panel with the match making, free battle and server boss tabs, selected by
     * their translated titles.
     */
    private TabPanel tabs;

    private PageSwitcher matchView;

    /**
     * Translated tab titles captured at construction; they serve both as button labels in
     * buildMainTabs and as keys for tabs.selectKey, so both uses see the same strings.
     */
    private final String matchMakingTabName;
    private final String freeBattleTabName;
    private final String serverBossTabName;

    /**
     * Executor handed to every HttpCallback built with it; updateScene advances it each frame and
     * dispose releases it.
     */
    final TaskExecutor scheduler;

    /**
     * Target of an invite to send on entry; onSceneEntered sends it only when both ids are nonzero
     * and then zeroes them, so it goes out once.
     */
    private int pendingConnectionId;
    private int pendingUserId;

    /**
     * Steers tab choice around the server boss: onSceneEntered selects the boss tab when this is
     * set and the tutorial helper returns true, and sets it when the helper returns false; while
     * it is false, the first boss load of a session switches to the boss tab.
     */
    private boolean autoServerBoss;

    /**
     * Set by server code 301; afterwards addPlayerRow gives no row an invite button and the claim
     * button refuses with a toast.
     */
    boolean banned;

    /**
     * Highest chat index received, starting at -1 so the first poll asks from index 0;
     * requestRecentChats asks for everything after it.
     */
    private int lastChatIndex;
    /**
     * Auto-scroll flag for chat deliveries: code 30 records whether the chat sat at the bottom,
     * code 31 scrolls if so and clears it. It starts true, and onSend sets it, so the first batch
     * and the player's own message scroll into view.
     */
    private boolean needsRefresh;
    /**
     * Seconds until the next chat poll; starting at 0 makes the first updateScene poll
     * immediately.
     */
    private float refreshTimer;

    /**
     * Per-race widgets in three slots indexed by RaceType.index; buildRaceTab fills the slots and
     * loadRaceInfo refills the widgets on each request.
     */
    private TimerLabel[] raceCountdowns;

    private Label[] raceTopLabels;

    private RewardDisplay[] raceRewardLists;

    private Table[] raceTables;

    /**
     * Sort value sent with each list request: the time button toggles it between 1 and 0, the
     * defense button between 3 and 2; it starts at 1.
     */
    private byte sortMode;

    /**
     * Paging cursor: the next list request starts at lastListIndex + 1, so -1 means start from
     * index 0.
     */
    private int lastListIndex;
    /**
     * Gate for list requests: requestFreeBattleList only proceeds while this is true and sets it
     * false, and server codes 60, 61 and 62 set it true again, so at most one list request is
     * outstanding.
     */
    private boolean listLoading;

    /**
     * Every public constructor delegates here; it only stores state, because the UI is built later
     * in create.
     */
    private BattleArenaScene(int connectionId, int userId, boolean autoServerBoss) {
        TextStrings model = Game.tModel;
        this.matchMakingTabName = model.match_making;
        this.freeBattleTabName = model.free_battle;
        this.serverBossTabName = model.server_boss;
        this.scheduler = new TaskExecutor();
        this.pendingConnectionId = connectionId;
        this.pendingUserId = userId;
        this.autoServerBoss = autoServerBoss;
        this.banned = false;
        this.lastChatIndex = -1;
        this.needsRefresh = true;
        this.refreshTimer = 0;
        this.raceCountdowns = new TimerLabel[3];
        this.raceTopLabels = new Label[3];
        this.raceRewardLists = new RewardDisplay[3];
        this.raceTables = new Table[3];
        this.sortMode = 1;
        this.lastListIndex = -1;
        this.listLoading = true;
    }

    /**
     * Opens the arena with no pending invite, passing autoServerBoss on to the tab-selection
     * logic.
     */
    public BattleArenaScene(boolean autoServerBoss) {
        this(0, 0, autoServerBoss);
    }

    /**
     * Opens the arena and, once entered, invites the given connection and user if both ids are
     * nonzero.
     */
    public BattleArenaScene(int connectionId, int userId) {
        this(connectionId, userId, false);
    }

    public BattleArenaScene() {
        this(0, 0, false);
    }

    /**
     * Leaves the match making queue first so the player is not queued and inviting at once, sends
     * the player's info ahead of the invite addressed to the target, and switches the free-battle
     * tab to its waiting page with a 10-second timeout.
     */
    private void sendInvite(int toConnectionId, int toUserId) {
        cancelMatchMaking();
        BattleUtils.sendPlayerInfo();
        InviteNCmd inviteCmd = createInviteCommand();
        inviteCmd.toConnectionId = toConnectionId;
        inviteCmd.toUserId = toUserId;
        Game.network.sendTCP(inviteCmd);
        showInviteWaiting();
        AnalyticsLogger.logOnlineInvite();
    }

    /**
     * Keeps the highest index seen so an out-of-order message cannot move the poll cursor
     * backward; receiving 12 then 9 leaves lastChatIndex at 12. Banned messages are shown grey
     * with masked text in place of their content.
     */
    private void onChatReceived(Connection c, ChatNCmd incomingCmd) {
        int index = incomingCmd.index;
        if (index > lastChatIndex) {
            lastChatIndex = index;
        }
        if (incomingCmd.banned) {
            incomingCmd.color = 0x999999ff;
            incomingCmd.content = "************";
        }
        chatPanel.addColoredMessage(incomingCmd.sender, incomingCmd.content, incomingCmd.color);
    }

    @Override
    public void connected(Connection connection) {
    }

    /**
     * Dispatches on the numeric code; codes without a case are ignored. Codes 60, 61 and 62 reopen
     * listLoading, with 62 first adding bot rows and 60 first adding a More button.
     */
    private void onFastCommand(Connection connection, FastNCmd cmd) {
        switch (cmd.code) {
            case 62:
                showRandomPlayers();
                listLoading = true;
                break;
            case 61:
                listLoading = true;
                break;
            case 60:
                addMoreButton();
                listLoading = true;
                break;
            // Codes 44, 41 and 43 each show a toast and return the free-battle tab to its list;
            // the invite timeout still pending afterwards then finds the list page and does
            // nothing.
            case 44:
                Toast2.showToast(Game.tModel.invited_by_other_player);
                freeBattleView.showPage(STATE_FB_LIST);
                break;
            case 42:
                AnalyticsLogger.logOnlineInviteAccept();
                break;
            case 41:
                Toast2.showToast(Game.tModel.opponent_cancel_invitation);
                freeBattleView.showPage(STATE_FB_LIST);
                AnalyticsLogger.logOnlineInviteDeny();
                break;
            // The flag is only set from the scroll position when not already set, so a scroll
            // requested by onSend is not overwritten.
            case 30:
                if (!needsRefresh) {
                    needsRefresh = chatPanel.isScrolledToBottom();
                }
                break;
            case 31:
                if (needsRefresh) {
                    chatPanel.scrollToBottom();
                }
                needsRefresh = false;
                break;
            case 40:
                cancelMatchMaking();
                break;
            case 43:
                Toast2.showToast(Game.tModel.inviting_player_invited_you);
                freeBattleView.showPage(STATE_FB_LIST);
                break;

            // When tryBotMatch starts a bot battle the scene is left; when no bot matches, control
            // falls into the failure handling of 102.
            case 103:
                if (tryBotMatch()) {
                    AppLog.info("need bot");
                    break;
                }
                // no bot available: handled as a failed match making
            case 102:
                // Returns to the match view and answers code 200 on the connection that reported
                // the failure.
                Toast2.showToast(Game.tModel.fail_to_match_making);
                matchView.showPage(STATE_MM_VIEW);
                AnalyticsLogger.logOnlineFindMatchFail();
                connection.sendTCP(new FastNCmd(200));
                break;

            // Goes back to the main menu through handleBack, which also withdraws any invite or
            // queue entry, and then shows the message.
            case 302:
                handleBack();
                TextStrings model = Game.tModel;
                Toast2.showMessageSimple(model.same_user_in_server, model.same_user_in_server_description);
                break;

            // Builds an invite from the profile, flags it as match making, and sends it back on
            // the same connection.
            case 104:
                InviteNCmd invite = createInviteCommand();
                invite.isMatchMaking = true;
                connection.sendTCP(invite);
                break;

            // Marks the player banned, shows the banned image on the hero card, and reloads the
            // list from the start so rows are rebuilt without invite buttons; the reload only goes
            // out if listLoading is open at that moment.
            case 301:
                heroCard.setContent(new Image(bannedDrawable));
                TextStrings texts = Game.tModel;
                Toast2.showMessageSimple(texts.banned, texts.banned_description);
                banned = true;
                requestFreeBattleList(true);
                break;
        }
    }

    /**
     * Clears the race's countdown, caption, rewards and ranking before requesting, so stale values
     * are not shown while waiting or after a failure. Null remain_seconds or top_size in the reply
     * fall back to 0.
     */
    private void loadRaceInfo(RaceType raceType) {
        final TimerLabel countdown = raceCountdowns[raceType.index];
        countdown.reset(0);
        final Label topLabel = raceTopLabels[raceType.index];
        topLabel.setText(Game.tModel.top_players_will_receive_btmp(0));
        final RewardDisplay rewardDisplay = raceRewardLists[raceType.index];
        rewardDisplay.clearChildren();
        final Table table = raceTables[raceType.index];
        table.clearChildren();
        GameServerApi.getCurrentRace(raceType, new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                // A transport failure or non-200 status leaves the cleared widgets as they are.
                if (!this.success || this.responseCode != 200) {
                    AppLog.info("request get current race failed");
                    return;
                }
                try {
                    RaceInfoHttp info = GameServerApi.parseJson(RaceInfoHttp.class, this.body);
                    rewardDisplay.setRewardData(new Reward(info.reward));
                    rewardDisplay.claim();
                    rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Conquer, false);
                    countdown.reset(info.remain_seconds != null ? info.remain_seconds : 0);
                    topLabel.setText(Game.tModel.top_players_will_receive_btmp(info.top_size != null ? info.top_size : 0));
                    fillRaceRanking(info, table);
                } catch (Exception e) {
                    AppLog.errorWithThrowable("process currente race response error", e);
                }
            }
        });
    }

    /**
     * Requests all three races; each reply fills only the widgets of its own race index.
     */
    private void refreshAllRaces() {
        loadRaceInfo(RaceType.Daily);
        loadRaceInfo(RaceType.Weekly);
        loadRaceInfo(RaceType.Monthly);
    }

    /**
     * Returns true only when an invite was waiting, after returning to the list and sending code
     * 40; findMatchButton and handleBack use the result to decide whether to send their own code.
     */
    private boolean cancelPendingInvite() {
        if (freeBattleView.getCurrentName().equals(STATE_FB_WAIT)) {
            freeBattleView.showPage(STATE_FB_LIST);
            Game.network.sendTCP(new FastNCmd(40));
            return true;
        }
        return false;
    }

    @Override
    public void disconnected(Connection connection) {
    }

    /**
     * Asks for chat messages after the last index seen.
     */
    private void requestRecentChats() {
        Game.network.sendTCP(new RequestRecentChatsNCmd(lastChatIndex + 1));
    }

    @Override
    public void idle(Connection connection) {
    }

    /**
     * Returns at once while a previous request is pending, so the table is only cleared when a
     * request really goes out. A reset clears the rows and rewinds the cursor so the request
     * starts at index 0; otherwise it continues after lastListIndex.
     */
    private void requestFreeBattleList(boolean reset) {
        if (!listLoading) {
            return;
        }

        if (reset) {
            listTable.clearChildren();
            lastListIndex = -1;
        }
        listLoading = false;

        Game.network.sendTCP(new RequestFreeBattleListNCmd(sortMode, lastListIndex + 1));
    }

    /**
     * clearActions drops an earlier timeout before the new one is added, so each invite gets a
     * full 10 seconds; when it fires, cancelPendingInvite only acts if the wait page is still
     * showing.
     */
    private void showInviteWaiting() {
        freeBattleView.showPage(STATE_FB_WAIT);
        freeBattleView.clearActions();
        freeBattleView.addAction(Actions.sequence(
                Actions.delay(10), Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        cancelPendingInvite();
                    }
                })
        ));
    }

    /**
     * Adds rows for bots from the dynamic data, at most onlineBotsToShow distinct bots in random
     * order. Their status is 3 or 4, which addPlayerRow shows without an invite button, and their
     * connection and user ids are 0. Nothing is added when either the bot list or the limit is
     * empty.
     */
    private void showRandomPlayers() {
        final DynamicIndex data = Game.dynamicData;
        ArrayList<OnlineBotEntry> botList = data.onlineBotList;
        int maxBots = data.constants.onlineBotsToShow;

        if (botList.size() <= 0 || maxBots <= 0) {
            return;
        }

        // Example: 8 bots and a limit of 3 gives indices 0 to 7 shuffled and cut down to the first
        // three.
        maxBots = Math.min(maxBots, botList.size());

        Random rand = new Random(System.currentTimeMillis());
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0, len = botList.size(); i < len; i++) {
            indices.add(i);
        }
        Collections.shuffle(indices, rand);
        while (indices.size() > maxBots) {
            indices.remove(indices.size() - 1);
        }

        for (int i = 0; i < maxBots; i++) {
            OnlineBotEntry onlineEntry = botList.get(indices.get(i));
            OnlineBotDetails onlineDetails = onlineEntry.getDetails();
            PlayerInfoSimpleNCmd info = new PlayerInfoSimpleNCmd();
            info.connectionId = 0;
            info.hero = onlineDetails.hero.hero;
            info.heroLevel = onlineDetails.heroLevel;
            info.index = 0;
            info.rating = onlineEntry.rating;
            info.defense = onlineDetails.power;
            // Status is drawn at random between 3 and 4, and ping below from 10 to 109 inclusive.
            info.status = rand.nextBoolean() ? (byte) 3 : (byte) 4;
            info.ping = 10 + rand.nextInt(100);
            info.userId = 0;
            info.userName = onlineEntry.displayName;
            addPlayerRow(info);
        }
    }

    /**
     * Works in two passes: it first collects the icons of every listed hero and blocks until
     * assets has loaded them, because createSlotTable draws from that bag; then it builds a row
     * for each non-null entry with rank, avatar, name and score. A missing rank or score prints a
     * dash. Rows are appended, relying on loadRaceInfo having cleared the table.
     */
    private void fillRaceRanking(RaceInfoHttp info, Table table) {
        int userId = Game.profile.getUserId();
        if (info.list != null && info.list.length > 0) {
            DynamicIndex dynamicData = Game.dynamicData;
            PointerGroup pg = new PointerGroup();
            for (int i = 0, len = info.list.length; i < len; i++) {
                Hero hero = info.list[i] != null ? dynamicData.getHero(info.list[i].last_hero) : null;
                if (hero != null) {
                    pg.addPointer(hero.icon);
                }
            }
            Game.sharedResources.addGroupToBatch(assets, pg);
            assets.waitUntilLoaded();

            for (int i = 0, len = info.list.length; i < len; i++) {
                RaceUserInfoHttp uInfo = info.list[i];
                if (uInfo != null) {
                    Table t = Game.uiController.createTable();
                    t.top().left();
                    t.defaults().left();
                    t.add(Game.uiController.createNormalLabel(uInfo.rank != null ? TextFormat.format(uInfo.rank) : "-", Align.center)).minWidth(40);
                    Actor avatar;
                    if (uInfo.banned != null && uInfo.banned) {
                        avatar = Game.uiController.createActorTable(new Image(bannedDrawable), 0, null);
                    } else {
                        avatar = Game.uiController.createSlotTable(assets, dynamicData.getHero(uInfo.last_hero), null);
                    }
                    avatar.setTouchable(Touchable.disabled);
                    t.add(avatar).size(CARD_SIZE_SMALL / 2).padLeft(DEFAULT_PADDING / 3);
                    {
                        Table t2 = Game.uiController.createTable();
                        String uName = LoginHelper.nameOrIdFallback(uInfo.user_name, uInfo.user_id);
                        Actor userLabel = Game.uiController.createNormalLabel(uName);
                        // user_id is boxed, so the null check avoids unboxing null before
                        // comparing it with the profile's id; a match tints the name red.
                        if (uInfo.user_id != null && uInfo.user_id == userId) {
                            userLabel.setColor(Color.RED);
                        }
                        t2.add(userLabel).top().left();
                        t2.row();
                        t2.add(Game.uiController.createNormalLabel(uInfo.score != null ? TextFormat.format(uInfo.score) : "-")).top().left();
                        t.add(t2).left().top().padLeft(10);
                    }
                    t.row();
                    {
                        Table t2 = Game.uiController.createTable();
                        t2.top().left();
                        // Each row is wrapped with a divider image below it and registered with
                        // the navigator so it can take focus.
                        t2.add(t).top().left();
                        t2.row();
                        t2.add(new Image(Game.uiController.getDrawableTabK())).expandX().fillX();
                        navigator.addFocusable(t2);
                        table.add(t2).top().left().padLeft(DEFAULT_PADDING * 2 / 3).padRight(DEFAULT_PADDING * 2 / 3).expandX().fill();
                        table.row();
                    }
                }
            }
        }
    }

    /**
     * Appends a More button as the last row; pressing it empties its cell, removing the button and
     * its top spacing, and requests the page after lastListIndex.
     */
    private void addMoreButton() {
        final Actor moreButton = Game.uiController.createTextButton(Game.tModel.more);
        final Cell cell = listTable.add(moreButton).expandX();
        listTable.row();
        moreButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cell.spaceTop(0);
                cell.setActor(null);
                requestFreeBattleList(false);
            }
        });
        navigator.addFocusable(moreButton);
    }

    /**
     * Maps the status to a caption and whether an invite is allowed: only status 1 is invitable,
     * statuses 1 and 2 append the ping when the session enables it, and unknown values show the
     * none text. A ban on the local player overrides every status.
     */
    private void addPlayerRow(PlayerInfoSimpleNCmd info) {
        boolean connectable;

        String statusString;
        switch (info.status) {
            case 1:
                if (Game.sessionApi.showGameServerPing) {
                    statusString = Game.tModel.text_then_ping_tmp(Game.tModel.avaiable, info.ping);
                } else {
                    statusString = Game.tModel.avaiable;
                }
                connectable = true;
                break;
            case 2:
                if (Game.sessionApi.showGameServerPing) {
                    statusString = Game.tModel.text_then_ping_tmp(Game.tModel.in_free_battle, info.ping);
                } else {
                    statusString = Game.tModel.in_free_battle;
                }
                connectable = false;
                break;
            case 3:
                statusString = Game.tModel.queue_in_match_making;
                connectable = false;
                break;
            case 4:
                statusString = Game.tModel.in_match_making;
                connectable = false;
                break;
            case 5:
                statusString = Game.tModel.banned;
                connectable = false;
                break;
            default:
                statusString = Game.tModel.none;
                connectable = false;
                break;
        }

        if (banned) {
            connectable = false;
        }

        Actor userLabel = Game.uiController.createNormalLabel(LoginHelper.truncatedNameOrId(info.userName, info.userId, 16));

        // The hero icon is loaded synchronously so the slot table can draw it; an unknown hero
        // skips the load.
        Hero hero = Game.dynamicData.getHero(info.hero);
        if (hero != null) {
            Game.sharedResources.addPointerToBatch(assets, hero.icon);
            assets.waitUntilLoaded();
        }

        final Actor avatar;
        // Status 5 shows the banned image instead of the hero.
        if (info.status == 5) {
            avatar = Game.uiController.createActorTable(new Image(bannedDrawable), 0, null);
        } else {
            avatar = Game.uiController.createSlotTable(assets, Game.dynamicData.getHero(info.hero), info.heroLevel);
        }
        avatar.setTouchable(Touchable.disabled);

        LabelledTable ratingTable = Game.uiController.createCupLabel(info.rating);
        LabelledTable powerTable = Game.uiController.createShieldLabel(info.defense);
        Actor statusLabel = Game.uiController.createNormalLabel(statusString);

        Table infoTable = Game.uiController.createTable().top().left();
        infoTable.defaults().left();
        infoTable.add(userLabel).colspan(2);
        infoTable.row();
        infoTable.add(ratingTable);
        infoTable.add(powerTable).spaceLeft(DEFAULT_PADDING / 3).expandX();
        infoTable.row().spaceTop(DEFAULT_PADDING / 6);
        infoTable.add(statusLabel).colspan(2);

        final Actor button;
        if (connectable) {
            button = Game.uiController.createTextButton(Game.tModel.invite);
        } else {
            button = null;
        }

        Table infoRow = Game.uiController.createTable();
        infoRow.add(avatar).size(CARD_SIZE_SMALL);
        infoRow.add(infoTable).expand().fill().spaceLeft(AVATAR_GAP / 3);
        if (button != null) {
            infoRow.add(button).spaceLeft(DEFAULT_PADDING / 3).width(DEFAULT_PADDING * 10 / 3);
        }

        // Each player row is followed by a divider and a 15-unit space before the next row.
        listTable.add(infoRow).expandX().fill().top().left()
                .padLeft(DEFAULT_PADDING / 2)
                .padRight(DEFAULT_PADDING / 2)
                .padTop(DEFAULT_PADDING / 2);
        listTable.row();
        listTable.add(new Image(Game.uiController.getDrawableTabK())).expandX().fillX()
                .padRight(DEFAULT_PADDING / 3)
                .padLeft(DEFAULT_PADDING / 3);
        listTable.row().spaceTop(DEFAULT_PADDING / 2);

        if (button != null) {
            // The ids are copied into final locals so the listener invites this row's player.
            final int connId = info.connectionId;
            final int uId = info.userId;
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    sendInvite(connId, uId);
                }
            });
            navigator.addFocusable(button);
        }

        // Advances the paging cursor to this row's index, so the next request continues after the
        // row added last.
        lastListIndex = info.index;
    }

    /**
     * Runs once at the end of create: loads the races and the first list page, sends code 300, and
     * also code 200 when the network is not ready, then sends a constructor-supplied invite, lets
     * the tutorial helper decide the tab, and saves the profile.
     */
    private void onSceneEntered() {
        refreshAllRaces();
        requestFreeBattleList(true);
        Game.network.sendTCP(new FastNCmd(300));
        if (!Game.network.isReady()) {
            Game.network.sendTCP(new FastNCmd(200));
        }

        if (this.pendingConnectionId != 0 && this.pendingUserId != 0) {
            tabs.selectKey(freeBattleTabName);
            sendInvite(this.pendingConnectionId, this.pendingUserId);
            this.pendingConnectionId = 0;
            this.pendingUserId = 0;
        }

        if (Tutorials.showBattleArena(navigator, stage, matchButton)) {
            if (this.autoServerBoss) {
                tabs.selectKey(serverBossTabName);
            }
        } else {
            this.autoServerBoss = true;
        }

        Game.profileStore.save();
    }

    /**
     * Music is only fetched when enabled; a failure turns music off in the saved config so later
     * code skips it. The banned image and a panel background with 15-pixel borders come from the
     * resources declared in getResources.
     */
    private void loadAssets() {

        if (Game.config.enableMusic) {
            try {
                this.bgMusic = (Music) resources.getResource(Game.services.homeMusic);
            } catch (Exception e) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }

        this.bannedDrawable = new TextureRegionDrawable(resources.getResourceTyped(Game.services.onlineBanned, TextureRegion.class));
        this.panelBackground = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15));
    }

    /**
     * Only acts while the waiting page shows, so calling it when not queued sends nothing.
     */
    private void cancelMatchMaking() {
        if (matchView.getCurrentName().equals(STATE_MM_WAIT)) {
            Game.network.sendTCP(new FastNCmd(101)); // cancel match making
            matchView.showPage(STATE_MM_VIEW);
        }
    }

    /**
     * Fills the invite from the profile: id, name, computed power, revealed rating, hero and
     * level. getLevelIndexOf is zero-based, so index 0 is sent as level 1.
     */
    private InviteNCmd createInviteCommand() {
        Profile profile = Game.profile;
        InviteNCmd inviteCmd = new InviteNCmd();
        inviteCmd.fromUserId = profile.getUserId();
        inviteCmd.fromUserName = profile.getUserName();
        inviteCmd.fromPower = BattleUtils.computeProfilePower();
        inviteCmd.fromMmRating = profile.rating.reveal();
        inviteCmd.fromHero = profile.hero;
        inviteCmd.fromHeroLevel = profile.upgradeData.getLevelIndexOf(profile.hero) + 1;
        return inviteCmd;
    }

    /**
     * Builds the free battle tab as two pages: the scrollable list with sort and refresh buttons,
     * and the waiting page with a cancel button. Any press on the three list buttons disables all
     * three for 2 seconds and requests a fresh list from index 0.
     */
    private Table buildFreeBattleTab() {
        listTable = Game.uiController.createTable().top().left();
        listTable.top().left();

        AutoScrollPane bodyScroll = Game.uiController.createFadeScrollPane(true, listTable);

        Table bodyBackground = Game.uiController.createTable();
        {
            NinePatch bodyNinePatch = new NinePatch(
                    resources.getResourceTyped(Game.services.commonMissionBg,
                            TextureRegion.class),
                    10,
                    10,
                    10,
                    10);
            bodyBackground.setBackground(new NinePatchDrawable(bodyNinePatch));
        }
        bodyBackground.add(bodyScroll).expand().fill();

        Label sortLabel = Game.uiController.createNormalLabel(Game.tModel.sort_by_colon);
        final Button sortTimeButton = Game.uiController.createTextButton(Game.tModel.time);
        final Button sortDefenseButton = Game.uiController.createTextButton(Game.tModel.defense);
        final Button refreshButton = Game.uiController.createTextButton(Game.tModel.refresh);
        Table sortTable = Game.uiController.createTable();
        sortTable.add(sortLabel);
        sortTable.add(sortTimeButton).spaceLeft(DEFAULT_PADDING / 6).width(DEFAULT_PADDING * 10 / 3);
        sortTable.add(sortDefenseButton).spaceLeft(DEFAULT_PADDING / 6).width(DEFAULT_PADDING * 10 / 3);
        sortTable.add().expand();
        sortTable.add(refreshButton).width(DEFAULT_PADDING * 10 / 3);

        Table leftTable = Game.uiController.createTable();
        leftTable.add(bodyBackground).expand().fill();
        leftTable.row();
        leftTable.add(sortTable).expandX().fill().padBottom(DEFAULT_PADDING / 3);

        Label waitText = Game.uiController.createNormalLabel(Game.tModel.wait_for_opponent_answer, Align.center, true);
        Actor waitCancelButton = Game.uiController.createTextButton(Game.tModel.cancel);
        Table rightTable = Game.uiController.createTable();
        rightTable.add(waitText).width(DEFAULT_PADDING * 10);
        rightTable.row().spaceTop(DEFAULT_PADDING / 2);
        rightTable.add(waitCancelButton);

        freeBattleView = new PageSwitcher();
        freeBattleView.addPage(STATE_FB_LIST, leftTable);
        freeBattleView.addPage(STATE_FB_WAIT, rightTable);

        Table freeBattleTab = Game.uiController.createTable().top().left();
        freeBattleTab.add(freeBattleView).expand().fill();

        final Runnable disableRefreshButtons = new Runnable() {
            @Override
            public void run() {
                // prevent spam
                Toast2.disableButtonFor(refreshButton, 2);
                Toast2.disableButtonFor(sortDefenseButton, 2);
                Toast2.disableButtonFor(sortTimeButton, 2);
            }
        };

        refreshButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                disableRefreshButtons.run();
                requestFreeBattleList(true);
            }
        });
        navigator.addFocusable(refreshButton);

        // From the starting mode 1, one press gives 3, a second 2, a third 3 again.
        sortDefenseButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                disableRefreshButtons.run();
                if (sortMode == 3) {
                    sortMode = 2;
                } else {
                    sortMode = 3;
                }
                requestFreeBattleList(true);
            }
        });
        navigator.addFocusable(sortDefenseButton);

        // From the starting mode 1, one press gives 0 and the next 1; after a defense sort, one
        // press returns to 1.
        sortTimeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                disableRefreshButtons.run();
                if (sortMode == 1) {
                    sortMode = 0;
                } else {
                    sortMode = 1;
                }
                requestFreeBattleList(true);
            }
        });
        navigator.addFocusable(sortTimeButton);

        waitCancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancelPendingInvite();
            }
        });
        navigator.addFocusable(waitCancelButton);

        return freeBattleTab;
    }

    /**
     * Builds the left panel: the player's hero card with name, rating, power and an ignore-invite
     * toggle, and the chat panel below it, which reports sent messages to onSend. The toggle
     * writes the config and saves it on every change.
     */
    private Table buildProfilePanel() {

        chatPanel = new ChatPanel(navigator);

        chatPanel.applyBackground(new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonChat, TextureRegion.class), 15, 15, 15, 15)));

        chatPanel.setListener(this);

        Table profileContent = Game.uiController.createTable();
        profileContent.setBackground(new NinePatchDrawable(Game.uiController.createPanelPatch()));
        profileContent.pad(0);

        Table playerCard = Game.uiController.createTable();
        playerCard.left();
        heroCard = Game.uiController.createSlotTable(assets, Game.dynamicData.getHero(Game.profile.hero), Game.profile.upgradeData.getLevelIndexOf(Game.profile.hero) + 1);
        heroCard.setTouchable(Touchable.disabled);

        Actor profileName = Game.uiController.createNormalLabel(LoginHelper.truncatedNameOrId(Game.profile.getUserName(), Game.profile.getUserId(), 16));
        LabelledTable profileRating = Game.uiController.createCupLabel(Game.profile.rating.reveal());
        LabelledTable profileDefense = Game.uiController.createShieldLabel(BattleUtils.computeProfilePower());

        final Button ignoreInviteCheckBox = Game.uiController.createToggleButton();
        ignoreInviteCheckBox.setChecked(Game.config.ignoreInvite);
        ignoreInviteCheckBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Game.config.ignoreInvite = ignoreInviteCheckBox.isChecked();
                Game.configStore.save();
            }
        });
        Table cardInfo = Game.uiController.createTable();
        cardInfo.defaults().left();
        cardInfo.add(profileName).colspan(2);
        cardInfo.row().spaceTop(DEFAULT_PADDING / 6);
        cardInfo.add(profileRating).colspan(2);
        cardInfo.row().spaceTop(DEFAULT_PADDING / 6);
        cardInfo.add(profileDefense).colspan(2);
        cardInfo.row().spaceTop(DEFAULT_PADDING / 6);
        cardInfo.add(ignoreInviteCheckBox).spaceTop(DEFAULT_PADDING / 6);
        cardInfo.add(Game.uiController.createNormalLabel(Game.tModel.ignore_invite));
        playerCard.add(heroCard).size(CARD_SIZE - 2);
        playerCard.add(cardInfo).spaceLeft(DEFAULT_PADDING / 3).top().left();


        Table chatTable = Game.uiController.createTable().top().left();
        chatTable.add(chatPanel).expand().fill().pad(DEFAULT_PADDING / 6);

        profileContent.add(playerCard).left().padTop(DEFAULT_PADDING * 2 / 3).padLeft(DEFAULT_PADDING * 2 / 3);
        profileContent.row();
        profileContent.add(chatTable).bottom().expand().fill();

        Table profilePanel = Game.uiController.createTable();
        // An empty spacer row 70 high sits above the content, which its negative top pad then
        // pulls up by 5.
        profilePanel.add().height(DEFAULT_PADDING * 7 / 3).padLeft(DEFAULT_PADDING * 8 / 3);
        profilePanel.row();
        profilePanel.add(profileContent).expand().fill().padTop(-DEFAULT_PADDING / 6);

        return profilePanel;
    }

    /**
     * Builds the match making page: a nested TabPanel, held in a local variable separate from the
     * scene's tabs field, with one race page per period, plus a column with the find match,
     * refresh and history buttons. matchView switches between this view and the queue waiting
     * panel.
     */
    private Actor buildMatchMakingTab() {
        final TabPanel tabs = new TabPanel(TabPanel.TabType.Pvp, navigator);

        final Actor dailyTab = buildRaceTab(RaceType.Daily);
        final Actor weeklyTab = buildRaceTab(RaceType.Weekly);
        final Actor monthlyTab = buildRaceTab(RaceType.Monthly);

        tabs.addButton(Game.tModel.daily, dailyTab);
        tabs.addButton(Game.tModel.weekly, weeklyTab);
        tabs.addButton(Game.tModel.monthly, monthlyTab);

        // Only logs which race page was shown.
        tabs.setPageListener(new PageSwitcher.PageListener() {

            @Override
            public void onPageShown(PageSwitcher.Page newPage) {
                if (newPage.getActor() == dailyTab) {
                    AnalyticsLogger.logOnlineDailyClick();
                } else if (newPage.getActor() == weeklyTab) {
                    AnalyticsLogger.logOnlineWeeklyClick();
                } else if (newPage.getActor() == monthlyTab) {
                    AnalyticsLogger.logOnlineMonthlyClick();
                }
            }

            @Override
            public void onPageChanged(PageSwitcher.Page oldPage, PageSwitcher.Page newPage) {
            }

        });

        Drawable findMatchUp = new TextureRegionDrawable(resources.getResourceTyped(Game.services.onlineBtnFindMatchOn, TextureRegion.class));
        Drawable findMatchDown = new TextureRegionDrawable(resources.getResourceTyped(Game.services.onlineBtnFindMatchOff, TextureRegion.class));
        Drawable findMatchDisabled = new TextureRegionDrawable(resources.getResourceTyped(Game.services.onlineBtnFindMatchDisable, TextureRegion.class));
        Button.ButtonStyle buttonStyle = new Button.ButtonStyle(findMatchUp, findMatchDown, null);
        buttonStyle.disabled = findMatchDisabled;
        final Button findMatchButton = Game.uiController.createButton(buttonStyle);
        this.matchButton = findMatchButton;
        final Button refreshButton = Game.uiController.createTextButton(Game.tModel.refresh);
        final Button historyButton = Game.uiController.createTextButton(Game.tModel.history);

        Table leftTable = Game.uiController.createTable().top();
        leftTable.add(findMatchButton).top().left();
        leftTable.row();
        leftTable.add().expand().fill();
        leftTable.row();
        leftTable.add(refreshButton).spaceTop(DEFAULT_PADDING / 6).fill();
        leftTable.row();
        leftTable.add(historyButton).spaceTop(DEFAULT_PADDING / 6).fill();

        Table topPanel = Game.uiController.createTable().top().left();
        topPanel.add(tabs).expand().fill().top().left();
        topPanel.add(leftTable).expandY().fill().spaceLeft(DEFAULT_PADDING / 3)
                .padRight(DEFAULT_PADDING / 3);

        Label waitText = Game.uiController.createNormalLabel(Game.tModel.waiting_for_match);
        Button cancelButton = Game.uiController.createTextButton(Game.tModel.cancel);
        Table waitPanel = Game.uiController.createTable();
        waitPanel.add(waitText);
        waitPanel.row().spaceTop(DEFAULT_PADDING / 3);
        waitPanel.add(cancelButton);

        matchView = new PageSwitcher();
        matchView.addPage(STATE_MM_VIEW, topPanel);
        matchView.addPage(STATE_MM_WAIT, waitPanel);

        // Disables itself for 5 seconds, withdraws a pending invite or otherwise sends code 106,
        // then sends the player's info before code 100 and shows the waiting panel.
        findMatchButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Toast2.disableButtonFor(findMatchButton, 5);
                Game.hudView.rightPanel.fadeOutCurrent();
                if (!cancelPendingInvite()) {
                    Game.network.sendTCP(new FastNCmd(106));
                }
                BattleUtils.sendPlayerInfo();
                Game.network.sendTCP(new FastNCmd(100)); // do match making
                matchView.showPage(STATE_MM_WAIT);
                AnalyticsLogger.logOnlineFindMatchClick();
            }
        });
        navigator.addFocusable(findMatchButton);
        // The find match button takes the initial focus.
        navigator.focusActor(findMatchButton);

        // Reloads all three races, at most once every 2 seconds.
        refreshButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // prevent spam
                Toast2.disableButtonFor(refreshButton, 2);
                refreshAllRaces();
                AnalyticsLogger.logOnlineTopRefresh();
            }
        });
        navigator.addFocusable(refreshButton);
        navigator.setNeighbors(refreshButton, null, null, findMatchButton, null);

        historyButton.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Toast2.disableButtonFor(historyButton, 5);
                Game.sceneManager.pushScene(new RaceHistoryScene());
                AnalyticsLogger.logOnlineHistoryClick();
            }
        });
        navigator.addFocusable(historyButton);

        cancelButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancelMatchMaking();
            }
        });
        navigator.addFocusable(cancelButton);

        return matchView;
    }

    /**
     * Builds one race page and stores its countdown, caption, reward display and ranking table at
     * the race's index for loadRaceInfo. It uses panelBackground, so loadAssets must have run.
     */
    private Actor buildRaceTab(RaceType type) {
        TimerLabel countdown = new TimerLabel(Game.tModel.after_space);
        this.raceCountdowns[type.index] = countdown;
        Label topLabel = Game.uiController.createNormalLabel(null);
        this.raceTopLabels[type.index] = topLabel;
        Table body = Game.uiController.createTable().top().left();
        this.raceTables[type.index] = body;
        AutoScrollPane list = Game.uiController.createFadeScrollPane(true, body);
        navigator.addFocusable(list);

        RewardDisplay mainRewardDisplay = new RewardDisplay(null, null, navigator).setResources(assets);
        this.raceRewardLists[type.index] = mainRewardDisplay;

        Table topPanel = Game.uiController.createTable();
        Drawable bg = new NinePatchDrawable(new NinePatch(resources.getResourceTyped(Game.services.commonRewardBorder, TextureRegion.class), 15, 15, 15, 15));
        topPanel.setBackground(bg);
        topPanel.pad(DEFAULT_PADDING / 2);
        topPanel.add(countdown);
        topPanel.row();
        topPanel.add(topLabel);
        topPanel.row();
        topPanel.add(mainRewardDisplay);

        Table panel = Game.uiController.createTable().top().left();
        panel.pad(DEFAULT_PADDING / 3);
        panel.add(topPanel).expandX().fill();
        panel.row().spaceTop(DEFAULT_PADDING / 3);
        panel.add(list).expand().fill();
        panel.setBackground(panelBackground);
        panel.pad(0);
        return panel;
    }

    /**
     * Builds the main tab panel in the order match making, free battle, server boss, overlays a
     * help button at the top right, and logs which tab is shown. Building the server boss tab also
     * starts its first load.
     */
    private Actor buildMainTabs() {
        this.tabs = new TabPanel(TabPanel.TabType.Shop, navigator);

        final Actor matchMakingTabPanel = buildMatchMakingTab();
        final Actor freeBattleTabPanel = buildFreeBattleTab();
        final Actor serverBossTabPanel = buildServerBossTab();

        final Button pvpButton = tabs.addButton(this.matchMakingTabName, matchMakingTabPanel);
        final Button freeButton = tabs.addButton(this.freeBattleTabName, freeBattleTabPanel);
        final Button bossButton = tabs.addButton(this.serverBossTabName, serverBossTabPanel);

        tabs.setBackground(new NinePatchDrawable(Game.uiController.createPanelPatch()));
        tabs.pad(DEFAULT_PADDING / 2);

        TextButton helpButton = Game.uiController.createTextButton(" ? ");
        helpButton.setStyle(Game.uiController.getGoldButtonStyle());

        Stack mainStack = new Stack();
        mainStack.add(tabs);
        mainStack.add(new Container<Button>(helpButton).top().right().pad(DEFAULT_PADDING / 2));

        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Cancelling the change event makes the Button revert its checked state, so the
                // help button never stays toggled.
                event.cancel();
                Tutorials.showHelpBattleArena(navigator, stage, pvpButton, freeButton, bossButton);
            }
        });
        navigator.addFocusable(helpButton);

        tabs.setPageListener(new PageSwitcher.PageListener() {

            @Override
            public void onPageShown(PageSwitcher.Page newPage) {
                if (newPage.getActor() == matchMakingTabPanel) {
                    AnalyticsLogger.logOnlineClick();
                } else if (newPage.getActor() == freeBattleTabPanel) {
                    AnalyticsLogger.logOnlineFreeBattleClick();
                }
            }

            @Override
            public void onPageChanged(PageSwitcher.Page oldPage, PageSwitcher.Page newPage) {
            }
        });

        return mainStack;
    }

    /**
     * Builds the server boss page and its request cycle. The current ServerBossHttp lives as the
     * enter button's user object: nextCallback sets it and every other callback and listener reads
     * it, so nothing else may run before the first successful load. Loading goes descriptor, then
     * last fight time, then status, with a top damage poll every 30 seconds; the fight, skip,
     * claim and info buttons all act on the stored boss.
     */
    private Actor buildServerBossTab() {

        final Container<Actor> bossCard = new Container<Actor>().size(CARD_SIZE);
        final Label bossName = Game.uiController.createEmptyLabel();
        Table leftTable = Game.uiController.createTable();
        leftTable.add(bossName);
        leftTable.row().spaceTop(0);
        leftTable.add(bossCard);

        final Label healthText = Game.uiController.createLargeLabel(null);
        final SideFillBar healthBar = new SideFillBar(Side.Left);
        final Label healthExplainText = Game.uiController.createNormalLabel(Game.tModel.kill_server_boss_and_get_reward, Align.center, true);
        final TimerLabel timeLeftText = new TimerLabel(Game.tModel.before_it_gone_in_space);
        healthBar.setBarHidden(false);
        Table rightTable = Game.uiController.createTable().top();
        rightTable.add(healthText);
        rightTable.row().spaceTop(DEFAULT_PADDING / 6);
        rightTable.add(healthBar).height(DEFAULT_PADDING * 5 / 6).expandX().fill();
        rightTable.row().spaceTop(0);
        rightTable.add(healthExplainText).fillX();
        rightTable.row().spaceTop(0);
        rightTable.add(timeLeftText);

        final Table damageBoard = Game.uiController.createTable().top();
        AutoScrollPane damageBoardScroll = Game.uiController.createFadeScrollPane(true, damageBoard);
        Table damageBoardBody = Game.uiController.createTable();
        damageBoardBody.add(damageBoardScroll).expand().fill();
        damageBoardBody.setBackground(panelBackground);
        damageBoardBody.pad(DEFAULT_PADDING / 3);

        final TextButton claimButton = Game.uiController.createTextButton(Game.tModel.claim_enter_reward);
        Button.ButtonStyle enterBtnStyle = new Button.ButtonStyle(
                new TextureRegionDrawable(resources.getResourceTyped(Game.services.levelStartButtonFight, TextureRegion.class)), new TextureRegionDrawable(resources.getResourceTyped(Game.services.levelStartButtonFightTouched, TextureRegion.class)),
                null);
        enterBtnStyle.disabled = new TextureRegionDrawable(resources.getResourceTyped(Game.services.levelStartButtonFightDisable, TextureRegion.class));
        final Button enterButton = Game.uiController.createButton(enterBtnStyle);
        // Enter starts disabled until a status reply shows no wait.
        enterButton.setDisabled(true);
        final TimerLabel enterWaitLabel = new TimerLabel(Game.tModel.please_wait_enter);
        enterWaitLabel.setAlignment(Align.center);
        enterWaitLabel.setVisible(false);
        // Claim, enter and the wait label share one cell; their visibility decides which one is
        // seen.
        Stack enterButtonStack = new Stack();
        enterButtonStack.add(claimButton);
        enterButtonStack.add(enterButton);
        enterButtonStack.add(enterWaitLabel);

        // The second value shown is the gem cost, set by updateSkip; the button is only visible
        // during a cooldown wait.
        final ValueButton skipButton = new ValueButton(
                Game.tModel.skip,
                0,
                0,
                ValueButton.LayoutMode.Upgrade);
        skipButton.setVisible(false);
        final Button infoButton = Game.uiController.createTextButton(Game.tModel.info);
        Table enterButtons = Game.uiController.createTable();
        enterButtons.add(enterButtonStack).fill().height(DEFAULT_PADDING * 10 / 3).minWidth(0);
        enterButtons.row().spaceTop(DEFAULT_PADDING / 6);
        enterButtons.add(skipButton).expandX().fill();
        enterButtons.row();
        enterButtons.add().expand();
        enterButtons.row();
        enterButtons.add(infoButton).fill();

        Table topTable = Game.uiController.createTable();
        topTable.add(Game.uiController.createNormalLabel(Game.tModel.top_damage_dealer));
        topTable.row();
        topTable.add(damageBoardBody).expand().fill();
        topTable.add(enterButtons).expandY().fill()
                .width(DEFAULT_PADDING * 6)
                .spaceLeft(DEFAULT_PADDING / 2);

        Table mainPanel = Game.uiController.createTable().top().left().pad(DEFAULT_PADDING / 3).padBottom(0);
        mainPanel.add(leftTable);
        mainPanel.add(rightTable).spaceLeft(DEFAULT_PADDING / 3).expandX().fill();
        mainPanel.row().spaceTop(DEFAULT_PADDING / 6);
        mainPanel.add(topTable).colspan(2).expand().fill();

        final Label nextServerBossName = Game.uiController.createLargeLabel(null);
        final PrototypeStack nextServerBoss = new PrototypeStack();
        final Label nextServerBossGoal = Game.uiController.createNormalLabel(null, Align.center, true);
        final TimerLabel nextServerBossCountdown = new TimerLabel(Game.tModel.start_after_space, null, false, true);
        Table nextServerBossUi = Game.uiController.createTable().top().pad(DEFAULT_PADDING / 3);
        nextServerBossUi.add(nextServerBossName);
        nextServerBossUi.row().spaceTop(DEFAULT_PADDING / 3);
        nextServerBossUi.add(nextServerBoss).expand().fill();
        nextServerBossUi.row().spaceTop(DEFAULT_PADDING / 3);
        nextServerBossUi.add(nextServerBossGoal).expandX().fill();
        nextServerBossUi.row().spaceTop(DEFAULT_PADDING * 2 / 3);
        nextServerBossUi.add(nextServerBossCountdown).padBottom(DEFAULT_PADDING);


        nextServerBoss.toBack();

        Table infoPanel = Game.uiController.createTable();
        final Label infoLabel = Game.uiController.createNormalLabel(null, Align.center, true);
        final Button infoRetryButton = Game.uiController.createTextButton(Game.tModel.retry);
        infoPanel.add(infoLabel).fill().width(PANEL_WIDTH * 5 / 8);
        infoPanel.row().spaceTop(DEFAULT_PADDING / 2);
        infoPanel.add(infoRetryButton);

        // The loaders switch this between an empty first page named none, the fight panel, the
        // preview and the message panel.
        final PageSwitcher statePageSwitcher = new PageSwitcher();
        statePageSwitcher.addPage("none", new Actor());
        statePageSwitcher.addPage(STATE_SB_CURRENT, mainPanel);
        statePageSwitcher.addPage(STATE_SB_NEXT, nextServerBossUi);
        statePageSwitcher.addPage(STATE_SB_NO, infoPanel);

        // Current skip price in gems, written by updateSkip and handed to the skip listener.
        final SecureInt skipCost = new SecureInt(0);

        // Final state once the boss outlives its due time: enter, wait label, skip and countdown
        // hidden, claim disabled with the no-reward caption. clearActions also stops the top
        // damage poll attached to the enter button.
        final Runnable noRewardRunnable = new Runnable() {
            @Override
            public void run() {
                enterButton.clearActions();
                claimButton.setText(Game.tModel.no_enter_reward);
                enterButton.setVisible(false);
                claimButton.setDisabled(true);
                enterWaitLabel.setVisible(false);
                skipButton.setVisible(false);
                healthExplainText.setText(Game.tModel.boss_is_gone_and_still_alive);
                timeLeftText.setVisible(false);
            }
        };

        // Shows a killed boss with an empty bar. Claim is enabled only when saved data holds a
        // positive last fight time; with data but no fight the caption says the reward was
        // received, and with no data claim stays disabled.
        final Runnable showDead = new Runnable() {
            @Override
            public void run() {
                ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();
                healthBar.setTargetFill(0);
                healthBar.setText(Game.tModel.dead);
                healthExplainText.setText(Game.tModel.boss_is_dead_claim_reward);
                timeLeftText.setVisible(false);
                enterButton.clearActions();
                enterButton.setVisible(false);
                enterWaitLabel.setVisible(false);
                skipButton.setVisible(false);
                claimButton.setDisabled(true);
                {
                    ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                    if (userData != null) {
                        if (userData.lastFightTime > 0) {
                            claimButton.setDisabled(false);
                        } else {
                            healthExplainText.setText(Game.tModel.next_boss_come_later);
                            claimButton.setText(Game.tModel.reward_enter_received);
                        }
                    }
                }
            }
        };

        // Picks the skip price from gems_to_skip_wait: the first entry above the last price paid,
        // or the last entry if none is above it. Example: prices 10, 20, 50 and lastSkipGems 10
        // give 20; lastSkipGems 50 gives 50. No saved data counts as 0 paid, and an empty array
        // leaves the previous price.
        final Runnable updateSkip = new Runnable() {
            @Override
            public void run() {
                ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();
                ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                int ss = userData != null ? userData.lastSkipGems.reveal() : 0;
                for (int i = 0, len = sbHttp.info.gems_to_skip_wait.length; i < len; i++) {
                    int gems = sbHttp.info.gems_to_skip_wait[i];
                    if (gems > ss || i == len - 1) {
                        skipCost.store(gems);
                        break;
                    }
                }
                skipButton.setSecondValue(skipCost.reveal());
            }
        };

        // Updates the fight panel from a status reply. Remaining health is total minus damage,
        // floored at 0; 1000 and 250 give 750 and a bar filled to 0.75. computeWaitSeconds sets
        // the enter state: 0 enables it, a positive value starts a cooldown with a skip offer, and
        // a negative value waits its absolute value with no skip. Zero health shows the boss dead.
        final HttpCallback statusCallback = new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                if (this.success && this.responseCode == 200) {
                    try {
                        ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();
                        ServerBossStatusHttp sbStatus = GameServerApi.parseJson(ServerBossStatusHttp.class, this.body);
                        long health = Math.max(0, sbStatus.health - sbStatus.damaged);
                        if (health > 0) {
                            healthBar.setTargetFill((((float) health) / sbStatus.health));
                            healthBar.setText(TextFormat.format(health));

                            // Time left is the due date minus the server's current time, converted
                            // from milliseconds to seconds.
                            timeLeftText.reset(TimeUnit.MILLISECONDS.toSeconds((DateUtils.parseDateTime(sbHttp.due_date)
                                    - sbStatus.current_time)));

                            long nextFight = computeWaitSeconds(sbHttp, sbStatus);

                            if (nextFight == 0) {
                                enterButton.setDisabled(false);
                                enterWaitLabel.setVisible(false);
                                skipButton.setVisible(false);
                            } else if (nextFight > 0) {
                                enterButton.setDisabled(true);
                                enterWaitLabel.setVisible(true);
                                enterWaitLabel.reset(nextFight);
                                skipButton.setVisible(true);
                                updateSkip.run();
                            } else {
                                enterButton.setDisabled(true);
                                // A negative wait is shown as its positive number of seconds.
                                enterWaitLabel.reset(nextFight * -1);
                                enterWaitLabel.setVisible(true);
                                skipButton.setVisible(false);
                            }

                            // Checked after the wait branches so that a past-due boss overrides
                            // whatever they set.
                            if (sbStatus.current_time >= DateUtils.parseDateTime(sbHttp.due_date)) {
                                noRewardRunnable.run();
                            }
                        } else {
                            showDead.run();
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error while reading server boss status", e);
                    }
                }
            }
        };

        // Rebuilds the damage board from the top list: icons of every listed hero are loaded and
        // waited for first, then the board is cleared and a row per non-null entry shows rank,
        // avatar, name and damage, with the player's own name in red. A null array leaves the
        // board as it was.
        final HttpCallback topCallback = new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                if (this.success && this.responseCode == 200) {
                    try {
                        ServerBossTrackHttp[] serverBossTopDamage = GameServerApi.parseJsonGeneric(ServerBossTrackHttp[].class,
                                ServerBossTrackHttp.class, body);
                        int userId = Game.profile.getUserId();
                        if (serverBossTopDamage != null) {
                            DynamicIndex data = Game.dynamicData;
                            PointerGroup pg = new PointerGroup();
                            for (ServerBossTrackHttp item : serverBossTopDamage) {
                                Hero hero = item != null ? data.getHero(item.last_hero) : null;
                                if (hero != null) {
                                    pg.addPointer(hero.icon);
                                }
                            }
                            Game.sharedResources.addGroupToBatch(assets, pg);
                            assets.waitUntilLoaded();

                            damageBoard.clearChildren();
                            for (ServerBossTrackHttp item : serverBossTopDamage) {
                                if (item != null) {
                                    Table t = Game.uiController.createTable();
                                    t.top().left();
                                    t.defaults().left();
                                    t.add(Game.uiController.createNormalLabel(TextFormat.format(item.rank), Align.center)).minWidth(40);
                                    Actor avatar;
                                    if (item.banned != null && item.banned) {
                                        avatar = Game.uiController.createActorTable(new Image(bannedDrawable), 0, null);
                                    } else {
                                        avatar = Game.uiController.createSlotTable(assets, data.getHero(item.last_hero), null);
                                    }
                                    avatar.setTouchable(Touchable.disabled);
                                    t.add(avatar).size(CARD_SIZE_SMALL / 2).padLeft(DEFAULT_PADDING / 3);
                                    {
                                        Table t2 = Game.uiController.createTable();
                                        String uName = LoginHelper.nameOrIdFallback(item.user_name, item.user_id);
                                        Actor userLabel = Game.uiController.createNormalLabel(uName);
                                        if (item.user_id != null && item.user_id == userId) {
                                            userLabel.setColor(Color.RED);
                                        }
                                        t2.add(userLabel).top().left();
                                        t2.row();
                                        t2.add(Game.uiController.createNormalLabel(TextFormat.format(item.damage))).top().left();
                                        t.add(t2).left().top().padLeft(10);
                                    }
                                    t.row();
                                    {
                                        Table t2 = Game.uiController.createTable();
                                        t2.top().left();
                                        t2.add(t).top().left();
                                        t2.row();
                                        t2.add(new Image(Game.uiController.getDrawableTabK())).expandX().fillX();
                                        damageBoard.add(t2).top().left().expandX().fill();
                                        damageBoard.row();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error while reading server boss top", e);
                    }
                }
            }
        };

        // Handles the fresh status fetched when enter is pressed. With health left and no wait it
        // saves the fight time locally, reports it to the server, and only starts the battle on
        // errorcode 0. With a wait it passes the same reply to statusCallback so the panel shows
        // it; with no health it shows the boss dead.
        final HttpCallback fightCallback = new HttpCallback(scheduler) {

            @Override
            protected void execute() {
                if (this.success && this.responseCode == 200) {
                    try {
                        final ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();

                        {
                            if (Game.dynamicData.getHero(sbHttp.in_game_details.hero.hero) != null) {
                                sbHttp.in_game_details.hero.hero = BOSS_HERO_ID;
                                sbHttp.in_game_details.hero.ai_type = BOSS_AI_TYPE;
                            }
                            final ServerBossStatusHttp sbStatus = GameServerApi.parseJson(ServerBossStatusHttp.class, this.body);
                            long health = Math.max(0, sbStatus.health - sbStatus.damaged);
                            if (health > 0) {
                                long nextFight = computeWaitSeconds(sbHttp, sbStatus);

                                if (nextFight == 0) {
                                    {
                                        // The map entry is created on the first fight and the
                                        // profile saved at once, so the local cooldown starts even
                                        // if the server update below fails.
                                        ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                                        if (userData == null) {
                                            userData = new ServerBossUserData();
                                            Game.profile.serverBossUserDataMap.put(sbHttp.id, userData);
                                        }
                                        userData.lastFightTime = sbStatus.current_time;
                                        Game.profileStore.save();
                                    }

                                    // The inner callback reuses this callback's executor.
                                    GameServerApi.updateFightTime(sbHttp.id, new HttpCallback(this.executor) {
                                        @Override
                                        protected void execute() {
                                            if (this.success && this.responseCode == 200) {
                                                ErrorableHttp result = GameServerApi.parseJson(ErrorableHttp.class, this.body);
                                                AppLog.info(this.body);
                                                if (result.errorcode == 0) {
                                                    String randomLevel;
                                                    // A boss with the BigBoss AI type fights on a fixed
                                                    // level; any other gets a random online level. The
                                                    // battle scene receives the boss and the status just
                                                    // parsed.
                                                    if (sbHttp.in_game_details.hero.ai_type == AiType.BigBoss) {
                                                        // change level for big boss
                                                        randomLevel = "mb006";
                                                    } else {
                                                        randomLevel = Game.dynamicData.getRandomOnlineLevel().lid;
                                                    }
                                                    Game.sceneManager.gotoScene(new ServerBossBattleScene(randomLevel, Side.Left,
                                                            BattleUtils.buildPickData(),
                                                            Game.profile.upgradeData, sbHttp, sbStatus));
                                                    AnalyticsLogger.logFightServerBoss(sbHttp.id);
                                                } else {
                                                    Toast2.showToast("Error update time to server");
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    Toast2.showToast(Game.tModel.can_not_fight_right_now);
                                    // statusCallback is given this callback's result and
                                    // scheduled, so it parses the same status body as if it had
                                    // made the request.
                                    statusCallback.onResult(success, responseCode, body);
                                    statusCallback.schedule();
                                }
                            } else {
                                Toast2.showToast(Game.tModel.boss_is_dead);
                                showDead.run();
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error while reading server boss status to fight", e);
                    }
                }
            }
        };

        // Finds the player's entry in the top list and maps its rank through the boss's reward
        // table. The reward scene is pushed only when saved data shows a fight, but any found
        // reward locks the claim button as received. Not being listed locks it with a toast, while
        // a parse error or failed request re-enables it for another try.
        final HttpCallback claimCallback = new HttpCallback(scheduler) {
            @Override
            protected void execute() {
                if (this.success && this.responseCode == 200) {
                    try {
                        ServerBossTrackHttp[] serverBossTopDamage = GameServerApi.parseJsonGeneric(ServerBossTrackHttp[].class,
                                ServerBossTrackHttp.class, body);
                        ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();
                        ServerBossTrackHttp myTrack = null;
                        int userId = Game.profile.getUserId();
                        for (int i = 0, len = serverBossTopDamage.length; i < len; i++) {
                            if (serverBossTopDamage[i].user_id != null && serverBossTopDamage[i].user_id.intValue() == userId) {
                                myTrack = serverBossTopDamage[i];
                                break;
                            }
                        }
                        if (myTrack != null) {
                            Reward reward = GameDataUtils.rewardForRank(myTrack.rank,
                                    sbHttp.info.rewards.byRanks());
                            if (reward != null) {
                                {
                                    ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                                    if (userData != null && userData.lastFightTime > 0) {
                                        Game.sceneManager.pushScene(new ServerBossRewardScene(sbHttp.id, (int) myTrack.rank, reward));
                                    }
                                }
                                claimButton.setDisabled(true);
                                claimButton.setText(Game.tModel.reward_enter_received);
                                healthExplainText.setText(Game.tModel.next_boss_come_later);
                            }
                        } else {
                            Toast2.showToast(Game.tModel.not_have_reward_to_claim);
                            claimButton.setDisabled(true);
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error while reading server boss top to claim reward", e);
                        Toast2.showToast(Game.tModel.can_not_claim_reward);
                        claimButton.setDisabled(false);
                    }
                } else {
                    Toast2.showToast(Game.tModel.can_not_connect_to_server);
                    claimButton.setDisabled(false);
                }
            }
        };

        // Loads the current boss: fetches the player's last fight time from the server into the
        // saved data and then requests the status for statusCallback. It also attaches a repeating
        // action to the enter button that requests the top list at once and every 30 seconds
        // after. The boss must already be the enter button's user object.
        final Runnable loadRunnable = new Runnable() {
            @Override
            public void run() {
                final ServerBossHttp sbHttp = (ServerBossHttp) enterButton.getUserObject();
                GameServerApi.fetchServerBossUserLastFightTime(sbHttp.id, new HttpCallback(scheduler) {
                    @Override
                    protected void execute() {
                        if (this.success && this.responseCode == 200) {
                            try {
                                AppLog.info(this.body);
                                ServerBossUserLastFightTime result =
                                        GameServerApi.parseJson(ServerBossUserLastFightTime.class, this.body);
                                if (result.errorcode == 0) {
                                    long lastFightTime = DateUtils.parseDateTime(result.last_fight_time);
                                    ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                                    if (userData == null) {
                                        userData = new ServerBossUserData();
                                        Game.profile.serverBossUserDataMap.put(sbHttp.id, userData);
                                    }
                                    // Only the in-memory profile is updated here; no save follows
                                    // in this callback.
                                    userData.lastFightTime = lastFightTime;

                                    GameServerApi.getServerBossStatus(sbHttp.id, statusCallback);
                                } else {
                                    Toast2.showToast(Game.tModel.error_processing_server);
                                }
                            } catch (Exception e) {
                                Toast2.showToast(Game.tModel.error_processing_server);
                            }
                        }
                    }
                });
                enterButton.addAction(Actions.forever(Actions.sequence(
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                GameServerApi.getServerBossTop(sbHttp.id, sbHttp.info.top_size, topCallback);
                            }
                        }), Actions.delay(30)
                )));
            }
        };

        // Handles the descriptor from getServerBoss. It rejects a reply whose current time is at
        // or past the reward due date, flushes damage left pending from an earlier battle, may
        // move to the next boss, converts the time ranges, stores the result on the enter button,
        // and shows the fight panel or a preview. Error codes 1 and 99 show their messages; other
        // codes, parse errors and failed requests show a generic message.
        final HttpCallback nextCallback = new HttpCallback(scheduler) {

            @Override
            protected void execute() {
                if (this.success && this.responseCode == 200) {
                    try {
                        ServerBossHttp status = GameServerApi.parseJson(ServerBossHttp.class, this.body);
                        if (status.errorcode == 0) {
                            if (status.now.compareTo(status.reward_due_date) >= 0) {
                                throw new Exception("server boss from server not make sense");
                            }

                            {

                                // Pending damage is zeroed before submitting, so a second load
                                // cannot send it twice; on failure the amount is added back and
                                // the duration kept at the larger value, and on an ok or last hit
                                // body it joins the confirmed damage. This callback is built on
                                // Game.core rather than the scene's scheduler.
                                final ServerBossUserData data = Game.profile.serverBossUserDataMap.get(status.id);
                                if (data != null) {
                                    final long damage = data.pendingDamage;
                                    if (damage > 0) {
                                        final int duration = (int) data.pendingBattleDuration;
                                        data.pendingDamage = 0;
                                        data.pendingBattleDuration = 0;
                                        GameServerApi.submitServerBossDamage(status.id, Game.profile.hero, damage, false, duration,
                                                new HttpCallback(Game.core) {

                                                    @Override
                                                    protected void execute() {
                                                        boolean isOk;
                                                        if (this.success && this.responseCode == 200) {
                                                            this.body = this.body.trim();
                                                            isOk = this.body.equals("ok") || this.body.equals("last hit");
                                                        } else {
                                                            isOk = false;
                                                        }
                                                        if (isOk) {
                                                            data.damage += damage;
                                                        } else {
                                                            data.pendingDamage += damage;
                                                            data.pendingBattleDuration = Math.max(data.pendingBattleDuration, duration);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }

                            {

                                // Moves on only when the boss has timed out or been beaten, the
                                // player has no saved fight or no damage on it, and a next boss
                                // exists whose reward window is still open; otherwise the old boss
                                // stays so its reward can be claimed.
                                boolean changeToNext = status.now.compareTo(status.due_date) >= 0
                                        || status.damaged >= status.health;
                                if (changeToNext) {
                                    ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(status.id);
                                    if ((userData == null) || (userData.lastFightTime < 0 || userData.damage <= 0)) {
                                        if (status.next_server_boss != null) {
                                            if (status.now.compareTo(status.next_server_boss.reward_due_date) < 0) {
                                                status = status.next_server_boss;
                                            }
                                        }
                                    }
                                }
                            }

                            // Converts the raw ranges into TimeRange objects here;
                            // computeWaitSeconds reads timeRanges, so this has to happen before
                            // any status request.
                            status.info.timeRanges = new TimeRange[status.info.time_ranges.length];
                            for (int i = 0, len = status.info.timeRanges.length; i < len; i++) {
                                status.info.timeRanges[i] = new TimeRange(status.info.time_ranges[i]);
                            }
                            enterButton.setUserObject(status);

                            // A boss hero unknown locally is replaced by the fallback hero and AI
                            // type, so questionBoss is set for the icon load below.
                            Hero questionBoss = Game.dynamicData.getHero(status.in_game_details.hero.hero);
                            if (questionBoss == null) {
                                status.in_game_details.hero.hero = BOSS_HERO_ID;
                                status.in_game_details.hero.ai_type = BOSS_AI_TYPE;
                                questionBoss = Game.dynamicData.getHero(BOSS_HERO_ID);
                            }
                            Game.sharedResources.addPointerToBatch(assets, questionBoss.icon);
                            boolean top = false;
                            // A started boss shows the fight panel and loads at once; a future
                            // boss also loads its effect entity for the preview and counts down to
                            // start_date, and that countdown's finish listener opens the fight
                            // panel.
                            if (status.now.compareTo(status.start_date) >= 0) {
                                top = true;

                                statePageSwitcher.showPage(STATE_SB_CURRENT);
                                loadRunnable.run();
                            } else {
                                Game.sharedResources.addPointerToBatch(assets, questionBoss.effectEntity);
                                statePageSwitcher.showPage(STATE_SB_NEXT);
                                nextServerBossName.setText(Game.tModel.server_boss_title);
                                nextServerBossGoal.setText(Game.tModel.kill_server_boss_and_get_reward);
                                nextServerBossCountdown.reset(TimeUnit.MILLISECONDS.toSeconds((
                                        DateUtils.parseDateTime(status.start_date)
                                                - DateUtils.parseDateTime(status.now))));
                            }

                            // Blocks until the icon and, for a preview, the effect entity are
                            // loaded, since both are used right below.
                            assets.waitUntilLoaded();

                            bossCard.setActor(Game.uiController.createSlotTable(assets,
                                    questionBoss,
                                    null));
                            bossName.setText("Bahamut");
                            timeLeftText.reset(TimeUnit.MILLISECONDS.toSeconds((DateUtils.parseDateTime(status.due_date)
                                    - DateUtils.parseDateTime(status.now))));

                            if (!top) {
                                nextServerBoss.apply(assets.get(questionBoss.effectEntity, EntityPrototype.class));
                                nextServerBoss.setMirrored(true);
                            }

                            healthText.setText(Game.tModel.server_boss_title);

                            // Switches to the boss tab at most once per session, and only while
                            // autoServerBoss is false.
                            if (!Game.SessionState.openedServerBoss && !autoServerBoss) {
                                Game.SessionState.openedServerBoss = true;
                                tabs.selectKey(serverBossTabName);
                            }
                        } else {
                            statePageSwitcher.showPage(STATE_SB_NO);
                            int errorCode = status.errorcode;
                            if (errorCode == 1) {
                                infoLabel.setText(Game.tModel.not_have_server_boss);
                                infoRetryButton.setVisible(false);
                            } else if (errorCode == 99) {
                                // Error 99 shows the client token in the message and then resets
                                // it through the API.
                                infoLabel.setText(Game.tModel.invalid_token(Game.config.clientToken));
                                GameServerApi.resetClientToken();
                            } else {
                                throw new Exception("unknown error code");
                            }
                        }
                    } catch (Exception e) {
                        AppLog.errorWithThrowable("error while reading server boss", e);
                        statePageSwitcher.showPage(STATE_SB_NO);
                        infoLabel.setText(Game.tModel.unknown_erro_get_server_boss);
                    }
                } else {
                    statePageSwitcher.showPage(STATE_SB_NO);
                    infoLabel.setText(Game.tModel.can_not_connect_to_server);
                }
            }
        };

        // When the preview countdown ends, the fight panel opens and loads the boss.
        nextServerBossCountdown.setFinishListener(new Runnable() {
            @Override
            public void run() {
                statePageSwitcher.showPage(STATE_SB_CURRENT);
                loadRunnable.run();
            }
        });

        // When a cooldown or window wait ends, enter is re-enabled without asking the server; the
        // fight request rechecks the status anyway.
        enterWaitLabel.setFinishListener(new Runnable() {
            @Override
            public void run() {
                enterButton.setDisabled(false);
                enterWaitLabel.setVisible(false);
                skipButton.setVisible(false);
            }
        });

        // When the boss's time runs out, the panel moves to the no-reward state.
        timeLeftText.setFinishListener(new Runnable() {
            @Override
            public void run() {
                noRewardRunnable.run();
            }
        });

        infoRetryButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameServerApi.getServerBoss(Game.config.clientToken, nextCallback);
            }
        });
        navigator.addFocusable(infoRetryButton);

        // The fight listener is given the enter button and fightCallback, which handles its reply;
        // the skip listener gets the skip price and the widgets it updates.
        enterButton.addListener(new FightBossListener(this, enterButton, fightCallback));
        navigator.addFocusable(enterButton);

        skipButton.addListener(new SkipBossListener(this,
                skipCost, enterButton, enterWaitLabel, skipButton));
        navigator.addFocusable(skipButton);

        claimButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Banned players are refused; otherwise claim is disabled while the top list is
                // fetched, and claimCallback decides whether it comes back.
                if (!banned) {
                    claimButton.setDisabled(true);
                    ServerBossHttp status = (ServerBossHttp) enterButton.getUserObject();
                    GameServerApi.getServerBossTop(status.id, status.info.top_size, claimCallback);
                } else {
                    Toast2.showToast(Game.tModel.banned_can_not_claim_reward);
                }
            }
        });
        navigator.addFocusable(claimButton);

        infoButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ServerBossHttp status = (ServerBossHttp) enterButton.getUserObject();
                Game.sceneManager.pushScene(new ServerBossRewardDialog(status));
            }
        });
        navigator.addFocusable(infoButton);

        // fires the retry listener once to load the server boss
        infoRetryButton.setChecked(true);

        return statePageSwitcher;
    }

    /**
     * Picks a bot whose hard value equals the profile's bot difficulty capped at levelCount;
     * levelCount 10 with currentOnlineBotHard 12 matches bots with hard 10. With a match it
     * records the rating, enters a bot battle on a random level and sends the bot's rating to the
     * server; with none it returns false.
     */
    private boolean tryBotMatch() {
        int currentBotHard = Math.min(
                Game.dynamicData.levelCount,
                Game.profile.currentOnlineBotHard);

        // Filters a copy so the shared bot list stays intact.
        ArrayList<OnlineBotEntry> botEntries = new ArrayList<OnlineBotEntry>(Game.dynamicData.onlineBotList);
        boolean success = false;
        for (Iterator<OnlineBotEntry> it = botEntries.iterator(); it.hasNext(); ) {
            OnlineBotEntry e = it.next();
            if (e.hard == currentBotHard) {
                success = true;
            } else {
                it.remove();
            }
        }
        if (success) {
            // MathUtils.random with ints includes both bounds, so every remaining bot can be
            // chosen.
            OnlineBotEntry selectedBot = botEntries.get(MathUtils.random(0, botEntries.size() - 1));
            // The rating before battle is recorded before the bot battle
            // starts, so the result screen measures from here.
            Game.SessionState.onlineBotStartRating = Game.profile.rating.reveal();
            Game.sceneManager.gotoScene(new OnlineBotBattleScene(
                    Game.dynamicData.getRandomOnlineLevel().lid,
                    Side.Left,
                    BattleUtils.buildPickData(),
                    Game.profile.upgradeData,
                    selectedBot));
            Game.network.sendTCP(new StartBotBattleNCmd(selectedBot.rating));
            return true;
        }
        return false;
    }

    /**
     * Seconds until the player may fight: 0 means now, positive while the cooldown after the last
     * fight runs, and negative when the moment after the cooldown lies outside every allowed
     * window, its absolute value then being the larger of the cooldown and the time to the next
     * window. Outside start to due it returns -1.
     */
    private long computeWaitSeconds(ServerBossHttp sbHttp,
                                    ServerBossStatusHttp sbStatus) {
        if (sbStatus.current_time >= DateUtils.parseDateTime(sbHttp.start_date)
                && sbStatus.current_time < DateUtils.parseDateTime(sbHttp.due_date)) {
            boolean isInTimeRange = DateUtils.isInWindow(
                    sbStatus.current_time,
                    sbHttp.info.timeRanges);
            long nextFight = 0;
            if (isInTimeRange) {
                ServerBossUserData userData = Game.profile.serverBossUserDataMap.get(sbHttp.id);
                long lastFightTime = userData != null ? userData.lastFightTime : 0;
                // Example: a fight 100 s ago with wait_after_fight 300 gives dif 100 and a wait of
                // 200. With no saved data lastFightTime is 0, so dif is huge and the wait is 0.
                long dif = TimeUnit.MILLISECONDS.toSeconds(sbStatus.current_time
                        - lastFightTime);
                if (dif < sbHttp.info.wait_after_fight) {
                    nextFight = sbHttp.info.wait_after_fight - dif;
                } else {
                    nextFight = 0;
                }
            }
            isInTimeRange = DateUtils.isInWindow(sbStatus.current_time + TimeUnit.SECONDS.toMillis(nextFight), sbHttp.info.timeRanges);
            if (!isInTimeRange) { // next fight is also disallowed
                // Example: a 200 s wait landing outside the ranges with the next slot 900 s away
                // gives -900.
                nextFight = Math.max(nextFight,
                        DateUtils.secondsUntilNextSlot(sbStatus.current_time, sbHttp.info.timeRanges))
                        * -1;
            }
            return nextFight;
        }
        return -1;
    }

    /**
     * With init true it starts a bag holding the profile hero's icon and keeps it as assets for
     * later synchronous loads; every call advances loading and reports progress, so the init call
     * must come first.
     */
    @Override
    public float getLoadProgress(boolean init) {
        if (init) {
            PointerGroup pg = new PointerGroup();
            pg.addPointer(Game.dynamicData.getHero(Game.profile.hero).icon);
            this.assets = Game.sharedResources.batchOf(pg);
        }
        this.assets.update();
        return this.assets.getProgress();
    }

    /**
     * Declares every resource that create and the builders fetch from resources; anything newly
     * fetched there must be added here too.
     */
    @Override
    public ResourceBag getResources() {
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Toast2.currentCampaignBackground());
        pg.addPointer(Game.services.homeMusic);
        pg.addPointer(Game.services.commonMissionBg);
        pg.addPointer(Game.services.commonChat);
        pg.addPointer(Game.services.commonRewardBorder);
        pg.addPointers(new ResourcePointer[]{
                Game.services.onlineBtnFindMatchOn,
                Game.services.onlineBtnFindMatchOff,
                Game.services.onlineBtnFindMatchDisable
        });
        pg.addPointers(new ResourcePointer[]{
                Game.services.levelStartButtonFight,
                Game.services.levelStartButtonFightTouched,
                Game.services.levelStartButtonFightDisable
        });
        pg.addPointer(Game.services.onlineBanned);
        return Game.resources.batchOf(pg);
    }

    /**
     * Advances the HTTP scheduler and the chat cooldown, and polls chat every REFRESH_INTERVAL
     * seconds. Adding the interval instead of resetting keeps the pace, so a timer at -0.1 becomes
     * 4.9.
     */
    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        scheduler.update(delta);
        chatPanel.updateCooldown(delta);

        refreshTimer -= delta;
        if (refreshTimer <= 0) {
            refreshTimer += REFRESH_INTERVAL;
            requestRecentChats();
        }
    }

    /**
     * Order matters: loadAssets sets the shared drawables before the panels are built, the profile
     * panel creates chatPanel and heroCard that network handlers use, the listener is added only
     * once the UI exists, and onSceneEntered sends the first requests last.
     */
    @Override
    public void create() {
        super.create();

        loadAssets();

        {
            Image bg = new Image(resources.getResourceTyped(Toast2.currentCampaignBackground(), TextureRegion.class));
            bg.setScaling(Scaling.fill);
            bg.setFillParent(true);
            stage.addActor(bg);
        }


        Table rootTable = Game.uiController.createTable();
        rootTable.setFillParent(true);
        rootTable.add(buildProfilePanel()).expandY().fill().pad(DEFAULT_PADDING / 3, DEFAULT_PADDING / 3, DEFAULT_PADDING / 3, 0);
        rootTable.add(buildMainTabs()).expandY().fill().pad(DEFAULT_PADDING / 3, 0, DEFAULT_PADDING / 3, DEFAULT_PADDING / 3)
                .spaceLeft(DEFAULT_PADDING / 3).width(PANEL_WIDTH);

        stage.addActor(rootTable);
        Game.network.addListener(this);

        onSceneEntered();
    }

    /**
     * Releases the bag of hero icons and the scheduler, and removes the network listener so
     * messages stop reaching this scene.
     */
    @Override
    public void dispose() {
        super.dispose();
        assets.dispose();
        scheduler.dispose();
        Game.network.removeListener(this);
    }

    /**
     * Plays the home music at full volume when enabled, turning music off in the saved config if
     * that throws, then reloads ads and logs the screen.
     */
    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(true, false, true, false, false, PANEL_WIDTH);
        if (Game.config.enableMusic) {
            try {
                bgMusic.setVolume(1);
                Game.audio.playMusic(bgMusic);
            } catch (Exception e) {
                Game.config.enableMusic = false;
                Game.configStore.save();
            }
        }
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("BATTLE_ARENA_SCENE");
    }

    /**
     * Routes socket messages by type; a deal message returns the free-battle tab to its list, and
     * other types are ignored.
     */
    @Override
    public void received(Connection connection, Object object) {
        if (object instanceof FastNCmd) {
            onFastCommand(connection, (FastNCmd) object);
        } else if (object instanceof ChatNCmd) {
            onChatReceived(connection, (ChatNCmd) object);
        } else if (object instanceof PlayerInfoSimpleNCmd) {
            addPlayerRow((PlayerInfoSimpleNCmd) object);
        } else if (object instanceof ShowDealNCmd) {
            freeBattleView.showPage(STATE_FB_LIST);
        }
    }

    /**
     * Sends the truncated message, polls at once so it appears, and pushes the next timed poll a
     * full interval away; needsRefresh makes the reply scroll to the bottom.
     */
    @Override
    public void onSend(String message) {
        message = NetworkUtils.truncateChat(message);
        Game.network.sendTCP(new ChatNCmd(message, -1));
        requestRecentChats();
        refreshTimer = REFRESH_INTERVAL;
        needsRefresh = true;
    }

    /**
     * Withdraws a pending invite, or, with none pending while queued, sends code 40 as well;
     * cancelMatchMaking then leaves the queue and the scene returns to the main menu. The back
     * press is always reported as handled.
     */
    @Override
    public boolean handleBack() {
        if (!cancelPendingInvite()
                && matchView.getCurrentName().equals(STATE_MM_WAIT)) {
            Game.network.sendTCP(new FastNCmd(40));
        }
        cancelMatchMaking();
        Game.sceneManager.gotoScene(new MainMenuScene2());
        return true;
    }

}
