/*
 * Wraps an array of AutoGiftHttp entries with the inherited errorcode.
 */
package com.talvovex.slark.http.model;

public class AutoGiftMultipleHttp extends ErrorableHttp {
	public AutoGiftHttp[] list;
}
