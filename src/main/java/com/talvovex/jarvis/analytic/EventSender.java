package com.talvovex.jarvis.analytic;

/** Sends string data */
public interface EventSender {
	/** Return true if send successful */
	boolean send(final String content);
}
