/*
 * Keeps a list whose first row is always the current position and whose other rows come from the
 * geocoding service. A search runs when the user presses the search button or the keyboard's
 * search or done action. The lookup runs on a background thread and then, on the UI thread,
 * replaces every row after the first. Three parallel lists hold each row's label, latitude and
 * longitude, so index i names the same place in all three. Tapping a row returns the chosen
 * address, the typed text and the coordinates with RESULT_OK. Back returns RESULT_CANCELED with no
 * data.
 */
package com.application.tf;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.tf.utill.IOUtils;

/**
 * Lets the user type a city and pick one of the places the geocoder finds for it, or the current
 * location. Returns "address", "text", "lat" and "lan" to HomeScreen (request code 1).
 */
public class CitySearch extends Activity {

	private static final String CURRENT_LOCATION = "Current Location";

	private EditText edtSearch;
	private Button btnCity, btnBack;
	private ListView listview;
	private MyAdapter adapter;
	// row 0 is the current location; the places found follow
	private ArrayList<String> addressList = new ArrayList<String>();
	/**
	 * Must stay the same length as addressList. onCreate and search() always add or remove entries
	 * in all three lists together.
	 */
	private ArrayList<Double> latList = new ArrayList<Double>();
	private ArrayList<Double> lngList = new ArrayList<Double>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tfcitysearch);

		edtSearch = (EditText) findViewById(R.id.editSearch);
		btnCity = (Button) findViewById(R.id.btnCity);
		btnBack = (Button) findViewById(R.id.btnBack);
		listview = (ListView) findViewById(R.id.lstview);

		// A caller may pass an earlier "address" to prefill the box; without that extra the box
		// starts empty.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("address") != null) {
			edtSearch.setText(getIntent().getExtras().getString("address"));
		}

		// Seeds row 0 with the coordinates held at creation time; no search ever removes it.
		addressList.add(CURRENT_LOCATION);
		latList.add(ConstantData.mLattitude);
		lngList.add(ConstantData.mLongitude);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("address", addressList.get(position));
				// Returns the box's text at tap time, which can differ from the query that
				// produced the rows if the user edited the box afterwards.
				intent.putExtra("text", edtSearch.getText().toString());
				// Row 0 reads ConstantData again instead of latList, so it returns the position at
				// tap time even if that has moved since onCreate.
				if (position == 0) {
					intent.putExtra("lat", ConstantData.mLattitude);
					intent.putExtra("lan", ConstantData.mLongitude);
				} else {
					intent.putExtra("lat", latList.get(position).doubleValue());
					intent.putExtra("lan", lngList.get(position).doubleValue());
				}
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		btnCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});

		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Consumes only the search and done actions. Returning false hands any other
				// action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| actionId == EditorInfo.IME_ACTION_DONE) {
					search();
					return true;
				}
				return false;
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	/** Looks the typed city up with the geocoder on a thread and lists the places found. */
	private void search() {
		// Blank or all-space input returns at once: the keyboard stays open, no dialog appears and
		// no request is sent.
		final String text = edtSearch.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
		// This dialog is dismissed only in the UI-thread step below. That step runs whether the
		// request succeeded, failed or threw.
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Results are collected in local lists, and the fields are changed only on the UI
				// thread, so the adapter never sees a half-filled list.
				final ArrayList<String> addresses = new ArrayList<String>();
				final ArrayList<Double> lats = new ArrayList<Double>();
				final ArrayList<Double> lngs = new ArrayList<Double>();
				try {
					// Only spaces are turned into %20 here. MakeRequest escapes the other unsafe
					// characters and leaves '%' alone, so "New York" is sent as
					// address=New%20York.
					String url = "http://maps.googleapis.com/maps/api/geocode/json?address="
							+ text.replace(" ", "%20") + "&sensor=false";
					// MakeRequest returns "" on failure. An empty result skips parsing, so the
					// list ends up with only row 0.
					String result = IOUtils.MakeRequest(url);
					Log.e("result", result);
					if (!result.equalsIgnoreCase("")) {
						// Each result supplies formatted_address and geometry.location's lat and
						// lng. Any parse error is caught below and only printed.
						JSONArray jArray = new JSONObject(result).getJSONArray("results");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject place = jArray.getJSONObject(i);
							JSONObject location = place.getJSONObject("geometry")
									.getJSONObject("location");
							addresses.add(place.getString("formatted_address"));
							lats.add(location.getDouble("lat"));
							lngs.add(location.getDouble("lng"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Removing at index 1 until one row is left clears every old result but
						// keeps row 0. For example, a list of 4 rows takes three removals.
						while (addressList.size() > 1) {
							addressList.remove(1);
							latList.remove(1);
							lngList.remove(1);
						}
						// New rows are appended in the order the geocoder returned them.
						addressList.addAll(addresses);
						latList.addAll(lats);
						lngList.addAll(lngs);
						adapter.notifyDataSetChanged();
						progressDialog.dismiss();
					}
				});
			}
		}).start();
	}

	private class MyAdapter extends BaseAdapter {
		Activity act;

		public MyAdapter(Activity act) {
			this.act = act;
		}

		@Override
		public int getCount() {
			// The count follows addressList, so row 0 is always listed even when nothing was
			// found.
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflates a new row on every call instead of reusing convertView.
			View vi = inflater.inflate(R.layout.tfcityserachrow, null);
			TextView txtName = (TextView) vi.findViewById(R.id.txtName);
			txtName.setText(addressList.get(position));
			return vi;
		}
	}
}
