/*
 * Lists robberies and defended attacks on one farm island, as reported by the game server. create
 * builds a header and a scrollable historyTable, then calls requestHistory, which shows a wait
 * message and asks the server for the island's tracks. The callback is built with taskExecutor,
 * which updateScene advances every frame. On success it stores the server timezone offset and
 * passes the list to showHistory, which turns the tracks into grouped rows. Robbed rows load their
 * reward textures into loadedResources as they are built, so getLoadProgress(true) must have run
 * first; failures and empty lists replace the table with a message.
 */
package com.talvovex.slark.scenes;

import com.talvovex.slark.utils.LoginHelper;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.resources.PointerGroup;
import com.talvovex.jarvis.resources.ResourceBag;
import com.talvovex.jarvis.text.TextFormat;
import com.talvovex.slark.common.AnalyticsLogger;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.FarmRobHistoryHttp;
import com.talvovex.slark.http.model.FarmRobHistoryHttp.FarmRobTrackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.RewardDisplay;
import com.talvovex.slark.uinew.UiSkinFactory;
import com.talvovex.slark.utils.DateUtils;
import com.talvovex.slark.utils.ResourceCollector;

import java.util.concurrent.TimeUnit;

/**
 * This scene will display rob history on a farm island
 */
public class FarmRobHistoryScene extends TablePopupScene {

    private final DynamicIndex.IslandEntry island;
    /**
     * Given to the HTTP callback, advanced in updateScene and disposed with the scene.
     */
    private final TaskExecutor taskExecutor = new TaskExecutor();
    /**
     * Starts with the island icon in getLoadProgress and grows with reward textures in
     * buildRobbedRow.
     */
    private ResourceBag loadedResources;
    private Table historyTable;
    private Drawable robbedIcon;
    private Drawable defendedIcon;

    /**
     * Compared against each track's action in showHistory.
     */
    private static final String ROBBED_ACTION = "robbed";
    private static final String DEFENDED_ACTION = "defended";
    private static final String DEFEAT_ACTION = "defeat";
    private static final String START_FARM_ACTION = "start_farm";
    private static final String DONE_FARM_ACTION = "done_farm";
    private static final String ROB_ACTION = "rob";
    /**
     * Font scale applied to every time label.
     */
    private static final float FONT_SCALE = 0.8f;

    /**
     * Server offset in seconds from the last successful response, or 0 when absent; buildTimeLabel
     * subtracts it.
     */
    private int serverTimezoneOffset;

