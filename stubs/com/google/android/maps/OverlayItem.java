// Stand-in for the Google Maps add-on library for Android: one marked point of an ItemizedOverlay.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	final GeoPoint point;
	Drawable marker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		// Title and snippet are dropped, unlike the library.
		this.point = point;
	}

	/** The marker's bounds are taken as they are, relative to the item's pixel. */
	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
