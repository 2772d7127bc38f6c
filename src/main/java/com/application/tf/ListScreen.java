/*
 * Shows a list of establishments fetched from the server, either everything near the stored
 * coordinates or only the matches for text typed into the search box under one of four modes:
 * city, event, drink or location. callestablishment runs the request on a worker thread and builds
 * a bulk_data JSON query. parseResult then fills the shared static LocationList.combine, and
 * MyAdapter reads that list back on the UI thread. City mode first geocodes the text and
 * overwrites the ConstantData coordinates, after copying the old ones into HomeScreen. The search
 * text and mode are saved in onDestroy and restored in onCreate.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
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
import android.widget.FrameLayout;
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
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListScreen extends Activity implements View.OnClickListener,ImageInterface{

	private Handler handler;
	/**
	 * Root of the inflated tflist layout, assigned by Myview.init while Myview is being
	 * constructed; every findViewById in onCreate goes through it, so the Myview must be built
	 * before those lookups.
	 */
	private View view;
	private LinearLayout lnrMain,lnrAd;
	private ListView listview;
	private Button btnHome,btnFav,btnMedia,btnConnect,btnMap,btnCancel,btnDrinks,btnLocation
	,btnCity,btnEvents;
	/**
	 * One of "city", "event", "drink" or "location"; it picks the highlighted mode button and
	 * which query field receives the search text.
	 */
	private String selectedOption="city";
	private EditText edtSearch; 
	private boolean searchFlag=false;
	private SharedPreferences shPreferences;
	private SharedPreferences.Editor editor;
	private FrameLayout frmButton,frmSearch,frmList;
	/**
	 * Point found by the last successful city geocode; it is sent to the map only while latlanFlag
	 * is true.
	 */
	private double mLongitude=72.519178;
	private double mLattitude=23.029235;
	private LinearLayout lnrBottom;
	/**
	 * True only after a city search whose geocode succeeded; each query clears it before building
	 * its URL.
	 */
	private boolean latlanFlag=false;
	private AdView adView;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Publishes this activity through the static SplashScreen.imageInterface so call() can be
		// invoked on it to reload the background image.
		SplashScreen.imageInterface=this;
		Myview myview=new Myview(this);
		setContentView(myview);
		handler = new Handler();
		// Drops any list left in the shared static by an earlier screen; while it is null,
		// getCount reports zero rows.
		if(LocationList.combine!=null)
		{

			LocationList.combine.clear();
			LocationList.combine=null;
		}
		
		lnrAd=(LinearLayout)view.findViewById(R.id.lnrAd);
		showAdd();
		
		lnrMain=(LinearLayout)view.findViewById(R.id.lnrMain);
		// Optional background image from external storage; when the file is absent, the layout's
		// own background stays.
		File file=new File(Environment.getExternalStorageDirectory()
				+ "/background/android_fulllist_screen.png");
		if(file.exists())
		{

			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ "/background/android_fulllist_screen.png")));	
		}
		listview=(ListView)view.findViewById(R.id.lstview);
		btnHome=(Button)view.findViewById(R.id.btnHome);
		btnFav=(Button)view.findViewById(R.id.btnFav);
		btnMedia=(Button)view.findViewById(R.id.btnMedia);
		btnConnect=(Button)view.findViewById(R.id.btnConnect);
		btnMap=(Button)view.findViewById(R.id.ibtnMap);
		frmButton=(FrameLayout)view.findViewById(R.id.frmButton);
		frmSearch=(FrameLayout)view.findViewById(R.id.frmSearch);
		frmList=(FrameLayout)view.findViewById(R.id.frmList);
		lnrBottom=(LinearLayout)view.findViewById(R.id.lnrBottom);
		edtSearch=(EditText)view.findViewById(R.id.editSearch);
		btnCancel=(Button)view.findViewById(R.id.btnCancel);
		btnDrinks=(Button)view.findViewById(R.id.btnDrinks);
		btnEvents=(Button)view.findViewById(R.id.btnEvents);
		btnLocation=(Button)view.findViewById(R.id.btnLocation);
		btnCity=(Button)view.findViewById(R.id.btnCity);
		shPreferences = getSharedPreferences("TONIGHT_FIGHT",
				MODE_PRIVATE);
		// Restores the saved text and mode; if either is empty the mode falls back to city, so a
		// saved "drink" with empty text comes back as city.
		edtSearch.setText(shPreferences.getString("searchtext", ""));
		selectedOption=shPreferences.getString("option", "");
		if(selectedOption.equalsIgnoreCase("")||edtSearch.getText().toString()
				.equalsIgnoreCase(""))
			selectedOption="city";

		setSelectedOption();

		// With restored text the bar opens in its search state, with the cancel button shown and
		// 100 pixels of right padding to make room for it.
		if(!edtSearch.getText().toString().equalsIgnoreCase(""))
		{
			edtSearch.setSelection(edtSearch.getText().toString().length());
			frmButton.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.VISIBLE);
			frmSearch.setPadding(0,0,100,0);
		}
		else
		{
			frmButton.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
		}
		btnCity.setOnClickListener(this);
		btnEvents.setOnClickListener(this);
		btnDrinks.setOnClickListener(this);
		btnLocation.setOnClickListener(this);
		btnMap.setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnFav.setOnClickListener(this);
		btnMedia.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Tapping the box, or its frame below, switches to text entry: the list, its frame and the
		// bottom bar are hidden until a search or cancel shows them again.
		edtSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frmButton.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
				frmList.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				lnrBottom.setVisibility(View.GONE);
				frmSearch.setPadding(0,0,100,0);

			}
		});
		frmSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				frmButton.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.VISIBLE);
				frmList.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				lnrBottom.setVisibility(View.GONE);
				frmSearch.setPadding(0,0,100,0);



			}
		});

		// The row index is also the index into LocationList.combine, because getView reads that
		// list by position; onActivityResult does not check request code 1.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				Intent intent=new Intent(ListScreen.this,LocationDetail.class);
				intent.putExtra("screenflag", 2);
				intent.putExtra("pos",arg2);
				startActivityForResult(intent, 1);

			}
		});
		// The hint and the list are fetched on separate threads, so either may finish first.
		callPlaceHolder();
		callestablishment();
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int actionId,
					KeyEvent arg2) {
				boolean isConsume=false;
				// Only the search action is consumed; other actions return false and get default
				// handling. Blank or whitespace-only text does nothing, and the list stays hidden.
				if( actionId == EditorInfo.IME_ACTION_SEARCH ){ 
					isConsume=true;
					if(edtSearch.getText().toString().trim().length()>0)
					{
						if(LocationList.combine!=null)
						{

							LocationList.combine.clear();
							LocationList.combine=null;
						}
						searchFlag=true;
						listview.setVisibility(View.VISIBLE);
						lnrBottom.setVisibility(View.VISIBLE);
						InputMethodManager imm = (InputMethodManager)getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
						callestablishment();
					}
				}
				return isConsume;
			}
		});

	}
	@Override
	protected void onDestroy() {
		// Saves the text and mode that onCreate reads back; commit writes synchronously before the
		// activity is torn down.
		shPreferences = getSharedPreferences("TONIGHT_FIGHT",
				MODE_PRIVATE);
		editor = shPreferences.edit(); 
		editor.putString("searchtext", edtSearch.getText().toString());
		editor.putString("option",selectedOption);
		editor.commit();
		super.onDestroy();
	}

	/**
	 * FrameLayout that inflates tflist into the outer view field and adds it as its only child;
	 * onMeasure just defers to the default measuring.
	 */
	class Myview extends FrameLayout{

		private int actualHeight;

		public Myview(Context context) {
			super(context);
			init(context);
		}

		public Myview(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}

		public Myview(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		private void init(Context context) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.tflist,null);
			super.addView(view);

		}
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		} 
	}

	@Override
	public void onClick(View v) {
		// Home only closes this screen. Favourites, connect and media start their screen and then
		// close this one, while the map is opened for a result.
		if(v==btnHome){
			finish();
		}else if(v==btnFav){
			Intent intent=new Intent(ListScreen.this,Favourite.class);
			startActivity(intent);
			finish();
		}else if(v==btnConnect){
			Intent intent=new Intent(ListScreen.this,Connect.class);
			startActivity(intent);
			finish();
		}else if(v==btnMedia){
			Intent intent=new Intent(ListScreen.this,Media.class);
			startActivity(intent);
			finish();
		}else if(v==btnMap){
			Intent intent = new Intent(ListScreen.this, MapScreen.class);

			// The map gets the geocoded point if the last city search succeeded, otherwise the
			// current ConstantData point.
			if(latlanFlag){
				intent.putExtra("lat", mLattitude);
				intent.putExtra("lan", mLongitude);	
			}else
			{
				intent.putExtra("lat", ConstantData.mLattitude);
				intent.putExtra("lan", ConstantData.mLongitude);
			}
			intent.putExtra("screenflag", 2);
			startActivityForResult(intent,1);

		}
		else if(v==btnCity){
			selectedOption="city";
			setSelectedOption();

		}
		else if(v==btnEvents){
			selectedOption="event";
			setSelectedOption();
		}
		else if(v==btnDrinks){
			selectedOption="drink";
			setSelectedOption();
		}
		else if(v==btnLocation){
			selectedOption="location";
			setSelectedOption();
		}
		else if(v==btnCancel){
			searchFlag=false;
			frmButton.setVisibility(View.GONE);
			btnCancel.setVisibility(View.GONE);
			frmList.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			lnrBottom.setVisibility(View.VISIBLE);
			frmSearch.setPadding(0,0,0,0);
			edtSearch.setText("");	
			edtSearch.bringToFront();
			InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
						
			if(LocationList.combine!=null)
			{

				LocationList.combine.clear();
				LocationList.combine=null;
			}
			callestablishment();

		}
	}
	/**
	 * The chosen mode's button gets the drawable whose name ends in f, and the others get the
	 * plain one; an unrecognised mode leaves all four unchanged.
	 */
	private void setSelectedOption()
	{
		if(selectedOption.equalsIgnoreCase("city")){
			btnCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.cityf));
			btnLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.location));
			btnDrinks.setBackgroundDrawable(getResources().getDrawable(R.drawable.drinks));
			btnEvents.setBackgroundDrawable(getResources().getDrawable(R.drawable.events));
		}
		else if(selectedOption.equalsIgnoreCase("event")){
			btnCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.city));
			btnLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.location));
			btnDrinks.setBackgroundDrawable(getResources().getDrawable(R.drawable.drinks));
			btnEvents.setBackgroundDrawable(getResources().getDrawable(R.drawable.eventsf));

		}
		else if(selectedOption.equalsIgnoreCase("drink")){
			btnCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.city));
			btnLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.location));
			btnDrinks.setBackgroundDrawable(getResources().getDrawable(R.drawable.drinksf));
			btnEvents.setBackgroundDrawable(getResources().getDrawable(R.drawable.events));
		}
		else if(selectedOption.equalsIgnoreCase("location")){

			btnCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.city));
			btnLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.locationf));
			btnDrinks.setBackgroundDrawable(getResources().getDrawable(R.drawable.drinks));
			btnEvents.setBackgroundDrawable(getResources().getDrawable(R.drawable.events));
		}
	}

	/**
	 * ImageInterface callback; repeats the onCreate background load so a file that has appeared
	 * since then is applied.
	 */
	@Override
	public void call() {
		File file=new File(Environment.getExternalStorageDirectory()
				+ "/background/android_fulllist_screen.png");
		if(file.exists())
		{
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					+ "/background/android_fulllist_screen.png")));	
		}
		
	} 
	/**
	 * Asks the server for hint text on a worker thread. On a non-empty reply it sets the hint,
	 * moves focus to the map button and closes the keyboard; a null or empty reply leaves the hint
	 * unchanged, and failures are only printed.
	 */
	private void callPlaceHolder()
	{
		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				try
				{
					String url=ConstantData.serverURL+"ws_search_placeholder.php";

					final String result=IOUtils.MakeRequest(url);
					if(result!=null&&!result.equalsIgnoreCase(""))
					{
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								edtSearch.setHint(result);
								btnMap.requestFocus();
								InputMethodManager imm = (InputMethodManager) getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);    

							}
						});

					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		t.start();
	}
	private void callestablishment()
	{
		// Dismissed in the final UI runnable, which runs whether the request succeeded or threw.
		final MyProgressDialog progressDialog=new MyProgressDialog(this);
		// The rows on show read LocationList.combine, which the worker replaces: the list lets them go
		// until the new adapter is set.
		listview.setAdapter(null);

		Thread t=new Thread(new Runnable() {
			@Override
			public void run() {

				try{

					// Today's date in yyyy-MM-dd form, in the device's default time zone, sent as
					// dt.
					Date date = new Date();
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					String searchdate = df.format(date);
					String url;

					// Non-blank text selects the search endpoint, with one of event, location or
					// city filled and the other three sent as empty strings.
					if(edtSearch.getText().toString().trim().length()>0)
					{
						String city="";
						String location="";
						String drink="";
						String event="";
						latlanFlag=false;
						if(selectedOption.equalsIgnoreCase("city"))
						{
							// A city the geocoder does not find ends the search with no results.
							latlanFlag=getaddress();
							if(!latlanFlag)
								throw new Exception("no place found for "+edtSearch.getText());
							// Before the geocoded point replaces the ConstantData coordinates, the
							// previous ones are copied into HomeScreen and its currentLocationFlag
							// is cleared. The query's latitude and longitude are therefore the
							// geocoded point too; for 51.5 and -0.12 the city field becomes
							// "51.5,-0.12".
							HomeScreen.currentLocationFlag=false;
							HomeScreen.mLattitude=ConstantData.mLattitude;
							HomeScreen.mLongitude=ConstantData.mLongitude;
							ConstantData.mLattitude=mLattitude;
							ConstantData.mLongitude=mLongitude;
							city=mLattitude+","+mLongitude;
						}
						else if(selectedOption.equalsIgnoreCase("event"))
						{
							event=edtSearch.getText().toString();
						}
						else if(selectedOption.equalsIgnoreCase("location"))
						{
							location=edtSearch.getText().toString();
						}
						else if(selectedOption.equalsIgnoreCase("drink"))
						{
							drink=edtSearch.getText().toString();
						}
						// JSONObject.quote wraps the user text in quotes and escapes quotes and
						// backslashes, so the bulk_data array stays valid JSON whatever is typed.
						url = ConstantData.serverURL + "/ws_search.php?bulk_data=[{" +
								"\"d\":\""+ConstantData.distance+"\",\"longitude\":\""+ConstantData.mLongitude+"\"," +
								"\"latitude\":\"" + ConstantData.mLattitude +
								"\",\"uid\":\"" + ConstantData.uid + 
								"\",\"dt\":\"" + searchdate + "\",\"event\":"+JSONObject.quote(event)+"," +
										"\"location\":"+JSONObject.quote(location)+",\"city\":"+JSONObject.quote(city)+"," +
										"\"drink\":"+JSONObject.quote(drink)+"}]";
					}
					else
					{
						latlanFlag=false;
						// Empty text asks for all establishments around the current point, with no
						// filter fields.
						url = ConstantData.serverURL + "/ws_establishment.php?bulk_data=[{" +
								"\"d\":\""+ConstantData.distance+"\",\"longitude\":\""+ConstantData.mLongitude+"\"," +
								"\"latitude\":\"" + ConstantData.mLattitude +
								"\",\"uid\":\"" + ConstantData.uid + 
								"\",\"dt\":\"" + searchdate + "\"}]";
					}
					Log.e("url",url);
					String result = IOUtils.MakeRequest(url);
					Log.e("result",result);
					// Any exception here is only logged. If parsing fails partway through, the
					// entries added before the failure stay in LocationList.combine and are shown.
					parseResult(result);
				} catch (Exception e) {
					Log.e("exception", e.toString());
				}
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// A null or empty list, as after a failed geocode or a status other than
						// 1, gives the no-results alert instead of an adapter.
						if(LocationList.combine!=null && LocationList.combine.size()>0)
						{

							listview.setAdapter(new MyAdapter(ListScreen.this));
						}
						else
						{
							ShowMessage("List", "No results found for the current location");
						}	
						progressDialog.dismiss();
					}
				});
			}
		});
		t.start();

	}
	/**
	 * Reads LocationList.combine directly on every call, so it shows whatever the static holds at
	 * that moment. getItem and getItemId carry no data, so click handling relies on position
	 * alone.
	 */
	class MyAdapter extends BaseAdapter
	{
		Activity act;
		public MyAdapter(Activity act)
		{
			this.act=act;
		}
		@Override
		public int getCount() {
			return LocationList.combine!=null?LocationList.combine.size():0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		} 

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {

			LayoutInflater inflater = (LayoutInflater)act.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated for every call; the recycled view passed in is not reused.
			View view = inflater.inflate(R.layout.tflocationrow,null);
			TextView txtKM=(TextView)view.findViewById(R.id.txtKM);
			TextView txtKMTag=(TextView)view.findViewById(R.id.txtKMTag);
			TextView txtAddress=(TextView)view.findViewById(R.id.txtAddress);
			TextView txtName=(TextView)view.findViewById(R.id.txtName);
			// Shorten long distances to four characters; without a decimal digit in those, the whole number part
			if(LocationList.combine.get(position).getDistance().length()>4)
			{
				String temp=LocationList.combine.get(position).getDistance().substring(0, 4);
				if(temp.contains(".")&&(temp.endsWith(".")==false))
				{
					txtKM.setText(temp);
				}
				else
				{
					txtKM.setText(LocationList.combine.get(position).getDistance().split("\\.")[0]);
				}
			}
			else
			{
				txtKM.setText(LocationList.combine.get(position).getDistance());
			}
			txtName.setText(LocationList.combine.get(position).getTitle());
			txtAddress.setText(LocationList.combine.get(position).getAddress());
			// A distance setting of "k", in any case, labels rows in kilometres; any other value
			// labels them in miles.
			if(ConstantData.distance.equalsIgnoreCase("k"))
				txtKMTag.setText("kms");
			else
				txtKMTag.setText("miles");

			return view;
		}
	}


	/**
	 * Expects an array whose first object carries status. Only status "1" replaces
	 * LocationList.combine with a new list; any other status leaves it as the caller set it, which
	 * is null after each search or cancel. Each field is copied only when its key is present, and
	 * missing keys leave the EstablishmentData defaults.
	 */
	private void parseResult(String result)throws Exception
	{
		JSONArray jsonArray=new JSONArray(result);
		JSONObject jObject=jsonArray.getJSONObject(0);
		if(jObject.get("status").toString().equalsIgnoreCase("1")){

			JSONArray establishments=jObject.getJSONArray("establishments");
			LocationList.combine=new ArrayList<EstablishmentData>();
			for (int i = 0; i < establishments.length(); i++) {

				EstablishmentData establishmentData=new EstablishmentData();
				JSONObject jObject1=establishments.getJSONObject(i);

				if(jObject1.has("userid"))
				{
					establishmentData.setUserid(jObject1.getString("userid"));
				}
				if(jObject1.has("title"))
				{
					establishmentData.setTitle(jObject1.getString("title"));
				}
				if(jObject1.has("address"))
				{
					establishmentData.setAddress(jObject1.getString("address"));
				}
				if(jObject1.has("address2"))
				{
					establishmentData.setAddress2(jObject1.getString("address2"));
				}
				if(jObject1.has("city"))
				{
					establishmentData.setCity(jObject1.getString("city"));
				}
				if(jObject1.has("date"))
				{
					establishmentData.setDate(jObject1.getString("date"));
				}
				if(jObject1.has("description"))
				{
					establishmentData.setDescription(jObject1.getString("description"));
				}
				if(jObject1.has("distance"))
				{
					establishmentData.setDistance(jObject1.getString("distance"));
				}
				if(jObject1.has("latitude"))
				{
					establishmentData.setLatitude(jObject1.getString("latitude"));
				}
				if(jObject1.has("longitude"))
				{
					establishmentData.setLongitude(jObject1.getString("longitude"));
				}
				if(jObject1.has("phone"))
				{
					establishmentData.setPhone(jObject1.getString("phone"));
				}
				if(jObject1.has("category"))
				{
					establishmentData.setCategory(jObject1.getString("category"));
				}
				if(jObject1.has("type_of_other"))
				{
					establishmentData.setType_of_other(jObject1.getString("type_of_other"));
				}
				if(jObject1.has("isfav"))
				{
					// getBoolean accepts a boolean or the strings "true" and "false"; anything
					// else throws and stops the parse at this entry.
					establishmentData.setIsfav(jObject1.getBoolean("isfav"));
				}
				
				if(jObject1.has("close_msg"))
				{
					establishmentData.setClose_msg(jObject1.getString("close_msg"));
				}
				
				if(jObject1.has("full_msg"))
				{
					establishmentData.setFull_msg(jObject1.getString("full_msg"));
				}
				// Nested lists are skipped when the key is missing or its string form is empty;
				// getString on an array returns its JSON text, so a non-empty array passes, while
				// a value that is not an array throws in getJSONArray.
				if(jObject1.has("events") && !jObject1.getString("events").equalsIgnoreCase(""))
				{
					JSONArray events=jObject1.getJSONArray("events");
					ArrayList<EventData> eventList=new ArrayList<EventData>();
					for (int j = 0; j < events.length(); j++) {

						EventData eventData=new EventData();
						JSONObject jsonObject1=events.getJSONObject(j);
						if(jsonObject1.has("event_id"))
						{
							eventData.setEvent_id(jsonObject1.getString("event_id"));
						}
						if(jsonObject1.has("eventstart"))
						{
							eventData.setEventstart(jsonObject1.getString("eventstart"));
						}
						if(jsonObject1.has("eventname"))
						{
							eventData.setEventname(jsonObject1.getString("eventname"));
						}
						if(jsonObject1.has("isPreloaded"))
						{
							eventData.setIsPreloaded(jsonObject1.getString("isPreloaded"));
						}
						eventList.add(eventData);
					}
					establishmentData.setEventList(eventList);
				}
				// Drinks and foods both become FoodData and read the same three keys: category,
				// title and description.
				if(jObject1.has("drinks") && !jObject1.getString("drinks").equalsIgnoreCase(""))
				{
					JSONArray drinks=jObject1.getJSONArray("drinks");
					ArrayList<FoodData> drinkList=new ArrayList<FoodData>();

					for (int k = 0; k < drinks.length(); k++) {

						FoodData foodData=new FoodData();
						JSONObject jsonObject1=drinks.getJSONObject(k);
						if(jsonObject1.has("category"))
						{
							foodData.setCategory(jsonObject1.getString("category"));
						}
						if(jsonObject1.has("title"))
						{
							foodData.setTitle(jsonObject1.getString("title"));
						}
						if(jsonObject1.has("description"))
						{
							foodData.setDescription(jsonObject1.getString("description"));
						}	
						drinkList.add(foodData);
					}
					establishmentData.setDrinkList(drinkList);
				}

				if(jObject1.has("foods") && !jObject1.getString("foods").equalsIgnoreCase(""))
				{
					JSONArray foods=jObject1.getJSONArray("foods");
					ArrayList<FoodData> foodList=new ArrayList<FoodData>();

					for (int k = 0; k < foods.length(); k++) {

						FoodData foodData=new FoodData();
						JSONObject jsonObject1=foods.getJSONObject(k);
						if(jsonObject1.has("category"))
						{
							foodData.setCategory(jsonObject1.getString("category"));
						}
						if(jsonObject1.has("title"))
						{
							foodData.setTitle(jsonObject1.getString("title"));
						}
						if(jsonObject1.has("description"))
						{
							foodData.setDescription(jsonObject1.getString("description"));
						}	
						foodList.add(foodData);
					}
					establishmentData.setFoodList(foodList);
				}
				// Every parsed entry starts with greendot false.
				establishmentData.setGreendot(false);
				LocationList.combine.add(establishmentData);
			}
		}
	}
	/**
	 * Runs on the UI thread from callestablishment's final runnable; the OK listener is empty, so
	 * pressing it just closes the dialog.
	 */
	private void ShowMessage(String title,String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog a = b.create(); 
		a.setTitle(title); 
		a.setMessage(message); 
		a.setButton("OK",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) { 
			}
		});  
		a.show();
	}
	/**
	 * Runs on the worker thread. The search text is URL-encoded as UTF-8, and the first geocoding
	 * result's geometry.location supplies lat and lng. It returns false on an empty reply, on zero
	 * results or on any exception.
	 */
	private boolean getaddress() {


		try {
			final String url = "http://maps.googleapis.com/maps/api/geocode/json?address="+URLEncoder.encode(edtSearch.getText().toString(),"UTF-8")+"&sensor=false";

			final String result = IOUtils.MakeRequest(url);
			Log.e("result",result);	
			if(result!=null&&!result.equalsIgnoreCase(""))
			{

				JSONArray jArray =new JSONObject(result).getJSONArray("results"); 
				if(jArray.length() > 0)
				{
					JSONObject geometry=jArray.getJSONObject(0).getJSONObject("geometry")
							.getJSONObject("location");

					mLattitude=geometry.getDouble("lat");
					mLongitude=geometry.getDouble("lng");

					Log.e("laglong",mLattitude+","+mLongitude);
					return true;
				}
			}


		} catch (Exception e) {

			e.printStackTrace();
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A child that ends with RESULT_CANCELED, which is also what the back key gives when the
		// child sets no result, closes this screen too and passes the cancel up to whatever
		// started it.
		if(resultCode==RESULT_CANCELED)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	/**
	 * Adds a banner to lnrAd and requests an ad; any exception is swallowed so a failing ad cannot
	 * stop onCreate.
	 */
	public void showAdd(){
		try
		{
		adView = new AdView(ListScreen.this,AdSize.BANNER, "YOUR_AD_UNIT_ID");
		lnrAd.addView(adView);
		AdRequest request=new AdRequest();
		adView.loadAd(request);
		}
		catch (Exception e) {
		}
	}
}
