/*
 * Shows one establishment from LocationList.combine, picked by the "pos" extra, on a map beside
 * the user's position from ConstantData, with its title, address and a shortened distance.
 * onCreate reads the extras, marks one bottom-bar tab as active by "screenflag", and then calls
 * fillData, which posts all view and map work to the UI thread. onClick routes the bar buttons to
 * other screens, returns RESULT_OK on back, and hands a directions URL to another app. The back
 * key ends with RESULT_OK in the same way as the back button.
 */
package com.application.tf;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.ImageInterface;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class LocateOnMap extends MapActivity implements View.OnClickListener, ImageInterface {
	private LinearLayout lnrMain;
	/**
	 * screenFlag is 1, 2 or any other value and picks the active tab; pos indexes
	 * LocationList.combine.
	 */
	private int pos, screenFlag = 1;
	private Button btnHome, btnList, btnFav, btnMedia, btnConnect, btnBack;
	private ImageButton btnMap;
	private List<Overlay> mapoverlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tflocateonmap);

		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		// The starting intent must carry extras, because getExtras() is read directly; a missing
		// "screenflag" falls back to 1 and a missing "pos" to 0.
		screenFlag = this.getIntent().getExtras().getInt("screenflag", 1);

		pos = this.getIntent().getExtras().getInt("pos");

		btnHome = (Button) findViewById(R.id.btnHome);
		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnMap = (ImageButton) findViewById(R.id.btnMap);

		btnMedia.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		// The active tab gets its act_ drawable and no click listener, so tapping it does nothing:
		// flag 1 leaves btnHome inert, flag 2 leaves btnList inert, and any other value leaves
		// btnFav inert.
		if (screenFlag == 1) {
			btnFav.setOnClickListener(this);
			btnList.setOnClickListener(this);
			btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
		} else if (screenFlag == 2) {
			btnFav.setOnClickListener(this);
			btnHome.setOnClickListener(this);
			btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_full_list));
		} else {
			btnList.setOnClickListener(this);
			btnHome.setOnClickListener(this);
			btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
		}
		fillData();

	}

	@Override
	public void onClick(View v) {
		MapScreen.openFlag = true;
		if (v == btnHome) {
			// Home finishes without setting a result, so a caller waiting for one receives
			// RESULT_CANCELED; the tab buttons below do the same after starting their screen.
			finish();
		} else if (v == btnList) {
			Intent intent = new Intent(this, ListScreen.class);
			startActivity(intent);
			finish();
		} else if (v == btnFav) {
			Intent intent = new Intent(this, Favourite.class);
			startActivity(intent);
			finish();
		} else if (v == btnConnect) {
			Intent intent = new Intent(this, Connect.class);
			startActivity(intent);
			finish();
		} else if (v == btnMedia) {
			Intent intent = new Intent(this, Media.class);
			startActivity(intent);
			finish();
		} else if (v == btnBack) {
			// RESULT_OK is the only result set here; LocationList's onActivityResult closes only
			// on RESULT_CANCELED, so a caller that handles results that way stays open.
			setResult(RESULT_OK);
			finish();
		} else if (v == btnMap) {
			HomeScreen.tracker.trackEvent("Direction_click", "Direction", ConstantData.UDID, 1);
			// saddr is the user's position and daddr the establishment's, both in decimal degrees
			// as stored; blank establishment coordinates still produce a URL, with an empty
			// destination pair.
			String url = "http://maps.google.com/maps?saddr=" + ConstantData.mLattitude + "," + ConstantData.mLongitude + "&daddr="
					+ LocationList.combine.get(pos).getLatitude() + "," + LocationList.combine.get(pos).getLongitude();
			Log.e("url", url);
			Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);
		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void fillData() {
		final MyProgressDialog progressDialog = new MyProgressDialog(LocateOnMap.this);
		// The worker thread only posts a Runnable, so every view and map call below runs on the UI
		// thread, after onCreate has returned.
		Thread thread = new Thread(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						try {
							TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
							TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
							TextView txtDistance = (TextView) findViewById(R.id.txtDistance);

							MapView myLocateOnMap = (MapView) findViewById(R.id.myLocateOnMap);
							myLocateOnMap.displayZoomControls(false);

							txtTitle.setText(LocationList.combine.get(pos).getTitle());
							txtAddress.setText(LocationList.combine.get(pos).getAddress());

							String tempDistance;
							if (ConstantData.distance.equalsIgnoreCase("k")) {
								tempDistance = " kms";
							} else {
								tempDistance = " miles";
							}
							// Distance strings are cut to four characters, e.g. "12.3456" becomes
							// "12.3". If the cut leaves no dot, or ends in one, the whole number
							// part is shown, so "1234.5" becomes "1234" and "123.45" becomes
							// "123".
							if (LocationList.combine.get(pos).getDistance().length() > 4) {
								String temp = LocationList.combine.get(pos).getDistance().substring(0, 4);
								if (!temp.contains(".") || temp.endsWith(".")) {
									// When the cut has no dot at all, the split finds nothing to
									// remove, so "12345" is shown whole.
									txtDistance.setText("Distance to Club :"
											+ LocationList.combine.get(pos).getDistance().split("\\.")[0] + tempDistance);
								} else {
									txtDistance.setText("Distance to Club :" + temp + tempDistance);
								}
							} else {
								txtDistance.setText("Distance to Club :"
										+ LocationList.combine.get(pos).getDistance() + tempDistance);
							}
							// Earlier popups and overlays are removed first, so that only the
							// markers added below stay on the map.
							myLocateOnMap.removeAllViews();
							mapoverlay = myLocateOnMap.getOverlays();
							mapoverlay.clear();

							// GeoPoint takes microdegrees: 51.5 degrees times 1E6 gives 51500000,
							// and the int cast drops any further fraction.
							GeoPoint geoPoint = new GeoPoint((int) (ConstantData.mLattitude * 1E6), (int) (ConstantData.mLongitude * 1E6));

							MapController mc = myLocateOnMap.getController();
							mc.setZoom(12);
							mc.animateTo(geoPoint);
							Log.i("GeoPoint geoPoint ", geoPoint.toString());

							Drawable drawable = getResources().getDrawable(R.drawable.markercurr);
							LocateOnMapOverlay userOverlay = new LocateOnMapOverlay(drawable, LocateOnMap.this, myLocateOnMap);
							userOverlay.addOverlay(geoPoint);
							mapoverlay.add(userOverlay);
							myLocateOnMap.invalidate();

							// Blank or space-only coordinates skip the establishment marker and
							// leave only the user's marker. Non-numeric coordinates make
							// Double.valueOf throw; the exception is caught below, after the user
							// marker is already on the map.
							if (LocationList.combine.get(pos).getLatitude().trim().length() > 0
									&& LocationList.combine.get(pos).getLongitude().trim().length() > 0) {

								double lat = Double.valueOf(LocationList.combine.get(pos).getLatitude());
								double lang = Double.valueOf(LocationList.combine.get(pos).getLongitude());
								GeoPoint geoPoint1 = new GeoPoint((int) (lat * 1E6), (int) (lang * 1E6));

								Drawable drawable1 = getResources().getDrawable(R.drawable.marker);
								LocateOnMapOverlay barOverlay = new LocateOnMapOverlay(drawable1, LocateOnMap.this, myLocateOnMap);
								barOverlay.addOverlay(geoPoint1);
								mapoverlay.add(barOverlay);
								myLocateOnMap.invalidate();
							}
							progressDialog.dismiss();
						} catch (NumberFormatException e) {
							e.printStackTrace();
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		thread.start();
	}

	@Override
	public void call() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed, with RESULT_OK as for the back button; any other key
		// returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return false;
		}
		
	}

}
