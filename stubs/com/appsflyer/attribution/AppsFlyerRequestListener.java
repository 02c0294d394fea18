// Stand-in for the AppsFlyer SDK (com.appsflyer, an AAR not served here): no attribution server; events are only logged.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int errorCode, String errorDescription);
}
