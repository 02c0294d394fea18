/*
 * Holds auction bid log entries (price, time string, bidder name) plus the errorcode inherited
 * from ErrorableHttp.
 */
package com.talvovex.slark.http.model;

public class AuctionHouseBidLogsHttp extends ErrorableHttp {
	public AuctionHouseBidLogsHttp.AuctionHouseBidLog[] logs;

	public static class AuctionHouseBidLog {
		public Integer bid_price;
		public String bid_time;
		public String user_name;
	}
}
