/*
 * Replaces a string that starts with "@@" by the string found at the dot-separated path after the
 * prefix in a JSON tree. Null and other strings come back unchanged.
 */
package com.talvovex.slark.dynamic;

import com.badlogic.gdx.utils.JsonValue;
import com.talvovex.jarvis.log.AppLog;

public class JsonPathResolver {

	private final static String PREFIX = "@@";

	private final static int PREFIX_LENGTH = PREFIX.length();

	private final JsonValue root;

	public JsonPathResolver(JsonValue root) {
		this.root = root;
	}

	/**
	 * Path: AAA.BBB.CCC.DDD
	 */
	private String resolvePath(String path) {
		String[] elements = path.split("\\.");
	
		// Get
		JsonValue current = root.get(elements[0]);
		// Reads one key per segment, so "@@ui.title" reads root.get("ui").get("title"). The walk
		// stops once a segment is missing.
		for (int i = 1, n = elements.length; i < n && current != null; i++) {
			current = current.get(elements[i]);
		}
	
		if (current != null) {
			return current.asString();
		} else {
			AppLog.warning("incorrect path to get string: ", path);
			// A missing path returns a visible placeholder rather than null.
			return "[incorrect path to get string]";
		}
	}

	public String resolve(String original) {
		if (original == null) {
			return original;
		}
	
		if (original.startsWith(PREFIX)) {
			return resolvePath(original.substring(PREFIX_LENGTH));
		} else {
			return original;
		}
	}

}
