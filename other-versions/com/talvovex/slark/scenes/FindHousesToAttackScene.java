/*
 * Shows a board of opponent houses the player can attack and lets them pick one. refresh() is the
 * single entry point: it shows a loading label, asks the server for the time, resets the daily
 * attack chances on a new date, then either requests houses and builds one card per house through
 * createHouseRow, or offers to buy another chance. Every request is bound to taskScheduler, which
 * update() advances. The card icons load into dynamicResources, which requireAdditional creates.
 * Choosing a card hands the house to ChooseOpponentListener.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.CostUtils;
import com.talvovex.slark.utils.Toast2;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.crypto.SimpleSecureInt;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.model.AdHouseUserData;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.TimeListener;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesToAttackHttp;
import com.talvovex.slark.scenes.basic.BaseScene;
import com.talvovex.slark.uinew.Colors;
import com.talvovex.slark.uinew.FrameButton;
import com.talvovex.slark.uinew.ValueButton;
import com.talvovex.slark.utils.AdUtils;
import com.talvovex.slark.utils.DateUtils;

public class FindHousesToAttackScene extends BaseScene {
    private static final float DEFAULT_SCALE = 2.0f;

    /**
     * Passed to every server request made here; it is advanced in update(dt) and disposed with the
     * scene.
     */
    final TaskExecutor taskScheduler = new TaskExecutor();
    final DynamicIndex.AttackDefend.UserId user;
    final String heroId;
    /**
     * Subtracted from each house's hourly point gain, so a card shows only the difference.
     */
    private final int basePoints;
    final DynamicIndex.AttackDefend attackDefendConfig;
    /**
     * Per-user attack state kept in the profile: remaining and bought chances, their hash and the
     * date of the last renewal. AttackResultHandler also changes it through the scene.
     */
    final AdHouseUserData userData;

    private NinePatchDrawable missionBackground;
    private NinePatchDrawable heroBorderDrawable;

    private Table houseList;
    private Label chancesLabel;

    /**
     * Created empty in requireAdditional, grown by createHouseRow with each card's hero and tower
     * icons, and disposed in dispose().
     */
    private ResourceBag dynamicResources;

    public FindHousesToAttackScene(DynamicIndex.AttackDefend.UserId user, String heroId, int basePoints) {
        // The board takes 70% of the game width and 87% of its height.
        super(GameConfig.viewportWidth * 0.7f, GameConfig.viewportHeight * 0.87f, true);
        this.user = user;
        this.heroId = heroId;
        this.basePoints = basePoints;
        this.attackDefendConfig = Game.dynamicData.attackDefend;
        this.userData = Game.profile.getAdHouseUserData(user.id);
    }

    private void assignResources() {
        missionBackground = new NinePatchDrawable(new NinePatch(
                bag.get(Game.services.missionBG, TextureRegion.class),
                15, 15, 15, 15
        ));
        // A zero minimum size keeps the nine-patch border widths from forcing a minimum cell size
        // on the layout.
        missionBackground.setMinWidth(0f);
        missionBackground.setMinHeight(0f);

        // Left and right borders are 50 and top and bottom 25, unlike the 15 on every side of the
        // mission background.
        heroBorderDrawable = new NinePatchDrawable(new NinePatch(
                bag.get(Game.services.heroBorder, TextureRegion.class),
                50, 50, 25, 25
        ));
        heroBorderDrawable.setMinWidth(0f);
        heroBorderDrawable.setMinHeight(0f);
    }

    /**
     * Builds one card for a house, appends it to houseList itself and returns its choose button so
     * showHouses can focus the first one. hero is null when getHero finds none; the card then
     * shows the no-hero text and a hero button without a level.
     */
    private Actor createHouseRow(final HousesToAttackHttp.HouseToAttackHttp http) {
        DynamicIndex.ItemData hero;

        hero = Game.dynamicData.getHero(http.details.hero);

        PointerGroup towerResources = new PointerGroup();
        if (hero != null) {
            towerResources.add(hero.icon);
        }
        towerResources.addPointer(attackDefendConfig.tower.getIcon(http.details.tower_level));
        // finishLoading waits until the new icons are loaded, because the tower Image below reads
        // its icon from dynamicResources right away and the hero button is given the same group.
        Game.sharedResources.addGroupToBatch(dynamicResources, towerResources);
        dynamicResources.waitUntilLoaded();

        Actor rankLabel = Game.uiController.createLabelLargeStroke(TextFormat.groupedBuilder(http.place));
        rankLabel.setColor(Color.GREEN);
        Actor nameLabel = Game.uiController.createNormalLabel(TextFormat.ellipsizeShared(http.user_name, 16));

        Actor towerImage = new Image(dynamicResources.getResourceTyped(attackDefendConfig.tower.getIcon(http.details.tower_level), TextureRegion.class));
        Actor towerLevelLabel = Game.uiController.createLabelStroke(TextFormat.joinShared(http.details.tower_level));
        towerLevelLabel.setColor(Colors.color2);

        Stack towerStack = new Stack();
        towerStack.add(towerImage);
        towerStack.add(new Container<>(towerLevelLabel).bottom().left().padLeft(8));

        Colors ui = Game.uiController;
        Label boostLabel = ui.createLabel("");
        boostLabel.setColor(Colors.color6);
        // The boost shows as a rounded-up percentage of the maximum: 30 of 120 gives
        // ceil(30/120*100) = 25. With no boost the label stays empty.
        if (http.boost_duration > 0) {
            boostLabel.setText(Game.tModel.boost_percent(
                    MathUtils.ceil(http.boost_duration * 1f / attackDefendConfig.maxBoostDuration.reveal() * 100))
            );
        }

        Label chosenHeroName = Game.uiController.createNormalLabel(hero != null ? hero.name : Game.tModel.no_hero);
        FrameButton heroButton = Game.uiController.createFrameButton(dynamicResources, hero, hero != null ? http.details.hero_level : null);

        // Shows the gain relative to basePoints: 150 per hour with a base of 100 reads +50, and 80
        // reads -20, because the minus sign comes from the negative number itself.
        LabelledTable gain = Game.uiController.createAdPointLabel(
                TextFormat.joinToString(
                        http.point_gain_per_hour >= basePoints ? "+" : "",
                        http.point_gain_per_hour - basePoints
                )
        );
        Actor perHour = Game.uiController.createNormalLabel(Game.tModel.per_hour);
        Table gainAndPerHour = Game.uiController.createTable();
        gainAndPerHour.add(gain);
        gainAndPerHour.add(perHour);

        Actor chooseButton = Game.uiController.createTextButton(Game.tModel.choose);

        // Two columns: the rank caption and its value share the first row, and every later row
        // spans both.
        Table verticalLayout = Game.uiController.createTable();
        verticalLayout.setBackground(heroBorderDrawable);
        verticalLayout.pad(5);
        verticalLayout.add(Game.uiController.createNormalLabel(Game.tModel.rank)).right();
        verticalLayout.add(rankLabel).left().spaceLeft(10);
        verticalLayout.row().spaceTop(5);
        verticalLayout.add(gainAndPerHour).colspan(2);
        verticalLayout.row().spaceTop(10);
        verticalLayout.add(nameLabel).colspan(2);
        verticalLayout.row().spaceTop(0);
        verticalLayout.add(towerStack).size(72).colspan(2);
        verticalLayout.row().spaceTop(0);
        verticalLayout.add(boostLabel).colspan(2);
        verticalLayout.row().spaceTop(5);
        verticalLayout.add(chosenHeroName).colspan(2);
        verticalLayout.row().spaceTop(0);
        verticalLayout.add(heroButton).size(64).colspan(2);
        verticalLayout.row().spaceTop(15);
        verticalLayout.add(chooseButton).expandX().fill().height(60).colspan(2).pad(0, 5, 10, 5);

        Container<Table> container = new Container<>(verticalLayout).fill();
        container.setBackground(missionBackground, false);
        container.pad(10);

        // Cards sit side by side in a single row of houseList, each 190 wide with 20 between them.
        houseList.add(container).expandY().fill().width(190).spaceLeft(20);
        chooseButton.addListener(new ChooseOpponentListener(this, http));
        // Added to the scene's navigator like the refresh and buy buttons.
        navigator.addFocusable(chooseButton);
        return chooseButton;
    }

    /**
     * Replaces the list with an offer to buy one more attack, or with a plain notice when the
     * config lists no prices.
     */
    private void showBuyAttackChances() {
        houseList.clear();
        houseList.center();
        if (attackDefendConfig.oneMoreAttackGemsPrices.length > 0) {
            houseList.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances_get_more, 1));
            // The price grows with each chance already bought today, capped at the last entry
            final SimpleSecureInt oneMoreAttackPrice = attackDefendConfig.oneMoreAttackGemsPrices[
                    MathUtils.clamp(userData.boughtAttackChances.reveal(), 0, attackDefendConfig.oneMoreAttackGemsPrices.length - 1)
                    ];
            Actor button = new ValueButton(
                    Game.tModel.buy, 0, oneMoreAttackPrice.reveal()
            );
            houseList.row().spaceTop(10);
            houseList.add(button).minWidth(120);
            button.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // The hash is checked before the two counters change and rebuilt after, the
                    // same order AttackResultHandler uses.
                    userData.checkHashAttackChances();
                    // Only a completed purchase raises both counters, so the refresh that follows
                    // finds attackChances above zero and loads houses.
                    if (CostUtils.canAffordGoldGems(0, oneMoreAttackPrice.reveal())) {
                        userData.boughtAttackChances.add(1);
                        userData.attackChances.add(1);
                        userData.makeHashAttackChances();
                        refresh();
                        AnalyticsLogger.logAdOneMoreAttack(user.id, oneMoreAttackPrice.reveal());
                    }
                }
            });
            navigator.addFocusable(button);
        } else {
            houseList.add(Game.uiController.createNormalLabel(Game.tModel.ad_out_of_attack_chances));
        }
    }

    /**
     * Rebuilds the list from a server response. The first card's choose button gets navigator
     * focus, and an empty array shows a not-found message.
     */
    private void showHouses(HousesToAttackHttp.HouseToAttackHttp[] list) {
        houseList.clear();
        houseList.center();
        boolean first = true;
        for (HousesToAttackHttp.HouseToAttackHttp http : list) {
            Actor button = createHouseRow(http);
            if (first) {
                first = false;
                navigator.focusActor(button);
            }
        }
        if (list.length == 0) {
            houseList.add(Game.uiController.createNormalLabel(Game.tModel.ad_can_not_find_opponent, 1));
        }
    }

    /**
     * Restarts the whole load; it is called from create(), by the refresh button and after a
     * chance is bought. Every outcome clears houseList before drawing, which removes the loading
     * label.
     */
    private void refresh() {
        houseList.clear();
        houseList.center();
        houseList.add(Game.uiController.createNormalLabel(Game.tModel.loading_dot));
        GameServerApi.syncServerTime(taskScheduler, new TimeListener() {
            @Override
            public void onFinish() {
                houseList.clear();
                houseList.center();
                houseList.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
            }

            @Override
            public void onTick(long serverTimeMillis) {
                // The date check uses the server time, not the device clock.
                long lastAccessTime = DateUtils.toLocalMillis(serverTimeMillis);
                // A new day resets the attack chances
                if (!DateUtils.isSameDay(lastAccessTime, userData.lastRenewAttackChances)) {
                    // On reset the player gets attacksPerDay chances and the bought count goes
                    // back to zero, so the buy price starts again from the first entry. Today's
                    // date is then stored.
                    userData.attackChances.store(attackDefendConfig.attacksPerDay);
                    userData.boughtAttackChances.store(0);
                    userData.makeHashAttackChances();
                    userData.lastRenewAttackChances = lastAccessTime;
                }
                userData.checkHashAttackChances();
                chancesLabel.setText(Game.tModel.today_attack_chances(userData.attackChances.reveal(), attackDefendConfig.attacksPerDay));
                // With no chances left, the house request is skipped and the buy offer is shown
                // instead.
                if (userData.attackChances.reveal() > 0) {
                    GameServerApi.findHousesToAttack(user.id, new HttpCallback(taskScheduler) {
                        @Override
                        protected void execute() {
                            // Houses are shown only for a successful HTTP 200 with errorcode 0; a
                            // non-zero errorcode is displayed as its number.
                            if (success && responseCode == 200) {
                                try {
                                    HousesToAttackHttp http = GameServerApi.parseJson(HousesToAttackHttp.class, body);
                                    if (http.errorcode == 0) {
                                        showHouses(http.list);
                                    } else {
                                        houseList.clear();
                                        houseList.center();
                                        houseList.add(Game.uiController.createNormalLabel(Game.tModel.unknown_return_code(http.errorcode)));
                                    }
                                } catch (Exception e) {
                                    onFinish();
                                }
                            } else {
                                onFinish();
                            }
                        }
                    });
                } else {
                    showBuyAttackChances();
                }
            }
        });
    }

    @Override
    public boolean back() {
        // Back always closes the scene and reports the key as handled.
        closeScene();
        return true;
    }

    @Override
    public void create() {
        super.create();
        // Shifts the board 25 units down.
        board.moveBy(0, -25);

        assignResources();

        final Label title = Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent);
        Label description = Game.uiController.createNormalLabel(Game.tModel.ad_choose_opponent_description);
        final TextButton refreshButton = Game.uiController.createTextButton(Game.tModel.refresh);
        refreshButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Disables the button briefly (2 is passed to disableButtonForWhile) so repeated
                // taps don't stack up requests.
                Toast2.disableButtonFor(refreshButton, 2);
                refresh();
            }
        });
        navigator.addFocusable(refreshButton);
        navigator.focusActor(refreshButton);

        Table titleLayout = Game.uiController.createTable();
        titleLayout.add(title).row();
        titleLayout.add(description).expandX().fillX();
        // First row: the refresh button on the left, the title and description on the right. Later
        // rows span both columns.
        board.add(refreshButton).fill();
        board.add(titleLayout);

        // houseList and chancesLabel must exist before refresh() below, since its callbacks write
        // into them.
        houseList = Game.uiController.createTable();
        chancesLabel = Game.uiController.createNormalLabel("");
        board.row().spaceTop(5);
        board.add(Game.uiController.createFadeScrollPane(true, houseList)).expand().fill().colspan(2);
        board.row().spaceTop(5);
        board.add(chancesLabel).colspan(2);

        refresh();
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the card icons loaded during refreshes, then the scheduler.
        dynamicResources.dispose();
        taskScheduler.dispose();
    }

    @Override
    public void focus() {
        super.focus();
        Game.hudView.superBar.show(false, false, true, true);
        AdUtils.hideBanner();
        AnalyticsLogger.logScreen("AD_FIND_HOUSES_TO_ATTACK_SCENE");
    }

    @Override
    public float requireAdditional(boolean first) {
        if (first) {
            PointerGroup resources = new PointerGroup();
            dynamicResources = Game.sharedResources.batchOf(resources);
        }
        dynamicResources.update();
        return dynamicResources.getProgress();
    }

    @Override
    public ResourceBag requireResources() {
        ResourceBag group = super.requireResources();
        PointerGroup resources = new PointerGroup();
        resources.add(Game.services.missionBG);
        resources.add(Game.services.heroBorder);
        // Adds the two nine-patch textures that assignResources reads to the base scene's
        // resources.
        return Game.resources.addGroupToBatch(group, resources);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        // Advancing taskScheduler every frame lets the request handlers bound to it run.
        taskScheduler.update(dt);
    }
}
