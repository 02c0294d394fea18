package com.talvovex.jarvis.analytic;

import java.util.ArrayList;

/**
 * One logged event: its title and the tag/value pairs that came with it.
 */
public class AnalyticEvent {
    public String title;
    public ArrayList<String> data_tags;
    public ArrayList<Object> data_values;

    public AnalyticEvent() {
    }

    public AnalyticEvent(String title, ArrayList<String> data_tags, ArrayList<Object> data_values) {
        this.title = title;
        this.data_tags = data_tags;
        this.data_values = data_values;
    }
}
