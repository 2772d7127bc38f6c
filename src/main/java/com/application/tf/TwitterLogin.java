/*
 * Reads both fields and stores them only when the trimmed user name and the password are both
 * non-empty. Otherwise the screen stays open and a toast asks for both. After storing them it
 * starts TwitterSend and finishes itself, so going back from the send screen skips this form.
 */
package com.application.tf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Asks for the Twitter user name and password, keeps them as "unm" and "pass" in the
 * TONIGHT_FIGHT preferences (where Connect and LocationDetail look for them), then opens
 * TwitterSend with the same "message".
 */
public class TwitterLogin extends Activity {

	private final String PREFS_NAME = "TONIGHT_FIGHT";
	private EditText edtusername, edtpassword;
	private Button btnSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tftwitlogin);

		edtusername = (EditText) findViewById(R.id.edtusername);
		edtpassword = (EditText) findViewById(R.id.edtpassword);
		btnSend = (Button) findViewById(R.id.btnSend);

		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String username = edtusername.getText().toString().trim();
				// The password is not trimmed, so any spaces in it are kept as typed.
				String password = edtpassword.getText().toString();
				if (username.length() > 0 && password.length() > 0) {
					SharedPreferences shPreferences = getSharedPreferences(PREFS_NAME,
							MODE_PRIVATE);
					SharedPreferences.Editor editor = shPreferences.edit();
					editor.putString("unm", username);
					editor.putString("pass", password);
					// commit writes synchronously, so TwitterSend, started just after, reads the
					// new values.
					editor.commit();

					Intent intent = new Intent(TwitterLogin.this, TwitterSend.class);
					// Passes "message" on unchanged; it is null if the caller gave none.
					intent.putExtra("message", getIntent().getStringExtra("message"));
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(TwitterLogin.this,
							"Please enter user name and password", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
