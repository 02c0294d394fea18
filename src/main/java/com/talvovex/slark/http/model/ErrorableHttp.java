/*
 * Base class that gives each subclass a nullable Integer errorcode field.
 */
package com.talvovex.slark.http.model;

public class ErrorableHttp {
	public Integer errorcode;
}
