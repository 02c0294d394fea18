/*
 * Popup where the player picks an opponent in one house region. create builds the layout and calls
 * reloadOpponents, which syncs server time. OpponentsLoader then either requests the list,
 * answered through OpponentsListHandler and showOpponents, or calls showBuyAttackChances. Each
 * card's attack button sends informPvAttack, answered through AttackInfoHandler. Hero icons load
 * into iconResources, which getLoadProgress creates and createHeroesPanel fills and waits on.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHouseHttp;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

/**
 * Popup listing opponents in one house region. Every server request is tied to requestGroup, which
 * advances only when updateScene ticks it.
 */
public class OpponentsScene extends TablePopupScene {
    protected static final float SPACING = 5f;
    /**
     * The player's own hourly points, subtracted from each opponent's to show the difference on
     * the card.
     */
    private final int ownPointsPerHour;
    final DynamicIndex.AttackDefend.AdRegion house;
    /** hero ids */
    final String[] playerHeroIds;
    TaskExecutor requestGroup = new TaskExecutor();
    /**
     * Shared content area; reloadOpponents, the loader, the list handler, showOpponents and
     * showBuyAttackChances each clear it and put in their own content.
     */
    Table listTable;
    Label statusLabel;
    final DynamicIndex.AttackDefend chanceConfig;
    final AdHouseUserData userData;

    private NinePatchDrawable containerBackground;
    private NinePatchDrawable tableBackground;

    /**
     * Created in getLoadProgress when it is called with yield true, and must exist before any card
     * is built.
     */
    private ResourceBag iconResources;

    public OpponentsScene(DynamicIndex.AttackDefend.AdRegion house,
            String[] playerHeroIds, int ownPointsPerHour) {
        super(GameConfig.viewportWidth * 0.85f, GameConfig.viewportHeight * 0.85f);
        this.house = house;
        this.playerHeroIds = playerHeroIds;
        this.ownPointsPerHour = ownPointsPerHour;

        this.chanceConfig = Game.dynamicData.partiesVersus;
        this.userData = Game.profile.getPvHouseUserData(house.id);
    }

