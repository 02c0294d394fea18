/*
 * Snapshot of analytics events that is serialized as one payload; the constructor stamps the
 * current wall-clock time in milliseconds and keeps the given list and map by reference.
 */
package com.talvovex.jarvis.analytic;

import com.talvovex.jarvis.analytic.model.JAnalyticDataModel;

import java.util.ArrayList;
import java.util.HashMap;

public class EventBatch extends JAnalyticDataModel {

	public EventBatch(long senderId, ArrayList<AnalyticEvent> events, HashMap<String, String> others) {
		this.senderId = senderId;
		this.localTime = System.currentTimeMillis();
		this.events = events;
		this.others = others;
	}
	
	public ArrayList<AnalyticEvent> getEvents() {
		return events;
	}

	public HashMap<String, String> getOthers() {
		return others;
	}

	public long getSenderId() {
		return senderId;
	}
}
