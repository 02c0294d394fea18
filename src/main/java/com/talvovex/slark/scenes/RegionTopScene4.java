/*
 * Region top ranking scene that requests the top list from the GA region top endpoint, shows
 * points with the boss point label and fills tracks with the flag false. On focus it leaves the
 * scene, sets the left panel row state, reloads ads and logs the screen.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.RegionTopHttp;
import com.talvovex.slark.utils.AdHelper;
import com.talvovex.slark.common.AnalyticsLogger;

public class RegionTopScene4 extends RegionTopScene3 {

    public RegionTopScene4(DynamicIndex.AttackDefend.AdRegion region) {
        super(region);
    }

    @Override
    protected LabelledTable createPointLabel(Integer ownerPoint) {
        return Game.uiController.createBossPointLabel(ownerPoint);
    }

    @Override
    protected void requestRegionTop(
            int regionId,
            HttpCallback callback) {
        // Only the request is chosen here; the given callback receives the server's reply.
        GameServerApi.getGaRegionTop(regionId, callback);
    }

    @Override
    protected void showTracks(
            RegionTopHttp.RegionTopTrackHttp[] tracks,
            Table tbTrack) {
        fillTracks(tracks, tbTrack, false);
    }

    @Override
    public void onFocusGained() {
        // Does not call super.onFocusGained(); leaves the scene first, then sets the top bar with only
        // the eighth flag enabled.
        leaveScene();

        Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, false, true, 0f, false, false, false);

        AdHelper.reloadAds();

        AnalyticsLogger.logScreen("PV_TOP_SCENE");
    }
}
