// Stand-in for the Facebook Android SDK (the copy carried in this package): signs in without a
// dialog and sends Graph API calls to https://graph.facebook.com/ over plain HTTP(S).
package com.tf.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class Facebook {
	private static final String TOKEN = "access_token";
	private static final String GRAPH_BASE_URL = "https://graph.facebook.com/";

	private final String appId;
	private String accessToken = null;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	/**
	 * Signs in at once, with no dialog: the session gets the token "&lt;app id&gt;|session", which
	 * the listener receives under "access_token".
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "|session";
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		// No expiry is kept here; the SDK also treats an expired token as invalid.
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters) throws IOException {
		return request(graphPath, parameters, "GET");
	}

	/**
	 * GET sends the parameters in the query, other methods in a form-urlencoded body; the session's
	 * token goes with them. Returns the response body, also for an error status.
	 */
	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		Bundle params = new Bundle(parameters);
		if (isSessionValid()) {
			params.putString(TOKEN, accessToken);
		}
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Only String values are sent; the SDK also uploads byte[] values in a multipart body.
			form.append(URLEncoder.encode(key, "UTF-8")).append('=')
					.append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		String url = GRAPH_BASE_URL + graphPath;
		boolean get = "GET".equals(httpMethod);
		if (get && form.length() > 0) {
			url += "?" + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			if (!get) {
				byte[] body = form.toString().getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + conn.getResponseCode() + " with no body from " + graphPath);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
