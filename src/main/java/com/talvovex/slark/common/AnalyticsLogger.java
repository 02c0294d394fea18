package com.talvovex.slark.common;

public class AnalyticsLogger {
}
