/*
 * Shows the user's favourite places as a list fetched from a server on a background thread and
 * parsed into the shared static list LocationList.combine, which the adapter reads directly rather
 * than copying. onCreate empties that shared list, applies an optional background image, wires the
 * buttons and then calls callfav; when the request ends, the UI thread either installs the adapter
 * or shows a prompt. The Edit button flips a flag that every row build reads to show an option
 * button; that button reveals a delete button, which calls removeAsFav, and a success reply
 * removes the entry from the shared list and redraws. Row taps and the map button open child
 * screens for a result, and a cancelled result closes this screen too.
 */
package com.application.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EstablishmentData;
import com.application.data.EventData;
import com.application.data.FoodData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tf.utill.IOUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementing ImageInterface lets other code reach call() through the reference stored in
 * SplashScreen.imageInterface during onCreate.
 */
public class Favourite extends Activity implements View.OnClickListener, ImageInterface {
	private Button btnHome, btnList, btnMedia, btnConnect, btnEdit, btnMap;
	/**
	 * Edit-mode flag read by getView on every row build, so after changing it the rows only update
	 * once notifyDataSetChanged makes them rebuild.
	 */
	private boolean editClick = false;
	private ListView listview;
	private MyAdapter myAdapter;
	private AdView adView;
	private LinearLayout lnrMain, lnrAd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tffav);
		// From here on, calls made through SplashScreen.imageInterface land on this activity's
		// call().
		SplashScreen.imageInterface = Favourite.this;
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		showAdd();

		// The list a previous screen left behind is dropped, so after the fetch it is non-null
		// only if parseResult built a new one from a status "1" reply.
		if (LocationList.combine != null) {
			LocationList.combine.clear();
			LocationList.combine = null;
		}
		// The background image is optional; when the file is absent, the layout's own background
		// stays.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_favorite_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_favorite_screen.png")));
		}
		listview = (ListView) findViewById(R.id.lstview);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnList = (Button) findViewById(R.id.btnList);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnEdit = (Button) findViewById(R.id.ibtnEdit);
		btnMap = (Button) findViewById(R.id.ibtnMap);
		// The row position passed as "pos" is the same index the adapter uses into
		// LocationList.combine, and request code 1 brings the result back to onActivityResult.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent i = new Intent(Favourite.this, LocationDetail.class);
				i.putExtra("screenflag", 3);
				i.putExtra("pos", arg2);
				startActivityForResult(i, 1);
			}
		});

		btnEdit.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnList.setOnClickListener(this);
		btnMedia.setOnClickListener(this);
		btnConnect.setOnClickListener(this);

		callfav();
	}

	/**
	 * These lifecycle overrides only delegate; the favourites are fetched once in onCreate and are
	 * not reloaded on resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity, so each branch matches only the exact button fields
		// found in onCreate.
		if (v == btnEdit) {
			editClick = !editClick;
			if (editClick) {
				btnEdit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btndone));
			} else {
				btnEdit.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btnedit));
			}
			// myAdapter stays null until callfav's UI step has run, for example if Edit is pressed
			// while loading or when no list was built.
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
		} else if (v == btnMap) {
			Intent i = new Intent(this, MapScreen.class);
			i.putExtra("lat", ConstantData.mLattitude);
			i.putExtra("lan", ConstantData.mLongitude);
			i.putExtra("screenflag", 3);
			startActivityForResult(i, 1);
		} else if (v == btnHome) {
			// Home only finishes, while List, Media and Connect start their screen first and then
			// finish, so this screen is not left on the back stack.
			Favourite.this.finish();
		} else if (v == btnList) {
			Intent i = new Intent(Favourite.this, ListScreen.class);
			startActivity(i);
			Favourite.this.finish();
		} else if (v == btnMedia) {
			Intent i = new Intent(this, Media.class);
			startActivity(i);
			Favourite.this.finish();
		} else if (v == btnConnect) {
			Intent i = new Intent(this, Connect.class);
			startActivity(i);
			Favourite.this.finish();
		}
	}

	/**
	 * Every call reads LocationList.combine live, so removing an entry and calling
	 * notifyDataSetChanged is enough to update the rows. getView inflates a fresh row each time
	 * and ignores the recycled view, so each row's option toggle state is lost whenever the list
	 * redraws.
	 */
	class MyAdapter extends BaseAdapter {
		Activity act;

		public MyAdapter(Activity act) {
			this.act = act;
		}

		public int getCount() {
			return LocationList.combine.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(final int position, View arg1, ViewGroup arg2) {
			LayoutInflater inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.tflocationrow, null);
			TextView txtKM = (TextView) view.findViewById(R.id.txtKM);
			TextView txtKMTag = (TextView) view.findViewById(R.id.txtKMTag);
			TextView txtAddress = (TextView) view.findViewById(R.id.txtAddress);
			TextView txtName = (TextView) view.findViewById(R.id.txtName);
			final Button btnOption = (Button) view.findViewById(R.id.btnOption);
			final Button btnDelete = (Button) view.findViewById(R.id.btnDelete);

			// Shorten long distances for display, keeping the whole number part
			if (LocationList.combine.get(position).getDistance().length() > 4) {
				String temp = LocationList.combine.get(position).getDistance()
						.substring(0, 4);
				// Traced: "12.345" gives temp "12.3" and shows "12.3"; "123.45" gives "123.",
				// which ends with a dot, so the split shows "123"; "12345" gives "1234" with no
				// dot, so the split shows the whole "12345".
				if (temp.contains(".") && !temp.endsWith(".")) {
					txtKM.setText(temp);
				} else {
					txtKM.setText(LocationList.combine.get(position).getDistance().split("\\.")[0]);
				}
			} else {
				txtKM.setText(LocationList.combine.get(position).getDistance());
			}
			txtName.setText(LocationList.combine.get(position).getTitle());
			txtAddress.setText(LocationList.combine.get(position).getAddress());
			// Only "k", in either case, gives kms; any other value gives miles.
			if (ConstantData.distance.equalsIgnoreCase("k")) {
				txtKMTag.setText("kms");
			} else {
				txtKMTag.setText("miles");
			}
			if (editClick) {
				btnOption.setVisibility(View.VISIBLE);
			} else {
				btnOption.setVisibility(View.GONE);
			}
			// The tag is a two-state toggle, "0" hidden and "1" shown, and it restarts at "0" each
			// time the row is rebuilt.
			btnOption.setTag("0");
			btnOption.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (btnOption.getTag().toString().equalsIgnoreCase("0")) {
						btnOption.setTag("1");
						btnOption.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.roundbtnf));
						btnDelete.setVisibility(View.VISIBLE);
					} else {
						btnOption.setTag("0");
						btnOption.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.roundbtn));
						btnDelete.setVisibility(View.GONE);
					}
				}
			});

			btnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// position is the index captured when this row was built, which is why rows
					// are rebuilt after every removal.
					removeAsFav(position);
				}
			});
			return view;
		}
	}

	@Override
	public void call() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_favorite_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_favorite_screen.png")));
		}
	}

	private void callfav() {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {
					// The date is the device's current day, formatted in its default time zone as
					// yyyy-MM-dd, for example 2-digit month and day padded with zeros.
					Date date = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String searchdate = df.format(date);
					// bulk_data is a one-element JSON array assembled by concatenation, with keys
					// d, longitude, latitude, appuser_id and dt.
					String url = ConstantData.serverURL
							+ "/ws_favop.php?bulk_data=[{\"d\":\""
							+ ConstantData.distance
							+ "\",\"longitude\":\""
							+ ConstantData.mLongitude
							+ "\",\"latitude\":\""
							+ ConstantData.mLattitude
							+ "\""
							+ ",\"appuser_id\":\""
							+ ConstantData.uid
							+ "\""
							+ ",\"dt\":\"" + searchdate + "\"" + "" + "}]";
					Log.e("url", url);
					String result = IOUtils.MakeRequest(url);
					Log.e("result", result);
					// A malformed reply makes parseResult throw into the catch below, and because
					// runOnUiThread sits after the try, the UI step and the dialog dismissal still
					// run.
					parseResult(result);
				} catch (Exception e) {
					Log.e("exception", e.toString());
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// A status "1" reply with an empty establishments array sets an adapter
						// with zero rows and shows no message.
						if (LocationList.combine != null) {
							myAdapter = new MyAdapter(Favourite.this);
							listview.setAdapter(myAdapter);
						} else {
							ShowMessage("", "Save Favorites here!");
						}

						progressDialog.dismiss();
					}
				});
			}
		});
		thread.start();
	}

	/**
	 * Runs on the background thread and assigns the shared static list. Status is read with
	 * get().toString(), so a numeric 1 and a string "1" both match; any other status leaves the
	 * list null. The list is assigned before the loop, so an exception mid-loop leaves the entries
	 * parsed so far in place, and callfav then shows them.
	 */
	private void parseResult(String result) throws Exception {
		JSONArray jArray = new JSONArray(result);
		JSONObject subJob = jArray.getJSONObject(0);
		if (subJob.get("status").toString().equalsIgnoreCase("1")) {
			JSONArray introArray = subJob.getJSONArray("establishments");
			LocationList.combine = new ArrayList<EstablishmentData>();
			for (int j = 0; j < introArray.length(); j++) {
				EstablishmentData obj = new EstablishmentData();
				JSONObject jsonObject = introArray.getJSONObject(j);

				// Each field is copied only when its key is present, so absent keys leave the
				// object's defaults.
				if (jsonObject.has("userid")) {
					obj.setUserid(jsonObject.getString("userid"));
				}
				if (jsonObject.has("title")) {
					obj.setTitle(jsonObject.getString("title"));
				}
				if (jsonObject.has("address")) {
					obj.setAddress(jsonObject.getString("address"));
				}
				if (jsonObject.has("address2")) {
					obj.setAddress2(jsonObject.getString("address2"));
				}
				if (jsonObject.has("city")) {
					obj.setCity(jsonObject.getString("city"));
				}
				if (jsonObject.has("date")) {
					obj.setDate(jsonObject.getString("date"));
				}
				if (jsonObject.has("description")) {
					obj.setDescription(jsonObject.getString("description"));
				}
				if (jsonObject.has("distance")) {
					obj.setDistance(jsonObject.getString("distance"));
				}
				if (jsonObject.has("latitude")) {
					obj.setLatitude(jsonObject.getString("latitude"));
				}
				if (jsonObject.has("longitude")) {
					obj.setLongitude(jsonObject.getString("longitude"));
				}
				if (jsonObject.has("phone")) {
					obj.setPhone(jsonObject.getString("phone"));
				}
				if (jsonObject.has("category")) {
					obj.setCategory(jsonObject.getString("category"));
				}
				if (jsonObject.has("type_of_other")) {
					obj.setType_of_other(jsonObject.getString("type_of_other"));
				}
				if (jsonObject.has("isfav")) {
					obj.setIsfav(jsonObject.getBoolean("isfav"));
				}
				if (jsonObject.has("close_msg")) {
					obj.setClose_msg(jsonObject.getString("close_msg"));
				}
				if (jsonObject.has("full_msg")) {
					obj.setFull_msg(jsonObject.getString("full_msg"));
				}
				JSONArray jArra;
				if (jsonObject.has("events")) {
					// The server can send an empty string here instead of an array. Only that case
					// is skipped; any other non-array value makes getJSONArray throw and ends the
					// whole parse.
					if (!jsonObject.getString("events").equalsIgnoreCase("")) {
						jArra = jsonObject.getJSONArray("events");
						ArrayList<EventData> eventList = new ArrayList<EventData>();
						for (int i = 0; i < jArra.length(); i++) {
							EventData eventData = new EventData();
							final JSONObject jsonObject2 = jArra
									.getJSONObject(i);
							if (jsonObject2.has("event_id"))
								eventData.setEvent_id(jsonObject2
										.getString("event_id"));
							if (jsonObject2.has("eventstart"))
								eventData.setEventstart(jsonObject2
										.getString("eventstart"));
							if (jsonObject2.has("eventname"))
								eventData.setEventname(jsonObject2
										.getString("eventname"));
							if (jsonObject2.has("isPreloaded"))
								eventData.setIsPreloaded(jsonObject2
										.getString("isPreloaded"));

							eventList.add(eventData);
						}

						obj.setEventList(eventList);
					}
				}

				// Drinks and foods follow the same empty-string rule as events and are both parsed
				// into FoodData lists.
				if (jsonObject.has("drinks")) {
					if (!jsonObject.getString("drinks").equalsIgnoreCase("")) {
						jArra = jsonObject.getJSONArray("drinks");
						ArrayList<FoodData> drinkList = new ArrayList<FoodData>();
						for (int i = 0; i < jArra.length(); i++) {
							FoodData foodData = new FoodData();
							final JSONObject jsonObject2 = jArra
									.getJSONObject(i);
							if (jsonObject2.has("category"))
								foodData.setCategory(jsonObject2
										.getString("category"));
							if (jsonObject2.has("title"))
								foodData.setTitle(jsonObject2
										.getString("title"));
							if (jsonObject2.has("description"))
								foodData.setDescription(jsonObject2
										.getString("description"));

							drinkList.add(foodData);
						}

						obj.setDrinkList(drinkList);
					}
				}
				if (jsonObject.has("foods")) {
					if (!jsonObject.getString("foods").equalsIgnoreCase("")) {
						jArra = jsonObject.getJSONArray("foods");
						ArrayList<FoodData> foodList = new ArrayList<FoodData>();
						for (int i = 0; i < jArra.length(); i++) {
							FoodData foodData = new FoodData();
							final JSONObject jsonObject2 = jArra
									.getJSONObject(i);
							if (jsonObject2.has("category"))
								foodData.setCategory(jsonObject2
										.getString("category"));
							if (jsonObject2.has("title"))
								foodData.setTitle(jsonObject2
										.getString("title"));
							if (jsonObject2.has("description"))
								foodData.setDescription(jsonObject2
										.getString("description"));

							foodList.add(foodData);
						}
						obj.setFoodList(foodList);
					}
				}
				// Every parsed entry starts with the green dot cleared, whatever the server sent.
				obj.setGreendot(false);
				LocationList.combine.add(obj);
			}
		}
	}

	/**
	 * Must run on the UI thread, which both callers satisfy by calling it inside runOnUiThread.
	 * The OK handler does nothing beyond letting the dialog close.
	 */
	private void ShowMessage(String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);
		a.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

			}
		});
		a.show();
	}

	/**
	 * The entry at pos is read on the background thread and its userid is sent as favid. The list
	 * itself changes only on the UI thread, and only after a status "1" reply.
	 */
	private void removeAsFav(final int pos) {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					String url = ConstantData.serverURL
							+ "ws_favop.php?bulk_data=[{\"favid\":\""
							+ LocationList.combine.get(pos).getUserid() + "\""
							+ ",\"appuser_id\":\"" + ConstantData.uid + "\"}]";

					final String result = IOUtils.MakeRequest(url);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								JSONArray jArray = new JSONArray(result);
								JSONObject subJob = jArray.getJSONObject(0);
								if (subJob.getString("status")
										.equalsIgnoreCase("1")) {
									// Removing shifts the later entries down by one; the redraw
									// rebuilds every row, so their delete handlers capture the new
									// positions.
									LocationList.combine.remove(pos);
									myAdapter.notifyDataSetChanged();
									ShowMessage("",
											"This location has been removed from your Favorites list.");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Outside the try, so a failed request or a malformed response
							// dismisses it too.
							progressDialog.dismiss();

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child closed with back gives RESULT_CANCELED too.
		// In that case this screen closes too.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	/**
	 * Builds a banner, attaches it to lnrAd and loads a new request. Any exception is caught, so a
	 * failure here does not stop onCreate.
	 */
	public void showAdd() {
		try {
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {
		}
	}
}
