/*
 * Shows the leaderboard for one ad region in a popup: a banner, a title and a scroll list that
 * says please wait until the server reply arrives. create sends the request with a callback bound
 * to the ticker executor, which updateScene advances each frame, so the reply is handled in the
 * scene's frame loop. fillTracks first loads every tower and hero icon the entries need into the
 * scene's batch, then builds one row per entry, with dividers and a dotted row wherever places
 * skip. The point label, the request and the column set come from protected methods that a
 * subclass can override.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.RegionTopHttp;
import com.talvovex.slark.http.model.RegionTopHttp.RegionTopTrackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.Toast2;

public class RegionTopScene3 extends TablePopupScene {

    private ResourceBag loadedResources;
    /**
     * The region top response is delivered through this executor, which updateScene advances every
     * frame.
     */
    private final TaskExecutor ticker = new TaskExecutor();
    private final AdRegion regionTopRequest;
    /**
     * Read from dynamic data once at construction; it gives the icon for each tower level.
     */
    private final AttackDefend towerData;

    public RegionTopScene3(final AdRegion regionTopRequest) {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true);

        this.regionTopRequest = regionTopRequest;
        this.towerData = Game.dynamicData.attackDefend;
    }

    /**
     * Adds a 2-unit translucent black line on its own row spanning four columns, the column count
     * of a row that shows the tower.
     */
    private void addDivider(Table table) {
        table.row();
        Image divider = new Image(Game.uiController.createBlankDrawable());
        divider.setColor(0, 0, 0, 0.4f);
        table.add(divider).height(2).expandX().fill().pad(5).colspan(4);
        table.row();
    }

    @Override
    public float getLoadProgress(boolean isOpening) {
        // The batch starts empty on opening; fillTracks later adds the icons for the received
        // entries to this same batch.
        if (isOpening) {
            PointerGroup pg = new PointerGroup();

            loadedResources = Game.sharedResources.batchOf(pg);
        }

        loadedResources.update();

        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        ResourceBag rb = super.getResources();

        PointerGroup pg = new PointerGroup();
        // The banner and frame are loaded with the scene resources because create reads both
        // straight from resources.
        pg.addPointer(Game.services.regionTopBanner);
        pg.addPointer(Game.services.regionTopFrame);

        return Game.resources.addGroupToBatch(rb, pg);
    }


    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);
        // Advancing the ticker is what runs the region top callback; without it the list would
        // stay on the wait message.
        ticker.update(delta);
    }


    /**
     * Runs only the base onFocusGained, skipping this class's top bar, ad and analytics set-up.
     */
    public void leaveScene() {
        super.onFocusGained();
    }

    protected LabelledTable createPointLabel(Integer point) {
        return Game.uiController.createCupLabel(point);
    }

    protected void requestRegionTop(int regionId, HttpCallback callback) {
        GameServerApi.getRegionTop(regionId, callback);
    }

    /**
     * Default rows include the tower column.
     */
    protected void showTracks(RegionTopTrackHttp[] tracks, final Table listTable) {
        fillTracks(tracks, listTable, true);
    }

    protected void fillTracks(RegionTopTrackHttp[] tracks, final Table listTable, boolean showTowerLevel) {

        // Clearing removes the please-wait label before rows are added.
        listTable.clear();
        listTable.padTop(15);
        listTable.top();

        PointerGroup pg = new PointerGroup();
        for (RegionTopTrackHttp tt : tracks) {
            pg.addPointer(towerData.tower.getIcon(tt.tower_level));

            CommonEntry item = Game.dynamicData.getHero(tt.hero);
            if (item != null) {
                pg.addPointer(item.icon);
            }
        }

        // Blocks until the batch has loaded, so the getResourceTyped calls below find the tower
        // and hero icons.
        Game.sharedResources.addGroupToBatch(loadedResources, pg);
        loadedResources.waitUntilLoaded();

        int userId = Game.profile.getUserId();
        int length = tracks.length;
        for (int i = 0; i < length; i++) {
            RegionTopTrackHttp tt = tracks[i];

            Label topLabel = Game.uiController.createTinyLabel(TextFormat.formatGrouped(tt.place));
            topLabel.setColor(UiSkinFactory.COLOR_WHITE);
            Stack towerStack = new Stack();
            towerStack.add(new Image(loadedResources.getResourceTyped(towerData.tower.getIcon(tt.tower_level), TextureRegion.class)));
            Label towerIndexLabel = Game.uiController.createSmallLabel(TextFormat.joinShared(tt.tower_level));
            towerIndexLabel.setColor(UiSkinFactory.COLOR_WHITE);
            towerStack.add(new Container<Label>(towerIndexLabel).bottom().left().padLeft(8));

            ContentButtonStack heroSlot = Game.uiController.createSlotTable(
                    loadedResources,
                    Game.dynamicData.getHero(tt.hero),
                    tt.hero_level);

            Label nameLabel = Game.uiController.createLargeLabel(TextFormat.ellipsizeShared(tt.user_name, 16));
            if (tt.user_id == userId) {
                nameLabel.setColor(Color.RED);
            }
            LabelledTable pointLabel = createPointLabel(tt.point_gain_per_hour);

            Table right = Game.uiController.createTable();
            right.add(nameLabel).colspan(3).left();
            right.row().expandY();
            right.add(pointLabel).expandX().right();
            right.add(Game.uiController.createNormalLabel(Game.tModel.per_hour)).spaceLeft(0);

            // Each row holds the place, the tower icon with its level in the lower-left corner
            // when shown, the hero slot, and a right block with the name above the hourly points.
            listTable.add(topLabel);
            if (showTowerLevel) {
                listTable.add(towerStack).size(64).spaceLeft(10);
            }
            listTable.add(heroSlot).size(64).spaceLeft(10);
            listTable.add(right).expandX().fill().spaceLeft(10);

            navigator.addFocusable(topLabel);
            if (showTowerLevel) {
                navigator.addFocusable(towerStack);
            }
            navigator.addFocusable(heroSlot);
            navigator.addFocusable(right);

            // Dividers go only between rows: places 3 then 4 get one divider, while places 4 then
            // 9 also get a dots row and a second divider.
            if (i < length - 1) {
                addDivider(listTable);
                // a gap in the places is marked with dots
                if (tt.place != tracks[i + 1].place - 1) {
                    listTable.add(Game.uiController.createNormalLabel(". . .")).colspan(4);
                    addDivider(listTable);
                }
            }

        }
    }

    @Override
    public void create() {
        super.create();

        table.moveBy(0, -25);

        Image topImage = new Image(resources.getResourceTyped(Game.services.regionTopBanner, TextureRegion.class));
        Label title = Game.uiController.createNormalLabel(Game.tModel.region_top(regionTopRequest.name));
        final Table listTable = Game.uiController.createTable().pad(0, 10, 0, 10);
        final AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, listTable);
        Container<AutoScrollPane> listBox = new Container<AutoScrollPane>(scrollPane).fill();
        // Insets of 45 left and right and 25 top and bottom keep the frame's corners unstretched
        // as the list box grows.
        NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(
                new NinePatch(
                        resources.getResourceTyped(Game.services.regionTopFrame, TextureRegion.class),
                        45, 45, 25, 25));
        listBox.setBackground(ninePatchDrawable);
        listBox.pad(10, 10, 10, 10);

        table.add(topImage).padTop(-60).size(340, 80);
        table.row().padTop(-5);
        table.add(title);
        table.row().spaceTop(0);
        table.add(listBox).expand().fill().padLeft(5).padRight(5);

        listTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));

        // Only a reply with error code 0 fills the list; a non-zero code shows a toast and a parse
        // exception is only logged, both leaving the please-wait label, while a failed or non-200
        // response replaces it with a connection message.
        requestRegionTop(regionTopRequest.id, new HttpCallback(ticker) {
            @Override
            protected void execute() {
                if (success && responseCode == 200) {
                    try {
                        RegionTopHttp regionTop = GameServerApi.parseJson(RegionTopHttp.class, body);
                        if (regionTop.errorcode == 0) {
                            showTracks(regionTop.list, listTable);
                            return;
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(regionTop.errorcode));
                        }
                    } catch (Exception ex) {
                        AppLog.errorWithThrowable("error processing region top", ex);
                    }
                } else {
                    listTable.clear();
                    listTable.center();
                    listTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                }
            }
        });

        navigator.addFocusable(scrollPane);
        navigator.focusActor(scrollPane);
    }

    @Override
    public void dispose() {
        super.dispose();

        loadedResources.dispose();
        // The icon batch and the ticker both belong to this scene and are released here.
        ticker.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.setRowState(false, false, false, false, true);
        AdHelper.reloadAds();
        AnalyticsLogger.logScreen("AD_TOP_SCENE");
    }

    // INPUT //////////////////////////////

    @Override
    public boolean handleBack() {
        this.close();
        return true;
    }
}
