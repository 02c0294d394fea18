/*
 * Carries a change id, 0 when unset, with the errorcode.
 */
package com.talvovex.slark.http.model;

public class PvInfomAttackHttp extends ErrorableHttp {
	public int change_id;
}
