/*
 * Sends GET and POST requests over HttpURLConnection, either blocking or through an Executor.
 * Every entry point funnels into request(), which returns an HttpResponse instead of throwing on
 * network or HTTP errors. The async variants wrap the call in an HttpTask, which runs on the
 * executor's thread and then passes the outcome to an HttpCallback. HttpConfig supplies timeouts,
 * the charset and an optional key that switches POST bodies from form encoding to keyed text.
 */
package com.talvovex.jarvis.http;

import com.talvovex.jarvis.core.CharsetConfig;
import com.talvovex.jarvis.crypto.HashCrypto;
import com.talvovex.jarvis.log.AppLog;
import com.talvovex.jarvis.text.TextFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public final class HttpUtil {

	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";

	private static final int BUFFER_SIZE = 1024;
	/**
	 * Shared by every *Default call and by get and post. Its fields are public and mutable, so
	 * changing them affects all of those calls.
	 */
	private static final HttpConfig DEFAULT_CONFIG = new HttpConfig();

	// --------Certificates-----------------------------------------------
	public static void trustAllCertificates() {
	    // Create a TLS context backed by the platform's default trust managers
		try {
			// Activate the default trust managers
			SSLContext sc = SSLContext.getInstance("TLS");
            // Null key and trust managers make init use the platform defaults. Installing the
            // factory affects every HttpsURLConnection opened afterwards.
            sc.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception ex) {
			// Failures are only printed, and the previous default factory stays in place.
			ex.printStackTrace();
		}
	}

	// --------GET--------------------------------

    public static void getAsync(Executor executor, String url, HttpConfig config, HttpCallback callback) {
		// The blocking request runs on the executor's thread, and the callback, if any, receives
		// the result on that thread.
		executor.execute(new HttpTask(METHOD_GET, url, null, config, callback));
	}
	
	public static void getAsyncDefault(Executor executor, String url, HttpCallback callback) {
        getAsync(executor, url, DEFAULT_CONFIG, callback);
	}

	// This method can be called in the background thread.
	public static HttpResponse get(String url) {
        return getWithConfig(url, DEFAULT_CONFIG);
	}
	
	// This method can be called in the background thread.
	public static HttpResponse getWithConfig(String url, HttpConfig config) {
		return request(METHOD_GET, url, null, config);
	}

	// --------POST--------------------------------

	public static void postAsync(Executor executor, String url, HashMap<String, ?> params, HttpConfig config, HttpCallback callback) {
		executor.execute(new HttpTask(METHOD_POST, url, params, config, callback));
	}

	public static void postAsyncDefault(Executor executor, String url, HashMap<String, ?> params, HttpCallback callback) {
		postAsync(executor, url, params, DEFAULT_CONFIG, callback);
	}

	// This method can be called in the background thread.
	public static HttpResponse post(String url, HashMap<String, ?> params) {
        return postWithConfig(url, params, DEFAULT_CONFIG);
	}
	
	// This method can be called in the background thread.
	public static HttpResponse postWithConfig(String url, HashMap<String, ?> params, HttpConfig config) {
		return request(METHOD_POST, url, params, config);
	}

	// --------Request--------------------------------

    // This method can be called in the background thread.
	private static HttpResponse request(String method, String url, HashMap<String, ?> params, HttpConfig config) {
		boolean success = false;
		int responseCode = 0;
		String body = null;
		HttpURLConnection connection = null;
        HttpsURLConnection httpsConnection = null;
		// Case-sensitive prefix test. Both branches set the same method, timeouts and
		// Accept-Charset.
		boolean isHttps = url.startsWith("https");
		try {
			if (isHttps) {
    		    httpsConnection = (HttpsURLConnection)new URL(url).openConnection();
    		    httpsConnection.setRequestMethod(method);
                httpsConnection.setConnectTimeout(config.connectTimeout);
                httpsConnection.setReadTimeout(config.readTimeout);
                httpsConnection.setRequestProperty("Accept-Charset", config.charset);
            } else {
			    connection = (HttpURLConnection)new URL(url).openConnection();
			    connection.setRequestMethod(method);
                connection.setConnectTimeout(config.connectTimeout);
                connection.setReadTimeout(config.readTimeout);
                connection.setRequestProperty("Accept-Charset", config.charset);
            }
			
			// A GET ignores params, and a POST with null params sends no body.
			if (method.equalsIgnoreCase(METHOD_POST) && params != null) {
				if (isHttps) {
					httpsConnection.setDoOutput(true); // Let the run-time system (HttpURLConnection) know that we want to output.
				} else {
					connection.setDoOutput(true);
				}

				// Builds key=value pairs joined by '&', each part URL-encoded in config.charset,
				// with null values sent as empty. For {a:"1 2", b:null} the body is "a=1+2&b=", in
				// HashMap iteration order.
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, ?> entry : params.entrySet()) {
					sb.append(URLEncoder.encode(entry.getKey(), config.charset));
					sb.append("=");
					Object entryValue = entry.getValue();
					sb.append(URLEncoder.encode(entryValue != null ? entryValue.toString() : "", config.charset));
					sb.append("&");
				}
				// Drops the trailing '&'. An empty map leaves an empty body, which is still
				// written as zero bytes.
				if (sb.length() > 0) {
					sb.deleteCharAt(sb.length() - 1); // remove last character
				}
                // A keyed body is no longer form data, so it is labelled text/plain.
                if(config.key != null) {
                    if (isHttps) {
                    httpsConnection.setRequestProperty("Content-Type",
                        "text/plain;charset=" + config.charset);
                    } else {
                    connection.setRequestProperty("Content-Type",
                        "text/plain;charset=" + config.charset);
                    }
                }
                else {
                    if (isHttps) {
                    httpsConnection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded" + ";charset=" + config.charset);
                    } else {
                    connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded" + ";charset=" + config.charset);
                    }
                }
				OutputStream outputStream = null;
			    if (isHttps) {
			        outputStream = httpsConnection.getOutputStream();
			    } else {
			        outputStream = connection.getOutputStream();
			    }
				try {
				    String data = sb.toString();
				    // Empty data is written as is, without going through xorWithKeyText.
				    if (data.length() > 0) {
	                    if (config.key != null) {
	                        data = HashCrypto.xorWithKeyText(data, config.key, true);
	                    }
				    }
					outputStream.write(data.getBytes(config.charset));
				} catch (IOException ex) {
					AppLog.errorWithThrowable("write parameters to post http error", ex);
					// Rethrown so that the outer catch marks the request as failed.
					throw ex;
				} finally {
				    try {
				        outputStream.close();
				    } catch (IOException ex) {
				        AppLog.errorWithThrowable("close http output stream error", ex);
				    }
				}
			} 

			if (isHttps) {
			    // After getOutputStream the connection is already open and connect() has no
			    // effect. For a GET, this call opens it.
			    httpsConnection.connect();
			} else {
			    connection.connect();
			}
			
		    if (isHttps) {
		        // Read before the body, so a failed body read still reports the status code.
		        responseCode = httpsConnection.getResponseCode();
		    } else {
		        responseCode = connection.getResponseCode();
		    }
			
			if (isHttps) {
			    // getInputStream throws for error statuses (400 and up), so such responses end in
			    // the catch with success false and a null body.
			    InputStream inputStream = httpsConnection.getInputStream();
	            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	            try {
	                byte[] buffer = new byte[BUFFER_SIZE];
	                while (true) {
	                    int readCount = inputStream.read(buffer);
	                    if (readCount == -1) {
	                        break;
	                    }
	                    outputStream.write(buffer, 0, readCount);
	                }
	            } finally {
	                inputStream.close();
	            }
	            outputStream.close();
	            // The body is decoded with CharsetConfig.DEFAULT_CHARSET, not config.charset.
	            body = new String(outputStream.toByteArray(), CharsetConfig.DEFAULT_CHARSET);
			} else {
	            InputStream inputStream = connection.getInputStream();
	            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	            try {
	                byte[] buffer = new byte[BUFFER_SIZE];
	                while (true) {
	                    int readCount = inputStream.read(buffer);
	                    if (readCount == -1) {
	                        break;
	                    }
	                    outputStream.write(buffer, 0, readCount);
	                }
	            } finally {
	                inputStream.close();
	            }
	            outputStream.close();
	            body = new String(outputStream.toByteArray(), CharsetConfig.DEFAULT_CHARSET);
			}
            
			// Reached only after the whole body has been read.
			success = true;
		} catch (UnsupportedEncodingException ex) {
			// Listed before the general catch because UnsupportedEncodingException is an
			// IOException. From an async task it propagates out of run(), and the callback is
			// never called.
			throw new RuntimeException(ex);
		} catch (Exception ex) {
			AppLog.errorWithThrowable("Http task failed for url: " + url, ex);
			System.out.println("talvovex =======================================================================================");
			System.out.println(ex.toString() + "-->" + url + ", responseCode: " + responseCode);
			System.out.println("talvovex =======================================================================================");
		}

		return new HttpResponse(success, responseCode, body);
	}

	// --------HttpTask--------------------------------

	private static class HttpTask implements Runnable {
		private final String     method;
		private final String     url;
		private final HashMap<String, ?> params;
		private final HttpCallback callback;
		private final HttpConfig config;

		public HttpTask(String method, String url, HashMap<String, ?> params, HttpConfig config, HttpCallback callback) {
			this.method = method;
			this.url = url;
			this.params = params; 
			this.config = config;
			this.callback = callback;
		}

		@Override
		public void run() {
			// Fields are filled through onResult before schedule(), so whatever schedule starts
			// already sees this result.
			HttpResponse res = request(method, url, params, config);
			if (callback != null) {
				callback.onResult(res.success, res.responseCode, res.body);
				callback.schedule();
			}
		}
	}

	// -----------Response--------------

	public static class HttpResponse {
		/**
		 * True only when the status and the whole body were read without an exception.
		 */
		public final boolean success;
		public final int     responseCode;
		public final String  body;

		public HttpResponse(boolean success, int responseCode, String body) {
			this.success = success;
			this.responseCode = responseCode;
			this.body = body;
		}

		@Override
		public String toString() {
			return TextFormat.join("Http response: request success ", success, ", code ", responseCode, ", response: ", body);
		}

	}

	// -------------HttpConfig--------------------------------

	public static class HttpConfig {
		public int  connectTimeout = 60 * 1000; // milli second
		public int  readTimeout    = 60 * 1000; // milli second
		public String charset      = "UTF-8";
		/**
		 * When set, POST bodies are keyed with HashCrypto.xorWithKeyText and sent as text/plain.
		 * GET requests are unaffected.
		 */
		public String key          = null; // encrypt the post data if the key is specified
	}

}
