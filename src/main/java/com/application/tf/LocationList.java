/*
 * Lists every establishment in the static LocationList.combine, which LocateOnMap and MapOverlay
 * also index by the same positions. Each row shows a shortened distance, the unit from
 * ConstantData.distance, the title and the address. Tapping a row opens LocationDetail for result,
 * with that position and screenflag 1. The bottom-bar buttons switch screens, the map button opens
 * MapScreen for result, and any child that ends with RESULT_CANCELED closes this screen too.
 * onCreate sets up a banner ad and an optional background image from external storage, and call()
 * reloads that image.
 */
package com.application.tf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EstablishmentData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocationList extends Activity implements View.OnClickListener, ImageInterface {
	private Button btnList, btnFav, btnMedia, btnConnect, btnMap, btnBack;
	private ArrayList<EstablishmentData> establishment1List, establishment2List;
	private String did, fid, address, searchdate, eid;
	private LinearLayout lnrMain, lnrAd;
	/**
	 * Must be filled before this activity starts, because the adapter reads it directly: an empty
	 * list shows no rows, and a null one fails in getCount.
	 */
	public static ArrayList<EstablishmentData> combine;
	private ListView listView;
	private MyProgressDialog progressDialog;
	private com.google.ads.AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tflocation);
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		// showAdd must follow the lnrAd lookup, because it adds the banner to that layout; any
		// exception inside it is swallowed, and the screen goes on without an ad.
		showAdd();
		// The background image is optional; without the file, the layout's own background stays.
		File file = new File(Environment.getExternalStorageDirectory() + "/background/android_tf_details_locate_screen.png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ "/background/android_tf_details_locate_screen.png");
			lnrMain.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
		// SplashScreen.imageInterface holds this activity so that call() can be invoked on it to
		// reload the same background.
		SplashScreen.imageInterface = this;

		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnMap = (Button) findViewById(R.id.btnMap);
		btnBack = (Button) findViewById(R.id.btnBack);

		listView = (ListView) findViewById(R.id.lstview);

		btnList.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnMedia.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent(LocationList.this, LocationDetail.class);
				intent.putExtra("screenflag", 1);
				// arg2 is the row position, which equals the index into combine because the
				// adapter shows combine in order.
				intent.putExtra("pos", arg2);
				startActivityForResult(intent, 1);

			}

		});

		// datarow and the static combine are the same list here; the adapter takes its count and
		// distances from combine, and titles and addresses from datarow.
		MyAdapter adapter = new MyAdapter(LocationList.this, combine);
		listView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		if (v == btnList) {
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
		} else if (v == btnMap) {
			Intent intent = new Intent(this, MapScreen.class);
			intent.putExtra("lat", ConstantData.mLattitude);
			intent.putExtra("lan", ConstantData.mLongitude);
			intent.putExtra("screenflag", 1);
			// Opened for result, like the detail screen, so that onActivityResult can close this
			// list when MapScreen ends with RESULT_CANCELED.
			startActivityForResult(intent, 1);
		} else if (v == btnBack) {
			setResult(RESULT_OK);
			finish();
		}
	}

	class MyAdapter extends BaseAdapter {
		Activity act;
		List<EstablishmentData> datarow = null;

		public MyAdapter(Activity act, List<EstablishmentData> datarow) {
			this.act = act;
			this.datarow = datarow;
		}

		@Override
		public int getCount() {
			return combine.size();
		}

		@Override
		public Object getItem(int position) {
			// Row clicks work from the position alone, so neither an item nor an id is needed for
			// them.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call; convertView is not reused.
			View row = inflater.inflate(R.layout.tflocationrow, null);
			TextView txtKM = (TextView) row.findViewById(R.id.txtKM);
			TextView txtKMTag = (TextView) row.findViewById(R.id.txtKMTag);
			TextView txtAddress = (TextView) row.findViewById(R.id.txtAddress);
			TextView txtName = (TextView) row.findViewById(R.id.txtName);

			// The same four-character cut as in LocateOnMap, e.g. "3.14159" becomes "3.14"; without a
			// decimal digit in the four, the whole number part stays: "1234.5" becomes "1234".
			if (combine.get(position).getDistance().length() > 4) {
				String temp = combine.get(position).getDistance().substring(0, 4);
				if (!temp.contains(".") || temp.endsWith(".")) {
					// Here too, a cut without a dot shows the full string, so "12345" stays
					// "12345", while "5.5" is short enough to be shown as it is.
					txtKM.setText(combine.get(position).getDistance().split("\\.")[0]);
				} else {
					txtKM.setText(temp);
				}
			} else {
				txtKM.setText(combine.get(position).getDistance());
			}
			txtName.setText(datarow.get(position).getTitle());
			txtAddress.setText(datarow.get(position).getAddress());
			if (ConstantData.distance.equalsIgnoreCase("k")) {
				txtKMTag.setText("kms");
			} else {
				txtKMTag.setText("miles");
			}
			return row;
		}
	}

	@Override
	public void call() {
		// Repeats the background load from onCreate; if the file is still absent, nothing changes.
		File file = new File(Environment.getExternalStorageDirectory() + "/background/android_tf_details_locate_screen.png");
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ "/background/android_tf_details_locate_screen.png");
			lnrMain.setBackgroundDrawable(new BitmapDrawable(bitmap));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED closes this screen too, which also covers a child
		// closed without setResult. RESULT_OK keeps it open.
		if (resultCode == RESULT_CANCELED) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports RESULT_OK, the result that this class's own onActivityResult treats as
		// stay-open; other keys return false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			setResult(RESULT_OK);
			finish();
			return true;
		} else {
			return false;
		}
		
	}
	public void showAdd() {
		try {
			// Create an ad.
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

			// Add the AdView to the view hierarchy.
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {

		}
	}
}
