/*
 * Holds a url string and a HashMap of string parameters, with no encoding or checks.
 */
package com.talvovex.slark.dynamic.model;

import java.util.HashMap;

public class HttpMessageText {
	public HashMap<String, String> parameters;
	public String url;
}
