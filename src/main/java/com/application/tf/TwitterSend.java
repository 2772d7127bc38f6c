/*
 * Prefills the edit box from the "message" extra. On Send it reads the stored credentials and the
 * box text, then posts them on a background thread. The outcome goes back to the UI thread, which
 * dismisses the progress dialog. On success it shows a toast and finishes; on failure it shows the
 * error and stays open so the user can try again. readError supplies the failure text from the
 * server's error body.
 */
package com.application.tf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Base64;

import org.json.JSONObject;

import com.tf.utill.IOUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Shows the "message" extra for editing and posts it as a status update for the user stored by
 * TwitterLogin, then says whether it went.
 */
public class TwitterSend extends Activity {

	private final String PREFS_NAME = "TONIGHT_FIGHT";
	private EditText edtTweet;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twittersend);

		edtTweet = (EditText) findViewById(R.id.edtTweet);
		btnSend = (Button) findViewById(R.id.btnSend);

		String message = getIntent().getStringExtra("message");
		if (message != null) {
			edtTweet.setText(message);
		}

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences shPreferences = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				// Both default to "" when nothing is stored, and the request is still sent.
				final String username = shPreferences.getString("unm", "");
				final String password = shPreferences.getString("pass", "");
				final String status = edtTweet.getText().toString();
				final MyProgressDialog progressDialog = new MyProgressDialog(TwitterSend.this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Stays -1 when an exception comes before any response, which counts as a
						// failure.
						int code = -1;
						String error = "";
						try {
							HttpURLConnection connection = (HttpURLConnection) new URL(
									"https://api.twitter.com/1/statuses/update.json")
									.openConnection();
							connection.setRequestMethod("POST");
							connection.setDoOutput(true);
							// Basic authentication joins the user name and password with ':',
							// takes the UTF-8 bytes and encodes them in Base64.
							connection.setRequestProperty("Authorization", "Basic "
									+ Base64.getEncoder().encodeToString(
											(username + ":" + password).getBytes("UTF-8")));
							connection.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded; charset=UTF-8");
							OutputStream out = connection.getOutputStream();
							// Sends a form body with the status URL-encoded; for example, "a b&c"
							// becomes status=a+b%26c.
							out.write(("status=" + URLEncoder.encode(status, "UTF-8"))
									.getBytes("UTF-8"));
							out.close();
							code = connection.getResponseCode();
							// Any code other than 200 counts as a failure, including other 2xx
							// codes, and only then is the error body read.
							if (code != 200) {
								error = readError(connection);
							}
							connection.disconnect();
						} catch (Exception e) {
							Log.e("TwitterSend", e.toString());
						}
						// Copied into final locals so the UI-thread runnable can use them.
						final boolean sent = code == 200;
						final String errorText = error;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressDialog.dismiss();
								if (sent) {
									Toast.makeText(TwitterSend.this, "Tweet sent",
											Toast.LENGTH_SHORT).show();
									finish();
								} else {
									Toast.makeText(TwitterSend.this,
											errorText.length() > 0 ? "Tweet failed: " + errorText
													: "Tweet failed", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
	}

	/**
	 * The message of the server's JSON error answer ("error", or the first of "errors"), or ""
	 * when there is none.
	 */
	private String readError(HttpURLConnection connection) {
		try {
			InputStream in = connection.getErrorStream();
			// getErrorStream returns null when the server sent no error body, which gives an empty
			// message.
			if (in == null) {
				return "";
			}
			JSONObject answer = new JSONObject(IOUtils.read(in));
			if (answer.has("errors")) {
				// When "errors" is present, only the first entry's "message" is used; a missing
				// message gives "".
				return answer.getJSONArray("errors").getJSONObject(0).optString("message", "");
			}
			return answer.optString("error", "");
		} catch (Exception e) {
			// Any read or JSON error returns "", so the toast falls back to plain "Tweet failed".
			return "";
		}
	}
}
