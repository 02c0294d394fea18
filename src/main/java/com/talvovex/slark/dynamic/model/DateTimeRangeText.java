/*
 * Holds start and end as unparsed strings; nothing here checks their format or order.
 */
package com.talvovex.slark.dynamic.model;

public class DateTimeRangeText {
	public String end;
	public String start;
}
