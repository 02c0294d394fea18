/*
 * Popup that fetches a region's leaderboard from the game server and shows it as ranked rows in a
 * framed scroll list. create lays out the title, the region name and a list holding a wait
 * message, then sends the request with a callback bound to updater, which updateScene ticks every
 * frame. On a 200 response with error code 0, populateTopList loads the heroes' icons into
 * resourceHandle and rebuilds the list; other outcomes show a toast or a connection message.
 * resourceHandle is first made in getLoadProgress, so that call with justStart true must come
 * before populateTopList and dispose.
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
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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
import com.talvovex.slark.common.Game;
import com.talvovex.slark.common.GameConfig;
import com.talvovex.slark.common.model.EndlessCampaignUserData;
import com.talvovex.slark.dynamic.DynamicIndex.CommonEntry;
import com.talvovex.slark.dynamic.EndlessCampaignConfig.Region;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.ECRegionTopHttp;
import com.talvovex.slark.http.model.ECRegionTopHttp.RegionTopTrackHttp;
import com.talvovex.slark.scenes.basic.TablePopupScene;
import com.talvovex.slark.uinew.AutoScrollPane;
import com.talvovex.slark.uinew.ContentButtonStack;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.utils.EndlessCampaignManager;
import com.talvovex.slark.utils.Toast2;

public class RegionTopScene extends TablePopupScene {

    /**
     * Executor handed to the leaderboard callback; updateScene ticks it with each frame's delta,
     * and dispose releases it.
     */
    private final TaskExecutor updater = new TaskExecutor();

    private final Region regionInfo;
    private final EndlessCampaignUserData.EndlessCampaignRegionUserData regionUserData;
    /**
     * Shared-resource batch, assigned only in getLoadProgress when justStart is true.
     * populateTopList adds hero icons to it, createSlotTable reads from it, and dispose frees it.
     * It is null until that first call.
     */
    private ResourceBag resourceHandle;

    /**
     * Sizes the popup to half the viewport width and 80% of its height. regionId must be a key of
     * regionsById, since create reads the name and id of the region looked up here.
     */
    public RegionTopScene(int regionId) {
        super(GameConfig.viewportWidth * 0.5f, GameConfig.viewportHeight * 0.8f, true);
        regionInfo = Game.dynamicData.endlessCampaigns.regionsById.get(regionId);
        regionUserData = EndlessCampaignManager.getOrCreateRegionData(regionId);
    }

    /**
     * Ends the current row, adds a 2-pixel line tinted black at 40% opacity spanning four columns,
     * then opens a fresh row, so the next add starts on its own line.
     */
    private void addDivider(Table cell) {
        cell.row();
        Actor divider = new Image(Game.uiController.getDrawableTabK());
        divider.setColor(0f, 0f, 0f, 0.4f);
        cell.add(divider).height(2).expandX().fill().pad(5).colspan(4);
        cell.row();
    }

    @Override
    public float getLoadProgress(boolean justStart) {
        // The first call starts a batch from an empty group; every call then advances loading and
        // reports that batch's progress, and later calls with justStart false reuse the same
        // handle.
        if (justStart) {
            PointerGroup pointerGroup = new PointerGroup();
            resourceHandle = Game.sharedResources.batchOf(pointerGroup);
        }
        resourceHandle.update();
        return resourceHandle.getProgress();
    }

    @Override
    public ResourceBag getResources() {
        // Extends the parent's batch with the title, the list frame and the three medal images
        // that create and populateTopList read from assets.
        ResourceBag parentHandle = super.getResources();
        PointerGroup pointerGroup = new PointerGroup();
        pointerGroup.addPointer(Game.services.regionTopTitle);
        pointerGroup.addPointer(Game.services.listFrame);
        pointerGroup.addPointer(Game.services.guildNo1);
        pointerGroup.addPointer(Game.services.guildNo2);
        pointerGroup.addPointer(Game.services.guildNo3);
        return Game.resources.addGroupToBatch(parentHandle, pointerGroup);
    }

    @Override
    public void updateScene(float dt) {
        super.updateScene(dt);
        // Ticks updater, the executor passed to the leaderboard callback, with the same frame
        // delta.
        updater.update(dt);
    }

    /**
     * Calls only the parent's onFocusGained, so the ad reload in this class's onFocusGained is skipped.
     */
    public void leaveScene() {
        super.onFocusGained();
    }

    /**
     * Returns the UI controller's cup label for the given number.
     */
    protected LabelledTable createRankIcon(Integer data) {
        return Game.uiController.createCupLabel(data);
    }

    /**
     * Sends the leaderboard request for the given campaign id; create calls it with the region's
     * id, and subclasses can override it.
     */
    protected void requestRegionTop(int endlessCampaignId, HttpCallback callback) {
        GameServerApi.getEcLeaderboard(endlessCampaignId, callback);
    }

    /**
     * Replaces listTable's content with one row per entry: a rank marker, the hero slot and a name
     * and level block, ranked by position in list. limit is how many entries get a visible rank.
     * E.g. with 12 entries and limit 10, rows 1 to 10 are ranked, a divider, an ellipsis and a
     * second divider follow the tenth row, and the last two rows show a blank rank.
     */
    protected void populateTopList(RegionTopTrackHttp[] list, Table listTable, int limit) {

        // Reset first
        listTable.clear();
        // clear drops the wait message, and top alignment keeps the rows stacked from the top of
        // the pane.
        listTable.padTop(15);
        listTable.top();

        // Load images
        PointerGroup iconPointerGroup = new PointerGroup();
        // Entries whose hero has no dynamic data entry add no icon, but their rows still pass that
        // null entry to createSlotTable.
        for (RegionTopTrackHttp trackInfo : list) {
            CommonEntry heroSkinInfo = Game.dynamicData.getEntry(trackInfo.hero);
            if (heroSkinInfo != null)
                iconPointerGroup.addPointer(heroSkinInfo.icon);
        }
        // Icons join the shared batch, and the method waits for loading before building rows,
        // since each hero slot is drawn from this same handle.
        Game.sharedResources.addGroupToBatch(resourceHandle, iconPointerGroup);
        resourceHandle.waitUntilLoaded();

        // Populate
        int userId = Game.profile.getUserId();
        int index=0;
        for (RegionTopTrackHttp trackInfo : list) {
            Actor numberActor;
            // The first three rows show medal images scaled to fit 48x48 instead of a number,
            // whatever the limit is; from the fourth row on, the rank is text.
            if (index < 3) {
                if (index == 0) {
                    numberActor = new Image(assets.get(Game.services.guildNo1, TextureRegion.class));
                } else if (index == 1) {
                    numberActor = new Image(assets.get(Game.services.guildNo2, TextureRegion.class));
                } else {
                    numberActor = new Image(assets.get(Game.services.guildNo3, TextureRegion.class));
                }

                Image image = (Image) numberActor;
                image.setScaling(Scaling.fit);
                image.setWidth(48);
                image.setHeight(48);
            } else {
                Label label = Game.uiController.createNormalLabel("");
                // Rows at or past limit get an empty rank; below it, index 4 shows "5", formatted
                // with grouping.
                if (index >= limit) {
                    label.setText("");
                } else {
                    label.setText(TextFormat.formatGrouped(index + 1));
                }
                if (trackInfo.user_id == userId) {
                    label.setColor(Color.RED);
                }
                label.setAlignment(Align.center);
                numberActor = label;
            }

            ContentButtonStack heroActor = Game.uiController.createSlotTable(resourceHandle, Game.dynamicData.getEntry(trackInfo.hero), trackInfo.hero_level);
            Actor nameActor = Game.uiController.createNormalLabel(TextFormat.ellipsize(trackInfo.user_name, 16));
            if (trackInfo.user_id == userId) {
                nameActor.setColor(Color.RED);
            }
            Label levelActor = Game.uiController.createEmptyLabel();
            levelActor.setText(TextFormat.formatGrouped(trackInfo.level));
            // The name spans both columns on top; below it, a right-aligned level caption sits
            // beside the level value.
            Table detailTable = Game.uiController.createTable();
            detailTable.add(nameActor).colspan(2).left();
            detailTable.row().expandY();
            detailTable.add(Game.uiController.createNormalLabel(Game.tModel.level)).expandX().right();
            detailTable.add(levelActor).spaceLeft(10);

            // All three cells go to the navigator, so focus can move over rank, hero and details
            // separately.
            listTable.add(numberActor).center().size(64);
            listTable.add(heroActor).size(64).spaceLeft(10);
            listTable.add(detailTable).expandX().fill().spaceLeft(10);
            navigator.addFocusable(numberActor);
            navigator.addFocusable(heroActor);
            navigator.addFocusable(detailTable);

            // No divider follows the last row. The ellipsis follows the row at index limit - 1
            // only when the list holds more entries than limit; a limit equal to the length, 0, or
            // above the length never adds it.
            if (index < list.length - 1) {
                addDivider(listTable);

                if (index == limit - 1 && limit != list.length) {
                    listTable.add(Game.uiController.createNormalLabel(". . .")).colspan(4);
                    addDivider(listTable);
                }
            }

            index++;
        }
    }

    @Override
    public void create() {
        super.create();
        // Shifts the whole table down 25 pixels, leaving room for the title, which the -60 top pad
        // below pulls upward.
        table.moveBy(0, -25);
        TextureRegion titleRegion = assets.get(Game.services.regionTopTitle, TextureRegion.class);
        Image titleActor = new Image(titleRegion);
        Actor nameActor = Game.uiController.createNormalLabel(Game.tModel.region_top(regionInfo.name));
        Table listTable = Game.uiController.createTable().pad(0, 10, 0, 10);
        AutoScrollPane scrollPane = Game.uiController.createFadeScrollPane(true, listTable);
        Container<AutoScrollPane> listContainer = new Container<AutoScrollPane>(scrollPane).fill();
        // Nine-patch borders are 45 pixels left and right and 25 top and bottom, so the frame
        // corners keep their size as the list container stretches.
        NinePatch phonePatch = new NinePatch(assets.get(Game.services.listFrame, TextureRegion.class), 45, 45, 25, 25);
        Drawable phoneBg = new NinePatchDrawable(phonePatch);
        listContainer.setBackground(phoneBg);
        listContainer.pad(10, 10, 10, 10);

        table.add(titleActor).padTop(-60).size(340, 80);
        table.row().padTop(-5);
        table.add(nameActor);
        table.row().spaceTop(0);
        table.add(listContainer).expand().fill().padLeft(5).padRight(5);

        // Placeholder until the response arrives; populateTopList and the failure branch both
        // clear it, while a non-zero error code leaves it in place.
        listTable.add(Game.uiController.createNormalLabel(Game.tModel.please_wait_dot));
        requestRegionTop(regionInfo.id, new HttpCallback(updater) {

            @Override
            protected void execute() {
                // Anything other than a successful 200 replaces the list with a centered
                // can't-connect message.
                if (success && responseCode == 200) {
                    try {
                        ECRegionTopHttp response = GameServerApi.parseJson(ECRegionTopHttp.class, body);
                        AppLog.debug(body);
                        // A 200 body can still carry a non-zero error code; in that case only a
                        // toast with the code is shown.
                        if (response.errorcode == 0) {
                            populateTopList(response.list, listTable, response.limit);
                        } else {
                            Toast2.showToast(Game.tModel.unknown_return_code(response.errorcode));
                        }
                    } catch (Exception e) {
                        // Parse or build errors are only logged, so the list keeps whatever it
                        // held when the error was thrown.
                        AppLog.errorWithThrowable("error processing region top", e);
                    }
                } else {
                    listTable.clear();
                    listTable.center();
                    listTable.add(Game.uiController.createNormalLabel(Game.tModel.can_not_connect_to_server));
                }
            }
        });

        // The scroll pane is registered and focused before any rows exist; rows join the navigator
        // later in populateTopList.
        navigator.addFocusable(scrollPane);
        navigator.focusActor(scrollPane);
    }

    @Override
    public void dispose() {
        super.dispose();
        // Frees the batch after the parent, then the executor; by now resourceHandle must have
        // been created by getLoadProgress.
        resourceHandle.dispose();
        updater.dispose();
    }

    @Override
    public void onFocusGained() {
        // Unlike leaveScene, which calls only the parent's version, this also reloads ads.
        super.onFocusGained();
        AdHelper.reloadAds();
    }

    @Override
    public boolean handleBack() {
        // Back closes the popup, and returning true reports the press as handled.
        close();
        return true;
    }
}
