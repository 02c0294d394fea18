/*
 * Two public int counts, currentConnections and maxConnections, with no check between them.
 */
package com.talvovex.slark.network.model;

public class ServerStatusNCmd {
	public int currentConnections;
	public int maxConnections;
}
