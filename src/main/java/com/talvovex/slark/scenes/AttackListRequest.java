/*
 * Handles the opponent-list response for AttackHouseScene and runs on the scene's updater. A
 * network failure, a non-200 status or a parse exception all fall through to
 * ServerTimeCallback.onFinish's "cannot connect" message. Error code 0 passes the list to
 * showOpponents, and any other code is shown as an unknown return code.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.GaHousesToAttackHttp;

class AttackListRequest extends HttpCallback {
    /**
     * Gives access to the scene's fields and to onFinish, the shared failure screen.
     */
    final ServerTimeCallback callback;

    AttackListRequest(ServerTimeCallback callback, TaskExecutor executor) {
        super(executor);
        this.callback = callback;
    }

    @Override
    protected void execute() {
        if (!success || responseCode != 200) {
            callback.onFinish();
            return;
        }
        try {
            GaHousesToAttackHttp response
                    = GameServerApi.parseJson(GaHousesToAttackHttp.class, body);
            if (response.errorcode.intValue() == 0) {
                callback.scene.showOpponents(response.list);
            } else {
                // The error label replaces whatever the attack area held before.
                callback.scene.attackTable.clear();
                callback.scene.attackTable.center();
                callback.scene.attackTable.add(
                        Game.uiController.createNormalLabel(
                                Game.tModel.unknown_return_code(
                                        response.errorcode.intValue())));
            }
        } catch (Exception ex) {
            // Parse errors are logged and show the same "cannot connect" screen as a network
            // failure.
            AppLog.info(ex);
            callback.onFinish();
        }
    }
}
