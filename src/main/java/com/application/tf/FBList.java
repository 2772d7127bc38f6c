/*
 * Lists the nearby places stored in Connect.fbDetailList and posts a Facebook check-in when a row
 * is tapped. Tapping marks the place with bgFlag, a worker thread posts to me/checkins through
 * Connect.mFacebook, and on success the adapter refresh paints the row with the red strip; on
 * failure the flag is cleared so the tap can be retried. The screenflag extra chooses which bottom
 * tab is highlighted and left without a listener. Back returns RESULT_OK to Connect, while Home
 * finishes without a result, which Connect treats as a reason to close too.
 */
package com.application.tf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.FBSearchData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FBList extends Activity implements OnClickListener,ImageInterface {
	private ListView listView;
	private Button btnList, btnFav, btnConnect, btnHome, btnBack,btnMedia;
	/**
	 * Read from the extras and only logged.
	 */
	private boolean isConnect = false;
	private AdapterFB adapterFB;
	private LinearLayout lnrMain,lnrAd;
	/**
	 * 1, 2 and 3 highlight the home, full list and favourites tabs; any other value, such as the 4
	 * sent by Connect, highlights Connect.
	 */
	private int 	screenFlag;
	private AdView adView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tffblist);
		lnrAd			= (LinearLayout)findViewById(R.id.lnrAd);
		showAdd();
		SplashScreen.imageInterface		= this;
		// The starting intent must carry extras, since getExtras() is used without a null check;
		// when the key is missing the flag defaults to 1.
		screenFlag									= getIntent().getExtras().getInt("screenflag", 1);
		lnrMain				=	(LinearLayout)findViewById(R.id.lnrMain);
		File file_bg	=	new File(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png");
		if(file_bg.exists()){
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png")));
		}
		try {
			isConnect = getIntent().getExtras().getBoolean("isConnect", false);
			Log.e("isBoolean",isConnect+"@");
			// Connect.fbDetailList must be non-null; otherwise this throws and the outer catch
			// skips all button and list setup below.
			Log.e("ListSize",Connect.fbDetailList.size()+"@");
			btnList 	= (Button) findViewById(R.id.btnList);
			btnFav 		= (Button) findViewById(R.id.btnFav);
			btnMedia 		= (Button) findViewById(R.id.btnMedia);
			btnConnect 	= (Button) findViewById(R.id.btnConnect);
			btnHome 	= (Button) findViewById(R.id.btnHome);
			btnBack		= (Button)findViewById(R.id.btnBack);
			listView 	= (ListView) findViewById(R.id.lstview);
			// Media and Back always respond; in each branch the highlighted tab gets no listener,
			// so for example with flag 2 tapping the full list tab does nothing.
			btnMedia.setOnClickListener(this);
			btnBack.setOnClickListener(this);
			if(screenFlag==1){
					btnFav.setOnClickListener(this);
					btnList.setOnClickListener(this);
					btnConnect.setOnClickListener(this);
					btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_tf));
					btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
					btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
					btnConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_connect));
			}else if(screenFlag==2){
					btnFav.setOnClickListener(this);
					btnHome.setOnClickListener(this);
					btnConnect.setOnClickListener(this);
					btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
					btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
					btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_full_list));
					btnConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_connect));
				
			} else if(screenFlag==3){
				btnList.setOnClickListener(this);
				btnHome.setOnClickListener(this);
				btnConnect.setOnClickListener(this);
				btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
				btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_fav));
				btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
				btnConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_connect));
			} else{
				btnList.setOnClickListener(this);
				btnHome.setOnClickListener(this);
				btnFav.setOnClickListener(this);
				btnHome.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_tf));
				btnFav.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_fav));
				btnList.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_default_full_list));
				btnConnect.setBackgroundDrawable(getResources().getDrawable(R.drawable.act_connect));
				}
			
			// The adapter holds the shared list itself, so bgFlag changes made on its items show
			// after notifyDataSetChanged.
			adapterFB	=	new AdapterFB(FBList.this, Connect.fbDetailList);
			listView.setAdapter(adapterFB);
			
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int index, long arg3) {
					try{
					
						Log.e("Click",Connect.fbDetailList.get(index).getName()+" @@ "+Connect.fbDetailList.get(index).getId());
						// A place already checked in, marked by bgFlag, is skipped, so each place
						// is posted at most once per list. The flag is taken at the tap and given
						// back when the check-in fails.
						if(!Connect.fbDetailList.get(index).isBgFlag()){
							Connect.fbDetailList.get(index).setBgFlag(true);
							// The requests go over the network, so they run on a worker thread.
							new Thread(new Runnable() {
								public void run() {
									try{
										// The result of this request is discarded.
										Connect.mFacebook.request("me");
										Bundle parameters = new Bundle();
										// The session token is sent as an explicit parameter of
										// the check-in post.
										parameters.putString("access_token",Connect.mFacebook.getAccessToken());
										parameters.putString("place",Connect.fbDetailList.get(index).getId());
										parameters.putString("message", "has checked in ");
										JSONArray jArray= new JSONArray();
										JSONObject coordinates =new JSONObject();
										coordinates.put("latitude",Connect.fbDetailList.get(index).getLat()) ;
										coordinates.put("longitude",Connect.fbDetailList.get(index).getLon()) ;
										jArray.put(coordinates);
										parameters.putString("coordinates",coordinates.toString());
										// the access token is kept out of the log
										Bundle logParameters = new Bundle(parameters);
										logParameters.remove("access_token");
										Log.e("RESULT Parameter",logParameters.toString());
									    String result	= Connect.mFacebook.request("me/checkins",parameters,"POST");
									    Log.e("RESULT FB",result);
									    // Any response containing the text "error" counts as a
									    // failure.
									    if(!result.contains("error")){
									    	runOnUiThread(new Runnable() {
									    		public void run() {
									    			// The flag was already set at the tap, so this
									    			// refresh turns the row red.
									    			adapterFB.notifyDataSetChanged();
									    			listView.invalidate();
									    		}
									    	});
										}else{
											// Clears the flag so the row stays plain and the place
											// can be tapped again.
											Connect.fbDetailList.get(index).setBgFlag(false);
											try {
												JSONObject obj	= new JSONObject(result);
												if(obj.has("error")){
													JSONObject msgObj	=	obj.getJSONObject("error");
													if(msgObj.has("message")){
														String str	= msgObj.getString("message");
														// Keeps the text after the first ")"; for "(#100)
														// Bad place" it logs " Bad place", and with no ")"
														// indexOf gives -1, so the whole message is logged.
														Log.e("SHOW MSG",str.substring(str.indexOf(")")+1,str.length()));
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}catch(Exception e){
										// Any thrown exception also releases the flag, so the tap
										// can be retried.
										Connect.fbDetailList.get(index).setBgFlag(false);
										e.printStackTrace();
									}
								}
							}).start();
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			}
		}
	@Override
	public void call() {
		File file_bg	=	new File(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png");
		if(file_bg.exists()){
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+"/background/android_connect_screen.png")));
		}
	}
	@Override
	public void onClick(View v) {
		
		// Buttons are matched by identity; the tab buttons start their screen and finish this one.
		if(v==btnList){
			Intent intent	= new Intent(FBList.this,ListScreen.class); 
			startActivity(intent);
			FBList.this.finish();
		}
		else if(v==btnFav){
			Intent intent	= new Intent(FBList.this,Favourite.class);
			startActivity(intent);
			FBList.this.finish();
		}
		else if(v==btnConnect){
			Intent intent	= new Intent(FBList.this,Connect.class);
			startActivity(intent);
			FBList.this.finish();
		}else if(v==btnMedia){
			Intent intent	= new Intent(FBList.this,Media.class);
			startActivity(intent);
			FBList.this.finish();
		}else if(v==btnHome){
			// Finishing without setResult returns RESULT_CANCELED, so Connect finishes as well.
			FBList.this.finish();
		}
		else if(v==btnBack){
			// RESULT_OK keeps Connect open beneath this screen.
			FBList.this.setResult(RESULT_OK);
			FBList.this.finish();
		}
		
		
	}
	
	/**
	 * facebook places adapter class.
	 */
	class AdapterFB extends BaseAdapter {

		private Activity activity = null;
		private List<FBSearchData> datarow = null;

		/**
		 * Constructor to initialize params when creates an instance.
		 * 
		 * @param activity
		 *            : activity to use adapter
		 * @param datarow
		 *            : list data item
		 * 
		 */
		public AdapterFB(Activity activity, List<FBSearchData> datarow) {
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
			return datarow.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given, so the background must be set in both branches;
			// otherwise a recycled row would keep the previous place's red strip.
			View v = convertView;
			try {

				if (convertView == null) {
					LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.tffbrow, null);
				}
				FBSearchData data	= (FBSearchData) getItem(position);
				LinearLayout lnrBG	= (LinearLayout)v.findViewById(R.id.lnrBG);
				TextView txtName 	= (TextView) v.findViewById(R.id.txtName);
				
				if (data != null) {
					txtName.setText(data.getName());
				}
				// A null item throws here; the catch logs it and the view is returned unchanged.
				if(data.isBgFlag()){
					lnrBG.setBackgroundResource(R.drawable.stripred);
				
				}else{
					lnrBG.setBackgroundResource(R.drawable.bg_transparant);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("Error",e.getMessage());
			}
			return v;
		}
	}
	/**
	 * Adds a banner to lnrAd and loads it; any exception is swallowed so the list works without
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
