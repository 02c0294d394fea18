/*
 * Holds one news item (image, links, id, country filter and show settings); it has no errorcode.
 */
package com.talvovex.slark.http.model;

public class NewsHttp {
	public String image;
	public String link;
	public String nid;
	public String[] only_for_countries;
	public String other_link;
	public Integer reshow;
	public Integer show_priority;
}
