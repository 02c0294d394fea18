/*
 * Component with no data; create builds a new instance on each call instead of taking one from a
 * pool.
 */
package com.talvovex.slark.components;

public class Marker extends PooledComponent {

	public static Marker create() {
		return new Marker();
	}
	
	
	private Marker() {}
}
