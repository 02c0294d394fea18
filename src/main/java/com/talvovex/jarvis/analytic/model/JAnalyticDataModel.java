package com.talvovex.jarvis.analytic.model;

import com.talvovex.jarvis.analytic.AnalyticEvent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fields of an analytics batch as they are sent.
 */
public class JAnalyticDataModel {
    public long senderId;
    public long localTime;
    public ArrayList<AnalyticEvent> events;
    public HashMap<String, String> others;
}
