// Stand-in for the Google Maps add-on library for Android: the activity base class for screens that
// show a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
