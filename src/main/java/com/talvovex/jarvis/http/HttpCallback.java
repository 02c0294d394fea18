package com.talvovex.jarvis.http;

import com.talvovex.jarvis.core.ExecutorTask;
import com.talvovex.jarvis.core.TaskExecutor;

public abstract class HttpCallback extends ExecutorTask {

	protected volatile boolean  success      = false;
	protected volatile int      responseCode = 0;
	protected volatile int      reportedCode = 0; // allow override responseCode by some custom code
	protected volatile String   body         = null;

	public HttpCallback(TaskExecutor executor) {
		super(executor);
	}

    public void onResult(boolean success, int responseCode, String body) {
        this.success = success;
        this.responseCode = responseCode;
        this.body = body;
        this.reportedCode = this.responseCode;
    }
	
    /**
     * In case you want to override responseCode with some custom code
     */
    public void setReportedCode(int reportedCode) {
        this.reportedCode = reportedCode;
    }
}
