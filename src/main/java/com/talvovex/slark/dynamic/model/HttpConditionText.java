/*
 * Adds a success_result string to the url and parameters map inherited from HttpMessageText.
 */
package com.talvovex.slark.dynamic.model;

public class HttpConditionText extends HttpMessageText {
	public String success_result;
}
