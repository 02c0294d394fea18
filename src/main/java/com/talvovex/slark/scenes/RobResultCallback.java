/*
 * Handles the server's answer to a rob request on the scene's task runner. A 200 reply is parsed.
 * An errorcode of 0 passes the robbed reward to onRobFinished, while any other code or a parse
 * error shows a toast. After any parsed or failed reply the player list is cleared, removing every
 * row and its button. When the request fails or returns a non-200 status, a toast is shown and
 * only the pressed button is re-enabled. In every case the list is made touchable again at the
 * end.
 */
package com.talvovex.slark.scenes;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.slark.common.Game;
import com.talvovex.slark.http.GameServerApi;
import com.talvovex.slark.http.model.RobResultHttp;
import com.talvovex.slark.utils.Toast2;

class RobResultCallback extends HttpCallback {

    final RobButtonListener listener;

    RobResultCallback(RobButtonListener listener, TaskExecutor taskExecutor) {
        super(taskExecutor);
        this.listener = listener;
    }

    @Override
    protected void execute() {
        if (success && responseCode == 200) {
            try {
                RobResultHttp robResultData = GameServerApi.parseJson(
                        RobResultHttp.class,
                        body);

                if (robResultData.errorcode == 0) {
                    // A null robbed_reward is treated by onRobFinished as a lost rob.
                    listener.scene.onRobFinished(listener.player, robResultData.robbed_reward);
                } else {
                    Toast2.showToast(
                            Game.tModel.can_not_rob_player_error_code_tmp(
                                    robResultData.errorcode));
                }
            } catch (Exception e) {
                AppLog.errorWithThrowable("error parse rob result from server", e);
                Toast2.showToast(Game.tModel.can_not_rob_player);
            }

            listener.scene.playerListTable.clear();
        } else {
            Toast2.showToast(Game.tModel.can_not_connect_to_server);
            listener.button.setDisabled(false);
        }

        listener.scene.playerListTable.setTouchable(Touchable.childrenOnly);
    }
}
