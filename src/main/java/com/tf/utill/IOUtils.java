package com.tf.utill;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import android.util.Log;

/**
 * HTTP helper for the screens' requests.
 */
public class IOUtils {

	/**
	 * Sends a GET to url and returns the body, or "" when the request fails. The screens put raw
	 * JSON (and typed text) in the query, so characters that may not stand in a URL are escaped
	 * first; '%' is left alone, since some callers already wrote their spaces as %20.
	 */
	public static String MakeRequest(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(escape(url)).openConnection();
			connection.setRequestMethod("GET");
			return read(connection.getInputStream());
		} catch (Exception e) {
			Log.e("MakeRequest", url + " : " + e.toString());
			return "";
		} finally {
			// Runs on failure as well, so a request that threw still releases its connection.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads the stream to its end as UTF-8 text, and closes it. */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String escape(String url) {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
			// Java bytes are signed, so bytes of multi-byte UTF-8 characters come out negative;
			// masking maps them to 128..255 so the >= 0x7f test catches them.
			int c = b & 0xff;
			// Space, control bytes, DEL and all non-ASCII bytes are escaped along with these nine;
			// '%' is not in the list, so "%20" passes through unchanged.
			if (c <= 0x20 || c >= 0x7f || "\"{}|\\^`<>".indexOf(c) >= 0) {
				sb.append('%');
				// forDigit gives lowercase hex, so it is uppercased: byte 0xC3 becomes "%C3".
				sb.append(Character.toUpperCase(Character.forDigit(c >> 4, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}
}
