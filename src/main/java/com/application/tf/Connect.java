/*
 * Shows a two-row list of sharing options, Facebook Places and Twitter, above a banner ad and an
 * optional background image read from external storage. Tapping Facebook either reuses a valid
 * session or starts authorization with PERMISSIONS; both paths then run searchPlaces on a worker
 * thread, store the result in the static fbDetailList and call setScreen on the UI thread.
 * setScreen opens FBList, which reads Connect.fbDetailList and Connect.mFacebook directly, so
 * these statics must be filled before FBList starts. Tapping Twitter picks a login or send screen
 * from credentials stored in shared preferences, and the bottom buttons switch to other screens.
 */
package com.application.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.FBSearchData;
import com.application.data.ImageInterface;
import com.application.data.ListData;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tf.facebook.AsyncFacebookRunner;
import com.tf.facebook.DialogError;
import com.tf.facebook.Facebook;
import com.tf.facebook.FacebookError;
import com.tf.facebook.SessionEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Connect extends Activity implements ImageInterface{
	private Button btnFav,btnHome,btnList,btnMedia;
	private ArrayList<ListData> list;
	private ListView listview;
	private MyAdapter mAdapter;
	private AdView adView;
	/**
	 * Requested only when the Facebook row is tapped without a valid session, as the scope list
	 * for authorize.
	 */
	public static String[] PERMISSIONS =  
		{ 
	      "user_checkins","friends_checkins","read_friendlists","manage_friendlists",
	      "publish_checkins","offline_access",
	      "read_stream", "publish_stream", 
	      "user_relationship_details",
	      "user_photos",
	      "email",
	      "user_birthday","user_interests","status_update",
	      "user_photos",
	      "user_about_me",
	      "user_likes"
		};
	public static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	private ImageButton imgbtnTutorial;
	
	/**
	 * Shared with FBList, which binds its adapter to this list; each search replaces it with a new
	 * list rather than refilling it.
	 */
	public static List<FBSearchData> fbDetailList=null;
	private LinearLayout lnrMain,lnrAd;
	public static AsyncFacebookRunner mAsyncRunner;
	public static Handler mHandler;
	/**
	 * Static so that FBList and the static searchPlaces can reach it; onCreate replaces it with a
	 * fresh instance each time this screen is created.
	 */
	public static Facebook mFacebook;
	/**
	 * Name of the private preferences file whose "unm" and "pass" entries decide which Twitter
	 * screen opens.
	 */
	private final String PREFS_NAME ="TONIGHT_FIGHT";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.connect);
		// Registers this activity with SplashScreen as its ImageInterface, whose call() reloads
		// the background image.
		SplashScreen.imageInterface		= this;
		lnrAd			= (LinearLayout)findViewById(R.id.lnrAd);
		
		// Needs lnrAd found first, since showAdd adds the banner into it.
		showAdd();
		
		lnrMain	=	(LinearLayout)findViewById(R.id.lnrMain);
		// The background image is optional; when the file is absent the layout's own background
		// stays.
		File file_bg	=	new File(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png");
		if(file_bg.exists()){
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png")));
		}
		imgbtnTutorial= (ImageButton) findViewById(R.id.ibtnTut);
		list 		= new ArrayList<ListData>();
		listview 	= (ListView)findViewById(R.id.lstview);
		btnHome		= (Button)findViewById(R.id.btnHome);
		btnList		= (Button)findViewById(R.id.btnList);
		btnFav		= (Button)findViewById(R.id.btnFav);
		btnMedia	= (Button)findViewById(R.id.btnMedia);
		
		// Row order is fixed: position 0 must be Facebook and 1 Twitter to match the switch in the
		// item click listener.
		list.add(new ListData(R.drawable.facebook,"Facebook Places"));
		list.add(new ListData(R.drawable.twitter,"Twitter"));		
		listview.setDivider(null);
		mAdapter 	= new MyAdapter(Connect.this,list);
		listview.setAdapter(mAdapter);
		// A failure here is only printed, so mFacebook can end up null; a later tap on the
		// Facebook row then throws inside its own try and is only logged.
		try {
			
			fbDetailList 	= new ArrayList<FBSearchData>();
			mHandler 		= new Handler();
			mFacebook		= new Facebook(APP_ID);
			mAsyncRunner 	= new AsyncFacebookRunner(mFacebook);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		btnHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Home only finishes, returning to whatever screen lies beneath.
				Connect.this.finish();
			}
		});
		btnList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Each navigation button starts its screen and then finishes this one, so Connect
				// does not stay on the back stack.
				Intent intent	= new Intent(Connect.this,ListScreen.class);
				startActivity(intent);
				Connect.this.finish();
				
				
			}
		});
		btnFav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent	= new Intent(Connect.this,Favourite.class);
				startActivity(intent);
				Connect.this.finish();
				
			}
		});
		btnMedia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent	= new Intent(Connect.this, Media.class);
				startActivity(intent);
				Connect.this.finish();
				
			}
		});
		imgbtnTutorial.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShowMessageStarted();
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch(position){
					case 0:
						try{
							// With a valid session the search starts at once; otherwise
							// LoginDialogListener.onComplete starts the same search after a
							// successful login.
							if (mFacebook.isSessionValid()) {
								Log.e("FBLogin","Success fb loging ");
								if(fbDetailList!=null && fbDetailList.size()>0)
									fbDetailList.clear();
								// This replaces the list rather than filling the cleared one, so
								// clearing first only matters to anything still holding the old
								// list. The search goes over the network, so it runs on a worker.
								new Thread(new Runnable() {
									public void run() {
										fbDetailList	 =	searchPlaces();
										// setScreen shows a dialog or starts an activity, so it
										// must run on the UI thread, not on the worker.
										runOnUiThread(new Runnable() {
											public void run() {
												setScreen();
											}
										});
									}
								}).start();
							} else {
								mFacebook.authorize(Connect.this, PERMISSIONS, -1, new LoginDialogListener());
							}
						}catch(Exception e){
							Log.e("Click Item",e.toString());
						}
						
						break;
					case 1: /*for twitter login*/
						try{
							// Both stored values must be non-empty to go straight to TwitterSend;
							// for example a saved "unm" with an empty "pass" opens TwitterLogin
							// instead. Both screens get the same message extra.
							SharedPreferences shrPref	= getSharedPreferences(PREFS_NAME,MODE_PRIVATE);
							String username				= shrPref.getString("unm","");
							String pass					= shrPref.getString("pass","");
							
							if(!username.equalsIgnoreCase("") && !pass.equalsIgnoreCase("")){
								Intent intenttwit		= new Intent(Connect.this, TwitterSend.class);
								intenttwit.putExtra("message","\n via TonightsFights App");
								startActivity(intenttwit);
							}else{
								Intent intenttwit		= new Intent(Connect.this, TwitterLogin.class);
								intenttwit.putExtra("message","\n via TonightsFights App");
								startActivity(intenttwit);
							}
						}catch(Exception e){
							Log.e("Click Item",e.toString());
						}
						
						break;
				}
			}
		});
	}
	/**
	 * Opens FBList only for a non-empty list, passing screenflag 4, which falls into FBList's last
	 * branch and highlights its Connect button. Request code 22 brings the outcome back to
	 * onActivityResult; a null or empty list shows an alert instead.
	 */
	private void setScreen(){
		if(fbDetailList!=null && fbDetailList.size()>0){
			Intent intent	=	new Intent(Connect.this, FBList.class);
			intent.putExtra("isConnect", true);
			intent.putExtra("screenflag", 4);
			startActivityForResult(intent, 22);
		}else{
			
			ShowMessage("","not any list found.");
		}
	}
	
	/*for fb log in*/
	public final class LoginDialogListener implements Facebook.DialogListener {
		/**
		 * Repeats the valid-session path from the item click: clear, search on a worker, then
		 * setScreen on the UI thread.
		 */
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			Log.e("LOGIN", "SESSON SUCCESS");
			if(fbDetailList!=null && fbDetailList.size()>0)
				fbDetailList.clear();
			new Thread(new Runnable() {
				public void run() {
					fbDetailList	 =	searchPlaces();
					runOnUiThread(new Runnable() {
						public void run() {
							setScreen();
						}
					});
				}
			}).start();
		}
		/**
		 * Login errors and cancellation are reported through SessionEvents and logged; no search
		 * runs, so the screen stays as it is.
		 */
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e("LOGIN", "SESSON ERROR");
		}
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e("LOGIN", "DIALOG ERROR");
		}
		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			Log.e("LOGIN", "ON CANCEL");
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// RESULT_CANCELED closes this screen too and passes the same code on
		// to its own caller. Back pressed in FBList produces this, while its back button returns
		// RESULT_OK and keeps this screen open.
		if(resultCode==RESULT_CANCELED){
				Connect.this.setResult(RESULT_CANCELED);
				Connect.this.finish();
		}
	}
	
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
	
	/**
	 * Tutorial popup inflated from its own layout with the startmessage text; its only button
	 * closes the dialog.
	 */
	public void ShowMessageStarted() {
		LayoutInflater li 				= (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view						= li.inflate(R.layout.tfstartedpopup, null);
		AlertDialog.Builder dialogTextAdd= new AlertDialog.Builder(this);
		dialogTextAdd.setTitle("");
		TextView txtMessage		= (TextView) view.findViewById(R.id.txtMessage);
		txtMessage.setText(getResources().getString(R.string.startmessage));
		dialogTextAdd.setView(view);
		dialogTextAdd.setNegativeButton("Get Started", new DialogInterface.OnClickListener()
        {
           public void onClick(DialogInterface dialog, int which) {}
        });
		dialogTextAdd.show();
	}
	
	/**
	 * Repeats the background loading from onCreate, so SplashScreen can reapply the image to this
	 * screen.
	 */
	public void call(){
		lnrMain				=	(LinearLayout)findViewById(R.id.lnrMain);
		File file_bg	=	new File(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png");
		if(file_bg.exists()){
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png")));
		}
	}
	
	/**
	 * Row adapter for the option list; getView inflates a new row on every call instead of reusing
	 * convertView, which is cheap here with two rows.
	 */
	private class MyAdapter extends BaseAdapter{
		ArrayList<ListData> datarow	= new ArrayList<ListData>();
		Activity activity;
		public MyAdapter(Activity activity,ArrayList<ListData> datarow) {
			super();
			this.activity=activity;
			this.datarow= datarow;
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
			return datarow.get(position).hashCode();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View 		view	=	inflater.inflate(R.layout.listitem,null);
			ImageView 	img		=	(ImageView)	view.findViewById(R.id.imgicon);
			TextView 	txtTitle		=	(TextView)	view.findViewById(R.id.txttitle);
			ImageView	imgarrow=	(ImageView)	view.findViewById(R.id.imgarrow);
			imgarrow.setImageResource(R.drawable.arrow);
			img.setImageResource(datarow.get(position).getDrawable());
			txtTitle.setText(datarow.get(position).getTitle());
			txtTitle.setTextColor(Color.WHITE);
			txtTitle.setTextSize(22);
			return view;
		}
	}
	
	/*get fb places*/
	public static List<FBSearchData> searchPlaces() {
		// Asks the Graph search endpoint for places of type place within 500 around
		// ConstantData.mLattitude and mLongitude, sent as "lat,long". A request failure returns
		// the empty list. Each entry must have id, name and category, or getString throws and
		// parsing stops; location, latitude and longitude are optional and left unset when
		// missing.
		List<FBSearchData> placeList = new ArrayList<FBSearchData>();
		String result;
		try {
			Bundle parameters = new Bundle();
			parameters.putString("distance", "500");
			parameters.putString("type", "place");
			parameters.putString("center",ConstantData.mLattitude+","+ConstantData.mLongitude);
			Log.e("RESULT Parameter",parameters.toString());
			// request returns the response body directly, so it waits on the network; both callers
			// run searchPlaces on a worker thread.
			result = mFacebook.request("search",parameters);
			Log.e("RESULT FB",result);
		} catch (Exception e) {
			e.printStackTrace();
			return placeList;
		}
		try {
			JSONObject jResultObject = new JSONObject(result);
			JSONArray jPlaceArray = jResultObject.getJSONArray("data");

			for (int i = 0; i < jPlaceArray.length(); i++) {
				JSONObject jObject = jPlaceArray.getJSONObject(i);

				FBSearchData place = new FBSearchData();

				place.setId(jObject.getString("id"));
				place.setName(jObject.getString("name"));
				place.setCategory(jObject.getString("category"));
				if(jObject.has("location")){
					JSONObject obj	=	jObject.getJSONObject("location");
					if(obj.has("latitude")){
						place.setLat(obj.getString("latitude"));
					}
					if(obj.has("longitude")){
						place.setLon(obj.getString("longitude"));
					}
				}
				placeList.add(place);
			}
		} catch (Exception e) {
			// a malformed response keeps the places parsed so far
		}
		return placeList;
	}
	
	/*alert*/
	private void ShowMessage(String title,String message) {
		// Plain alert whose OK button only closes it.
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);
		a.setButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		a.show();
	}
	/**
	 * Adds a banner to lnrAd and loads it; any exception is swallowed so the screen works without
	 * the ad.
	 */
	public void showAdd(){
		try{
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		}catch(Exception e){
		}
	}
	
}
