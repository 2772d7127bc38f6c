// Stand-in for the Facebook Android SDK (the copy carried in this package): the sign-in events,
// which only log since nothing listens for them.
package com.tf.facebook;

import android.util.Log;

public class SessionEvents {
	public static void onLoginSuccess() {
		Log.i("SessionEvents", "login success");
	}

	public static void onLoginError(String error) {
		Log.i("SessionEvents", "login error: " + error);
	}
}
