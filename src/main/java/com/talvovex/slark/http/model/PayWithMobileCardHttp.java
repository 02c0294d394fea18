/*
 * Holds one mobile card payment: amount, money, messenger, transaction id and a nullable type; it
 * has no errorcode.
 */
package com.talvovex.slark.http.model;

public class PayWithMobileCardHttp {
	public PayWithMobileCardHttp.MobileCardPaymentHttp payment;

	public static class MobileCardPaymentHttp {
		public int amount;
		public String messenger;
		public int money;
		public String transaction_id;
		public Integer type;
	}
}
