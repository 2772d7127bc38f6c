/*
 * Registration screen: collects email, city, a newsletter choice and a distance unit, posts them
 * with the device id and current coordinates to ws_register.php, and on success saves the returned
 * user id and unit in shared preferences and ConstantData before opening HomeScreen. A
 * NetworkConnectivityListener keeps ConstantData.isConnected current through connectivityHandler,
 * and the submit button checks that flag before registering. While the activity is resumed it
 * receives GPS and network location fixes that overwrite the shared coordinates sent with the
 * registration. It registers itself as SplashScreen.imageInterface so that, once background images
 * are downloaded by either screen, call() swaps in the registration background.
 */
package com.application.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.application.data.ConstantData;
import com.application.data.ImageInterface;
import com.tf.utill.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFLogin extends Activity implements View.OnClickListener,ImageInterface,LocationListener {
	private LinearLayout lnrMain;
	private CheckBox checkBox;
	private Button btnMiles, btnKM,btnSubmit;
	private EditText edtEmail,edtCity;
	/**
	 * Unit code saved on submit: "m" for miles (the default) or "k" for kilometres, switched by
	 * onClick.
	 */
	private String distance = "m";
	private SharedPreferences shPreferences;
	private SharedPreferences.Editor editor;
	private final String PREFS_NAME = "TONIGHT_FIGHT";
	private NetworkConnectivityListener networkListener;
	private LocationManager locationManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tflogin);
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		// Registered early so a download still running from SplashScreen can update this screen
		// when it ends.
		SplashScreen.imageInterface = this;

		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// The device id goes into the registration request as UDID.
		ConstantData.UDID = manager.getDeviceId();
		
		networkListener = new NetworkConnectivityListener();
		networkListener.startListening(TFLogin.this);
		// connectivityHandler is a field initialised with the instance, so it already exists here;
		// its messages set ConstantData.isConnected.
		networkListener.registerHandler(connectivityHandler, 1);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnMiles = (Button) findViewById(R.id.btnMiles);
		btnKM = (Button) findViewById(R.id.btnKM);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtCity = (EditText) findViewById(R.id.edtCity);
		checkBox = (CheckBox) findViewById(R.id.checkbox);	
		
		btnMiles.setOnClickListener(this);
		btnKM.setOnClickListener(this);
		
		locationManager = (LocationManager) this.getSystemService(Service.LOCATION_SERVICE);

		// The newsletter choice defaults to yes; it is sent as "1" or "0".
		checkBox.setChecked(true);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is only as fresh as the last connectivity message; with no connection
				// no thread starts and only the alert shows.
				if(ConstantData.isConnected)//Check Network Connectivity
				{
					final MyProgressDialog progressDialog = new MyProgressDialog(TFLogin.this);					
					new Thread(new Runnable() {						
						@Override
						public void run() {
							boolean registered = false;
							try {
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("UDID", ConstantData.UDID);
								jsonObject.put("city", edtCity.getText().toString().trim());
								jsonObject.put("device_token", "xcdefrtgyhhhhh");
								jsonObject.put("email", edtEmail.getText().toString().trim());
								jsonObject.put("latitude", ConstantData.mLattitude);
								jsonObject.put("longitude", ConstantData.mLongitude);
								jsonObject.put("newsletter", checkBox.isChecked() ? "1" : "0");
								JSONArray jsonArray = new JSONArray();
								jsonArray.put(jsonObject);
								String result = IOUtils.MakeRequest(ConstantData.serverURL + "ws_register.php?" + "bulk_data=" + jsonArray.toString());
								Log.e("result", result);
								// A reply not starting with "[" counts as failure, and so does any
								// exception below, because registered turns true only after the
								// preferences are committed.
								if (result.startsWith("[")) {
									JSONArray jsonArray2 = new JSONArray(result);
									JSONObject jobj = jsonArray2.getJSONObject(0);
									String userId = jobj.getString("userid");
									shPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
									editor = shPreferences.edit();
									// Parsing happens before anything is written, so a non-numeric
									// id leaves the preferences without a userId and SplashScreen
									// sends the device here again on the next launch.
									ConstantData.uid = Integer.parseInt(userId);
									editor.putInt("userId", Integer.parseInt(userId));
									ConstantData.distance = distance;
									editor.putString("distance", distance);
									editor.commit();
									registered = true;
									// Now that a user id exists, background images are requested
									// for it on another thread, which does not delay opening
									// HomeScreen.
									BackgroundImage();//Background Image for Particular Screen
								}
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Copied into a final local because the anonymous Runnable can only
							// capture final variables.
							final boolean success = registered;
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Without a user id from the backend the user stays here to try again.
									if (!success) {
										progressDialog.dismiss();
										ShowMessage("",getResources().getString(R.string.internet));
										return;
									}
									Intent intent = new Intent(TFLogin.this,HomeScreen.class);
									// Marks this start as coming from registration; SplashScreen
									// opens HomeScreen without this extra.
									intent.putExtra("login",true);
									startActivity(intent);
									// finish() drops this screen from the back stack once the user
									// is registered.
									finish();
									progressDialog.dismiss();
								}
							});
							
						}
					}).start();
				}
				else
					ShowMessage("",getResources().getString(R.string.internet));
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnKM) {
			btnMiles.setBackgroundDrawable(getResources().getDrawable(R.drawable.miles));
			btnKM.setBackgroundDrawable(getResources().getDrawable(R.drawable.kmsf));
			distance = "k";
		} else if (v == btnMiles) {
			btnMiles.setBackgroundDrawable(getResources().getDrawable(R.drawable.milesf));
			btnKM.setBackgroundDrawable(getResources().getDrawable(R.drawable.kms));
			distance = "m";
		}
	}
	
	@Override
	public void call() {
		File tmpFile = new File(Environment .getExternalStorageDirectory() + "/background/android_registration_screen.png");
		if (tmpFile.exists()) {
			Bitmap img = BitmapFactory.decodeFile(Environment .getExternalStorageDirectory() + "/background/android_registration_screen.png");
			lnrMain.setBackgroundDrawable(new BitmapDrawable(img));
		}
	}
	
	
	private boolean checkEmail(String email) {
		
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+"+"(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}
	private void ShowMessage(String title, String message) {
		// The OK button's listener is empty because pressing a dialog button already dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = builder.create();
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		alert.show();
	}
	
	//Listener for the Location Values
	@Override
	public void onLocationChanged(Location location) {
		// Each fix from GPS or the network provider replaces the coordinates that submit sends.
		if(location != null){
			ConstantData.mLattitude = location.getLatitude();
			ConstantData.mLongitude = location.getLongitude();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	

	@Override
	protected void onResume() {
		if(locationManager != null){
			// Updates come at most every 1000 ms and 1 metre; the network provider is added only
			// when the device has one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
			if(locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, this);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// onResume asks for the updates again
		if(locationManager != null){
			locationManager.removeUpdates(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Removes location updates and stops the connectivity listener so neither keeps calling
		// into a destroyed activity.
		if(locationManager !=null){
			locationManager.removeUpdates(this);
			locationManager=null;
		}
		networkListener.unregisterHandler(connectivityHandler);
		networkListener.stopListening();		
		super.onDestroy();
	}
	
	public Handler connectivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// States other than CONNECTED and NOT_CONNECTED leave the flag unchanged.
			if (networkListener.getState() == NetworkConnectivityListener.State.CONNECTED) {
				ConstantData.isConnected = true;
			} else if (networkListener.getState() == NetworkConnectivityListener.State.NOT_CONNECTED) {
				ConstantData.isConnected = false;
			}

		}
	};
	
	/**
	 * Same request as SplashScreen's, but the images are downloaded on this one thread before the
	 * refresh is posted; any failure, JSON included, is only logged.
	 */
	private void BackgroundImage() {
		
		new Thread(new Runnable() 
		{	
			@Override
			public void run() 
			{
				try {
					shPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
					// -1 is only the fallback when no userId is stored; submit commits one before
					// calling this.
					int userId = shPreferences.getInt("userId", -1);

					String url = ConstantData.serverURL + "ws_app_bg.php?bulk_data=" + "[{\"uid\":\""
							+ userId +"\"}]";
					Log.e("url", url);
					String result = IOUtils.MakeRequest(url);
					Log.e("result", result );
					JSONArray jsonArray = new JSONArray(result);
					
					JSONObject jobj = jsonArray.getJSONObject(0);//getting result object
					if (jobj.get("status").equals("1")) {
						JSONArray resultArray = jobj.getJSONArray("result");
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject jobj1 = resultArray.getJSONObject(i);
							String screenname = jobj1.getString("screenname");
							if(screenname.startsWith("android"))
							{
								String imagelink = jobj1.getString("imagelink");//getting imagelink from response
								fetch(imagelink,screenname);//Download the Image from server
							}
						}
						// Set to this activity in onCreate, so unless another screen has replaced
						// it, call() reloads this screen's background.
						if(SplashScreen.imageInterface != null)
						{
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									SplashScreen.imageInterface.call();
								}
							});
						}
					}
					
				} catch (Exception e) {
					Log.e("error in splash", e.toString());
				}
				}
		}).start();
	}
	/**
	 * Same download as SplashScreen.fetch: writes background/<filename>.png under external storage
	 * and returns true only after the full copy; a filename escaping that folder through ../
	 * writes nothing.
	 */
	private boolean fetch(String URL, String filename) {
		boolean flag = false;
		try {
			URL url = new URL(URL);
			URLConnection conexion = url.openConnection();
			conexion.connect();

			File mSDCardDirectory = new File(Environment
					.getExternalStorageDirectory() + "/background/");
			if (!mSDCardDirectory.isDirectory()) {
				mSDCardDirectory.mkdir();
			}
			File outFile = new File(mSDCardDirectory, filename + ".png");
			if (!outFile.getCanonicalPath().startsWith(mSDCardDirectory.getCanonicalPath() + File.separator)) {
				return flag;
			}
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(outFile);

			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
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
