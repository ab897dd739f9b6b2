/*
 * Sends GET or form-encoded POST requests and parses their JSON replies. requestJson dispatches by
 * method: GET goes straight to sendRequest, and any other method goes through postForm, which
 * URL-encodes the param, appends a SHA-1 mask and posts the bytes. Both paths set the url and
 * responseCode fields first, because sendRequest reads url from the instance and reports the
 * status in responseCode; concurrent calls on one instance would overwrite each other's values.
 * sendRequest retries on IO errors and returns the body text, or an empty string.
 */
package com.http;

import android.text.TextUtils;

import com.obtalin.util.AesEncryUtils;
import com.obtalin.util.ExceptionLogUtil;
import com.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpJsonClient {
	public int responseCode;
	public String url;

	/**
	 * Returns null when the body is empty or not valid JSON, or when the request fails; any method
	 * other than "GET" is sent as POST.
	 */
	public final JSONObject requestJson(String method, String url, String param) {
		JSONObject jsonObject = null;
		try {
			String result = "";
			if ("GET".equals(method)) {
				this.url = url;
				this.responseCode = 0;
				// GET sends no body, so postData is null.
				result = sendRequest("GET", null);
			} else {
				result = postForm(url, param);
			}
			if (!TextUtils.isEmpty(result)) {
				jsonObject = new JSONObject(result);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public final String postForm(String url, String param) {
		// The mask is the SHA-1 hex of the encoded body text followed by this constant; the
		// constant itself is not sent.
		String secretKey = "MASK_SALT_PLACEHOLDER";
		this.url = url;
		this.responseCode = 0;
		byte[] postData = null;
		if (!TextUtils.isEmpty(param)) {
			try {
				StringBuilder postContent = new StringBuilder("param=");
				postContent.append(URLEncoder.encode(param, "UTF-8"));
				// The hash covers "param=" plus the encoded value and is taken before "&mask=" is
				// appended.
				String mask = AesEncryUtils.sha1Hex(postContent + secretKey);
				postContent.append("&mask=");
				postContent.append(mask);

				postData = postContent
						.toString()
						.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				ExceptionLogUtil.reportException(e);
			}
		}
		// With an empty param, postData stays null and sendRequest sends a POST with no body.
		String result = sendRequest("POST", postData);
		return result;
	}

	public final String sendRequest(String method, byte[] postData) {
		String data = "";
		HttpURLConnection connection;
		// Allows up to three attempts; only an IOException uses up an attempt, with a 200 ms pause
		// before the next one.
		int retryCount = 3;
		while (retryCount > 0) {
			try {
				URL u = new URL(url);
				connection = (HttpURLConnection) u.openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(30000);
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setRequestMethod(method);
				connection.addRequestProperty("Cookie", "os=android;version=1.8.0.0696_261020");


				if ("POST".equals(method)
						&& postData != null) {
					connection.setDoOutput(true);
					String pmType = "UTF-8";
					String contentType = "application/x-www-form-urlencoded; charset=" + pmType;
					connection.addRequestProperty("Content-Type", contentType);
					DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
					outputStream.write(postData);
					outputStream.close();
				}

				responseCode = connection.getResponseCode();
				// A non-200 code ends the loop without a retry and returns the empty body string;
				// the code stays in responseCode.
				if (responseCode != HttpURLConnection.HTTP_OK) {
					break;
				}

				InputStream inputStream = null;
				try {
					inputStream = connection.getInputStream();
					ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
					byte[] readBuffer = new byte[1024];
					int length;
					while ((length = inputStream.read(readBuffer)) != -1) {
						outputStream.write(readBuffer, 0, length);
					}
					// Decoded with the platform default charset by
					// ByteArrayOutputStream.toString().
					data = outputStream.toString();
					outputStream.close();
				} catch (Throwable e) {
					e.printStackTrace();
					// A read failure sets responseCode to -1024 instead of retrying, and data
					// keeps its empty value.
					responseCode = HttpCode.CONNECTION_SETINPUTSTREAM_FAIL;
				} finally {
					if (null != inputStream) {
						inputStream.close();
					}
				}
				// A 200 reply ends the loop whether or not the body read succeeded.
				break;
			} catch (IOException e) {
				e.printStackTrace();
				retryCount--;
				try {
					Thread.sleep(200);
				} catch (Exception e1) {
					// An interruption during the pause gives up immediately.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Non-IO failures, such as runtime exceptions, stop all retries.
				retryCount = 0;
			}
		}
		LogUtils.logDebug("HttpJsonClient", "httpRequest:%s,retCode:%d,data:%s", url, responseCode, data);
		return data;
	}

	public final TrustAllHostnameVerifier hostnameVerifier = new TrustAllHostnameVerifier();

	public static SSLContext createTrustAllSslContext() {
		SSLContext sslcontext = null;
		try {
			sslcontext = SSLContext.getInstance("TLS");
			// Null key and trust managers make init use the installed defaults; if init fails,
			// null is returned.
			sslcontext.init(null, null, new SecureRandom());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sslcontext;
	}

	class HttpCode {
		/**
		 * Stored in responseCode when the body of a 200 reply cannot be read.
		 */
		public static final int CONNECTION_SETINPUTSTREAM_FAIL = -1024;
	}

}
