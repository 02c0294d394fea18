// Stand-in for the AppsFlyer SDK (com.appsflyer, an AAR not served here): no attribution server; events are only logged.
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;

public final class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        return this;
    }

    /** No attribution server answers, so the start is reported as failed on the main thread. */
    public void start(Context context, String devKey, final AppsFlyerRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(-1, "no attribution server"));
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", eventName + " " + eventValues);
    }
}
