/*
 * Map screen centred on coordinates passed in the intent. It marks the device position and every
 * LocationList.combine entry whose distance is within a limit. onCreate reads "lat", "lan" and
 * "screenflag" from the extras, highlights one navigation tab, wires the buttons and zoom
 * controls, then calls putOverlay. putOverlay builds its overlays on a worker thread, but every
 * change to the map's overlay list is posted to the UI thread. The static openFlag lets other
 * screens make this one close the next time it resumes. messageFlag keeps a second "no results"
 * dialog from opening while the first is still waiting for OK.
 */
package com.application.tf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.application.data.ConstantData;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class MapScreen extends MapActivity implements View.OnClickListener {
	private Button btnBack,btnHome,btnList,btnListTop,btnConnect,btnFav,btnMedia;
	private ZoomControls zoomView;
	private MapView mapView;
	private int previousPosition;
	
	private MapController mc;
	private boolean isProgress = false;
	
	private Handler handler = null;
	private List<Overlay> mapoverlay;
	private final double[] dist = { 1,5, 10, 15, 25,50 };
	private final int[] zoom = { 20, 15, 14, 13, 12,11 };
	
	private LinearLayout lnrAd;
	private AdView adView;
	
	/**
	 * Placeholder centre, overwritten in onCreate; Bundle.getDouble yields 0.0 when a key is
	 * absent.
	 */
	private double mLongitude = 72.519178;
	private double mLattitude = 23.029235;
	
	 /**
	  * Chooses which navigation tab looks active: 1 for home, 2 for the full list, any other value
	  * for favourites.
	  */
	 private int screenFlag=1;
	 /**
	  * Static, so it is shared by every instance; onResume finishes the activity while it is true.
	  */
	 public static boolean openFlag=false;
	 private boolean messageFlag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.tfmapscreen);
		
		lnrAd=(LinearLayout)findViewById(R.id.lnrAd);
		showAdd();
		// Reset here so a flag left over from an earlier screen does not close this one on its
		// first onResume.
		openFlag=false;
		mLattitude = getIntent().getExtras().getDouble("lat");
		mLongitude = getIntent().getExtras().getDouble("lan");
		screenFlag= getIntent().getExtras().getInt("screenflag",1);
		
		 handler = new Handler();
		 
		 btnBack=(Button)findViewById(R.id.btnBack);
		 btnHome=(Button)findViewById(R.id.btnHome);
		 btnList=(Button)findViewById(R.id.btnList);
		 btnListTop=(Button)findViewById(R.id.btnListTop);
		 btnFav=(Button)findViewById(R.id.btnFav);
		 btnMedia=(Button)findViewById(R.id.btnMedia);
		 btnConnect=(Button)findViewById(R.id.btnConnect); 
		 mapView = (MapView) findViewById(R.id.myLocateOnMap);
		 	 
		zoomView = new ZoomControls(this);
		
		 btnBack.setOnClickListener(this);
		 btnList.setOnClickListener(this);
		 btnListTop.setOnClickListener(this);
		 btnFav.setOnClickListener(this);
		 btnMedia.setOnClickListener(this);
		 btnConnect.setOnClickListener(this);
		 
		 zoomView.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mapView.getController().zoomIn();
				}
		  });

		 zoomView.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mapView.getController().zoomOut();
				}
		});

		 // btnHome gets a listener only in the last two branches, so on the home screen that
		 // button does nothing; the other calls repeat listeners already set above.
		 if(screenFlag==1)
			 {
				 btnFav.setOnClickListener(this);
				 btnList.setOnClickListener(this);
				 btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_tf));
				 btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
				 btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
			 }
		else if(screenFlag==2)
			 {
			     btnFav.setOnClickListener(this);
			     btnHome.setOnClickListener(this);
				 btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
				 btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
				 btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_full_list));
			 }
		else{
			     btnList.setOnClickListener(this);
			     btnHome.setOnClickListener(this);
				 btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
				 btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_fav));
				 btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
			 }

		 mc = mapView.getController();
		 mc.setZoom(12);

		LinearLayout zoom = (LinearLayout) findViewById(R.id.zoom);
		// Raises the zoom container above the MapView so the controls stay visible and tappable.
		zoom.bringToFront();
		zoom.addView(zoomView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// The map's built-in zoom controls are hidden because the ZoomControls added above do the
		// same job.
		mapView.displayZoomControls(false);

		GeoPoint p = new GeoPoint((int) (mLattitude * 1E6), (int) (mLongitude * 1E6));
		mc.animateTo(p);
		// 25 is compared with each entry's parsed distance string, in whatever unit that string
		// holds.
		putOverlay(25);
	}
 	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	@Override
	public void onClick(View v) {
		// Views are compared by identity. Back reports RESULT_OK; each navigation button either
		// just closes this screen or starts its target and then closes it, so this screen does not
		// stay on the back stack.
		if(v==btnBack)
		{
			setResult(RESULT_OK);
			finish();
		}
		else if(v==btnListTop)
		  {
			finish();
		  }
		else if(v==btnHome)
		  {
			finish();
		  }
		else if(v==btnList)
		{
			Intent intent=new Intent(this,ListScreen.class);
			startActivity(intent);
			finish();
		}
		 else if(v==btnFav)
		  {
			 Intent intent=new Intent(this,Favourite.class);
			 startActivity(intent);
			 finish();
		  }
		 else if(v==btnConnect)
		  {
			 Intent intent=new Intent(this,Connect.class);
			 startActivity(intent);
			 finish();
		  }
		 else if(v==btnMedia)
		  {
			 Intent intent=new Intent(this,Media.class);
			 startActivity(intent);
			 finish();
		  }
	}
