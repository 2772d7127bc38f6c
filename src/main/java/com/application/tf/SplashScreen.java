/*
 * Shows the splash layout, starts analytics and Tapjoy sessions, stores the last known location in
 * ConstantData, then picks the next screen on a worker thread. That thread reads the saved user id
 * and distance unit into ConstantData, asks ws_app_bg.php for per-screen background images, and
 * opens TFLogin when no user is saved or HomeScreen otherwise. Image downloads run on a further
 * thread so navigation does not wait for them; when they finish, whatever ImageInterface is held
 * in the static imageInterface field is told on the UI thread to reload its background.
 */
package com.application.tf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.application.data.ConstantData;
import com.application.data.ImageInterface;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyLog;
import com.tf.utill.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {	
	
	private LocationManager locationManager;
	/**
	 * Set by TFLogin in its onCreate; both download paths read it to refresh the visible screen
	 * once images are on disk.
	 */
	public static ImageInterface imageInterface = null;
	private SharedPreferences shPreferences;
	private final String PREFS_NAME = "TONIGHT_FIGHT";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TapjoyLog.enableLogging(true);		
		// Kept in a static HomeScreen field so it outlives this activity, which finishes right
		// after navigating.
		HomeScreen.tracker=GoogleAnalyticsTracker.getInstance();
		HomeScreen.tracker.startNewSession("YOUR_ANALYTICS_ACCOUNT_ID", this);
		HomeScreen.tracker.trackEvent( "Visit","App_Started", ConstantData.UDID, 1);
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(),"YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		setContentView(R.layout.splashscreen);
		
		try{
			locationManager = (LocationManager) this.getSystemService(Service.LOCATION_SERVICE);
			if(locationManager!=null)
			{
				Criteria criteria = new Criteria();
				// With enabledOnly true only enabled providers are considered; when none is, the
				// lookup fails and the catch below leaves the stored coordinates as they were.
				String provider = locationManager.getBestProvider(criteria, true);
				Location location = locationManager.getLastKnownLocation(provider);
				if(location!=null){
					ConstantData.mLattitude = location.getLatitude();
					ConstantData.mLongitude = location.getLongitude();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		BackgroundImage();//Background Image for Particular Screen
	}
		private void BackgroundImage() {
		
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try {
					shPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					// -111 means no user has registered on this device yet
					final int userId = shPreferences.getInt("userId", -111);
					ConstantData.uid = userId;
					// An empty string means no unit was ever saved; TFLogin stores "m" or "k" on
					// registration.
					ConstantData.distance = shPreferences.getString("distance", "");

					// For uid 42 the query is bulk_data=[{"uid":"42"}]; an unregistered device
					// sends -111.
					String url = ConstantData.serverURL + "ws_app_bg.php?bulk_data=" + "[{\"uid\":\""+ userId +"\"}]";
					Log.e("url", url);
					String result = IOUtils.MakeRequest(url);
					Log.e("result", result );
					// A failed or unreadable answer only skips the backgrounds; the next screen opens
					// all the same.
					try {
						JSONArray jsonArray = new JSONArray(result);
					
						JSONObject jobj = jsonArray.getJSONObject(0);//getting result object
						// The status must be the string "1"; org.json returns a numeric 1 as an
						// Integer, which does not match.
						if (jobj.get("status").equals("1")) {
							final JSONArray resultArray = jobj.getJSONArray("result");
							// Downloads run on their own thread so the navigation posted below is
							// not held up by them.
							new Thread(new Runnable() {
							
								@Override
								public void run() {
									try{
										for (int i = 0; i < resultArray.length(); i++) {
											JSONObject jobj = resultArray.getJSONObject(i);
											String screenname = jobj.getString("screenname");
											// Only entries whose screenname starts with "android"
											// are saved; e.g. android_registration_screen becomes
											// background/android_registration_screen.png, the file
											// TFLogin.call loads.
											if(screenname.startsWith("android"))
											{
												String imagelink = jobj.getString("imagelink");
												fetch(imagelink,screenname);
											}
										}
										if(SplashScreen.imageInterface != null)
										{
											runOnUiThread(new Runnable() {
											
												@Override
												public void run() {
													imageInterface.call();
												}
											});
										}
									}catch(JSONException ex){
										ex.printStackTrace();
									}
								}
							}).start();
						}
					} catch (JSONException e) {
						Log.e("error in splash", e.toString());
					}
					
					// finish() removes the splash from the back stack, so Back from the next
					// screen does not return here.
					runOnUiThread(new Runnable() 
					{
		 				
						@Override
						public void run() 
						{
							if(userId == -111)
							{
								Intent intent = new Intent(SplashScreen.this,TFLogin.class);
								startActivity(intent);
								finish();
							}else{
								Intent intent = new Intent(SplashScreen.this,HomeScreen.class);
								startActivity(intent);
								finish();
							}
								
						}
					});
				} catch (Exception e) {
					Log.e("error in splash", e.toString());
				}
				}
		}).start();
		
	}
	
	/**
	 * Downloads URL to background/<filename>.png on external storage, creating the folder if
	 * needed, and returns true only when the whole stream was copied; any exception is logged and
	 * yields false.
	 */
	private boolean fetch(final String URL,String filename) {
		boolean flag = false;
		try {
			URL url = new URL(URL);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			// download the file
			File mSDCardDirectory = new File(Environment .getExternalStorageDirectory() + "/background/");
			if (!mSDCardDirectory.isDirectory()) {
				mSDCardDirectory.mkdir();
			}
			File outFile = new File(mSDCardDirectory, filename + ".png");
			// The canonical path must lie inside the background folder; a filename containing ../
			// would resolve elsewhere, and then nothing is written.
			if (!outFile.getCanonicalPath().startsWith(mSDCardDirectory.getCanonicalPath() + File.separator)) {
				return flag;
			}
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(outFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
			}
			output.flush();
			output.close();
			input.close();
			flag = true;
			return flag;

		} catch (Exception e) {
			Log.e("Error stored image", "" + e);
		}
		return flag;
	}

}
