/*
 * Handles the server's reply to a logout request on the executor it is given, then re-enables the
 * button that started the request.
 */
package com.talvovex.slark.scenes;

import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.slark.http.GameServerApi;

class LogOutRequestCallback extends HttpCallback {

    final LogOutButtonListener listener;

    LogOutRequestCallback(LogOutButtonListener listener, TaskExecutor stage) {
        super(stage);
        this.listener = listener;
    }

    @Override
    protected void execute() {
        // Only a successful request with HTTP 200 reaches the logout handling; any other result
        // shows a request error.
        if (success && responseCode == 200) {
            LogOutScene.handleLogoutResponse(body, false);
        } else {
            GameServerApi.showRequestError(success, responseCode);
        }
        // Enable button
        listener.button.setDisabled(false);
    }

}
