// Stand-in for the Google Maps add-on library for Android: turns points into the pixels of a MapView
// and back, in Web Mercator (256 px tiles) around the map's centre at its zoom level.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double worldSize() {
		return 256.0 * (1 << mapView.zoom);
	}

	private static double worldX(int longitudeE6, double size) {
		return (longitudeE6 / 1E6 + 180) / 360 * size;
	}

	private static double worldY(int latitudeE6, double size) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1E6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	/** Writes the pixel into out, or into a new Point when out is null, and returns it. */
	public Point toPixels(GeoPoint in, Point out) {
		double size = worldSize();
		GeoPoint c = mapView.center;
		double x = worldX(in.getLongitudeE6(), size) - worldX(c.getLongitudeE6(), size) + mapView.getWidth() / 2.0;
		double y = worldY(in.getLatitudeE6(), size) - worldY(c.getLatitudeE6(), size) + mapView.getHeight() / 2.0;
		if (out == null) {
			out = new Point();
		}
		out.set((int) Math.round(x), (int) Math.round(y));
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double size = worldSize();
		GeoPoint c = mapView.center;
		double wx = x - mapView.getWidth() / 2.0 + worldX(c.getLongitudeE6(), size);
		double wy = y - mapView.getHeight() / 2.0 + worldY(c.getLatitudeE6(), size);
		double longitude = wx / size * 360 - 180;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}
}