    /**
     * Builds one opponent card with rank, point difference, name, heroes panel and an attack
     * button. The card needs initBackgrounds to have run and iconResources to exist.
     */
    private Actor createOpponentCard(final PvHousesToAttackHttp.PvHouseToAttackHttp opponent) {
        Label lblUserName = Game.uiController.createNormalLabel(opponent.user_name);

        Actor lblPlacePosition = Game.uiController.createSmallLabel(opponent.place.toString());
        lblPlacePosition.setColor(Color.GREEN);
        Table ptPlace = Game.uiController.createTable();
        ptPlace.add(Game.uiController.createNormalLabel(Game.tModel.rank)).spaceRight(5);
        ptPlace.add(lblPlacePosition);

        // The sign is added only for non-negative differences, since negatives already carry a
        // minus. Example: own 10, opponent 12 gives "+2"; opponent 10 gives "+0"; opponent 8 gives
        // "-2".
        LabelledTable lttPoint = Game.uiController.createShieldLabel(
                TextFormat.joinToString(opponent.point_gain_per_hour >= ownPointsPerHour ? "+" : "",
                        opponent.point_gain_per_hour - ownPointsPerHour)
        );
        Table ptPoint = Game.uiController.createTable();
        ptPoint.add(lttPoint);
        ptPoint.add(Game.uiController.createNormalLabel(Game.tModel.per_hour));

        Actor btnAttack = Game.uiController.createTextButtonLarge(Game.tModel.attack);

        Actor ptHeroes = createHeroesPanel(opponent.details.heroes);

        Table table = Game.uiController.createTable();
        table.add(ptPlace).row();
        table.add(ptPoint).row();
        table.add(lblUserName).row();
        table.add(ptHeroes).expand().fill().row();
        table.add(btnAttack).fill();
        table.setBackground(tableBackground);
        table.pad(10);

        btnAttack.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                attackOpponent(opponent);
            }
        });
        // Registers the attack button with the navigator so it can be reached by focus movement as
        // well as by touch.
        navigator.addFocusable(btnAttack);

        Container container = new Container(table).fill();
        container.setBackground(containerBackground);
        return container;
    }

    /**
     * Both patches must already be loaded; getResources declares them. The frame keeps 15 pixels
     * on each side unstretched; the background keeps 50 on the left and right and 25 on the top
     * and bottom.
     */
    private void initBackgrounds() {
        containerBackground = new NinePatchDrawable(new NinePatch(bagReader.load(
                Game.services.opponentFramePatch, TextureRegion.class), 15, 15, 15, 15));
        // Zero minimum sizes stop the patch borders from setting a minimum size for the card.
        containerBackground.setMinWidth(0);
        containerBackground.setMinHeight(0);

        tableBackground = new NinePatchDrawable(new NinePatch(bagReader.load(
                Game.services.opponentBackgroundPatch, TextureRegion.class), 50, 50, 25, 25));
        tableBackground.setMinWidth(0);
        tableBackground.setMinHeight(0);
    }

    /**
     * First queues the icons of every known hero and blocks until they are loaded. Then it lays
     * out house.pvMaxHero slots, filling slot i from heroes[i]. Slots past the end of the array
     * stay empty, and heroes past the slot count are not shown.
     */
    private Actor createHeroesPanel(PvHouseHttp.PvHeroDetailsHttp[] heroes) {
        Table table = Game.uiController.createTable();

        if (heroes != null) {
            for (int i = 0; i < heroes.length; ++i) {
                if (heroes[i] == null)
                    continue;

                DynamicIndex.CommonEntry hero = Game.dynamicData.getHero(
                        heroes[i].hero);
                // Unknown hero ids are skipped here, so no icon is queued for them.
                if (hero == null)
                    continue;

                Game.sharedResources.addPointerToBatch(iconResources, hero.icon);
            }
        }

        iconResources.waitUntilLoaded();

        int slots = house.pvMaxHero.reveal();

        int slotSize = 48;
        // Up to 5 slots use 64-pixel cells in 2 columns; more use 48-pixel cells in 3 columns.
        // Example: 6 slots make two rows of 3.
        if (slots <= 5) {
            slotSize = 64;
        }

        int slotsPerRow = slots > 5 ? 3 : 2;

        for (int i = 0; i < slots; ++i) {
            SlotCell slot = new SlotCell(null, 0);
            slot.setShowLevel(false);
            slot.setResourceManager(iconResources);

            if (heroes != null) {
                if (i < heroes.length) {

                    if (heroes[i] != null) {
                        slot.setUnit(Game.dynamicData.getHero(heroes[i].hero));
                        // Only the first skill level is shown, as the hero's level. With no levels
                        // the slot keeps level 0 and its level display stays hidden.
                        if (heroes[i].skill_level != null) {
                            slot.setLevel(heroes[i].skill_level[0]);
                            slot.setShowLevel(true);
                        } else {
                            slot.setLevel(0);
                        }
                    }
                }
            }

            // Starts a new row before every slotsPerRow-th slot except the first.
            if (i % slotsPerRow == 0 && i != 0) {
                table.row();
            }

            Cell cell = table.add(slot).size(slotSize).space(SPACING);
            // The last slot spans the remaining columns, so with 5 slots the lone fifth slot takes
            // the whole row.
            if (i == slots - 1) {
                cell.colspan(slotsPerRow - i % slotsPerRow);
            }
        }

        return table;
    }

    /**
     * Shown instead of the list when no chances remain. With an empty price list there is only a
     * message; otherwise a buy button shows the gem price for the next chance.
     */
    final void showBuyAttackChances() {
        listTable.clear();
        listTable.center();
        if (chanceConfig.oneMoreAttackGemsPrices.length > 0) {
            Label lblInform = Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more,
                    Align.center);
            listTable.add(lblInform);
            final SimpleSecureInt price;
            // The index is clamped so that buying past the end of the price list keeps the last
            // price. Example: 3 prices and 7 already bought gives index 2.
            price = chanceConfig.oneMoreAttackGemsPrices[MathUtils.clamp(
                    userData.boughtAttackChances.reveal(),
                    0,
                    chanceConfig.oneMoreAttackGemsPrices.length - 1)];
            Actor btnBuy = new ValueButton(Game.tModel.buy, 0, price.reveal());
            listTable.row().spaceTop(10);
            listTable.add(btnBuy).minWidth(120);
            btnBuy.addListener(new ChangeListener() {

                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    userData.checkHashAttackChances();
                    // On a successful affordability check, one chance is added to both the bought
                    // and the available counts. reloadOpponents then runs the time sync again,
                    // which requests opponents now that a chance exists.
                    if (CostUtils.canAffordGoldGems(0, price.reveal())) {
                        userData.boughtAttackChances.add(1);
                        userData.attackChances.add(1);
                        userData.makeHashAttackChances();
                        reloadOpponents();
                    }
                }
            });
            navigator.addFocusable(btnBuy);
        } else {
            Label lblInform = Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances);
            listTable.add(lblInform);
        }
    }

    /**
     * The first card gets navigator focus, which moves it off the refresh button that create
     * focused.
     */
    final void showOpponents(PvHousesToAttackHttp.PvHouseToAttackHttp[] opponents) {
        listTable.clear();
        listTable.center();
        for (int i = 0, len = opponents.length; i < len; ++i) {
            PvHousesToAttackHttp.PvHouseToAttackHttp opponent = opponents[i];
            Actor opponentActor = createOpponentCard(opponent);
            if (i == 0) {
                navigator.focusActor(opponentActor);
            }
            listTable.add(opponentActor).spaceRight(10).expandY().fill();
        }

        if (opponents.length == 0) {
            Label lblInform = Game.uiController
                    .createNormalLabel(
                            Game.tModel.ad_can_not_find_opponent,
                            Align.center);
            listTable.add(lblInform);
        }
    }

    /**
     * A call with yield true replaces iconResources with a new bag built on an empty group. Calls
     * with yield false update the existing bag, so the first call must pass true.
     */
    @Override
    public float getLoadProgress(boolean yield) {
        if (yield) {
            PointerGroup pg = new PointerGroup();
            iconResources = Game.sharedResources.batchOf(pg);
        }
        iconResources.update();
        return iconResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Both patches are added on top of the parent's resources.
        final ResourceBag sup = super.getResources();
        final PointerGroup pg = new PointerGroup();
        // Both patches are declared here so initBackgrounds can load them with bagReader.
        pg.addPointer(Game.services.opponentFramePatch);
        pg.addPointer(Game.services.opponentBackgroundPatch);
        return Game.resources.addGroupToBatch(sup, pg);
    }

    @Override
    public void updateScene(float i) {
        super.updateScene(i);
        requestGroup.update(i);
    }

    /**
     * Order matters: initBackgrounds must run before any card is built. listTable and statusLabel
     * must exist before reloadOpponents, because the loader and handlers write into them.
     */
    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);

        initBackgrounds();

        Label lblTitle = Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent);
        Label lblDescription = Game.uiController.createNormalLabel(
                "Win opponents to take their places and gain more Honor points");

        final TextButton btnRefresh = Game.uiController.createTextButtonLarge(Game.tModel.refresh);
        btnRefresh.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The refresh button is briefly disabled so that repeated taps do not queue
                // several reloads at once.
                Toast2.disableButtonFor(btnRefresh, 5);
                reloadOpponents();
            }
        });
        navigator.addFocusable(btnRefresh);
        navigator.focusActor(btnRefresh);

        Table ptTitle = Game.uiController.createTable();
        ptTitle.add(lblTitle).row();
        ptTitle.add(lblDescription).expandX().fillX();

        table.add(btnRefresh).fill();
        table.add(ptTitle);

        listTable = Game.uiController.createTable();
        statusLabel = Game.uiController.createNormalLabel("");

        table.row().spaceTop(SPACING);
        // The scroll pane spans both columns of the refresh-and-title row above it.
        table.add(Game.uiController.createFadeScrollPane(true, listTable)).expand().fill().colspan(2);
        table.row().spaceTop(SPACING);
        Actor ptStatusLabel = statusLabel;
        table.add(ptStatusLabel).colspan(2);

        // The initial load runs as soon as the layout exists.
        reloadOpponents();
    }

    /**
     * The reply goes to AttackInfoHandler, which starts the battle or the default win. Its request
     * runs on requestGroup, so it progresses only while this scene updates.
     */
    protected void attackOpponent(final PvHousesToAttackHttp.PvHouseToAttackHttp opponent) {
        GameServerApi.informPvAttack(house.id,
                opponent.user_id,
                new AttackInfoHandler(this, requestGroup, opponent));
    }

    /**
     * Shows the loading label, then syncs server time; OpponentsLoader carries on from the synced
     * time.
     */
    protected void reloadOpponents() {
        listTable.clear();
        listTable.center();
        listTable.add(Game.uiController.createNormalLabel(Game.tModel.loading_dot));
        GameServerApi.syncServerTime(requestGroup, new OpponentsLoader(this));
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(false, false, true, false, false, false, true, false, 10f, false, false, false);
    }
}
