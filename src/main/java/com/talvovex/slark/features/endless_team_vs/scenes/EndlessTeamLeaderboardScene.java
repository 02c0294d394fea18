/*
 * Shows a popup that fetches a top-players list from the game server and draws it as a scrollable
 * table; the constructor flag picks the regular or boss-challenge list. create builds the frame
 * with a "please wait" row and submits the request. The HTTP callback is built on ticker, and
 * updateScene advances ticker, so the response is handled during a scene update rather than on the
 * network thread. On a good response, fillLeaderboard loads the hero icons into the bag made in
 * getLoadProgress, then replaces the placeholder with the rows. dispose releases that bag and the
 * ticker.
 */
package com.talvovex.slark.features.endless_team_vs.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.features.endless_team_vs.data.model.EndlessTeamVSUserData;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ECRegionTopHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

public class EndlessTeamLeaderboardScene extends TablePopupScene {

    private ResourceBag assets;
    /**
     * The HTTP response handler is built on this executor, and the executor is only advanced from
     * updateScene.
     */
    private final TaskExecutor ticker = new TaskExecutor();
    private final EndlessTeamVSUserData userData = Game.profile.endlessTeamVsUserData;


    /**
     * Chosen at construction; it picks the server endpoint and the title text, and it blanks the
     * "level" caption in each row.
     */
    private boolean boss;

