/*
 * Adapts RegionTopScene3 to one AdRegion through three overrides. Point values are drawn as shield
 * labels, the top list for a level comes from the PvP region-top endpoint, and tracks are drawn
 * with fillTracks passing false. Gaining focus also reloads ads.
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

public class RegionRankingScene extends RegionTopScene3 {

    public RegionRankingScene(AdRegion region) {
        super(region);
    }

    @Override
    protected LabelledTable createPointLabel(Integer point) {
        return Game.uiController.createShieldLabel(point);
    }

    @Override
    protected void requestRegionTop(int level, HttpCallback callback) {
        GameServerApi.getPvRegionTop(level, callback);
    }

    @Override
    protected void showTracks(RegionTopHttp.RegionTopTrackHttp[] tracks, Table table) {
        this.fillTracks(tracks, table, false);
    }

    @Override
    public void onFocusGained() {
        // Calls leaveScene instead of super.onFocusGained. It then configures the top bar with only the
        // seventh flag true and 0 as the ninth argument.
        this.leaveScene();
        Game.hudView.leftPanel.setRowState(false, false, false, false, false, false, true, false, 0f, false, false, false);

        // Ads are reloaded on every focus gain, after the left panel rows are set.
        AdHelper.reloadAds();
    }

}
