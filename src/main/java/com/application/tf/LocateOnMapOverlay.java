/*
 * Shows location markers on a map and, when one is tapped, pins an info popup to that spot.
 * addOverlay wraps each point in an OverlayItem that uses the current marker drawable; the base
 * class then reads the items back through size and createItem. onTap takes the position "pos" from
 * the hosting LocateOnMap's intent extras and hit-tests the tap first against entry pos of
 * LocationList.combine, then against the device position held in ConstantData. If neither hits,
 * open popups are removed. checkClick projects both points to screen pixels and tests the tap
 * against a box the size of the marker plus a 5 px margin.
 */
package com.application.tf;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;

public class LocateOnMapOverlay extends ItemizedOverlay<OverlayItem> { 
	private Drawable marker;
	private static ArrayList<GeoPoint> mgeoPoint = new ArrayList<GeoPoint>();
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	
	private LocateOnMap cxt;
	private MapView mapView;
	public LocateOnMapOverlay(Drawable defaultMarker, LocateOnMap locateOnMap,MapView map) {		
		// boundCenter sets the drawable's bounds so that its centre, not its bottom edge, sits on
		// the geographic point.
		super(boundCenter(defaultMarker));				
		marker = defaultMarker;
	    cxt =locateOnMap;
	    mapView=map;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,long when) { 
		// Passes false for shadow, so no marker shadow is drawn on either pass; returning true
		// asks the map to draw again right away.
		super.draw(canvas, mapView, false, when); 
		  return true; 
   }

	public void addOverlay(GeoPoint geoPoint) {
		mgeoPoint.add(geoPoint);

		OverlayItem overLayItem = new OverlayItem(geoPoint, "Marker","Marker Text");
		overLayItem.setMarker(marker);
		mOverlays.add(overLayItem);
		// populate makes the base class re-read size and createItem; without it the new item would
		// not appear or respond to taps.
		populate();
	}
		public boolean onTap(GeoPoint p, MapView mapView) {
		// The hosting activity must have been started with extras holding "pos", a valid index
		// into LocationList.combine.
		int pos=cxt.getIntent().getExtras().getInt("pos");
		
		boolean bFlag=checkClick(Double.parseDouble(LocationList.combine.get(pos).getLatitude()), Double.parseDouble(LocationList.combine.get(pos).getLongitude()), pos, p);
				
		if (!bFlag)
		{
			// -1 stands for the device's own position and makes checkClick inflate the simpler
			// popup layout.
			bFlag=checkClick(ConstantData.mLattitude, ConstantData.mLongitude, -1, p);
		}																	
		if (!bFlag)		{
			
			// A tap on empty map closes any open popup; the method returns true in every case, so
			// the tap is always consumed.
			mapView.removeAllViews();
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
	
	
	

	private boolean checkClick(double latitude, double longitude, int pos, GeoPoint p) {
		
			Point point = new Point();
			Point point1 = new Point();				
		
			Projection projection = mapView.getProjection();
			projection.toPixels(p, point);
			
			// Converts degrees to the integer microdegrees GeoPoint expects, e.g. 23.029235
			// becomes 23029235; the cast truncates any further digits.
			GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
			
			// Replaces the marker field as well, so any later addOverlay call uses this drawable.
			marker = cxt.getResources().getDrawable(R.drawable.marker);
			projection = mapView.getProjection();			
			projection.toPixels(geoPoint, point1);			

			Rect rect = new Rect();
			// For a 20×30 marker centred at pixel (100,200), the box spans left 85, right 115, top
			// 180, bottom 220.
			rect.top=point1.y - marker.getIntrinsicHeight() / 2-5;
			rect.left=point1.x - marker.getIntrinsicWidth() / 2-5;				
			rect.right=point1.x + marker.getIntrinsicWidth() / 2+5;
			rect.bottom=point1.y + marker.getIntrinsicHeight() / 2+5;
			
			boolean isHit = rect.contains(point.x, point.y);
			
			if (isHit) {
				
				// Clears any earlier popup so at most one is shown.
				mapView.removeAllViews();
				View view = null;
				
				if (pos!=-1)
				{
					view = LayoutInflater.from(cxt).inflate(
							R.layout.mappopup, null);
					
					TextView textTitle=(TextView)view.findViewById(R.id.txtTitle);
					TextView textAddress=(TextView)view.findViewById(R.id.txtAddress);
					textTitle.setText(LocationList.combine.get(pos).getTitle());
					textAddress.setText(LocationList.combine.get(pos).getAddress());
					
					ImageView img=(ImageView)view.findViewById(R.id.imgArrow);
					img.setVisibility(View.GONE);
				}
				else
				{
					view = LayoutInflater.from(cxt).inflate(
							R.layout.mappopup1, null);
								
				}
				// BOTTOM_CENTER anchors the popup's bottom centre on the point, so the bubble sits
				// above the marker.
				MapView.LayoutParams params = new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, geoPoint,
						MapView.LayoutParams.BOTTOM_CENTER);
				mapView.addView(view, params);				
				view.setPadding(3, 0, 0, 15);				
				
				// Pans the map so the tapped location is centred.
				mapView.getController().animateTo(geoPoint);
								
			}
			
			return isHit;
	}


}
