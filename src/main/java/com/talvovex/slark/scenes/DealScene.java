/*
 * Runs a two-player gem betting negotiation over the network, with a chat panel and the opponent's
 * hero, rating and defense on the left. Picking a bet sends a DealNCmd that the opponent echoes
 * back, and only after that round trip does the checked bet button move. Pressing ready sends code
 * 50; on a 51 reply, completeDeal records the bet and sends 53. Each side's dealStage counts its
 * own completion plus the opponent's 53, and the side that reaches 2 inside completeDeal sends the
 * start-battle request. create registers the scene as a network listener and dispose removes it.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.talvovex.jarvis.crypto.SecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.scenes.Listener2;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.Profile;
import com.talvovex.slark.common.t.model.TextStrings;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.network.NetworkConfig;
import com.talvovex.slark.network.NetworkUtils;
import com.talvovex.slark.network.model.ChatLocalNCmd;
import com.talvovex.slark.network.model.DealNCmd;
import com.talvovex.slark.network.model.FastNCmd;
import com.talvovex.slark.network.model.RequestStartBatttleNCmd;
import com.talvovex.slark.network.model.ShowDealNCmd;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.scenes.basic.YesNoDialogScene;
import com.talvovex.slark.uinew.ActorFocusGroup;
import com.talvovex.slark.uinew.ChatPanel;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;
import com.esotericsoftware.kryonet.Connection;
import com.talvovex.jarvis.network.NetworkListener;

import java.util.concurrent.TimeUnit;

public class DealScene extends TablePopupScene implements NetworkListener, ChatPanel.MessageListener {

    /**
     * Side length of the opponent's hero slot.
     */
    private final static int HERO_SIZE = 96;

    // ================================
    // Network variables
    private boolean readySent;
    /**
     * Counts ready signals. It goes up once when the opponent's 53 arrives and once in
     * completeDeal, so 1 means one side is ready and 2 means both are.
     */
    private int dealStage;
    /**
     * Gems committed in completeDeal. It stays zero until then, and cancelDeal refunds it and
     * resets it.
     */
    private SecureInt gemsBet;

    private final ShowDealNCmd dealInfo;

    /**
     * Loaded in getLoadProgress and required by create for the opponent's hero slot.
     */
    private ResourceBag heroAssets;

    private ChatPanel chatPanel;
    /**
     * One toggle button per network bet key. The position of the checked button is passed to
     * NetworkConfig.getKey to get the gem amount.
     */
    private ButtonGroup<Button> betButtons;
    private ScrollPane betScroll;
    private Cell<?> betCell;
    private TextButton readyButton;
    /**
     * The button showing the last bet both sides agreed on. Clicks re-check it, so the group's
     * choice only really changes in processDeal.
     */
    private Button selectedButton;

    public DealScene(ShowDealNCmd dealInfo) {
        super(GameConfig.viewportWidth * 0.7f,
        		GameConfig.viewportHeight * 0.7f, true);

        this.dealInfo = dealInfo;

        this.readySent = false;
        this.gemsBet = new SecureInt(0);
        this.dealStage = 0;
    }

    /**
     * When this side cancels it sends code 48, which the opponent's received handler routes to
     * cancelDeal(false). Only the initiator sends.
     */
    private void cancelDeal(boolean fromMe) {

        if (fromMe) {
            Game.network.sendTCP(new FastNCmd(48));
        } else {
            Toast2.showToast(Game.tModel.opponent_cancel_deal);
        }

        // give back the gems already taken for the bet
        if (this.gemsBet.reveal() > 0) {
            CostUtils.add(0, this.gemsBet.reveal());
            Game.profileStore.save();
            Toast2.showFormattedToast(Game.tModel
                    .return_gems_btmp(this.gemsBet.reveal()));
            // Zeroing the bet prevents a second refund if cancel runs again.
            this.gemsBet.store(0);
        }

        close();
    }

    private void sendStartBattle() {
        // Only the second side to go ready sends the request, because its stage reaches 2 inside
        // completeDeal. The first side reaches 2 through code 53, whose handler does not call this
        // method.
        if (this.dealStage == 2) {
            RequestStartBatttleNCmd request = new RequestStartBatttleNCmd(this.gemsBet.reveal());

            Game.network.sendTCP(request);
        }
    }
    // ==================================

    private Actor buildBettingPanel() {

        Label bettingTitle = Game.uiController.createNormalLabel(
                Game.tModel.betting_colon);

        // Build betting table
        this.betButtons = new ButtonGroup<Button>();
        Table betTable = Game.uiController.createTable().top().left();
        // Buttons are laid out two per row, with a row break after each odd index: indices 0 and 1
        // share the first row, 2 and 3 the second.
        for (int i = 0, l = NetworkConfig.getKeyCount(); i < l; i++) {
            final Button bettingButton = Game.uiController.createToggleButton();
            this.betButtons.add(bettingButton);

            LabelledTable betting = Game.uiController.createDiamondLabel(NetworkConfig.getKey(i));

            Cell<Button> cell = betTable.add(bettingButton);
            betTable.add(betting).left().spaceLeft(5);

            final int index = i;

            // The first button starts out as the agreed selection.
            if (index == 0) {
                this.selectedButton = bettingButton;
            }
            if ((index + 1) % 2 == 0) {
                betTable.row().spaceTop(10);
                // Widens the gap between the first pair and the second pair on the same row.
                cell.spaceLeft(20);
            }

            Runnable onChecked = new Runnable() {
                @Override
                public void run() {
                    // A proposal is sent only when the campaign gate passes, no cooldown remains
                    // and no earlier proposal is still unanswered. A result of -1 means the server
                    // time is not yet known.
                    if (DealScene.this.canBet()) {
                        int cooldownMinutes = getCooldownMinutes();
                        if (cooldownMinutes == 0) {
                            if (!DealScene.this.readySent) {
                                DealNCmd cmd = new DealNCmd();
                                // The opponent clamps this index against its own button count
                                // before echoing it back.
                                cmd.gemsBetIndex = index;
                                Game.network.sendTCP(cmd);
                                DealScene.this.readySent = true;
                            }
                        } else if (cooldownMinutes == -1) {
                            Toast2.showToast(Game.tModel.can_not_connect_to_server);
                        } else {
                        	TextStrings t = Game.tModel;
                            Toast2.showMessageSimple(
                                    t.betting_gems_cooldown_title,
                                    t.betting_cooldown_description_tmp(cooldownMinutes));
                        }
                    } else {
                        String levelId = Game.dynamicData.constants.winCampaignLevelToBetGems;

                        Toast2.showToast(Game.tModel.win_campaign_level_to_betting_tmp(
                                Game.dynamicData.getCampaignLevel(levelId).name));
                    }
                }
            };

            bettingButton.addListener(new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {

                    onChecked.run();

                    // the selection only changes once the opponent answers
                    if (DealScene.this.selectedButton != bettingButton) {
                        // A ButtonGroup allows one checked button by default, so re-checking the
                        // agreed button unchecks the one just clicked. The visible choice stays
                        // reverted until processDeal moves selectedButton.
                        DealScene.this.selectedButton.setChecked(true);
                    }
                }
            });

            navigator.addFocusable(bettingButton);
        }

        // Build ready button
        this.readyButton = Game.uiController.createTextButton(Game.tModel.ready);

        // Build layout
        Table table = Game.uiController.createTable().top().left();
        table.add(bettingTitle).left();
        table.row().spaceTop(5);
        // betCell is kept so showReadyState can replace the scrolling bet list with a summary.
        this.betCell = table.add(betScroll = Game.uiController.createFadeScrollPane(false, betTable)).expand().fill().top();
        table.row().spaceTop(5);
        table.add(this.readyButton).fill().minHeight(80);

        this.readyButton.addListener(new ChangeListener() {
            @Override
            public void changed (ChangeEvent event, Actor actor) {

                // Sends code 50 to ask the opponent to accept ready, unless a request is already
                // pending.
                Runnable onIAcceptedLessThanFirst= new Runnable() {
                    @Override
                    public void run() {
                        if (DealScene.this.readySent) {
                            Toast2.showToast(Game.tModel.cant_ready_right_now);
                        } else {
                            DealScene.this.readySent = true;
                            Game.network.sendTCP(new FastNCmd(50));
                        }
                    }
                };

                int tickedIndex = DealScene.this.betButtons.getButtons().indexOf(DealScene.this.betButtons.getChecked(), true);
                // Identity indexOf gives the checked button's position, which maps to a gem
                // amount. Confirmation is asked only when the opponent is already ready (stage 1)
                // and the bet is above zero; otherwise the request goes out at once.
                int gemsValue = NetworkConfig.getKey(tickedIndex);

                // ask for confirmation before betting gems
                if (DealScene.this.dealStage == 1 && gemsValue > 0) {
                	TextStrings t = Game.tModel;
                    Game.sceneManager.pushResultScene(new YesNoDialogScene(
                            t.confirm_betting,
                            t.confirm_betting_description), new Listener2<Boolean>() {
                        @Override
                        public void accept(Object source, Boolean okPressed) {
                            if (okPressed) {
                            	onIAcceptedLessThanFirst.run();
                            }
                        }
                    });
                } else {
                	onIAcceptedLessThanFirst.run();
                }
            }
        });

        navigator.addFocusable(this.readyButton);
        // The ready button gets the initial focus.
        navigator.focusActor(this.readyButton);

        return table;
    }

    private void showReadyState() {

        // The swap happens at most once. After it the cell no longer holds betScroll, so whichever
        // of completeDeal or code 53 comes second does nothing here.
        if (this.betCell.getActor() == this.betScroll) {

            int tickedIndex = this.betButtons.getButtons().indexOf(this.betButtons.getChecked(), true);
            int gemsValue = NetworkConfig.getKey(tickedIndex);

            Label notice = Game.uiController.createNormalLabel(Game.tModel.player_already_ready_cant_change_deal, Align.center, true);
            LabelledTable finalBetting = Game.uiController.createDiamondLabel(Game.tModel.final_betting_btmp(gemsValue));

            Table table = Game.uiController.createTable().top();
            table.add(notice).expandX().fill();
            table.row().spaceTop(10);
            table.add(finalBetting);

            this.betCell.setActor(table);
        }
    }

    /**
     * Returns 0 if betting is allowed, -1 if the server time is unknown,
     * else the remaining cooldown in minutes.
     */
    private int getCooldownMinutes() {
        Profile profile = Game.profile;
        if (profile.bettingCooldown > 0) {
            // Server time is refreshed on the executor. The value read below is whatever an
            // earlier fetch stored, so an early call can still see null and return -1.
            Game.executor.execute(new Runnable() {
                @Override
                public void run() {
                    Game.sessionApi.servertimenow = GameServerApi.fetchServerTime();
                }
            });

            Long now = Game.sessionApi.servertimenow;
            if (now != null) {
                // Example: with a cooldown of 30 and 12 minutes 40 seconds elapsed, toMinutes
                // truncates to 12 and 18 is returned. After 31 minutes the result is -1, so the
                // cooldown is cleared and 0 is returned.
                long diff = now - profile.lastBettingTime;
                int minutes = profile.bettingCooldown
                        - (int) TimeUnit.MILLISECONDS.toMinutes(diff);
                if (minutes <= 0) {
                    profile.bettingCooldown = 0;
                    return 0;
                } else {
                    return minutes;
                }
            } else {
                return -1;
            }
        } else {
            return 0;
        }
    }

    private boolean canBet() {
        // Auto-play skips the campaign requirement.
        if(GameConfig.isAutoPlay) {
            return true;
        }

        String levelId = Game.dynamicData.constants.winCampaignLevelToBetGems;
        // Betting requires a win on the campaign level named in the dynamic constants.
        return Game.profile.getCampaignUserData(levelId).win;
    }

    // ======================================
    // Network listeners

    private void processDeal(DealNCmd cmd) {
        // Once this side is ready its bet is locked. Any proposal is refused with 46, which clears
        // the proposer's readySent.
        if (this.readyButton.isDisabled()) {
            Game.network.sendTCP(new FastNCmd(46));
            return;
        }

        int cooldownMinutes = getCooldownMinutes();

        // A side that cannot bet refuses with 47; the proposer shows a toast and may propose
        // again.
        if (!canBet() || cooldownMinutes == -1 || cooldownMinutes > 0) {
            Game.network.sendTCP(new FastNCmd(47));
            return;
        }

        // increase deal passed count
        cmd.passed++;

        Array<Button> bettingButtons = DealScene.this.betButtons.getButtons();

        // An out-of-range index from the opponent is clamped; for example, 9 with four buttons
        // becomes 3.
        cmd.gemsBetIndex = MathUtils.clamp(cmd.gemsBetIndex, 0,
                bettingButtons.size - 1);

        final int gemBetIndex = cmd.gemsBetIndex;

        AppLog.debug("deal gems index: ", cmd.gemsBetIndex);

        boolean cont = false;

        // A proposal sent with passed 0 reaches the opponent as 1 and is echoed back. At the
        // proposer it becomes 2 and is accepted; any other count is refused with 46.
        if (this.readySent) {
            if (cmd.passed != 2) {
                Game.network.sendTCP(new FastNCmd(46));
            } else {
                this.readySent = false;
                cont = true;
            }
        } else {
            try
            {
                // The opponent's proposal is echoed back with its incremented count so the
                // proposer can confirm it.
                Game.network.sendTCP(cmd);
                cont = true;
            }
            catch(IllegalArgumentException e)
            {
                System.out.println("talvovex DealScene.processDeal ============================== " + e.toString());
                System.exit(0);
            }
        }

        if (cont) {
            // Both sides check the same index only after the round trip, which keeps the agreed
            // selection in step.
            DealScene.this.selectedButton = bettingButtons.get(gemBetIndex);
            DealScene.this.selectedButton.setChecked(true);
        }
    }

    private void completeDeal() {

        // A disabled ready button means this side has already completed, so repeated acceptances
        // are ignored.
        if (this.readyButton.isDisabled()) {
        	return;
        }

        int tickedIndex = DealScene.this.betButtons.getButtons().indexOf(DealScene.this.betButtons.getChecked(), true);
        int gemsValue = NetworkConfig.getKey(tickedIndex);

        // If the gems can't be afforded, the ready button stays enabled and nothing is sent.
        if (!CostUtils.canAffordGoldGems(0, gemsValue)) {
        	return;
        }

        // The profile is saved locally and pushed to the server before the bet is recorded.
        Game.profile.increaseSaveCount(100);
        Game.profileStore.save();
        GameServerApi.updateProfile(true, null, null, false);

        this.gemsBet.store(gemsValue);

        this.readyButton.setText(Game.tModel.waiting);
        this.readyButton.setDisabled(true);

        showReadyState();

        // Code 53 tells the opponent this side is ready; their handler swaps in the summary and
        // advances their stage.
        Game.network.sendTCP(new FastNCmd(53));

        // increase stage
        DealScene.this.dealStage++;

        sendStartBattle();

        AnalyticsLogger.logOnlineFreeBattleReady();
    }

    private void init() {

    }

    @Override
    public float getLoadProgress(boolean nothingIsLoadedYet) {
        // Only the opponent hero's icon is loaded here. The batch must be ready before create
        // builds the slot table.
        if (nothingIsLoadedYet) {
            PointerGroup pg = new PointerGroup();
            pg.addPointer(Game.dynamicData
                    .getHero(this.dealInfo.opponent.hero).icon);
            heroAssets = Game.sharedResources.batchOf(pg);
        }
        heroAssets.update();
        return heroAssets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag parent = super.getResources();

        PointerGroup pg = new PointerGroup();
        // Adds the chat border texture so create can build the chat background nine-patch from it.
        pg.addPointer(Game.services.commonChatBorder);
        return Game.resources.addGroupToBatch(parent, pg);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // chatPanel exists only after create, so this relies on create running before the first
        // update.
        this.chatPanel.updateCooldown(delta);
    }

    @Override
    public void create() {
        super.create();

        Label title = Game.uiController.createNormalLabel(Game.tModel.deal);

        Table opponentTable = Game.uiController.createTable();
        opponentTable.defaults().left();
        opponentTable.add(Game.uiController
                .createNormalLabel(this.dealInfo.opponent.userName));
        opponentTable.row().spaceTop(5);
        opponentTable
                .add(Game.uiController.createCupLabel(this.dealInfo.opponent.rating));
        opponentTable.row().spaceTop(5);
        opponentTable.add(Game.uiController
                .createShieldLabel(this.dealInfo.opponent.defense));

        Table opponentInfoTable = Game.uiController.createTable();
        opponentInfoTable.add(Game.uiController.createNormalLabel(Game.tModel.your_opponent));
        opponentInfoTable.row().spaceTop(5);
        opponentInfoTable.add(Game.uiController.createSlotTable(this.heroAssets,
                Game.dynamicData.getHero(this.dealInfo.opponent.hero),
                Integer.valueOf(this.dealInfo.opponent.heroLevel))).size(HERO_SIZE);
        opponentInfoTable.add(opponentTable).spaceLeft(10);

        this.chatPanel = new ChatPanel(navigator);
        // The 15-pixel borders on each side keep their size while the middle stretches to fit the
        // chat panel.
        NinePatch chatBoxBackgroundPatch = new NinePatch(
                bagReader.get(Game.services.commonChatBorder, TextureRegion.class),
                15, 15, 15, 15);
        this.chatPanel.applyBackground(new NinePatchDrawable(
                chatBoxBackgroundPatch));
        this.chatPanel.setListener(this);

        Table leftTable = Game.uiController.createTable();
        leftTable.add(opponentInfoTable).left().padLeft(20);
        leftTable.row().spaceTop(10);
        leftTable.add(this.chatPanel).expand().fill();

        this.table.top().left();
        this.table.add(title).expandX().colspan(2);
        this.table.row().spaceTop(5);
        this.table.add(leftTable).expand().fill();
        this.table.add(buildBettingPanel()).fill().spaceLeft(10).minWidth(250);

        // From here until dispose, received handles the opponent's commands.
        Game.network.addListener(this);

        init();

    }

    @Override
    public void dispose() {
        super.dispose();
        // Removing the listener stops commands from reaching a closed scene.
        Game.network.removeListener(this);
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.hideElements();
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("DEAL_SCENE");
    }

    @Override
    public boolean handleBack() {
        // The back key cancels the deal, sending code 48 and refunding any bet.
        cancelDeal(true);
        return true;
    }

    @Override
    public void connected(Connection connection) {

    }

    @Override
    public void disconnected(Connection connection) {

    }

    @Override
    public void received(Connection connection, Object object) {
        if (object instanceof FastNCmd) {
            // Codes come from the opponent. Code 50 is answered on the same connection with 51
            // when this side has nothing pending, and with 52 otherwise.
            switch (((FastNCmd) object).code) {
                // deal cancelled
                case 10:
                case 48:
                    cancelDeal(false);
                    break;
                // ready cancelled
                case 46:
                    this.readySent = false;
                    break;
                // opponent is not allowed to bet
                case 47:
                    Toast2.showToast(Game.tModel.opponent_not_allowed_to_bet);
                    this.readySent = false;
                    break;
                // opponent asks to be ready
                case 50: {
                    boolean accept = !this.readySent;
                    if (!accept) {
                        connection.sendTCP(new FastNCmd(52));
                    } else {
                        connection.sendTCP(new FastNCmd(51));
                    }
                }
                    break;
                // ready accepted
                case 51:
                    // readySent is cleared before completeDeal, so if the affordability check
                    // fails this side can press ready again.
                    this.readySent = false;
                    completeDeal();
                    break;
                // ready rejected
                case 52:
                    this.readySent = false;
                    Toast2.showToast(Game.tModel.ready_rejected);
                    break;
                // opponent is ready
                case 53:
                    showReadyState();
                    // Only when the opponent goes ready first, moving the stage from 0 to 1, is a
                    // focus group built around the ready button.
                    if (++this.dealStage == 1) {
                        new ActorFocusGroup(this.stage, this.readyButton, false);
                    }
                    break;
            }
        } else if (object instanceof ChatLocalNCmd) {
            ChatLocalNCmd chat = (ChatLocalNCmd) object;
            // Opponent chat lines are appended and scrolled into view.
            this.chatPanel.addMessage(chat.sender, chat.content);
            this.chatPanel.scrollToBottom();
        } else if (object instanceof DealNCmd) {
            processDeal((DealNCmd) object);
        }
    }

    @Override
    public void idle(Connection connection) {

    }

    @Override
    public void onSend(String msg) {
        // The message is truncated before sending and shown locally at once under this player's
        // name.
        msg = NetworkUtils.truncateChat(msg);
        String userName = Game.profile.getUserName();
        Game.network.sendTCP(new ChatLocalNCmd(userName, msg));
        this.chatPanel.addMessage(userName, msg);
        this.chatPanel.scrollToBottom();

        AnalyticsLogger.logOnlineFreeBattleSendChat();
    }
}
