// Stand-in for com.facebook.android.Util of the Facebook Android SDK 3.x (deprecated API; not served
// by any registry): the plain HTTP call every stand-in class makes to the Graph API. It uses
// java.net.HttpURLConnection, so it follows the JVM's proxy settings.
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Bundle;

public final class Util {

	public static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

	private Util() {
	}

	/**
	 * Sends params in the query string (GET, DELETE) or as a form body (POST) and returns the answer's
	 * body, also when the server answers with an error status.
	 */
	public static String openUrl(String url, String method, Bundle params) throws MalformedURLException,
			IOException {
		StringBuilder query = new StringBuilder();
		for (String key : params.keySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		boolean post = "POST".equals(method);
		if (!post && query.length() > 0) {
			url = url + "?" + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			if (post) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				return "";
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** Parses a Graph answer; an {"error":{...}} answer throws a FacebookError with its message. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			throw new FacebookError(json.getJSONObject("error").optString("message"));
		}
		return json;
	}
}
