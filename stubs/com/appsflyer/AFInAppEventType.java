// Stand-in for the AppsFlyer SDK (com.appsflyer, an AAR not served here): no attribution server; events are only logged.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";

    private AFInAppEventType() {
    }
}
