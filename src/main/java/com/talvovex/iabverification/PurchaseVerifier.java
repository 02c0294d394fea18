/*
 * Sends a purchase's product id and token to a verification server and reports the outcome as a
 * VerifyResult through a callback. verifyPurchase blocks on the HTTP post. It then decodes the
 * reply with a key derived from a per-call token and checks that the token comes back. Error codes
 * are mapped before the result is looked at. Each path that gets past the request ends by invoking
 * the callback and passes back the original purchase object.
 */
package com.talvovex.iabverification;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.http.HttpUtil;

public class PurchaseVerifier {

	private static final String RANDOM_TOKEN_KEY_2 = "_random_token_2";
	private static final String EMPTY_KEY = "";
	private static final String EMPTY_VALUE = "";
	/**
	 * A double-brace initializer, meaning an anonymous subclass whose instance block sets the
	 * config's key. One instance is built once and shared by every call.
	 */
	private static final HttpUtil.HttpConfig requestOptions = new HttpUtil.HttpConfig() {{ 
		key = EMPTY_KEY; 
	}};

	/**
	 * Server error codes map as follows: 1 and 2 give ResultError, 3 gives InvalidValue, 4 gives
	 * PackageNotFound, 99 gives WrongRequest, and any other code gives ServerError.
	 */
	public enum VerifyResult {
		OK,
		WrongRequest,
		ServerError,
		ResultError,
		InvalidValue,
		PackageNotFound
	}
	
	public static interface VerifyCallback {
		public void onResult(VerifyResult res, String msg, JSONObject purchase);
	}

	/**
	 * Throws JSONException before any request if productId or purchaseToken is missing, and in
	 * that case the callback is not called.
	 */
	public static void verifyPurchase(String verificationUrl, String packagename, JSONObject purchase, VerifyCallback callback) throws JSONException {
		HashMap<String,String> params = new HashMap<>();
		params.put("package", packagename);
		params.put(EMPTY_KEY, purchase.getString("productId"));
		params.put("token", purchase.getString("purchaseToken"));
		// Last five digits of the millisecond clock, for example 9876543210 % 100000 = 43210,
		// giving "43210". It is sent under two keys and must be echoed in the reply.
		String rt = (System.currentTimeMillis() % 100000) + "";
		params.put("_random_token", rt);
		params.put(RANDOM_TOKEN_KEY_2, rt);
		HttpUtil.HttpResponse response = HttpUtil.postWithConfig(verificationUrl, params, requestOptions);
		
		// A transport failure or a non-200 status returns ResultError without trying to decode the
		// body.
		if (!response.success || response.responseCode != 200) {
			callback.onResult(VerifyResult.ResultError, EMPTY_VALUE, purchase);
			return;
		}
		try {
			// The reply key is derived from rt, so a body encoded for another rt will not parse or
			// will fail the echo check below.
			String key = HashCrypto.xorWithKeyText(EMPTY_VALUE, rt, true);
			String obfuscatedBody = response.body;
			String jsonString = HashCrypto.xorWithKeyText(obfuscatedBody, key, false);
			JSONObject json = new JSONObject(jsonString);
			// A missing or different echoed token means the reply does not belong to this request.
			if (!rt.equals(json.optString("_random_token"))) {
				callback.onResult(VerifyResult.ServerError, EMPTY_VALUE, purchase);
				return;
			}
			// The error field is checked first, so it wins even when a result is also present;
			// optInt gives 0 for a non-numeric value, which falls to the default.
			if (json.has("error")) {
				switch (json.optInt("error")) {
					case 1:
					case 2:
						callback.onResult(VerifyResult.ResultError, EMPTY_VALUE, purchase); return;
					case 3:
						callback.onResult(VerifyResult.InvalidValue, EMPTY_VALUE, purchase); return;
					case 4:
						callback.onResult(VerifyResult.PackageNotFound, EMPTY_VALUE, purchase); return;
					case 99:
						callback.onResult(VerifyResult.WrongRequest, EMPTY_VALUE, purchase); return;
					default:
						callback.onResult(VerifyResult.ServerError, EMPTY_VALUE, purchase); return;
				}
			}
			if (!json.has("result")) {
				callback.onResult(VerifyResult.ResultError, EMPTY_VALUE, purchase);
				return;
			}
			JSONObject result = json.optJSONObject("result");
			// OK needs "result" to be a JSON object and the extra field to be present; that
			// field's string becomes the message.
			if (result != null && json.has(EMPTY_KEY)) {
				callback.onResult(VerifyResult.OK, json.optString(EMPTY_KEY), purchase);
				return;
			}
			callback.onResult(VerifyResult.ResultError, EMPTY_VALUE, purchase);
			return;
		} catch (Exception e) {
			callback.onResult(VerifyResult.ResultError, EMPTY_VALUE, purchase);
			return;
		}
	}

}
