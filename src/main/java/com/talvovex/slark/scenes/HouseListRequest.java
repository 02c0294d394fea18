/*
 * Handles the house list response on the scene's httpGroup. A network failure, a non-200 status or
 * a parse exception fall back to HouseListCallback.onFinish and its connection error. Errorcode 0
 * fills the list through showHouses, and any other code shows an unknown-code message containing
 * the number.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.HousesToAttackHttp;

class HouseListRequest extends HttpCallback {

    final HouseListCallback callback;

    HouseListRequest(HouseListCallback callback, TaskExecutor ex) {
        super(ex);
        this.callback = callback;
    }

    @Override
    protected void execute() {
        if (!success || responseCode != 200) {
            callback.onFinish();
            return;
        }

        try {
            HousesToAttackHttp res = GameServerApi.parseJson(
                    HousesToAttackHttp.class, body);
            switch (res.errorcode) {
                case 0:
                    // Everything is fine
                    callback.scene.showHouses(res.list);
                    break;
                default:
                    callback.scene.houseListTable.clear();
                    callback.scene.houseListTable.center();
                    callback.scene.houseListTable.add(Game.uiController.createNormalLabel(Game.tModel.unknown_return_code(res.errorcode)));
                    break;
            }
        } catch (Exception ex) {
            // The exception is logged before the same connection error is shown.
            AppLog.errorWithThrowable("error processing house list", ex);
            callback.onFinish();
        }
    }

}