private void putOverlay(final double distance) 
   {
      // Removes any popup views left from a previous marker tap.
      mapView.removeAllViews();
		Thread t = new Thread(new Runnable() {
      public void run() 
		{
			// Gives this worker thread a Looper so code that needs one can run here; Looper.loop
			// is never called.
			Looper.prepare();
			
			int count = 0;
			
			// This is the map's live overlay list, so it is changed only inside runOnUiThread
			// blocks below.
			mapoverlay = mapView.getOverlays();
								
			GeoPoint myGeoPoint = new GeoPoint((int) (ConstantData.mLattitude * 1E6),(int) (ConstantData.mLongitude * 1E6));					
			
			Drawable	marker = getResources().getDrawable(R.drawable.markerblue);			
			
			final MapOverlay mapOverlay = new MapOverlay(marker, MapScreen.this,mapView);
			
			mapOverlay.addOverlay(myGeoPoint);
			
			// The map draws its overlays on the UI thread, so they change only there.
			MapScreen.this.runOnUiThread(new Runnable() {
				public void run() {
					// Runnables posted from this thread run in the order they were posted, so the
					// device marker is always added before the list markers.
					mapoverlay.clear();
					mapoverlay.add(mapOverlay);
					mapView.invalidate();
				}
			});
			
	  // Entries with a null or empty distance are skipped. Matching entries are flagged
	  // setPutOnMap(true), and nothing here resets that flag. No list, after a search that found
	  // nothing, puts no marker.
	  for (int i = 0; LocationList.combine != null && i < LocationList.combine.size(); i++) {
		if (LocationList.combine.get(i).getDistance()!=null && !LocationList.combine.get(i).getDistance().equals(""))
			{
			    // A distance that is not numeric makes parseDouble throw and ends the thread, so
			    // no later markers are added.
			    if (Double.parseDouble(LocationList.combine.get(i).getDistance()) <= distance) 
				{
				count++;
					// With the limit of 25, an entry with distance "12.5" gets a marker and one
					// with "30" is skipped.
					LocationList.combine.get(i).setPutOnMap(true);
								
				double latitude = Double.valueOf(LocationList.combine.get(i).getLatitude());
          	    double longitude = Double.valueOf(LocationList.combine.get(i).getLongitude());
					
				final GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
			    Drawable d=null;
				if(LocationList.combine.get(i).isGreendot()){
		              d = getResources().getDrawable(R.drawable.markergreen);
				}else{
					 d = getResources().getDrawable(R.drawable.marker);
				}
				
				
				// A final copy is needed so the anonymous Runnable can capture the chosen
				// drawable.
				final Drawable m = d;
				MapScreen.this.runOnUiThread(new Runnable() {
					public void run() {
						// Each location gets its own MapOverlay holding a single item.
						MapOverlay mapOverlay = new MapOverlay(m, MapScreen.this,mapView);
						mapOverlay.addOverlay(geoPoint);
						mapoverlay.add(mapOverlay);
						mapView.invalidate();
					}
				});
			 } // if
			} // if
	 	} // for
		
		
		// The count is read only after the loop, so the dialog appears only when no entry at all
		// fell within the limit.
		if (count == 0) {
			MapScreen.this.runOnUiThread(new Runnable() {
				public void run() {
					if(!messageFlag)
					{
					messageFlag=true;
					ShowMessage("Map", "No results found in given distance");
					}
				}
			});
		} else {
			MapScreen.this.runOnUiThread(new Runnable() {
				public void run() {
					
					
				}
			});
		}
	}
	});
		t.start();
	}
	private void ShowMessage(String title, String message) 
	{
		AlertDialog.Builder b = new AlertDialog.Builder(MapScreen.this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);
		// Pressing OK clears messageFlag, so a later empty search can show the dialog again.
		a.setButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) 
			{
				messageFlag=false;
			}
		});
		a.show();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancelled result from a child activity is passed up the chain and closes this screen
		// too.
		if (resultCode == RESULT_CANCELED) 
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Only the back key is consumed; other keys return false and go on to the default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(RESULT_OK);
			finish();
			flag=true;
		}
		return flag;
		
	}
@Override
protected void onResume() {
	// super.onResume is still called after finish, as the Activity lifecycle requires.
	if(openFlag)
	{
	  	finish();
	}
	
	super.onResume();
}
public void showAdd()
{
	// Any exception while creating or loading the banner is caught and ignored, so the screen
	// still opens without an ad.
	try{
		// Create the adView
	    adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
	   
	    // Add the adView to it
	    lnrAd.addView(adView);
	    // Initiate a generic request to load it with an ad
	    AdRequest request = new AdRequest();
	 
	    adView.loadAd(request);
		}
	catch (Exception e) {
		
	}
	   
}

}
