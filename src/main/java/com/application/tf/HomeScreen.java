/*
 * Builds a home menu of a city row and event, food and drink special rows, plus drink category
 * rows that can be expanded, and from it lets the user pick a date and open list or map views of
 * matching establishments. Location updates write ConstantData coordinates, and the first fix
 * starts a reverse-geocode lookup on a background thread; the lookup fills the city row and then
 * runs a search-filter request that rebuilds the static event, food and drink lists. Results from
 * child screens arrive in onActivityResult and set the selected texts and ids, which
 * callSearchFilter2 sends to a second endpoint. Its two establishment arrays are merged into
 * LocationList.combine before LocationList or MapScreen starts. Shared state includes public
 * static lists, the currentLocationFlag switch between GPS and a chosen city, and a progress
 * dialog that every background request dismisses on the UI thread.
 */
package com.application.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EstablishmentData;
import com.application.data.EventData;
import com.application.data.FoodData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.tf.utill.IOUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ImageInterface so call() can reload the background, and LocationListener so the
 * updates registered in onResume reach onLocationChanged.
 */
public class HomeScreen extends Activity implements ImageInterface,
		LocationListener {

	/**
	 * Holds the menu rows plus the footer view with the location and map buttons.
	 */
	private ListView listview;

	/**
	 * btnLocation and btnMap live in the inflated footer, not in the activity layout, so they are
	 * looked up from footerview.
	 */
	private Button btnList, btnFav, btnMedia, btnConnect, btnTonightDate,
			btnPicker, btnLocation, btnMap;

	/**
	 * Search day as yyyy-MM-dd, sent as "dt" by both search requests.
	 */
	private String searchdate;
	/**
	 * True while mylist2 backs the adapter, that is while the drink category rows are shown;
	 * getView reads it to choose the title view and the row 3 arrow.
	 */
	private boolean popList = false;
	private MyAdapter mAdapter;
	/**
	 * mylist has the four base rows; mylist2 repeats them and adds Beer, Mixed Drinks, Shots and
	 * Wine at positions 4 to 7, which the item click switch maps to drink categories.
	 */
	private ArrayList<HashMap<String, String>> mylist, mylist2;
	/**
	 * Scratch reference, reassigned for each row map while the lists are built.
	 */
	private HashMap<String, String> map;
	/**
	 * Rebuilt by CallSearchFilter with an "All" entry at index 0, and cleared and set to null in
	 * onDestroy and when a new city is chosen.
	 */
	public static ArrayList<EventData> eventList;
	public static ArrayList<FoodData> foodList, drinkList;
	/**
	 * Makes only the first GPS fix, taken while following the current location, start a
	 * reverse-geocode lookup.
	 */
	private boolean firstTime = true;
	private LinearLayout lnrMain;
	/**
	 * address is the city text shown in row 0 and sent as "city"; empty makes row 0 show a
	 * spinner. address1 is the "text" extra from CitySearch, handed back to it as "address".
	 */
	private String address = "", address1 = "";

	/**
	 * Created on the UI thread in onCreate, so its delayed runnables run there.
	 */
	private Handler handler;
	private ArrayList<EstablishmentData> establishment1List;
	private ArrayList<EstablishmentData> establishment2List;
	private AdView adView;
	private LinearLayout lnrAd;
	/**
	 * Saved GPS position while a chosen city drives ConstantData; copied back into ConstantData
	 * when the user returns to Current Location. The initial values apply if no fix has arrived
	 * yet.
	 */
	public static double mLongitude = -114.111374, mLattitude = 51.111381;
	private LocationManager locationManager;
	/**
	 * Selected texts shown in rows 1 to 3 by MyAdapter; empty means the row shows its default
	 * "value".
	 */
	private String selectedEvent = "", selectedFood = "", selectedDrink = "";
	/**
	 * Selected ids sent by callSearchFilter2, which replaces an empty one with "[]".
	 */
	private String eid = "", did = "", fid = "";
	/**
	 * Created just before each background search; each outcome of the search dismisses it on the
	 * UI thread.
	 */
	private MyProgressDialog progressDialog;

	/**
	 * True means GPS fixes go into ConstantData; false means a chosen city owns ConstantData and
	 * fixes go into mLattitude and mLongitude.
	 */
	public static boolean currentLocationFlag = true;
	/**
	 * Set when CallSearchFilter calls getaddress itself, so getaddress does not start a second
	 * search when it finishes.
	 */
	private boolean grabAddress = false;
	/**
	 * Stopped in onDestroy; it is assigned outside this class body.
	 */
	public static GoogleAnalyticsTracker tracker;
	/**
	 * True after a date is picked from the dialog; getView then titles row 1 "Night's Events".
	 */
	private boolean nightsFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme must be set before setContentView for the inflated layout to use it.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		nightsFlag = false;
		currentLocationFlag = true; // a new home screen follows the GPS again
		setContentView(R.layout.tfhome);
		// lnrAd is looked up before showAdd because showAdd adds the banner into it.
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		showAdd();
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		// A custom background image on external storage replaces the layout background when the
		// file exists; otherwise the layout one stays.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_tf_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_tf_screen.png")));
		}

		// Lets call() be invoked through the static interface reference to reload the background.
		SplashScreen.imageInterface = this;
		// network connectivity listener
		networkListener = new NetworkConnectivityListener();
		networkListener.startListening(this);
		// The handler gets what code 1 posts and keeps ConstantData.isConnected in step with the network
		// state.
		networkListener.registerHandler(connectivityHandler, 1);
		// Only the manager is fetched here; updates are requested in onResume.
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		handler = new Handler();

		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer is inflated separately and attached in addFooterView below, which is why its
		// buttons come from footerview.
		View footerview = inflater.inflate(R.layout.tffooter, null);
		listview = (ListView) findViewById(R.id.lstview);

		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnTonightDate = (Button) findViewById(R.id.btnDate);
		btnPicker = (Button) findViewById(R.id.btnPicker);

		btnLocation = (Button) footerview.findViewById(R.id.btnloc);
		btnMap = (Button) footerview.findViewById(R.id.btnmap);

		// Each row map uses "key" for the title and "value" for the subtitle that MyAdapter shows.
		mylist = new ArrayList<HashMap<String, String>>();
		mylist2 = new ArrayList<HashMap<String, String>>();

		map = new HashMap<String, String>();
		map.put("key", "City");
		map.put("value", "Current Location");
		mylist.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Tonight's Events");
		map.put("value", "Select Events");
		mylist.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Food Specials");
		map.put("value", "Select Food Specials");
		mylist.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Drink Specials");
		map.put("value", "Select Drink Specials");
		mylist.add(map);

		// mylist2 gets its own map objects for the first four rows rather than sharing mylist's.
		map = new HashMap<String, String>();
		map.put("key", "City");
		map.put("value", "Current Location");
		mylist2.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Tonight's Events");
		map.put("value", "Select Events");
		mylist2.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Food Specials");
		map.put("value", "Select Food Specials");
		mylist2.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Drink Specials");
		map.put("value", "Select Drink Specials");
		mylist2.add(map);

		// Drink category rows have empty values, so their subtitle line stays blank.
		map = new HashMap<String, String>();
		map.put("key", "Beer");
		map.put("value", "");
		mylist2.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Mixed Drinks");
		map.put("value", "");
		mylist2.add(map);

		map = new HashMap<String, String>();
		map.put("key", "Shots");
		map.put("value", "");
		mylist2.add(map);
		map = new HashMap<String, String>();
		map.put("key", "Wine");
		map.put("value", "");
		mylist2.add(map);

		// The footer is added before setAdapter because older ListView versions reject
		// addFooterView once an adapter is set.
		listview.addFooterView(footerview);
		mAdapter = new MyAdapter(this, mylist);
		listview.setAdapter(mAdapter);

		// Today is the default search day until the picker or the Tonight button changes it.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		searchdate = df.format(date);
		btnPicker.setText(searchdate);

		// Drops a merged establishment list left over from an earlier home screen.
		if (LocationList.combine != null) {
			LocationList.combine.clear();
			LocationList.combine = null;

		}

		btnPicker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog reads the picked day from dtPicker directly and builds searchdate
				// from those fields.
				final Date date = new Date();
				LayoutInflater inflator = LayoutInflater
						.from(HomeScreen.this);
				View view = inflator.inflate(R.layout.datetime_dialog, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HomeScreen.this);
				dialog.setTitle("Select Date");
				dialog.setView(view);
				final DatePicker dtPicker = (DatePicker) view
						.findViewById(R.id.datePicker);

				dialog.setPositiveButton("Set",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								date.setDate(dtPicker.getDayOfMonth());
								date.setMonth(dtPicker.getMonth());
								// Date.setYear counts years from 1900.
								date.setYear(dtPicker.getYear() - 1900);
								SimpleDateFormat df = new SimpleDateFormat(
										"yy-MM-dd'T'HH:mm");

								// DatePicker months are zero based, hence the plus one; both parts
								// are zero padded, so month index 2 and day 7 give "03" and "07".
								int day = dtPicker.getDayOfMonth();
								int month = dtPicker.getMonth() + 1;
								int year = dtPicker.getYear();
								String mon = String.valueOf(month);
								if (mon.length() < 2)
									mon = "0" + mon;
								String d = String.valueOf(day);
								if (d.length() < 2)
									d = "0" + d;
								searchdate = year + "-" + mon + "-" + d;
								btnPicker.setText(searchdate);

								// nightsFlag makes row 1 read "Night's Events", and
								// CallSearchFilter(true) clears earlier selections once the new
								// lists load.
								progressDialog = new MyProgressDialog(
										HomeScreen.this);
								nightsFlag = true;
								CallSearchFilter(true);
							}
						});
				dialog.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						});
				dialog.show();
			}
		});
		// Resets the search day to today and clears nightsFlag before searching again.
		btnTonightDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Date d = new Date();
				searchdate = (String) DateFormat.format("yyyy-MM-dd", d
						.getTime());
				btnPicker.setText(searchdate);
				progressDialog = new MyProgressDialog(HomeScreen.this);
				nightsFlag = false;
				CallSearchFilter(true);

			}
		});

		// The map button opens MapScreen once the establishment search finishes.
		btnMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callSearchFilter2(false);
			}
		});

		// The location button opens LocationList once the establishment search finishes.
		btnLocation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callSearchFilter2(true);
			}
		});

		btnList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeScreen.this, ListScreen.class);
				// Request code 111 matches neither branch of onActivityResult, so an OK result
				// from ListScreen only clears LocationList.combine.
				startActivityForResult(intent, 111);
			}
		});
		btnFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeScreen.this, Favourite.class);
				startActivity(intent);
			}
		});
		btnMedia.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeScreen.this, Media.class);
				startActivity(intent);
			}
		});
		btnConnect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeScreen.this, Connect.class);
				startActivity(intent);
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {

				try {
					Intent intent;
					// Row 0 opens CitySearch, any other row MenuDetail; row 3 only toggles the
					// list and never starts the intent.
					if (position == 0) {
						intent = new Intent(HomeScreen.this, CitySearch.class);
					} else {
						intent = new Intent(HomeScreen.this, MenuDetail.class);
					}
					// The "flag" extra is 1 for events, 2 for food and 3 for drinks; drink rows
					// also pass their category, and all three use request code 2.
					switch (position) {
					case 0:

						intent.putExtra("address", address1);
						startActivityForResult(intent, 1);
						break;
					case 1:
						intent.putExtra("event", "event");
						intent.putExtra("flag", 1);
						startActivityForResult(intent, 2);
						break;
					case 2:
						intent.putExtra("event", "food");
						intent.putExtra("flag", 2);
						startActivityForResult(intent, 2);
						break;
					case 3:
						// toggles the drink categories below the drink row
						if (popList) {
							popList = false;
							// A new adapter is needed because MyAdapter keeps the list reference
							// it was built with.
							mAdapter = new MyAdapter(HomeScreen.this, mylist);
							listview.setAdapter(mAdapter);
						} else {
							popList = true;
							mAdapter = new MyAdapter(HomeScreen.this, mylist2);
							listview.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						if (popList) {
							// The 20 ms delay lets the list lay out the new rows first; mylist2
							// has 8 rows, so the selection is index 6 and the category rows scroll
							// into view.
							handler.postDelayed(new Runnable() {
								public void run() {
									listview.setSelection(mylist2.size() - 2);
								}
							}, 20);
						}
						break;
					case 4:
						intent.putExtra("event", "drink");
						intent.putExtra("flag", 3);
						intent.putExtra("category", "Beer");
						startActivityForResult(intent, 2);
						break;
					case 5:
						intent.putExtra("event", "drink");
						intent.putExtra("category", "Mixed Drinks");
						intent.putExtra("flag", 3);
						startActivityForResult(intent, 2);
						break;

					case 6:
						intent.putExtra("event", "drink");
						intent.putExtra("category", "Shots");
						intent.putExtra("flag", 3);
						startActivityForResult(intent, 2);
						break;

					case 7:
						intent.putExtra("event", "drink");
						intent.putExtra("category", "Wine");
						intent.putExtra("flag", 3);
						startActivityForResult(intent, 2);
						break;
					}

				} catch (Exception e) {
					// A failed click is logged and the menu stays as it was.
					Log.e("Click Item", e.toString());
				}
			}
		});

		// A true "login" extra shows the welcome popup; without extras nothing is shown.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				boolean flag = getIntent().getExtras().getBoolean("login");
				if (flag) {
					ShowMessageStarted();
				}
			}
		}

	}

	@Override
	public void onResume() {

		// GPS updates come at most every 1000 ms or 1 m of movement; the network provider is added
		// only when the device lists it. Both are removed in onDestroy.
		if (locationManager != null) {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 1, this);

			if (locationManager.getAllProviders().contains(
					LocationManager.NETWORK_PROVIDER))
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 1, this);
		}

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Ends the analytics session started elsewhere.
		tracker.stopSession();
		// Removing updates stops onLocationChanged calls into a destroyed activity; the manager is
		// then set to null.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		// The handler is unregistered before listening stops, so no connectivity message reaches it
		// afterwards.
		networkListener.unregisterHandler(connectivityHandler);
		networkListener.stopListening();
		// The static lists outlive the activity, so they are emptied and released here.
		if (eventList != null) {
			eventList.clear();
			eventList = null;
		}
		if (foodList != null) {
			foodList.clear();
			foodList = null;
		}
		if (drinkList != null) {
			drinkList.clear();
			drinkList = null;
		}
		if (LocationList.combine != null) {
			LocationList.combine.clear();
			LocationList.combine = null;
		}
		// Removes the stored "searchtext" and "option" keys from the TONIGHT_FIGHT preferences so
		// the next launch starts without them.
		SharedPreferences shPreferences = getSharedPreferences("TONIGHT_FIGHT",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPreferences.edit();
		editor.remove("searchtext");
		editor.remove("option");
		editor.commit();
		// Thumbnail files cached on external storage are deleted when the screen closes.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/tfthumb/");
		deleteFolder(file);

		super.onDestroy();
	}

	/**
	 * Deletes the direct entries of a folder one by one and logs each result; the folder itself
	 * stays, and File.delete returns false for a subfolder that still holds files.
	 */
	public void deleteFolder(File file) {

		if (file.exists()) {
			File[] filelist = file.listFiles();
			int no_of_files = filelist.length;
			if (no_of_files > 0) {
				for (int i = 0; i < no_of_files; i++) {
					boolean isDeleted = filelist[i].delete();
					Log.d("DELETE_FILE", "Is deleted: " + isDeleted);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Adapter over the row maps; getView inflates a new row on every call and fills it from the
	 * map and the activity's selection fields.
	 */
	private class MyAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> datarow = new ArrayList<HashMap<String, String>>();
		Activity activity;

		public MyAdapter(Activity activity,
				ArrayList<HashMap<String, String>> datarow) {
			super();
			this.activity = activity;
			this.datarow = datarow;
		}

		@Override
		public int getCount() {
			return datarow.size();
		}

		@Override
		public Object getItem(int position) {
			return datarow.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids come from each map's hash code.
			return datarow.get(position).hashCode();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View row = inflater.inflate(R.layout.tflistitem, null);
			final TextView txtName = (TextView) row.findViewById(R.id.txtName);
			TextView txtName2 = (TextView) row.findViewById(R.id.txtName2);
			final TextView txtAddress = (TextView) row.findViewById(R.id.txtAddress);
			final ProgressBar progressSmall = (ProgressBar) row
					.findViewById(R.id.progressSmall);
			// Rows 1 to 3 show the chosen selection in white when one is set; otherwise the row
			// shows its map's "value".
			if (position == 1 && selectedEvent != null
					&& !selectedEvent.equalsIgnoreCase("")) {
				txtAddress.setText(selectedEvent);
				txtAddress.setTextColor(getResources().getColor(R.color.white));
			} else if (position == 2 && selectedFood != null
					&& !selectedFood.equalsIgnoreCase("")) {
				txtAddress.setText(selectedFood);
				txtAddress.setTextColor(getResources().getColor(R.color.white));
			}
			else if (position == 3 && selectedDrink != null
					&& !selectedDrink.equalsIgnoreCase("")) {
				txtAddress.setText(selectedDrink);
				txtAddress.setTextColor(getResources().getColor(R.color.white));
			} else {
				txtAddress.setText(datarow.get(position).get("value"));
			}
			// Row 0 always shows the city, overriding the text set above.
			if (position == 0) {

				if (address != null && !address.equalsIgnoreCase("")) {
					// callSearchFilter2 stores the address with %20 for spaces, so it is turned
					// back here and written back to the field, for example "Main%20St" becomes
					// "Main St".
					address = address.replace("%20", " ");
					txtAddress.setText(address);
					progressSmall.setVisibility(View.GONE);
					txtAddress.setVisibility(View.VISIBLE);

					txtAddress.setTextColor(getResources().getColor(R.color.white));
				} else {

					// An empty address means getaddress has not finished, so the spinner and
					// "Getting location" stay until notifyDataSetChanged redraws the row.
					progressSmall.setVisibility(View.VISIBLE);
					txtAddress.setTextColor(getResources().getColor(R.color.white));
					txtAddress.setText("Getting location");
				}

			}

			final ImageView imgArrow = (ImageView) row
					.findViewById(R.id.imgarrow);
			// While expanded, rows 4 to 7 use txtName2 instead of txtName so the category rows use
			// a different title view.
			if (popList) {

				if (position > 3) {
					txtName.setVisibility(View.GONE);
					txtName2.setVisibility(View.VISIBLE);
					if (nightsFlag && position == 1)
						txtName2.setText("Night's Events");
					else
						txtName2.setText(datarow.get(position).get("key"));
				} else {

					txtName2.setVisibility(View.GONE);
					txtName.setVisibility(View.VISIBLE);
					if (nightsFlag && position == 1)
						txtName.setText("Night's Events");
					else
						txtName.setText(datarow.get(position).get("key"));
				}

				// Row 3 gets the arrow_d drawable while the categories are shown.
				if (position == 3) {
					imgArrow
							.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.arrow_d));
				}

			} else {
				txtName2.setVisibility(View.GONE);
				txtName.setVisibility(View.VISIBLE);
				if (nightsFlag && position == 1)
					txtName.setText("Night's Events");
				else
					txtName.setText(datarow.get(position).get("key"));
			}

			return row;
		}

	}

	/*********** image Interface *************/

	@Override
	public void call() {
		// Same background reload as in onCreate, run whenever the interface callback fires.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_tf_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_tf_screen.png")));
		}
	}

	/**************** location ******************/

	public void onLocationChanged(Location location) {

		// While following the current location each fix updates ConstantData, and the first one
		// starts getaddress on a new thread because it makes a network request.
		if (location != null && currentLocationFlag) {
			ConstantData.mLattitude = location.getLatitude();
			ConstantData.mLongitude = location.getLongitude();
			Log.e("getlocation", "location get?????????????????");
			if (firstTime) {
				firstTime = false;
				new Thread(new Runnable() {
					public void run() {

						getaddress();
					}
				}).start();

			}
		} else if (location != null) {
			mLattitude = location.getLatitude();
			mLongitude = location.getLongitude();
		}
	}

	/**
	 * Provider and status changes are ignored; only onLocationChanged acts on updates.
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	private void getaddress() {
		try {

			// Reverse-geocodes the ConstantData coordinates through the Google geocoding web
			// service.
			String url1 = "https://maps.googleapis.com/maps/api/geocode/json?latlng="
					+ ConstantData.mLattitude
					+ ","
					+ ConstantData.mLongitude + "&sensor=true";
			String result = IOUtils.MakeRequest(url1);
			Log.e("result", result);
			if (result != null && !result.equalsIgnoreCase("")) {

				JSONObject jObject = new JSONObject(result);
				JSONArray res = jObject.getJSONArray("results");
				// The first result's formatted_address becomes the city text.
				if (res.length() > 0) {
					address = res.getJSONObject(0).getString(
							"formatted_address");
					// With four or more comma parts, the address keeps parts 0 and 1, the first
					// three characters of part 2 and part 3. Parts "a", " b", " XY 123", " c" give
					// "a, b, XY, c", since " XY" includes the leading space. A part 2 shorter than
					// three characters throws, and the address stays the full formatted string.
					String[] splite = address.split(",");
					if (splite.length > 3) {
						String temp = splite[2].substring(0, 3);
						address = splite[0] + "," + splite[1] + ","
								+ temp + "," + splite[3];

					}
					Log.e("address", address);
					// Adapter changes must run on the UI thread; the redraw replaces the spinner
					// in row 0.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							mAdapter.notifyDataSetChanged();
							// Without grabAddress the lookup came from a location fix or a city
							// change, so it starts the event list search; with it,
							// CallSearchFilter is already running and only the flag is reset.
							if (!grabAddress) {
								progressDialog = new MyProgressDialog(
										HomeScreen.this);
								CallSearchFilter(false);
							} else {
								grabAddress = false;
							}

						}
					});

				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * dateSearch true clears the current selections and collapses the drink rows after the lists
	 * load.
	 */
	private void CallSearchFilter(final boolean dateSearch) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// The literal "Current Location" is resolved first on this same thread, so the
					// request carries a real city name.
					if (address.equalsIgnoreCase("Current Location")) {
						grabAddress = true;
						getaddress();

					}
					// The body is a one-element JSON array of city and date passed in the query
					// string, with spaces encoded as %20.
					JSONObject jObject = new JSONObject();

					jObject.put("city", address);

					jObject.put("dt", searchdate);
					JSONArray jArray = new JSONArray();

					jArray.put(jObject);

					String url = ConstantData.serverURL
							+ "ws_search_filter.php?bulk_data="
							+ jArray.toString();

					url = url.replace(" ", "%20");
					Log.e("url", url);
					String res = IOUtils.MakeRequest(url);
					Log.e("response", res);
					// Anything that does not start with "[" counts as a failed search and only
					// dismisses the dialog.
					if (res.startsWith("[")) {
						jObject = new JSONArray(res).getJSONObject(0);
						// With status other than "1" the lists keep their previous contents.
						if (jObject.get("status").equals("1")) {
							jObject = jObject.getJSONObject("establishments");
							JSONArray lst;
							// Each list is replaced only when its key is present; index 0 always
							// holds the "All" choice ahead of the server entries.
							if (jObject.has("events")) {
								lst = jObject.getJSONArray("events");
								eventList = new ArrayList<EventData>();
								eventList.add(new EventData());
								eventList.get(0).setEventname("All");
								for (int i = 0; i < lst.length(); i++) {
									JSONObject obj = lst.getJSONObject(i);

									EventData data = new EventData();
									data.setEvent_id(obj.getString("event_id"));
									data.setEventname(obj.getString("eventname"));
									data.setUserid(obj.getString("userid"));
									data.setEventstart(obj.getString("eventstart"));
									data.setEventDate(obj.getString("eventDate"));
									data.setIsPreloaded(obj
											.getString("isPreloaded"));
									eventList.add(data);
								}
							}
							if (jObject.has("food")) {
								lst = jObject.getJSONArray("food");
								foodList = new ArrayList<FoodData>();
								foodList.add(new FoodData());
								foodList.get(0).setTitle("All");
								for (int i = 0; i < lst.length(); i++) {
									JSONObject obj = lst.getJSONObject(i);
									FoodData data = new FoodData();
									data.setId(obj.getString("fs_id"));
									data.setTitle(obj.getString("title"));
									data.setCategory(obj
											.getString("fs_description"));
									foodList.add(data);
								}
							}
							if (jObject.has("drink")) {
								lst = jObject.getJSONArray("drink");
								drinkList = new ArrayList<FoodData>();
								drinkList.add(new FoodData());
								drinkList.get(0).setTitle("All");
								for (int i = 0; i < lst.length(); i++) {
									JSONObject obj = lst.getJSONObject(i);
									FoodData data = new FoodData();
									data.setId(obj.getString("ds_id"));
									data.setTitle(obj.getString("title"));
									data.setCategory(obj.getString("category"));
									drinkList.add(data);
								}
							}
						}
						// UI changes run on the UI thread after parsing.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (dateSearch) {
									fid = selectedFood = did = selectedDrink = eid = selectedEvent = "";
									popList = false;
									mAdapter = new MyAdapter(HomeScreen.this,
											mylist);
									listview.setAdapter(mAdapter);
								}
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
							}
						});
					} else {

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								progressDialog.dismiss();

							}
						});

					}
				} catch (Exception e) {
					// A malformed answer ends the search too, so its dialog goes.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
					Log.e("error", e.toString());
				}
			}
		}).start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any OK result invalidates the merged establishment list.
		if (resultCode == RESULT_OK) {
			if (LocationList.combine != null) {
				LocationList.combine.clear();
				LocationList.combine = null;
			}
			if ((requestCode == 1) & (data != null)) { // request code 1: city
				// chosen in the city search screen

				if (eventList != null) {
					eventList.clear();
					eventList = null;
				}
				if (drinkList != null) {
					drinkList.clear();
					drinkList = null;
				}
				if (foodList != null) {
					foodList.clear();
					foodList = null;
				}
				fid = did = eid = selectedDrink = selectedEvent = selectedFood = "";
				address = data.getExtras().getString("address"); // selected
				// city address
				address1 = data.getExtras().getString("text");

				// Returning to Current Location restores the saved GPS position if a city was
				// active, clears the address so row 0 shows the spinner, and re-geocodes; that
				// lookup then runs the search itself.
				if (address.equalsIgnoreCase("Current Location")) {
					if (!currentLocationFlag) {
						ConstantData.mLattitude = mLattitude;
						ConstantData.mLongitude = mLongitude;
						currentLocationFlag = true;
					}
					address = "";
					mAdapter.notifyDataSetChanged();
					new Thread(new Runnable() {

						@Override
						public void run() {
							getaddress();

						}
					}).start();

				} else {
					if (currentLocationFlag) { // a second city keeps the position saved for the first
						mLattitude = ConstantData.mLattitude;
						mLongitude = ConstantData.mLongitude;
					}
					// The chosen city's coordinates come from the "lat" and "lan" extras and
					// replace ConstantData until Current Location is picked again.
					currentLocationFlag = false;
					ConstantData.mLattitude = data.getExtras().getDouble("lat");
					ConstantData.mLongitude = data.getExtras().getDouble("lan");

					// The search loads the event, food and drink lists for the new city without
					// clearing selections.
					mAdapter.notifyDataSetChanged();
					progressDialog = new MyProgressDialog(this);
					CallSearchFilter(false);

				}

			} else if (requestCode == 2) { // request code 2: event, food or
				// drink selection
				String event = data.getExtras().getString("event");
				// The "event" extra tells which selection the detail screen returned; its "value"
				// and "id" fill the matching fields.
				if (event.equalsIgnoreCase("event")) {
					selectedEvent = data.getExtras().getString("value"); // shown
					// by MyAdapter
					eid = data.getExtras().getString("id");

				} else if (event.equalsIgnoreCase("food")) {
					selectedFood = data.getExtras().getString("value");
					fid = data.getExtras().getString("id");

				} else if (event.equalsIgnoreCase("drink")) {

					selectedDrink = data.getExtras().getString("value");
					did = data.getExtras().getString("id");
					// A non-empty drink choice collapses the category rows back to the four base
					// rows.
					if (!selectedDrink.equalsIgnoreCase("")) {
						popList = false;
						mAdapter = new MyAdapter(HomeScreen.this, mylist);
						listview.setAdapter(mAdapter);
					}

				}
				Log.e("id", data.getExtras().getString("id") + "????????????");
				mAdapter.notifyDataSetChanged();
			}

		}
	}

	/************* Message Window **********/

	public void ShowMessageStarted() {

		// Shows the welcome text from R.string.startmessage; the button only closes the dialog.
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.tfstartedpopup, null);

		AlertDialog.Builder dialogTextAdd = new AlertDialog.Builder(
				this);
		dialogTextAdd.setTitle("");

		TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
		txtMessage.setText(getResources().getString(R.string.startmessage));

		dialogTextAdd.setView(view);
		dialogTextAdd.setNegativeButton("Get Started",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialogTextAdd.show();
	}

	/**
	 * Created and started in onCreate and stopped in onDestroy.
	 */
	private NetworkConnectivityListener networkListener;
	/**
	 * Reads the listener's state on each message; states other than connected and not connected
	 * leave ConstantData.isConnected unchanged.
	 */
	public Handler connectivityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (networkListener.getState() == NetworkConnectivityListener.State.CONNECTED) { // app is connected
				ConstantData.isConnected = true;
			} else if (networkListener.getState() == NetworkConnectivityListener.State.NOT_CONNECTED) { // app is not connected
				ConstantData.isConnected = false;
			}
		}
	};

	/**
	 * locationList true opens LocationList, false opens MapScreen centred on the ConstantData
	 * coordinates.
	 */
	private void callSearchFilter2(final boolean locationList) {
		// The dialog is created on the UI thread before the worker starts.
		progressDialog = new MyProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Spaces are encoded in the field itself, which is why MyAdapter turns %20
					// back into spaces.
					address = address.replace(" ", "%20");
					// Ids are placed unquoted in the JSON, so an empty one becomes the empty array
					// "[]", for example "eid":[]; a set id is inserted as it stands.
					if (eid == null || eid.equalsIgnoreCase("")) {
						eid = "[]";
					}
					if (fid == null || fid.equalsIgnoreCase("")) {
						fid = "[]";
					}
					if (did == null || did.equalsIgnoreCase("")) {
						did = "[]";
					}

					// The JSON is built by hand: uid, date, city, distance and coordinates are
					// quoted strings, and the three id values are raw.
					String url = ConstantData.serverURL
							+ "ws_search_filter2.php?bulk_data=" + "[{"
							+ "\"uid\":\"" + ConstantData.uid + "\",\"dt\":\""
							+ searchdate + "\",\"city\":\"" + address
							+ "\",\"d\":\"" + ConstantData.distance
							+ "\",\"latitude\":\"" + ConstantData.mLattitude
							+ "\",\"longitude\":\"" + ConstantData.mLongitude
							+ "\",\"did\":" + did + ",\"eid\":" + eid
							+ ",\"fid\":" + fid + "}" + "]";
					Log.e("url",url);
					String result = IOUtils.MakeRequest(url);
					Log.e("result", result);
					JSONArray jsonArray = new JSONArray(result);
					JSONObject jObject = jsonArray.getJSONObject(0);
					// Status "1" means both establishment arrays are present; anything else shows
					// the no-result message.
					if (jObject.get("status").toString()
							.equalsIgnoreCase("1")) {
						// Each entry of "establishments" is copied field by field, skipping keys
						// that are absent, and marked with setGreendot(true).
						jsonArray = jObject.getJSONArray("establishments");
						establishment1List = new ArrayList<EstablishmentData>();
						for (int i = 0; i < jsonArray.length(); i++) {

							EstablishmentData data = new EstablishmentData();
							JSONObject obj = jsonArray.getJSONObject(i);
							if (obj.has("userid")) {
								data.setUserid(obj.getString("userid"));
							}
							if (obj.has("title")) {
								data.setTitle(obj.getString("title"));
							}
							if (obj.has("address")) {
								data.setAddress(obj.getString("address"));
							}
							if (obj.has("address2")) {
								data.setAddress2(obj.getString("address2"));
							}
							if (obj.has("city")) {
								data.setCity(obj.getString("city"));
							}
							if (obj.has("date")) {
								data.setDate(obj.getString("date"));
							}
							if (obj.has("description")) {
								data.setDescription(obj.getString("description"));
							}
							if (obj.has("distance")) {
								data.setDistance(obj.getString("distance"));
							}
							if (obj.has("latitude")) {
								data.setLatitude(obj.getString("latitude"));
							}
							if (obj.has("longitude")) {
								data.setLongitude(obj.getString("longitude"));
							}
							if (obj.has("phone")) {
								data.setPhone(obj.getString("phone"));
							}
							if (obj.has("category")) {
								data.setCategory(obj.getString("category"));
							}
							if (obj.has("type_of_other")) {
								data.setType_of_other(obj
										.getString("type_of_other"));
							}
							if (obj.has("isfav")) {
								// isfav is read as a JSON boolean, unlike the other fields, which
								// are strings.
								data.setIsfav(obj.getBoolean("isfav"));
							}
							if (obj.has("close_msg")) {
								data.setClose_msg(obj.getString("close_msg"));
							}
							if (obj.has("full_msg")) {
								data.setFull_msg(obj.getString("full_msg"));
							}
							// Nested events, drinks and foods are parsed only when the key exists
							// and is not an empty string.
							if (obj.has("events")
									&& !obj.getString("events")
											.equalsIgnoreCase("")) {
								JSONArray eArray = obj.getJSONArray("events");
								ArrayList<EventData> arrayEvents = new ArrayList<EventData>();
								for (int j = 0; j < eArray.length(); j++) {
									EventData eventData = new EventData();
									JSONObject eObj = eArray.getJSONObject(j);
									if (eObj.has("event_id")) {
										eventData.setEvent_id(eObj
												.getString("event_id"));
									}
									if (eObj.has("eventstart")) {
										eventData.setEventstart(eObj
												.getString("eventstart"));
									}
									if (eObj.has("eventname")) {
										eventData.setEventname(eObj
												.getString("eventname"));
									}
									if (eObj.has("isPreloaded")) {
										eventData.setIsPreloaded(eObj
												.getString("isPreloaded"));
									}
									arrayEvents.add(eventData);
								}
								data.setEventList(arrayEvents);
							}

							if (obj.has("drinks")
									&& !obj.getString("drinks")
											.equalsIgnoreCase("")) {
								JSONArray foodArray = obj.getJSONArray("drinks");
								ArrayList<FoodData> arrayFood = new ArrayList<FoodData>();
								for (int j = 0; j < foodArray.length(); j++) {
									FoodData foodData = new FoodData();
									JSONObject eObj = foodArray.getJSONObject(j);
									if (eObj.has("category")) {
										foodData.setCategory(eObj
												.getString("category"));
									}
									if (eObj.has("title")) {
										foodData.setTitle(eObj
												.getString("title"));
									}
									if (eObj.has("description")) {
										foodData.setDescription(eObj
												.getString("description"));
									}
									arrayFood.add(foodData);
								}
								data.setDrinkList(arrayFood);
							}
							if (obj.has("foods")
									&& !obj.getString("foods")
											.equalsIgnoreCase("")) {
								JSONArray foodArray = obj.getJSONArray("foods");
								ArrayList<FoodData> arrayFood = new ArrayList<FoodData>();
								for (int j = 0; j < foodArray.length(); j++) {
									FoodData foodData = new FoodData();
									JSONObject eObj = foodArray.getJSONObject(j);
									if (eObj.has("category")) {
										foodData.setCategory(eObj
												.getString("category"));
									}
									if (eObj.has("title")) {
										foodData.setTitle(eObj
												.getString("title"));
									}
									if (eObj.has("description")) {
										foodData.setDescription(eObj
												.getString("description"));
									}
									arrayFood.add(foodData);
								}
								data.setFoodList(arrayFood);
							}
							data.setGreendot(true);

							establishment1List.add(data);
						}
						// Entries of "establishments2" are parsed the same way but marked with
						// setGreendot(false); a missing key throws and ends in the catch.
						jsonArray = jObject.getJSONArray("establishments2");
						establishment2List = new ArrayList<EstablishmentData>();
						for (int i = 0; i < jsonArray.length(); i++) {

							EstablishmentData data = new EstablishmentData();
							JSONObject obj = jsonArray.getJSONObject(i);
							if (obj.has("userid")) {
								data.setUserid(obj.getString("userid"));
							}
							if (obj.has("title")) {
								data.setTitle(obj.getString("title"));
							}
							if (obj.has("address")) {
								data.setAddress(obj.getString("address"));
							}
							if (obj.has("address2")) {
								data.setAddress2(obj.getString("address2"));
							}
							if (obj.has("city")) {
								data.setCity(obj.getString("city"));
							}
							if (obj.has("date")) {
								data.setDate(obj.getString("date"));
							}
							if (obj.has("description")) {
								data.setDescription(obj.getString("description"));
							}
							if (obj.has("distance")) {
								data.setDistance(obj.getString("distance"));

							}
							if (obj.has("latitude")) {
								data.setLatitude(obj.getString("latitude"));
							}
							if (obj.has("longitude")) {
								data.setLongitude(obj.getString("longitude"));
							}
							if (obj.has("phone")) {
								data.setPhone(obj.getString("phone"));
							}
							if (obj.has("category")) {
								data.setCategory(obj.getString("category"));
							}
							if (obj.has("type_of_other")) {
								data.setType_of_other(obj
										.getString("type_of_other"));
							}
							if (obj.has("isfav")) {
								data.setIsfav(obj.getBoolean("isfav"));
							}
							if (obj.has("close_msg")) {
								data.setClose_msg(obj.getString("close_msg"));
							}
							if (obj.has("full_msg")) {
								data.setFull_msg(obj.getString("full_msg"));
							}

							if (obj.has("events")
									&& !obj.getString("events")
											.equalsIgnoreCase("")) {
								JSONArray eArray = obj.getJSONArray("events");
								ArrayList<EventData> arrayEvents = new ArrayList<EventData>();
								for (int j = 0; j < eArray.length(); j++) {
									EventData eventData = new EventData();
									JSONObject eObj = eArray.getJSONObject(j);
									if (eObj.has("event_id")) {
										eventData.setEvent_id(eObj
												.getString("event_id"));
									}
									if (eObj.has("eventstart")) {
										eventData.setEventstart(eObj
												.getString("eventstart"));
									}
									if (eObj.has("eventname")) {
										eventData.setEventname(eObj
												.getString("eventname"));
									}
									if (eObj.has("isPreloaded")) {
										eventData.setIsPreloaded(eObj
												.getString("isPreloaded"));
									}
									arrayEvents.add(eventData);
								}
								data.setEventList(arrayEvents);
							}
							if (obj.has("drinks")
									&& !obj.getString("drinks")
											.equalsIgnoreCase("")) {
								JSONArray foodArray = obj.getJSONArray("drinks");
								ArrayList<FoodData> arrayFood = new ArrayList<FoodData>();
								for (int j = 0; j < foodArray.length(); j++) {
									FoodData foodData = new FoodData();
									JSONObject eObj = foodArray.getJSONObject(j);
									if (eObj.has("category")) {
										foodData.setCategory(eObj
												.getString("category"));
									}
									if (eObj.has("title")) {
										foodData.setTitle(eObj
												.getString("title"));
									}
									if (eObj.has("description")) {
										foodData.setDescription(eObj
												.getString("description"));
									}
									arrayFood.add(foodData);
								}
								data.setDrinkList(arrayFood);
							}
							if (obj.has("foods")
									&& !obj.getString("foods")
											.equalsIgnoreCase("")) {
								JSONArray foodArray = obj.getJSONArray("foods");
								ArrayList<FoodData> arrayFood = new ArrayList<FoodData>();
								for (int j = 0; j < foodArray.length(); j++) {
									FoodData foodData = new FoodData();
									JSONObject eObj = foodArray.getJSONObject(j);
									if (eObj.has("category")) {
										foodData.setCategory(eObj
												.getString("category"));
									}
									if (eObj.has("title")) {
										foodData.setTitle(eObj
												.getString("title"));
									}
									if (eObj.has("description")) {
										foodData.setDescription(eObj
												.getString("description"));
									}
									arrayFood.add(foodData);
								}
								data.setFoodList(arrayFood);
							}
							data.setGreendot(false);

							establishment2List.add(data);

						}

						// Merges the lists: second-list entries whose userid matches any
						// first-list entry are removed, then first-list entries come before the
						// rest. First {a, b} and second {b, c} give a, b, c, with b taken from the
						// first list. An empty side leaves combine as the other list.
						if (establishment1List != null
								&& establishment1List.size() > 0) {
							if (establishment2List != null
									&& establishment2List.size() > 0) {
								// drop entries of the second list already in the first
								for (int i = 0; i < establishment2List.size(); i++) {
									for (int j = 0; j < establishment1List
											.size(); j++) {
										if (establishment2List.get(i)
												.getUserid()
												.equalsIgnoreCase(
														establishment1List.get(
																j).getUserid())) {
											establishment2List.remove(i);
											// Stepping back after remove makes the next pass check
											// the element that moved into slot i.
											i--;
											break;
										}
									}
								}
								LocationList.combine = new ArrayList<EstablishmentData>();

								for (int i = 0; i < establishment1List.size(); i++) {
									LocationList.combine.add(establishment1List
											.get(i));
								}

								for (int i = 0; i < establishment2List.size(); i++) {
									LocationList.combine.add(establishment2List
											.get(i));
								}

							} else {
								LocationList.combine = establishment1List;
							}
						} else {
							LocationList.combine = establishment2List;
						}
						// The next screen starts on the UI thread; request codes 11 and 22 match
						// neither branch of onActivityResult.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (locationList) {
									Intent intent = new Intent(
											HomeScreen.this,
											LocationList.class);
									startActivityForResult(intent, 11);
								} else {
									Intent intent = new Intent(
											HomeScreen.this,
											MapScreen.class);
									intent
											.putExtra(
													"lat",
													ConstantData.mLattitude);
									intent
											.putExtra(
													"lan",
													ConstantData.mLongitude);
									// screenflag 1 is passed to MapScreen along with the map
									// centre.
									intent.putExtra("screenflag", 1);
									startActivityForResult(intent, 22);
								}
								progressDialog.dismiss();
							}
						});
					} else {
						// A non-"1" status tells the user nothing matched before the dialog
						// closes.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ShowMessage("List",
										"No result found within this criteria");
								progressDialog.dismiss();
							}
						});

					}
				} catch (Exception e) {
					// Parse or network failures only close the dialog, so the user stays on the
					// home screen.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (progressDialog != null) {
								progressDialog.dismiss();
							}
						}
					});
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Simple alert whose OK button just closes it.
	 */
	private void ShowMessage(String title, String message) {

		AlertDialog.Builder b = new AlertDialog.Builder(HomeScreen.this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);

		a.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		a.show();
	}

	/**
	 * Adds a centred banner ad to lnrAd and loads it with a default request; any failure is
	 * swallowed so the screen still opens.
	 */
	public void showAdd() {
		try {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			adView.setGravity(Gravity.CENTER);
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {
		}
	}
}
