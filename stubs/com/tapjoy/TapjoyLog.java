// Stand-in for the Tapjoy offers library: its logging switch.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	public static void enableLogging(boolean enable) {
		// Only logs; logging itself is not switched, unlike Tapjoy.
		Log.i("TapjoyLog", "enableLogging " + enable);
	}
}
