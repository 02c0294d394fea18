/*
 * Shows a popup where the player picks an opponent to attack in a house, loading the choices from
 * the server in two steps. create builds the layout and calls refreshOpponents, which shows a
 * loading label and asks for the server time with a ServerTimeCallback. That callback renews the
 * daily attack chances, then either requests the opponent list through AttackListRequest or calls
 * showBuyChances. showOpponents builds one card per opponent, and a card's attack button informs
 * the server and opens the battle scene. Every HTTP callback here runs on the updater executor,
 * which updateScene advances, and loadedResources must be created in getLoadProgress before any
 * card is built.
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
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GaHouseHttp;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;
import com.talvovex.slark.http.model.PvInfomAttackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.SlotCell;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;

/** Popup that lists opponents the player can attack in a house. */
public class AttackHouseScene extends TablePopupScene {
    /**
     * Gap between the hero slots laid out by createTeamRow.
     */
    protected static final float SPACING = 5F;
    /**
     * Number of slots createTeamRow always lays out, whatever the length of the team array.
     */
    private static final int MAX_TEAM_SIZE = 5;

    /**
     * Central area whose content is replaced by a loading label, opponent cards, the buy offer or
     * an error message; it is package-private so ServerTimeCallback and AttackListRequest can
     * write to it.
     */
    Table attackTable;
    /**
     * Executor handed to this scene's HTTP callbacks. It is advanced in updateScene, so callback work
     * runs as part of the scene's update.
     */
    TaskExecutor updater = new TaskExecutor();
    /**
     * Shows today's remaining attack chances; its text is set by ServerTimeCallback.onTick.
     */
    Label statusLabel;

    /**
     * The house being attacked; its id is sent with the time-sync follow-up request and with the
     * attack notice.
     */
    final AttackDefend.AdRegion house;
    private final GaHouseHttp.GaHouseDetails houseDetails;
    /**
     * Baseline that each opponent's point_gain_per_hour is compared with on the cards.
     */
    private final int myPoints;
    /**
     * Grand arena config that supplies attacksPerDay and the gem prices for extra attack chances.
     */
    final AttackDefend houseConfig;
    /**
     * The profile's per-house record of attack chances, read and changed by showBuyChances and
     * ServerTimeCallback.
     */
    final AdHouseUserData userData;

    private NinePatchDrawable cardBackground;

    private NinePatchDrawable listBackground;

    /**
     * Batch created in getLoadProgress; hero icons are queued into it while cards are built, and
     * slots draw from it.
     */
    private ResourceBag loadedResources;

    /**
     * The popup takes 85% of the viewport in each direction.
     */
    public AttackHouseScene(AttackDefend.AdRegion house, GaHouseHttp.GaHouseDetails houseDetails, int myPoints) {
        super(GameConfig.viewportWidth * 0.85F, GameConfig.viewportHeight * 0.85F);
        this.house = house;
        this.houseDetails = houseDetails;
        this.myPoints = myPoints;
        this.houseConfig = Game.dynamicData.grandArena;
        this.userData = Game.profile.getGaHouseUserData(house.id);
    }

