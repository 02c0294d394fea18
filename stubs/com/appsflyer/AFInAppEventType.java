// Stand-in for the AppsFlyer SDK (com.appsflyer, an AAR not served here): no attribution server; events are only logged.
package com.appsflyer;

public final class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String TUTORIAL_COMPLETION = "af_tutorial_completion";

    private AFInAppEventType() {
    }
}
