package com.talvovex.slark.http.model;

public class NewsHttp {
	public String image;
	public Integer link;
	public String nid;
	public String[] only_for_countries;
	public Integer other_link;
	public Integer reshow;
	public Integer show_priority;
}
