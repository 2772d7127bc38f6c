/*
 * Marker overlay for MapScreen: addOverlay turns each GeoPoint into an item drawn with the current
 * marker drawable, and populate() rebuilds the item set through size() and createItem(). Taps are
 * matched against LocationList.combine rather than against these items, by recomputing each mapped
 * establishment's pixel box, and then against the user's position in ConstantData. A hit replaces
 * any popup with one anchored at that point and centers the map there; a miss clears the popups.
 * onTap reports every tap as handled.
 */
package com.application.tf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EstablishmentData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private static ArrayList<GeoPoint> mgeoPoint = new ArrayList<GeoPoint>();
	private MapScreen cxt;
	/**
	 * Used for items added next; onTap replaces it while measuring hit boxes, so items added after
	 * a tap use the last drawable it loaded.
	 */
	private Drawable marker;
	private MapView mapView;

	public MapOverlay(Drawable defaultMarker, MapScreen c, MapView mapView) {
		// boundCenter centers the drawable on its point, which is why the hit boxes in onTap reach
		// half the marker size each way.
		super(boundCenter(defaultMarker));
		this.marker = defaultMarker;
		this.cxt = c;
		this.mapView = mapView;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		super.draw(canvas, mapView, false, when);
		return true;
	}

	public void addOverlay(GeoPoint g) {

		mgeoPoint.add(g);
		OverlayItem overlayitem = new OverlayItem(g, "Marker", "Marker Text");
		overlayitem.setMarker(marker);
		mOverlays.add(overlayitem);
		// populate() must follow each addition, so that ItemizedOverlay picks up the new item
		// through size() and createItem().
		populate();

	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		try {

			boolean flag = false;
			final Point point = mapView.getProjection().toPixels(p, null);

			// Entries are checked in list order and the first hit wins, so with overlapping
			// markers the lower index gets the popup.
			for (int j = 0; j < LocationList.combine.size(); j++) {
				if (LocationList.combine.get(j).isPutOnMap()) {
					EstablishmentData establishment = LocationList.combine.get(j);
					double lat = Double.valueOf(establishment.getLatitude());
					double lang = Double.valueOf(establishment.getLongitude());
					GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6), (int) (lang * 1E6));
					// The drawable is loaded here only for its size: greendot entries use
					// markerblue, and all others use marker.
					if (establishment.isGreendot()) {
						marker = cxt.getResources().getDrawable(R.drawable.markerblue);
					} else {
						marker = cxt.getResources().getDrawable(R.drawable.marker);
					}
					Point pt = mapView.getProjection().toPixels(geoPoint, null);
					Rect rec = new Rect();
					// The box is the marker plus 5 pixels on each side; for a 20 by 30 marker at
					// pixel (100, 200), it spans x from 85 to 115 and y from 180 to 220.
					rec.top = pt.y - marker.getIntrinsicHeight() / 2 - 5;
					rec.left = pt.x - marker.getIntrinsicWidth() / 2 - 5;
					rec.right = pt.x + marker.getIntrinsicWidth() / 2 + 5;
					rec.bottom = pt.y + marker.getIntrinsicHeight() / 2 + 5;
					if (LocationList.combine.get(j).isPutOnMap() && rec.contains(point.x, point.y)) {
						mapView.removeAllViews();
						LayoutInflater mInflater = LayoutInflater.from(cxt);
						View mView = mInflater.inflate(R.layout.mappopup, null);
						TextView txtTitle = (TextView) mView.findViewById(R.id.txtTitle);
						TextView txtAddress = (TextView) mView.findViewById(R.id.txtAddress);
						txtTitle.setText(LocationList.combine.get(j).getTitle());
						txtAddress.setText(LocationList.combine.get(j).getAddress());
						final ImageView imgArrow = (ImageView) mView.findViewById(R.id.imgArrow);
						// The index travels as the view tag, so the click handler reads the one
						// that belongs to this popup.
						imgArrow.setTag(j + "");
						imgArrow.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(cxt, LocationDetail.class);
								intent.putExtra("pos", Integer.parseInt(imgArrow.getTag().toString()));
								// Reads screenflag from MapScreen's own intent, so that screen
								// must have been started with extras.
								intent.putExtra("screenflag", cxt.getIntent().getExtras().getInt("screenflag"));
								cxt.startActivity(intent);
							}
						});
						MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
								MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
						mapView.addView(mView, mapParams);
						mView.setPadding(3, 0, 0, 15);
						mapView.getController().animateTo(geoPoint);
						return true;

					}
				}
			}
			if (!flag) {
				// No establishment matched, so the tap is tried against the user's position,
				// measured with the markerblue size.
				GeoPoint geoPoint = new GeoPoint((int) (ConstantData.mLattitude * 1E6), (int) (ConstantData.mLongitude * 1E6));

				marker = cxt.getResources().getDrawable(R.drawable.markerblue);
				Point pt = mapView.getProjection().toPixels(geoPoint, null);
				Rect rec = new Rect();
				rec.top = pt.y - marker.getIntrinsicHeight() / 2 - 5;
				rec.left = pt.x - marker.getIntrinsicWidth() / 2 - 5;
				rec.right = pt.x + marker.getIntrinsicWidth() / 2 + 5;
				rec.bottom = pt.y + marker.getIntrinsicHeight() / 2 + 5;
				if (rec.contains(point.x, point.y)) {
					mapView.removeAllViews();
					LayoutInflater mInflater = LayoutInflater.from(cxt);
					View mView = mInflater.inflate(R.layout.mappopup1, null);
					MapView.LayoutParams mapParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, geoPoint, MapView.LayoutParams.BOTTOM_CENTER);
					mapView.addView(mView, mapParams);
					mView.setPadding(3, 0, 0, 15);
					mapView.getController().animateTo(geoPoint);
					return true;
				}
			}

			if (!flag) {
				mapView.removeAllViews();
			}
			return true;
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}
}
