/*
 * Base callback that splits an HTTP result into two outcomes: onSuccess receives the body of a
 * successful 200 response, and onError runs for anything else.
 */
package com.talvovex.slark.utils;

import com.badlogic.gdx.net.HttpStatus;
import com.talvovex.jarvis.core.TaskExecutor;
import com.talvovex.jarvis.http.HttpCallback;
import com.talvovex.jarvis.log.AppLog;

public abstract class StringResponseHttp extends HttpCallback {

    public StringResponseHttp(TaskExecutor oldCore) {
        super(oldCore);
    }

    @Override
    protected void execute() {
        if (success && responseCode == HttpStatus.SC_OK) {
            onSuccess(body);
        } else {
            // onError runs first, and only then are the body, the success flag and the response
            // code logged.
            onError();
            AppLog.info("response: ", body);
            AppLog.info("requestSuccess: ", success);
            AppLog.info("responseCode: ", responseCode);
        }
    }

    protected abstract void onSuccess(String body);

    protected abstract void onError();

}
