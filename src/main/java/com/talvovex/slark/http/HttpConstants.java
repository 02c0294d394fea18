/*
 * Holds one shared integer constant, MAX_COUNT, set to 99.
 */
package com.talvovex.slark.http;

public class HttpConstants {
    public static final int MAX_COUNT = 99;
}