    public FarmRobHistoryScene(DynamicIndex.IslandEntry island) {
        // The popup takes half the viewport width and 80% of its height.
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true, true);
        this.island = island;
    }

    private void loadIcons() {
        robbedIcon = new TextureRegionDrawable(bagReader.get(Game.services.ifrHistoryRobbed,
                TextureRegion.class));
        defendedIcon = new TextureRegionDrawable(bagReader.get(Game.services.ifrHistoryDefended,
                TextureRegion.class));
    }

    /**
     * Two columns: the label on the left and the robber's name in green on the right, with the
     * time spanning both columns beneath. The name comes from truncatedNameOrId, given the name,
     * the id and a limit of 16.
     */
    private Table buildDefendedRow(FarmRobTrackHttp track) {

        Label attackedBySpace = Game.uiController.createNormalLabel(Game.tModel.attacked_by_space);
        Actor robberName = Game.uiController.createNormalLabel(LoginHelper.truncatedNameOrId(track.robber_user_name,
                track.robber_user_id, 16));
        robberName.setColor(Color.GREEN);

        Label timeLabel = buildTimeLabel(track.time);

        Table result = Game.uiController.createTable();
        result.add(attackedBySpace).left();
        result.add(robberName).right();
        result.row().spaceTop(10);
        result.add(timeLabel).colspan(2);
        return result;
    }

    /**
     * Same layout as buildDefendedRow, but the name is red and a vertical reward display sits
     * between the name and the time.
     */
    private Table buildRobbedRow(FarmRobTrackHttp track) {

        // Reward textures are added to loadedResources and loaded to completion before RewardDisplay
        // is built, so the display has its images. Requires loadedResources to exist, i.e.
        // getLoadProgress(true) ran first.
        DynamicIndex.Reward rewards = new DynamicIndex.Reward(track.robbed_reward);
        PointerGroup resPtrs = new PointerGroup();
        ResourceCollector.addCharacterResources(resPtrs, rewards);
        Game.sharedResources.addGroupToBatch(loadedResources, resPtrs);
        loadedResources.waitUntilLoaded();

        Label defeatedBySpace = Game.uiController.createNormalLabel(Game.tModel.robbed_by_space);
        Actor robberName = Game.uiController.createNormalLabel(LoginHelper.truncatedNameOrId(track.robber_user_name,
                track.robber_user_id, 16));
        robberName.setColor(Color.RED);
        RewardDisplay rewardDisplay = new RewardDisplay(loadedResources, rewards, navigator);
        rewardDisplay.displayWithLabel(RewardDisplay.DisplayMode.Vertical, false);
        Label timeLabel = buildTimeLabel(track.time);

        Table result = Game.uiController.createTable();
        result.add(defeatedBySpace).left();
        result.add(robberName).right();
        result.row().spaceTop(10);
        result.add(rewardDisplay).colspan(2);
        result.row().spaceTop(10);
        result.add(timeLabel).colspan(2);
        return result;
    }

    /**
     * Parses the server time, subtracts the offset converted to milliseconds, then converts to
     * local time for display. Example: an offset of 3600 seconds moves the parsed timestamp back
     * 3,600,000 ms before the local conversion.
     */
    private Label buildTimeLabel(String timeText) {
        long serverTimestamp = DateUtils.parseDateTime(timeText);
        long correctedServerTimestamp = serverTimestamp - TimeUnit.SECONDS.toMillis(serverTimezoneOffset);
        long localTimestamp = DateUtils.toLocalMillis(correctedServerTimestamp);
        Label result = Game.uiController.createNormalLabel(Game.tModel.on_time_x(DateUtils.formatDateTime(localTimestamp)));
        result.setFontScale(FONT_SCALE);
        return result;
    }

    private void showMessage(CharSequence text, boolean allowRetry) {
        // A message always replaces whatever historyTable held, rows included.
        historyTable.clear();
        historyTable.center();
        Label messageLabel = Game.uiController.createNormalLabel(text, Align.center, true);
        // The wrapped message is fixed at 350 wide so long error texts break into lines.
        historyTable.add(messageLabel).width(350).fill();
        if (allowRetry) {
            final Button retryButton = Game.uiController.createTextButton(Game.tModel.retry);
            historyTable.row().spaceTop(15);
            historyTable.add(retryButton);
            retryButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Disabling the button stops a second tap from sending another request before
                    // requestHistory's wait message replaces the button.
                    retryButton.setDisabled(true);
                    requestHistory();
                }
            });
            navigator.addFocusable(retryButton);
        }
    }

    /**
     * Walks the tracks in order. Each robbed or defended entry adds an icon, its row and a short
     * divider beneath. A start_farm entry closes the current group: if rows came since the last
     * break, the trailing short divider is cleared and a full-width divider is added. Example:
     * robbed, defended, start_farm, robbed gives two rows, a full-width break, one row, and then
     * the last short divider is removed.
     */
    private void showHistory(FarmRobTrackHttp[] tracks) {

        // A null or empty list shows the empty message, without a retry button.
        if (tracks == null || tracks.length == 0) {
            showMessage(Game.tModel.empty, false);
            return;
        }

        historyTable.clear();
        historyTable.top();
        Drawable divider = Game.uiController.getDrawableTabK();

        int nRows = 0;
        int nLines = 0;
        Actor lastSeperator = null;
        for (FarmRobTrackHttp track : tracks) {
            Table row = null;
            boolean isRobbed = false;
            if (START_FARM_ACTION.equals(track.action)) {
                // A new farming session closes the current group of entries
            } else if (DONE_FARM_ACTION.equals(track.action)) {
                continue;
            } else if (ROB_ACTION.equals(track.action)) {
                continue;
            } else if (ROBBED_ACTION.equals(track.action)) {
                row = buildRobbedRow(track);
                isRobbed = true;
            } else if (DEFENDED_ACTION.equals(track.action)) {
                row = buildDefendedRow(track);
                isRobbed = false;
            } else {
                // Defeats and unknown actions are not listed
                continue;
            }
            // Every listed or start_farm entry creates a divider here, but it is added only if
            // used as the short row divider or as the group break.
            Image seperator = new Image(divider);
            seperator.setColor(UiSkinFactory.COLOR_SHADOW);
            if (row != null) {
                historyTable.add(new Image(isRobbed ? robbedIcon : defendedIcon)).size(50, 60);
                historyTable.add(row).pad(0, 10, 10, 10).expandX().fill().spaceLeft(5);
                historyTable.row();
                // An empty cell under the icon puts the short divider in the row column.
                historyTable.add();
                historyTable.add(seperator).expandX().height(2).width(250);
                historyTable.row().spaceTop(10);
                lastSeperator = seperator;
                nLines++;
                nRows++;
            } else {
                if (nLines > 0) {
                    // The trailing short divider is emptied and its cell reset so it takes no
                    // space before the full-width break.
                    if (lastSeperator != null && lastSeperator.hasParent()) {
                        Cell<Actor> cell = historyTable.getCell(lastSeperator);
                        cell.clearActor();
                        cell.reset();
                        historyTable.row();
                    }
                    historyTable.add(seperator).expandX().fill().height(2).colspan(2);
                    historyTable.row().spaceTop(15);
                    lastSeperator = null;
                    nLines = 0;
                } else {
                    // A start_farm with no rows since the previous break adds nothing, so breaks
                    // never stack.
                    lastSeperator = null;
                }
            }
        }

        if (lastSeperator != null) {
            // Remove the last seperator, since we don't need it
            lastSeperator.remove();
        }

        // If every track was skipped, nothing was added, so the empty message is shown.
        if (nRows <= 0) {
            showMessage(Game.tModel.empty, false);
        }
    }

    /**
     * The wait text shows at once, and the callback later replaces it. Only a failed request or a
     * non-200 code offers retry; server error codes and parse failures do not.
     */
    private void requestHistory() {
        showMessage(Game.tModel.please_wait_dot, false);
        GameServerApi.getFarmRobHistory(island.islandNumber,
                new HttpCallback(taskExecutor) {

                    @Override
                    protected void execute() {
                        if (!success || responseCode != 200) {
                            showMessage(Game.tModel.can_not_connect_to_server, true);
                            return;
                        }
                        try {
                            FarmRobHistoryHttp result = GameServerApi.parseJson(FarmRobHistoryHttp.class, body);
                            if (result.errorcode == 0) {
                                // A missing offset becomes 0, so buildTimeLabel applies no shift.
                                serverTimezoneOffset = result.server_timezone_offset != null ? result.server_timezone_offset
                                        : 0;
                                showHistory(result.list);
                            } else {
                                showMessage(Game.tModel
                                        .can_not_get_island_history_error_code_btmp(result.errorcode),
                                        false);
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or building rows lands here and is
                            // logged with its stack trace before the message is shown.
                            AppLog.errorWithThrowable("error parsing farm rob history", e);
                            showMessage(Game.tModel.can_not_get_island_history, false);
                        }
                    }

                });
    }

    @Override
    public float getLoadProgress(boolean reloadData) {
        // loadedResources is created only on reload. buildRobbedRow later adds reward resources to
        // this same set.
        if (reloadData) {
            PointerGroup resPtrs = new PointerGroup();
            resPtrs.addPointer(island.icon);
            loadedResources = Game.sharedResources.batchOf(resPtrs);
        }
        loadedResources.update();
        return loadedResources.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Background and both icons are loaded here because create and loadIcons read them
        // directly through bagReader.
        ResourceBag result = super.getResources();
        PointerGroup resPtrs = new PointerGroup();
        resPtrs.addPointer(Game.services.commonMissionBg);
        resPtrs.addPointers(Game.services.ifrHistoryRobbed,
                Game.services.ifrHistoryDefended);
        return Game.resources.addGroupToBatch(result, resPtrs);
    }

    @Override
    public void updateScene(float delta) {
        super.updateScene(delta);

        // Work queued on taskExecutor, such as the history callback, is processed here each frame.
        taskExecutor.update(delta);
    }

    @Override
    public void create() {
        super.create();

        // The icons must be ready before any history row is built.
        loadIcons();

        Label headerLabel = Game.uiController.createNormalLabel(TextFormat.joinShared(island.name,
                Game.tModel.space_history), Align.center, true);
        historyTable = Game.uiController.createTable();
        // Rows and messages all go into historyTable; the scroll pane only wraps it.
        Actor contentTable = Game.uiController.createFadeScrollPane(true, historyTable);
        Container<Actor> container = new Container<Actor>(contentTable).fill();
        // 15-pixel nine-patch borders keep the corners of commonMissionBg unstretched.
        container.setBackground(new NinePatchDrawable(new NinePatch(
                bagReader.get(Game.services.commonMissionBg, TextureRegion.class), 15, 15,
                15, 15)));
        container.pad(15);

        table.add(headerLabel).fillX();
        table.row().spaceTop(10);
        table.add(container).expand().fill();

        // The request starts only after historyTable exists, because showMessage clears and fills
        // it.
        requestHistory();
    }

    @Override
    public void dispose() {
        super.dispose();
        loadedResources.dispose();
        // Disposing taskExecutor with the scene stops it from updating further.
        taskExecutor.dispose();
    }

    @Override
    public void onFocusGained() {
        super.onFocusGained();
        Game.hudView.leftPanel.showDefault();
        com.talvovex.slark.utils.AdHelper.reloadAds();
        AnalyticsLogger.logScreen("IFR_HISTORY_SCENE");
    }
}
