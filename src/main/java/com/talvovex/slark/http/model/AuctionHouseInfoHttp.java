/*
 * Holds an auction's current time, the items under bid now and the items last bidded, each with
 * its times, step, currency, current bid, id and item details.
 */
package com.talvovex.slark.http.model;

public class AuctionHouseInfoHttp extends ErrorableHttp {
	public String current_time;
	public AuctionHouseInfoHttp.AuctionHouseBidItem[] list_current_bid;
	public AuctionHouseInfoHttp.AuctionHouseBidItem[] list_last_bidded;

	public static class AuctionHouseBidItem {
		public String bid_end_time;
		public String bid_start_time;
		public Integer bid_step;
		public String currency;
		public Integer current_bid;
		public Integer id;
		public AuctionHouseInfoHttp.AuctionHouseBidItem.AuctionHouseItemDetails item_details;
		/**
		 * A primitive int, so it reads 0 when unset, while the Integer fields beside it stay null.
		 */
		public int last_bidder_userid;

		public static class AuctionHouseItemDetails {
			public String lid;
			public String type;
		}
	}
}
