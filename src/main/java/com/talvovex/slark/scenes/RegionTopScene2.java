/*
 * Shows a region's top list using cup labels for points, fetches the list through
 * GameServerApi.getRegionTop, and fills the tracks with the false flag. On gaining focus it calls
 * leaveScene instead of the parent's focus handling, then sets the HUD left panel rows and reloads
 * ads.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.ui.element.LabelledTable;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.dynamic.DynamicIndex.AttackDefend.AdRegion;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.RegionTopHttp;
import com.talvovex.slark.utils.AdHelper;

public class RegionTopScene2 extends RegionTopScene3 {

    public RegionTopScene2(AdRegion region) {
        super(region);
    }

    @Override
    protected LabelledTable createPointLabel(Integer points) {
        return Game.uiController.createCupLabel(points);
    }

    @Override
    protected void requestRegionTop(int regionId, HttpCallback httpCallback) {
        GameServerApi.getRegionTop(regionId, httpCallback);
    }

    @Override
    protected void showTracks(RegionTopHttp.RegionTopTrackHttp[] tracks, Table t) {
        // The false flag is passed through to the fillTracks method inherited from
        // RegionTopScene3.
        fillTracks(tracks, t, false);
    }

    @Override
    public void onFocusGained() {
        // super.onFocusGained() is not called here; leaveScene() runs instead.
        leaveScene();

        // Sets the HUD left panel rows for this scene after leaveScene has run.
        Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, true, false, 0f, false, false, false);

        AdHelper.reloadAds();
    }
}
