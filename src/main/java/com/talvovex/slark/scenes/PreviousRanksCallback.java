/*
 * Handles the previous ranks response once requestGroup runs it. A parsed response with errorcode
 * 0 goes to showPreviousRanksWithReward, which also builds the claim side. A non-zero errorcode
 * shows a toast, and a parse exception is logged. Both of those, and a failed request, end in the
 * retry view. PreviousRanksRetry then calls showPreviousRanks, which sends a fresh request for the
 * previous party into the same table.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.BossPartyRanksHttp;
import com.talvovex.slark.utils.Toast2;

/** Fills the table with the previous ranks and reward, or offers a retry on failure. */
class PreviousRanksCallback extends HttpCallback {
    /**
     * Read by PreviousRanksRetry to re-issue the request into the same table.
     */
    final BossPartyRankingScene scene;
    final Table table;

    PreviousRanksCallback(final BossPartyRankingScene scene, TaskExecutor requestGroup, Table table) {
        super(requestGroup);
        this.scene = scene;
        this.table = table;
    }

    @Override
    protected void execute() {
        // This local hides the inherited success field and marks whether the reward view was
        // built. Because it is set before the scene call, an exception from that call is logged
        // without a retry view.
        boolean success = false;
        if (this.success && responseCode == 200) {
            try {
                BossPartyRanksHttp ranksResponse = GameServerApi.parseJson(BossPartyRanksHttp.class, body);
                if (ranksResponse.errorcode == 0) {
                    success = true;
                    scene.showPreviousRanksWithReward(table, ranksResponse);
                } else {
                    Toast2.showToast(Game.tModel.unknown_return_code(ranksResponse.errorcode));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable("Error getting boss party current ranks", e);
            }
        }
        if (!success) {
            scene.showRetry(table, new PreviousRanksRetry(this));
        }
    }
}
