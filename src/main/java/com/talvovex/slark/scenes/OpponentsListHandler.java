/*
 * Handles the reply to the opponent-list request that OpponentsLoader sends. A parsed reply with
 * errorcode 0 fills the scene through showOpponents; a nonzero code shows an unknown-return-code
 * label in the list area. A failed request, a non-OK status or a parse exception all end in the
 * loader's onFinish.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.PvHousesToAttackHttp;

import java.net.HttpURLConnection;

class OpponentsListHandler extends HttpCallback {
    /**
     * The loader is kept to reach its scene and its onFinish fallback.
     */
    final OpponentsLoader loader;

    OpponentsListHandler(OpponentsLoader loader, TaskExecutor taskExecutor) {
        super(taskExecutor);
        this.loader = loader;
    }

    @Override
    protected void execute() {
        if (success && responseCode == HttpURLConnection.HTTP_OK) {
            try {
                PvHousesToAttackHttp pvHousesToAttackHttp = GameServerApi.parseJson(PvHousesToAttackHttp.class, body);
                // A nonzero errorcode shows that code to the player. A parse exception is logged
                // and shows the loader's connection-failure message.
                if (pvHousesToAttackHttp.errorcode == 0) {
                    AppLog.debug(body);
                    // An empty list still goes to showOpponents, which then shows the
                    // cannot-find-opponent message.
                    loader.scene.showOpponents(pvHousesToAttackHttp.list);
                } else {
                    // The list area is cleared first so the loading label does not stay beside the
                    // error.
                    loader.scene.listTable.clear();
                    loader.scene.listTable.center();
                    loader.scene.listTable.add(Game.uiController.createNormalLabel(Game.tModel.unknown_return_code(pvHousesToAttackHttp.errorcode)));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable("error", e);
                loader.onFinish();
            }
        } else {
            loader.onFinish();
        }
    }
}
