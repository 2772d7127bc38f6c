// Stand-in for the Google Maps add-on library for Android: something drawn over a MapView that may
// take its taps.
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	/** Draws this overlay; the return value (ask for another frame) is not used by this MapView. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** Returns true when the tap was handled, which stops it reaching the overlays below. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
