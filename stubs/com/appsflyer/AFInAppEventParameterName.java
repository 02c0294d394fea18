// Stand-in for the AppsFlyer SDK (com.appsflyer, an AAR not served here): no attribution server; events are only logged.
package com.appsflyer;

public final class AFInAppEventParameterName {
    public static final String REVENUE = "af_revenue";
    public static final String CONTENT_TYPE = "af_content_type";
    public static final String CURRENCY = "af_currency";

    private AFInAppEventParameterName() {
    }
}
