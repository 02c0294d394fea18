/*
 * A popup scene where the player picks an opponent for an arena attack. It is gated by a daily
 * count of attack chances that can be topped up with gems. create loads the two nine-patch
 * backgrounds, builds the layout, and then calls start, which syncs server time. After the sync,
 * the scene either fetches opponents into up to three reusable cards or shows a purchase panel.
 * Every outcome, including connection errors, is shown by swapping the actor in the single
 * opponentCell slot. Picking a card calls onAttack, which writes the opponent and round count into
 * the shared Game.SessionState and pushes the preview scene.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.NwOtherData;
import com.talvovex.slark.common.model.NwUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.model.NwSearchOpponentsHttp;
import com.talvovex.slark.uinew.OpponentPanel;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.StringResponseHttp;
import com.talvovex.slark.utils.Toast2;
import com.talvovex.slark.scenes.basic.TablePopupScene;

import java.util.ArrayList;

public class OpponentSearchScene extends TablePopupScene
        implements OpponentPanel.AttackListener<NwSearchOpponentsHttp.NwOpponentDetailsHttp> {

    public OpponentSearchScene() {
        super(GameConfig.viewportWidth * 0.75f, GameConfig.viewportHeight * 0.75f);
    }

    /**
     * Shown when no attack chances are left; if the price table is empty, only a message appears
     * and there is nothing to buy.
     */
    private Table buildNoChancesPanel() {
        Table t = Game.uiController.createTable();

        DynamicIndex.AttackDefend ev = Game.dynamicData.grandArena;

        if (ev.oneMoreAttackGemsPrices.length > 0) {
            t.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more, 1));

            // The price grows with the number of chances already bought
            final SimpleSecureInt price = ev.oneMoreAttackGemsPrices[
                    MathUtils.clamp(otherData.boughtAttackChances.reveal(),
                            0, ev.oneMoreAttackGemsPrices.length - 1)];

            Actor btnBuy = new ValueButton(Game.tModel.buy,
                    0, price.reveal());
            t.row().spaceTop(10);
            t.add(btnBuy).minWidth(120);

            btnBuy.addListener(new ChangeListener() {
                public void changed(ChangeEvent event, Actor actor) {
                    // The same zero-gold and price-in-gems pair shown on the button is checked
                    // here; on success both counters rise by one, so the next panel charges the
                    // next price, and refreshAttackChances then re-syncs and, now that chances are
                    // above zero, starts a search.
                    if (CostUtils.canAffordGoldGems(0, price.reveal())) {
                        otherData.boughtAttackChances.add(1);
                        otherData.attackChances.add(1);
                        refreshAttackChances();
                    }
                }
            });
            navigator.addFocusable(btnBuy);
        } else {
            t.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances));
        }

        return t;
    }

    private Table opponentTable;
    /**
     * The one slot in the bordered area; its actor is replaced by the cards table, the no-opponent
     * label, the no-chances panel or a connection-error label.
     */
    private Cell<Actor> opponentCell;
    private Button refreshButton;

    /**
     * Exactly three panels, created once in buildOpponentCards and reused for every search result.
     */
    private ArrayList<OpponentPanel> opponentCards = new ArrayList<OpponentPanel>();

    private Drawable panelBackground;
    private Drawable cardBackground;

    private Label noOpponentLabel = Game.uiController.createNormalLabel("No opponent found.");

    /**
     * Profile data whose attack-chance counters and last renewal time are read and changed by this
     * scene.
     */
    private NwOtherData otherData = Game.profile.nwOtherData;

    private Label attackChancesLabel = Game.uiController.createNormalLabel("--");

    /**
     * Every attack-chance change goes through here: the server time decides renewal, then the
     * label, the refresh button and the slot are updated, while onFinish puts a can't-connect
     * label into the slot.
     */
    private void refreshAttackChances() {
        GameServerApi.syncServerTime(Game.core, new TimeListener() {
            @Override
            public void onTick(long serverTime) {
                final long localTime = DateUtils.toLocalMillis(serverTime);
                // Renew the daily attack chances on a new day
                if (!DateUtils.isSameDay(localTime, otherData.lastRenewAttackChances)) {
                    otherData.attackChances.store(Game.dynamicData.grandArena.attacksPerDay);
                    otherData.boughtAttackChances.store(0);
                    otherData.lastRenewAttackChances = localTime;
                }
                attackChancesLabel.setText(Game.tModel.today_attack_chances(
                        otherData.attackChances.reveal(),
                        Game.dynamicData.grandArena.attacksPerDay));

                if (otherData.attackChances.reveal() > 0) {
                    // The refresh button starts disabled in buildLayout and is enabled only here,
                    // once at least one chance exists.
                    refreshButton.setDisabled(false);
                    searchOpponents();
                } else {
                    opponentCell.setActor(buildNoChancesPanel());
                }
            }

            @Override
            public void onFinish() {
                opponentCell.setActor(Game.uiController.createNormalLabel(
                        Game.tModel.can_not_connect_to_server));
            }
        });
    }

    private void start() {
        refreshAttackChances();
    }

    private void showOpponents(NwSearchOpponentsHttp.NwOpponentDetailsHttp[] opponents) {
        // Cleared first so cards from an earlier search are not added twice.
        opponentTable.clear();
        final int len = opponentCards.size();

        boolean found = false;
        // Fills the first min(3, opponents.length) cards; with two opponents, two cards are
        // re-added and the third is left out, and with none the no-opponent label is shown.
        for (int i = 0; i < len; i++) {
            if (i < opponents.length) {
                opponentCards.get(i).setOpponent(opponents[i]);
                opponentTable.add(opponentCards.get(i)).expandY().width(200).center().fill();
                found = true;
            }
        }

        if (found) {
            opponentCell.setActor(opponentTable);
        } else {
            opponentCell.setActor(noOpponentLabel).center();
        }
    }

    private void searchOpponents() {
        GameServerApi.searchOpponents(
                new StringResponseHttp(Game.core) {
                    @Override
                    protected void onSuccess(String response) {
                        try {
                            NwSearchOpponentsHttp r = GameServerApi.parseJson(NwSearchOpponentsHttp.class, response);
                            // Only errorcode 0 resets the round records and shows the list; any
                            // other code leaves the slot as it was, and a parse exception shows a
                            // toast and is logged.
                            if (r.errorcode == 0) {
                                Game.SessionState.resetNwRoundRecords();
                                showOpponents(r.list);
                            }
                        } catch (Exception e) {
                            Toast2.showFormattedToast("Error parsing result from server", e);
                            AppLog.errorWithThrowable("error parsing result:", e);
                        }
                    }

                    @Override
                    protected void onError() {
                        opponentCell.setActor(Game.uiController.createNormalLabel(
                                Game.tModel.can_not_connect_to_server));
                    }
                }
        );
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag bag = super.getResources();
        PointerGroup group = new PointerGroup();
        group.addPointers(Game.services.commonHeroBorder, Game.services.commonMissionBg);
        return Game.resources.addGroupToBatch(bag, group);
    }

    @Override
    public void onAttack(NwSearchOpponentsHttp.NwOpponentDetailsHttp opponent) {
        close();
        // Missing details are replaced with an empty NwUserData so that defenseMode can be read;
        // its default of 0 gives 3 rounds, and any other value, for example 1, gives 5.
        if (opponent.details == null) {
            opponent.details = new NwUserData();
        }

        // Round records are reset before the opponent and round count are stored for the preview
        // scene.
        Game.SessionState.resetNwRoundRecords();
        Game.SessionState.nwMaxRound = opponent.details.defenseMode == 0 ? 3 : 5;
        Game.SessionState.opponentDetails = opponent;

        Game.sceneManager.pushScene(new PvpPreviewScene(opponent, Game.SessionState.nwMaxRound, true));
    }

    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);

        // Both backgrounds must exist before buildLayout, because the area and the cards read
        // them; the nine-patches keep 50 pixels unstretched on each edge.
        panelBackground = new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 50, 50));
        cardBackground = new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.commonMissionBg, TextureRegion.class), 50, 50, 50, 50));

        table.add(buildLayout()).expand().fill();
        // Called after the layout exists, because the server callbacks write to opponentCell,
        // refreshButton and attackChancesLabel.
        start();
    }

    /**
     * Two columns: a title and a refresh button, then the background area spanning both columns,
     * then the chances label.
     */
    public Table buildLayout() {
        opponentTable = buildOpponentCards();

        Table table = Game.uiController.createTable();
        table.center();

        table.add(Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent)).expandX();

        refreshButton = Game.uiController.createTextButton(Game.tModel.refresh);
        refreshButton.setDisabled(true);
        refreshButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                searchOpponents();
            }
        });
        navigator.addFocusable(refreshButton);
        table.add(refreshButton).row();

        Table area = Game.uiController.createTable();
        opponentCell = area.add().expand().fill();
        area.setBackground(panelBackground);
        area.pad(20);

        table.add(area).colspan(2).expand().fill().row();
        table.add(attackChancesLabel).colspan(2);

        // Placeholder shown until the first server answer replaces it.
        opponentCell.setActor(noOpponentLabel).center();

        return table;
    }

    public Table buildOpponentCards() {
        Table t = Game.uiController.createTable();

        for (int i = 0; i < 3; i++) {
            // Each panel reports its selection to this scene's onAttack and registers with the
            // shared navigator.
            OpponentPanel panel = new OpponentPanel(null, this, navigator);
            panel.setBackground(cardBackground);
            panel.pad(20);
            t.add(panel).expandY().width(150).center().fill();
            opponentCards.add(panel);
        }

        return t;
    }
}
