/*
 * Builds parameter maps and query strings from alternating key and value arguments, URL-encoding
 * in UTF-8.
 */
package com.talvovex.jarvis.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public final class UrlUtil {
	private static final String CHARSET_UTF8 = "UTF-8";

	/**
	 * Keys are stored via toString, and a repeated key keeps its last value. An odd rest length
	 * throws after the first pair has already been put.
	 */
	public static HashMap<String, Object> toMap(Object key1, Object value1, Object... rest) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put(key1.toString(), value1);

        if (rest.length % 2 != 0) {
			throw new RuntimeException("Wrong number of pairs key-value");
        }

		for (int i = 0, n = rest.length; i < n; i += 2) {
			map.put(rest[i].toString(), rest[i + 1]);
		}

		return map;
	}

    public static String appendQuery(String baseUrl, Object keyFirst, Object valueFirst, Object... pairs) {
        try {
            StringBuilder sb = new StringBuilder();

            sb.append(baseUrl);
            sb.append((baseUrl.indexOf('?') != -1) ? '&' : '?');

            sb.append(URLEncoder.encode(keyFirst.toString(), CHARSET_UTF8));
            sb.append('=');
            sb.append(URLEncoder.encode(valueFirst.toString(), CHARSET_UTF8));

            for (int i = 0, n = pairs.length; i < n; i += 2) {
                sb.append('&');
                sb.append(URLEncoder.encode(pairs[i].toString(), CHARSET_UTF8));
                sb.append('=');
                sb.append(URLEncoder.encode(pairs[i + 1].toString(), CHARSET_UTF8));
            }

            return sb.toString();
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