    /**
     * Builds one opponent card: rank, name, point difference per hour, the first hero of team1 and
     * an attack button, inside two nine-patch backgrounds.
     */
    private Actor createOpponentCard(final GaHousesToAttackHttp.GaHouseToAttackHttp opponent) {
        Label labelName = Game.uiController.createNormalLabel(opponent.user_name);
        Label labelPlace = Game.uiController.createSmallLabel(opponent.place.toString());
        labelPlace.setColor(Color.GREEN);
        Actor rankNode;
        Table rank = Game.uiController.createTable();
        rankNode = rank;
        rank.add(Game.uiController.createNormalLabel(Game.tModel.rank)).spaceRight(5F);
        rank.add(labelPlace);
        Actor pointsNode;
        {
            // The difference is shown with a "+" unless the opponent earns less: opponent 120 and
            // me 100 gives "+" and 20, opponent 100 and me 100 gives "+" and 0, while opponent 80
            // gives no prefix and the value -20.
            int added = opponent.point_gain_per_hour.intValue() - myPoints;
            LabelledTable elPoints
                    = Game.uiController.createShieldLabel(
                    TextFormat.joinToString(
                            opponent.point_gain_per_hour.intValue() < myPoints ? "" : "+",
                            added
                    )
            );
            Table pointsTable = Game.uiController.createTable();
            pointsNode = pointsTable;
            pointsTable.add(elPoints);
            pointsTable.add(Game.uiController.createNormalLabel(Game.tModel.per_hour));
        }
        Actor attackNode
                = Game.uiController.createTextButtonLarge(Game.tModel.attack);
        // The slot starts empty with its level hidden and stays that way if team1 is missing,
        // empty or starts with null.
        SlotCell unitSlot
                = new SlotCell<>(null, 0);
        unitSlot.setShowLevel(false);
        unitSlot.setResourceManager(loadedResources);
        // Icons are queued for every non-null hero of team1 that has a hero entry, even though the
        // card only shows the first one.
        GaHouseHttp.GaHeroDetailsHttp[] team1 = opponent.details.team1;
        if (team1 != null) {
            for (int i = 0; i < team1.length; i++) {
                if (team1[i] == null) continue;
                CommonEntry unit = Game.dynamicData.getHero(team1[i].hero);
                if (unit != null) {
                    Game.sharedResources.addPointerToBatch(loadedResources, unit.icon);
                }
            }
        }
        // Blocks until the queued icons are loaded, so the slot can draw its hero icon at once.
        loadedResources.waitUntilLoaded();
        if (team1 != null && team1.length > 0) {
            // Only the first hero appears on the card, and the hero's level is taken from
            // skill_level[0].
            if (team1[0] != null) {
                unitSlot.setUnit(Game.dynamicData.getHero(team1[0].hero));
                unitSlot.setLevel(team1[0].skill_level[0]);
                unitSlot.setShowLevel(true);
            }
        }
        Table table = Game.uiController.createTable();
        table.add(rankNode).row();
        table.add(labelName).row();
        table.add(pointsNode).row();
        table.add(unitSlot).expand().size(80F).row();
        table.add(attackNode).fill();
        table.setBackground(listBackground);
        table.pad(10F);

        // Pressing attack hands this card's opponent to onOpponentSelected.
        attackNode.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                onOpponentSelected(opponent);
            }
        });

        // Registers the button with the scene's focus navigator so it can be reached without
        // touch.
        navigator.addFocusable(attackNode);

        // The outer container carries cardBackground, while the inner table carries
        // listBackground.
        Container<?> con = new Container(table).fill();
        con.setBackground(cardBackground);
        return con;
    }

    /**
     * Reads both textures through bagReader, so it needs the pointers added in getResources to be
     * loaded; create calls it before building any card.
     */
    private void loadBackgrounds() {
        // The nine-patch keeps a 15-unit border on every side of the mission background.
        cardBackground
                = new NinePatchDrawable(
                new NinePatch(
                        bagReader.get(Game.services.commonMissionBg, TextureRegion.class), 15, 15, 15, 15));
        // Zeroing the minimum sizes keeps the patch borders from forcing a minimum card size.
        cardBackground.setMinWidth(0);
        cardBackground.setMinHeight(0);
        // The hero border keeps 50 units at left and right and 25 units at top and bottom.
        listBackground
                = new NinePatchDrawable(
                new NinePatch(
                        bagReader.get(Game.services.commonHeroBorder, TextureRegion.class), 50, 50, 25, 25));
        listBackground.setMinWidth(0);
        listBackground.setMinHeight(0);
    }

    /**
     * Lays out MAX_TEAM_SIZE hero slots two per row, with the last slot spanning both columns:
     * indices 0-1, then 2-3, then 4 alone.
     */
    private Actor createTeamRow(
            GaHouseHttp.GaHeroDetailsHttp[] team
    ) {
        Table teamTable = Game.uiController.createTable();
        if (team != null) {
            for (int i = 0; i < team.length; i++) {
                if (team[i] == null) continue;
                CommonEntry unit = Game.dynamicData.getHero(team[i].hero);
                if (unit != null) {
                    Game.sharedResources.addPointerToBatch(loadedResources, unit.icon);
                }
            }
        }
        loadedResources.waitUntilLoaded();

        for (int i = 0; i < MAX_TEAM_SIZE; i++) {
            SlotCell unitSlot
                    = new SlotCell<>(null, 0);
            unitSlot.setShowLevel(false);
            unitSlot.setResourceManager(loadedResources);
            // Missing or null entries stay as empty slots with their level hidden, and entries
            // past index 4 are ignored.
            if (team != null && i < team.length && team[i] != null) {
                unitSlot.setUnit(Game.dynamicData.getHero(team[i].hero));
                unitSlot.setLevel(team[i].skill_level[0]);
                unitSlot.setShowLevel(true);
            }
            // A row breaks before indices 2 and 4, which gives the 2 + 2 + 1 layout.
            if (i % 2 == 0 && i != 0) {
                teamTable.row();
            }
            Cell cell = teamTable.add(unitSlot).size(64F).space(SPACING);
            if (i == MAX_TEAM_SIZE - 1) {
                cell.colspan(2);
            }
        }
        return teamTable;
    }

    /**
     * Shown instead of the opponent list when no attack chances are left, offering one more chance
     * for gems if prices are configured.
     */
    final void showBuyChances() {
        attackTable.clear();
        attackTable.center();

        if (houseConfig.oneMoreAttackGemsPrices.length > 0) {
            attackTable.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more, Align.center));

            // The price index is the number of chances already bought, clamped into the array:
            // with 3 prices, 0 bought uses the first price and 5 bought uses the last.
            final SimpleSecureInt price = houseConfig.oneMoreAttackGemsPrices[
                    MathUtils.clamp(
                            userData.boughtAttackChances.reveal(),
                            0,
                            houseConfig.oneMoreAttackGemsPrices.length - 1)];

            Actor button = new ValueButton(Game.tModel.buy, 0, price.reveal());
            attackTable.row().spaceTop(10F);
            attackTable.add(button).minWidth(120F);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The hash is checked before the counters change and remade after both
                    // increments, so the stored hash matches the new values.
                    userData.checkHashAttackChances();
                    // Both counters grow only when CostUtils.canAffordGoldGems returns true for 0
                    // gold and the gem price.
                    if (CostUtils.canAffordGoldGems(0, price.reveal())) {
                        userData.boughtAttackChances.add(1);
                        userData.attackChances.add(1);
                        userData.makeHashAttackChances();
                        // Re-running the time sync now finds chances above zero and requests
                        // opponents.
                        refreshOpponents();
                    }
                }
            });
            navigator.addFocusable(button);
        } else {
            attackTable.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances));
        }
    }

    /**
     * Replaces the area with one 200-wide card per opponent in a single row and focuses the first
     * card; it expects a non-null array and shows a "no opponent" label when it is empty.
     */
    final void showOpponents(GaHousesToAttackHttp.GaHouseToAttackHttp[] list) {
        attackTable.clear();
        attackTable.center();
        int len = list.length;
        for (int i = 0; i < len; i++) {
            Actor opponentCard = createOpponentCard(list[i]);
            if (i == 0) {
                navigator.focusActor(opponentCard);
            }
            attackTable.add(opponentCard)
                    .width(200F).spaceRight(10F).expandY().fill();
        }
        if (list.length == 0) {
            attackTable.add(
                    Game.uiController.createNormalLabel(
                            Game.tModel.ad_can_not_find_opponent, 1));
        }
    }

    /**
     * On the initial call it creates an empty batch that the card builders later fill, and the
     * progress reported is that batch's progress.
     */
    @Override
    public float getLoadProgress(boolean initialLoad) {
        if (initialLoad) {
            PointerGroup pointerGroup = new PointerGroup();
            loadedResources = Game.sharedResources.batchOf(pointerGroup);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    /**
     * Adds the two background textures to the parent's resources so loadBackgrounds can read them
     * in create.
     */
    @Override
    public ResourceBag getResources() {
        ResourceBag defaultResources = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointer(Game.services.commonMissionBg);
        pointerGroup.addPointer(Game.services.commonHeroBorder);
        return Game.resources.addGroupToBatch(defaultResources, pointerGroup);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Advancing the executor runs pending HTTP callbacks as part of the scene update.
        updater.update(delta);
    }

    @Override
    public void create() {
        super.create();
        table.moveBy(0F, -25F);
        loadBackgrounds();

        Label chooseLabel
                = Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent);
        final TextButton button
                = Game.uiController.createTextButtonLarge(Game.tModel.refresh);
        Label hintLabel
                = Game.uiController.createNormalLabel("Win opponents to take their places and gain more Grand points");
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The refresh button is disabled for 5 seconds after each press.
                Toast2.disableButtonFor(button, 5F);
                refreshOpponents();
            }
        });
        navigator.addFocusable(button);
        navigator.focusActor(button);
        Table labelTable
                = Game.uiController.createTable();
        labelTable.add(chooseLabel).row();
        labelTable.add(hintLabel).expandX().fillX();
        table.add(button).fill();
        table.add(labelTable);

        attackTable = Game.uiController.createTable();
        statusLabel = Game.uiController.createNormalLabel("");
        table.row().spaceTop(5F);
        table.add(Game.uiController.createFadeScrollPane(true, attackTable)).expand().fill().colspan(2);
        table.row().spaceTop(5F);
        table.add(statusLabel).colspan(2);
        // The first fetch starts only after attackTable and statusLabel exist, because the
        // callbacks write to both.
        refreshOpponents();
    }

    /**
     * Tells the server about the chosen opponent. A failed or non-200 response is silently
     * ignored. Error code 0 stores change_id and resets the round records before HouseAttackScene
     * is pushed in attack mode. Any other code, or a parse exception, shows a toast.
     */
    protected void onOpponentSelected(final GaHousesToAttackHttp.GaHouseToAttackHttp opponent) {
        GameServerApi.informGaAttack(
                house.id,
                opponent.user_id,
                new HttpCallback(updater) {
                    @Override
                    protected void execute() {
                        if (!success || responseCode != 200) {
                            return;
                        }
                        try {
                            PvInfomAttackHttp response
                                    = GameServerApi.parseJson(PvInfomAttackHttp.class, body);
                            if (response.errorcode.intValue() == 0) {
                                Game.SessionState.gaChangeId = response.change_id;
                                Game.SessionState.resetGaRoundRecords();
                                Game.sceneManager
                                        .pushScene(
                                                new HouseAttackScene(
                                                        house, houseDetails, opponent, true
                                                )
                                                        .withAttackMode()
                                        )
                                        ;
                            } else {
                                Toast2.showToast("error parsing result");
                            }
                        } catch (Exception ex) {
                            // Fail
                            Toast2.showToast(Game.tModel.error_processing_server);
                        }
                    }
                });
    }

    /**
     * Shows a loading label and starts the time sync; the opponent list is requested only later,
     * from ServerTimeCallback.onTick.
     */
    protected void refreshOpponents() {
        attackTable.clear();
        attackTable.center();
        attackTable.add(Game.uiController.createNormalLabel(Game.tModel.loading_dot));
        GameServerApi.syncServerTime(updater, new ServerTimeCallback(this));
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Reapplies the HUD left-panel state each time the popup gains focus, for example on
        // return from the pushed battle scene.
        Game.hudView.leftPanel.setRowState(false, false, true, false, false, false, false, true, 10F, false, false, false);
    }

}
