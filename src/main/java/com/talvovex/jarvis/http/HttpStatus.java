/*
 * Named HTTP status codes; the only one defined, 200, marks success.
 */
package com.talvovex.jarvis.http;

public final class HttpStatus {

    /**
     * Request succeeded
     */
    public static final int HTTP_OK = 200;

}
