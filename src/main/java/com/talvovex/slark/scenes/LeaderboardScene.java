/*
 * A popup that shows a leaderboard fetched from the server. create builds the frame with a header
 * logo and a bordered scroll pane, shows a wait label, and sends the request through sendRequest.
 * The HTTP callback is bound to the ticker, which updateScene advances every frame. On success
 * showTopTracks passes the list to fillTrackRows, which rebuilds the scroll table with one row per
 * entry. Subclasses can replace the request, the gain label and the row rendering through the
 * protected hooks.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.NwTopHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.Toast2;

public class LeaderboardScene extends TablePopupScene {

    private ResourceBag loadedResources;
    /**
     * The ticker runs the HTTP callback. It is advanced in updateScene and disposed in dispose.
     */
    private final TaskExecutor ticker = new TaskExecutor();

    /**
     * The divider is 2 pixels tall and spans 4 columns. It ends the current row and then starts a
     * fresh one, so the next cell begins on a new line.
     */
    private void addDivider(Table table) {
        table.row();
        Image divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(0, 0, 0, 0.4f);
        table.add(divider).height(2).expandX().fill().pad(5).colspan(4);
        table.row();
    }

    /**
     * The first call must pass refresh = true. Until then loadedResources is null and update() would
     * throw. The bag created here is empty.
     */
    @Override
    public float getLoadProgress(boolean refresh) {
        if (refresh) {
            PointerGroup pg = new PointerGroup();
            loadedResources = Game.sharedResources.batchOf(pg);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Provides the header decoration, the nine-patch border and the three medal textures that
        // create and fillTrackRows read through bagReader.
        ResourceBag res = super.getResources();
        PointerGroup pg = new PointerGroup();
        pg.addPointer(Game.services.commonSpecialHeaderDecoration);
        pg.addPointer(Game.services.commonHeroBorderFill);
        pg.addPointer(Game.services.guildNo1);
        pg.addPointer(Game.services.guildNo2);
        pg.addPointer(Game.services.guildNo3);
        return Game.resources.addGroupToBatch(res, pg);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        ticker.update(delta);
    }

    public void dismissScene() {
        super.onFocusGained();
    }

    protected LabelledTable buildPointGainLabel(Integer pointGainPerHour) {
        return Game.uiController.createSwordLabel(pointGainPerHour);
    }

    /**
     * This is a hook. Subclasses can point the same popup at another endpoint, as long as the
     * response still parses as NwTopHttp.
     */
    protected void sendRequest(HttpCallback callback) {
        GameServerApi.getNwTop(callback);
    }

    /**
     * This is a hook called with the parsed list on success. By default it renders every entry.
     */
    protected void showTopTracks(NwTopHttp.NwTopTrackHttp[] list, Table statusTable) {
        fillTrackRows(list, statusTable, true);
    }

    protected void fillTrackRows(NwTopHttp.NwTopTrackHttp[] list, Table statusTable, boolean showReward) {
        // Clearing first removes the please-wait label, and any rows from an earlier call.
        statusTable.clear();
        statusTable.padTop(15);
        statusTable.top();

        int ownUserId = Game.profile.getUserId();

        // An empty list leaves the table cleared with no rows. A null list throws here, and the
        // callback's catch then shows the connection error.
        final int n = list.length;
        for (int i = 0; i < n; i++) {
            NwTopHttp.NwTopTrackHttp track = list[i];
            Label rankLabel = Game.uiController.createNormalLabel(TextFormat.formatGrouped(track.place));
            rankLabel.setColor(UiSkinFactory.COLOR_GREEN);
            rankLabel.setAlignment(Align.center);

            // Names are shortened by ellipsizeShared to a limit of 16.
            Actor nameLabel = Game.uiController.createLargeLabel(TextFormat.ellipsizeShared(track.user_name, 16));
            // The row belonging to the current player is tinted red, matched by user id.
            if (track.user_id == ownUserId) {
                nameLabel.setColor(Color.RED);
            }

            LabelledTable pointGainLabel = buildPointGainLabel(track.point_gain_per_hour);

            Table nameAndGainLabel = Game.uiController.createTable();
            nameAndGainLabel.add(nameLabel).expandX().colspan(2).left();
            nameAndGainLabel.row().expandY();
            nameAndGainLabel.add(pointGainLabel).expandX().right();
            nameAndGainLabel.add(Game.uiController.createNormalLabel(Game.tModel.per_hour)).left().spaceLeft(0);

            // Places 1 to 3 show a 64-pixel medal image in place of the numeric rank label. Every
            // other place shows the green centered number.
            if (track.place == 1) {
                TextureRegion region = bagReader.get(
                        Game.services.guildNo1, TextureRegion.class);
                statusTable.add(new Image(new TextureRegionDrawable(region), Scaling.fit)).size(64);
            } else if (track.place == 2) {
                TextureRegion region = bagReader.get(
                        Game.services.guildNo2, TextureRegion.class);
                statusTable.add(new Image(new TextureRegionDrawable(region), Scaling.fit)).size(64);
            } else if (track.place == 3) {
                TextureRegion region = bagReader.get(
                        Game.services.guildNo3, TextureRegion.class);
                statusTable.add(new Image(new TextureRegionDrawable(region), Scaling.fit)).size(64);
            } else {
                statusTable.add(rankLabel).center().size(64);
            }

            statusTable.add(nameAndGainLabel)
                    .expandX().fill().spaceLeft(10);

            navigator.addFocusable(rankLabel);
            navigator.addFocusable(nameAndGainLabel);

            // Dividers go between rows, so the last row has none below it.
            if (i < (n - 1)) {
                addDivider(statusTable);

                // This marks gaps in the ranking. For example, place 3 followed by place 10 fails
                // the check (3 ≠ 9) and inserts a ". . ." row with another divider. Place 3
                // followed by place 4 passes and adds nothing.
                if (track.place != list[i + 1].place - 1) {
                    statusTable.add(Game.uiController.createNormalLabel(". . .")).colspan(4);
                    addDivider(statusTable);
                }
            }
        }

    }

    @Override
    public void create() {
        super.create();

        // Shifts the popup's table 25 pixels down.
        table.moveBy(0, -25);

        Image logo = new Image(
                bagReader.get(Game.services.commonSpecialHeaderDecoration, TextureRegion.class));

        final Table scrollTable = Game.uiController.createTable();
        scrollTable.pad(0, 10, 0, 10);
        final AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, scrollTable);
        Container<AutoScrollPane> scrollContainer = new Container<AutoScrollPane>(scrollPane).fill();
        // The border texture is split 45 pixels in from the left and right and 25 pixels from the
        // top and bottom, so only its center stretches.
        scrollContainer.setBackground(new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.commonHeroBorderFill, TextureRegion.class),
                45, 45, 25, 25)));
        scrollContainer.pad(10, 10, 10, 10);
        // The negative top padding pulls the logo up, so it sits over the popup's top edge.
        table.add(logo).padTop(-60).size(340f, 80f);
        table.row().padTop(-5);
        table.add(Game.uiController.createNormalLabel("Leaders Board"));
        table.row().spaceTop(0);
        table.add(scrollContainer).expand().fill().padLeft(5).padRight(5);

        // This placeholder stays until the callback replaces the table contents.
        scrollTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        // The callback is bound to this scene's ticker, so it runs only while updateScene keeps
        // ticking it.
        sendRequest(new HttpCallback(ticker) {
            @Override
            protected void execute() {
                // On a failed request the wait label is replaced with a centered connection error
                // inside the list.
                if (!success || responseCode != 200) {
                    scrollTable.clear();
                    scrollTable.center();
                    scrollTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                    return;
                }

                try {
                    NwTopHttp response = GameServerApi.parseJson(NwTopHttp.class, body);
                    if (response.errorcode == 0) {
                        showTopTracks(response.list, scrollTable);
                    } else {
                        // A non-zero error code only shows a toast, so the please-wait label stays
                        // in the list.
                        Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                    }
                } catch (Exception ex) {
                    AppLog.errorWithThrowable("error processing region top", ex);
                    scrollTable.clear();
                    scrollTable.center();
                    scrollTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                }
            }
        });

        navigator.addFocusable(scrollPane);
        // Focus starts on the scroll pane, so key or pad navigation scrolls the list right away.
        navigator.focusActor(scrollPane);
    }

    public LeaderboardScene() {
        // The popup is half the viewport wide and 80% of it tall.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Assumes getLoadProgress(true) has already run, otherwise loadedResources is null here.
        loadedResources.dispose();
        ticker.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
    }

    @Override
    public boolean handleBack() {
        // The back key closes the popup and reports the event as handled.
        close();
        return true;
    }
}
