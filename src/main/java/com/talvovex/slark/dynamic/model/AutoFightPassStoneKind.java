/*
 * Holds a single String field and nothing else.
 */
package com.talvovex.slark.dynamic.model;

public class AutoFightPassStoneKind {
	public String StoneLid;
}