    public EndlessTeamLeaderboardScene(boolean isBoss) {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true);
        boss = isBoss;
    }

    /**
     * Ends the current row, adds a 2-pixel strip of 40% black spanning four columns, then starts a
     * new row so the next cells begin below the strip.
     */
    private void addDivider(Table leaderboardTable) {
        leaderboardTable.row();
        Image divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(0, 0, 0, 0.4f);
        leaderboardTable.add(divider)
                .height(2).expandX().fill()
                .pad(5).colspan(4);
        leaderboardTable.row();
    }

    @Override
    public float getLoadProgress(boolean calledImmediately) {
        // The bag starts from an empty group; fillLeaderboard adds the hero icons later, once the
        // server list is known. Later calls only advance loading on the bag made here.
        if (calledImmediately) {
            PointerGroup pointers = new PointerGroup();
            assets = Game.sharedResources.batchOf(pointers);
        }
        assets.update();
        return assets.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Adds the title, the list frame and the three medal textures to the base bag, so create
        // and fillLeaderboard can read them through bagReader.
        ResourceBag bag = super.getResources();
        PointerGroup pointers = new PointerGroup();
        pointers.addPointer(Game.services.regionTopTitle);
        pointers.addPointer(Game.services.listFrame);
        pointers.addPointer(Game.services.rankFirstIcon);
        pointers.addPointer(Game.services.rankSecondIcon);
        pointers.addPointer(Game.services.rankThirdIcon);
        return Game.resources.addGroupToBatch(bag, pointers);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // This is what delivers the HTTP response; if updateScene stops running, the placeholder
        // row is never replaced.
        ticker.update(dt);
    }

    /**
     * Resets focus state without AdHelper.reloadAds.
     */
    public void leave() {
        // Calls the parent reset directly, so the ad reload in this class's onFocusGained does not run.
        super.onFocusGained();
    }

    protected LabelledTable createRankElement(Integer rank) {
        return Game.uiController.createCupLabel(rank);
    }

    protected void submitRequest(HttpCallback listener) {
        // Both endpoints report back to the same callback built in create.
        if (boss) {
            GameServerApi.getEtvsBossChallengeLeaderboard(listener);
        } else {
            GameServerApi.getEtvsLeaderboard(listener);
        }
    }

    /**
     * Entries at index limit or later get an empty rank cell, and a ". . ." row follows index
     * limit - 1 when limit differs from the list length. Example: 12 entries with limit 10 give
     * medals for 1–3, numbers 4–10, dots after the 10th row, then two rows with no rank.
     */
    protected void fillLeaderboard(ECRegionTopHttp.RegionTopTrackHttp[] topData, Table leaderboardTable, int limit) {
        leaderboardTable.clear();
        leaderboardTable.padTop(15);

        leaderboardTable.top();

        PointerGroup bMainGroup = new PointerGroup();

        //preload hero icons
        for (int i = 0; i < topData.length; i++) {
            ECRegionTopHttp.RegionTopTrackHttp data = topData[i];
            DynamicIndex.CommonEntry hero = Game.dynamicData.getHero(data.hero);
            if (hero != null) {
                bMainGroup.addPointer(hero.icon);
            }
        }
        // Blocks until every icon is loaded, so createSlotTable below can use them from the same
        // bag.
        Game.sharedResources.addGroupToBatch(assets, bMainGroup);
        assets.waitUntilLoaded();
        int currentUserId = Game.profile.getUserId();
        for (int i = 0, size = topData.length; i < size; i++) {
            ECRegionTopHttp.RegionTopTrackHttp data = topData[i];
            //rank
            Widget rankLabel;
            // The first three positions show medal images instead of numbers, so the red highlight
            // of the rank cell applies only from index 3 on; the name is still highlighted.
            if (i < 3) {
                Image rankImg;
                if (i == 0) {
                    rankImg = new Image(
                            bagReader.get(Game.services.rankFirstIcon,
                                    TextureRegion.class));
                } else if (i == 1) {
                    rankImg = new Image(
                            bagReader.get(Game.services.rankSecondIcon,
                                    TextureRegion.class));
                } else {
                    rankImg = new Image(
                            bagReader.get(Game.services.rankThirdIcon,
                                    TextureRegion.class));
                }
                rankImg.setScaling(Scaling.fit);
                rankImg.setWidth(48);
                rankImg.setHeight(48);
                rankLabel = rankImg;
            } else {
                Label label = Game.uiController.createTinyLabel("");
                if (i < limit) {
                    // Ranks are shown 1-based, so index 3 shows 4.
                    label.setText(TextFormat.formatGrouped(i + 1));
                } else {
                    label.setText("");
                }
                if (data.user_id == currentUserId) {
                    label.setColor(Color.RED);
                }
                label.setAlignment(Align.center);
                rankLabel = label;
            }

            //hero
            DynamicIndex.CommonEntry hero = Game.dynamicData.getHero(data.hero);
            ContentButtonStack heroIconElement = Game.uiController.createSlotTable(assets,
                    hero, data.hero_level);

            //user name
            Actor nameLabel = Game.uiController.createLargeLabel(TextFormat.ellipsizeShared(data.user_name, 16));
            if (data.user_id == currentUserId) {
                nameLabel.setColor(Color.RED);
            }

            //level
            Label timeLabel = Game.uiController.createEmptyLabel();
            timeLabel.setText(TextFormat.formatGrouped(data.level));
            Table rightElement = Game.uiController.createTable();
            // The name spans both columns of the inner table; the second row holds the caption on
            // the right and the level value after it.
            rightElement.add(nameLabel).colspan(2).left();
            rightElement.row().expandY();
            rightElement.add(Game.uiController.createNormalLabel(boss ? "" : Game.tModel.level))
                    .expandX().right();
            rightElement.add(timeLabel).spaceLeft(10);

            // Each entry fills three cells: rank, hero slot, and the name/level block.
            leaderboardTable.add(rankLabel).center().size(64);
            leaderboardTable.add(heroIconElement).size(64).spaceLeft(10);
            leaderboardTable.add(rightElement).expandX().fill().spaceLeft(10);

            // All three cells of each entry are registered so controller navigation can move
            // through the rows.
            navigator.addFocusable(rankLabel);
            navigator.addFocusable(heroIconElement);
            navigator.addFocusable(rightElement);

            // A divider goes only between entries, never after the last one.
            if (i < size - 1) {
                addDivider(leaderboardTable);
                // With 12 entries and limit 10, this runs at i = 9 and places the dots between the
                // 10th and 11th rows; if limit equals the list length, no dots appear.
                if (i == limit - 1 && limit != topData.length) {
                    Label dotLabel = Game.uiController.createNormalLabel(". . .");
                    leaderboardTable.add(dotLabel).colspan(4);
                    addDivider(leaderboardTable);
                }
            }
        }
    }

    @Override
    public void create() {
        super.create();
        // Shifts the popup table down 25 units to make room for the logo, which sticks out above
        // it.
        table.moveBy(0, -25);
        TextureRegion logoTexture = bagReader.get(Game.services.regionTopTitle,TextureRegion.class);

        Image logoImg = new Image(logoTexture);
        Label title = Game.uiController.createNormalLabel(boss ? "Boss Challenge Leaderboard" : "Leaderboard");
        final Table leaderboardTable = Game.uiController.createTable().pad(0, 10, 0, 10);

        AutoScrollPane contentPane = Game.uiController.createFadeScrollPane(
                true, leaderboardTable);

        Container<AutoScrollPane> paneContainer = new Container<AutoScrollPane>(
                contentPane).fill();
        // The frame keeps 45-unit left and right borders and 25-unit top and bottom borders
        // unscaled.
        NinePatch panelNinePatch = new NinePatch(
                bagReader.get(Game.services.listFrame, TextureRegion.class),
                45, 45, 25, 25);
        paneContainer.setBackground(new NinePatchDrawable(
                panelNinePatch));
        paneContainer.pad(10, 10, 10, 10);

        // The negative top padding lets the logo overlap the top edge of the popup.
        table.add(logoImg).padTop(-60f).size(340f, 80f);
        table.row().padTop(-5);
        table.add(title);
        table.row().spaceTop(0);
        table.add(paneContainer).expand().fill().padLeft(5).padRight(5);

        // Shown until the callback clears the table, either to draw rows or the connection error.
        leaderboardTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        submitRequest(new HttpCallback(ticker) {
            @Override
            protected void execute() {
                // A transport failure or any status other than 200 replaces the placeholder with a
                // centered error message.
                if (!success || responseCode != 200) {
                    leaderboardTable.clear();
                    leaderboardTable.center();
                    leaderboardTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                    return;
                }
                try {
                    ECRegionTopHttp returnData = GameServerApi.parseJson(ECRegionTopHttp.class, body);
                    AppLog.debug(body);
                    // A non-zero server errorcode only shows a toast, so the placeholder row stays
                    // in place; a parse or build exception is logged and also leaves it.
                    if (returnData.errorcode == 0) {
                        fillLeaderboard(returnData.list, leaderboardTable,
                                returnData.limit);
                    } else {
                        Toast2.showToast(Game.tModel.unknown_return_code(returnData.errorcode));
                    }
                } catch (Exception e) {
                    AppLog.errorWithThrowable("error processing region top", e);
                }
            }
        });
        // Focus starts on the scroll pane; the row cells are added to the navigator only when the
        // response arrives.
        navigator.addFocusable(contentPane);
        navigator.focusActor(contentPane);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Releases the bag that fillLeaderboard loaded hero icons into.
        assets.dispose();
        ticker.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        // Every regain of focus reloads ads, except when leave is used.
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // The back key closes the popup.
        close();
        // Returning true marks the back key as handled.
        return true;
    }
}
