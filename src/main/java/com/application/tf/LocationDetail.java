/*
 * Shows the detail screen for one venue, picked by the index "pos" into the shared list
 * LocationList.combine. It fills in the title, address, distance, description and bulleted event,
 * drink and food rows, and the "screenflag" extra (1, 2 or 3) picks the background image and which
 * navigation tab is highlighted. The buttons either open other screens, flip the venue's favourite
 * state through a server request, open a share popup (Facebook, Twitter, SMS or mail), or place a
 * phone call. Network work runs on worker threads and posts its results back with runOnUiThread.
 * The screen shares static state with other classes: LocationList.combine, the Facebook objects in
 * Connect, MapScreen.openFlag, HomeScreen.tracker and SplashScreen.imageInterface. onCreate must
 * set pos and screenFlag before fillData and the click handlers read them.
 */
package com.application.tf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.application.data.ConstantData;
import com.application.data.EventData;
import com.application.data.FoodData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tf.facebook.AsyncFacebookRunner;
import com.tf.facebook.DialogError;
import com.tf.facebook.Facebook;
import com.tf.facebook.FacebookError;
import com.tf.facebook.SessionEvents;
import com.tf.utill.IOUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as SplashScreen.imageInterface in onCreate, so code holding that reference can call
 * call() to reload this screen's background; the class is also the one click listener for every
 * button here.
 */
public class LocationDetail extends Activity implements View.OnClickListener,
		ImageInterface {
	private Button btnHome;
	private Button btnList;
	private Button btnFav;
	private Button btnMedia;
	private Button btnConnect;
	private Button btnShare;
	private Button btnBack;
	private Button btnFaves;
	private Button btnLocate;
	private Button btnCall;

	/**
	 * Lives inside the share popup, so it stays null until openShareDialog first runs; onClick
	 * matches it by reference.
	 */
	private Button btnCancelP;

	/**
	 * The share popup, built anew by each openShareDialog call; every share branch and the cancel
	 * button dismiss it.
	 */
	private Dialog dialogTextAdd;

	/**
	 * Looked up from the share popup's view and reassigned on each openShareDialog call, so
	 * onClick always compares against the popup currently shown.
	 */
	private ImageButton btnFacebook;
	private ImageButton btnTwitter;
	private ImageButton btnSMS;
	private ImageButton btnMail;

	/**
	 * Index of the shown venue in LocationList.combine; it is never range-checked, so it must stay
	 * valid for the whole life of this screen.
	 */
	private int pos;
	/**
	 * Which screen opened this one: 1, 2 or 3. It selects the background file and tab
	 * highlighting, and is passed on to LocateOnMap and FBList.
	 */
	private int screenFlag = 1;

	private LinearLayout lnrAd;
	private AdView adView;

	private LinearLayout lnrMain;

	/**
	 * SharedPreferences file that the Twitter branch reads for the stored "unm" and "pass" values.
	 */
	private final String PREFS_NAME = "TONIGHT_FIGHT";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tflocationdetail);
		// getExtras() must be non-null; a missing "pos" extra reads as 0, which selects the first
		// venue.
		pos = getIntent().getExtras().getInt("pos");
		// Logs the open with the venue title as the action, so pos must already be set.
		HomeScreen.tracker.trackEvent("Establishment_click",// Category
				LocationList.combine.get(pos).getTitle(), // Action
				ConstantData.UDID, 1);// Value
		// Registers this screen so that call() can be invoked from SplashScreen's side once the
		// background files exist.
		SplashScreen.imageInterface = this;
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		// showAdd adds its banner to lnrAd, so the layout lookup on the previous line has to
		// happen first.
		showAdd();
		screenFlag = getIntent().getExtras().getInt("screenflag", 1);
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);

		// Maps screenFlag to a background file name; flags 1, 2 and 3 each have their own image.
		String imageNmae = "";
		if (screenFlag == 1) {
			imageNmae = "android_tf_details_locate_screen.png";
		} else if (screenFlag == 2) {
			imageNmae = "android_f_list_est_screen.png";
		} else if (screenFlag == 3) {
			imageNmae = "android_fav_est_screen.png";
		}

		// The background comes from the "background" folder on external storage and replaces the
		// layout's own background only when that file exists.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/" + imageNmae);
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/" + imageNmae)));
		}

		// Replaces the shared Handler, Facebook and AsyncFacebookRunner in Connect each time this
		// screen is created; the Facebook share branch and LoginDialogListener use these objects.
		// If construction throws, the trace is printed and whatever objects were assigned before
		// the failure remain.
		try {

			Connect.mHandler = new Handler();
			Connect.mFacebook = new Facebook(Connect.APP_ID);
			Connect.mAsyncRunner = new AsyncFacebookRunner(Connect.mFacebook);

		} catch (Exception e) {
			e.printStackTrace();
		}

		btnHome = (Button) findViewById(R.id.btnHome);
		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnFaves = (Button) findViewById(R.id.btnFaves);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnLocate = (Button) findViewById(R.id.btnLocate);
		btnCall = (Button) findViewById(R.id.btnCall);

		// Call, favourite, share, locate, media, connect and back respond on every screen flag;
		// the three tab buttons are wired per flag below.
		btnCall.setOnClickListener(this);

		btnFaves.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnLocate.setOnClickListener(this);
		btnMedia.setOnClickListener(this);
		btnConnect.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		// The tab for the screen that opened this one gets an "act_" highlighted drawable and no
		// listener, so pressing it does nothing. The other two tabs get listeners. For example,
		// with flag 2 the list tab is highlighted and inert, while home and favourites respond.
		if (screenFlag == 1) {
			btnFav.setOnClickListener(this);
			btnList.setOnClickListener(this);

			btnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.act_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_full_list));
		} else if (screenFlag == 2) {
			btnFav.setOnClickListener(this);
			btnHome.setOnClickListener(this);

			btnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.act_full_list));
		} else {
			btnList.setOnClickListener(this);
			btnHome.setOnClickListener(this);

			btnHome.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_tf));
			btnFav.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.act_fav));
			btnList.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.btn_default_full_list));
		}

		// The star reflects the cached isIsfav flag; setAsFav and removeAsFav change both the flag
		// and this drawable.
		if (LocationList.combine.get(pos).isIsfav()) {
			btnFaves.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.favebtn));
		} else {
			btnFaves.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.favebtn_f));
		}

		// Builds the venue rows; it must run after pos is read and only once, because it appends
		// views instead of replacing them.
		fillData();

	}

	/**
	 * Matches the clicked view by reference against the screen buttons and the share popup
	 * buttons. Every press first sets MapScreen.openFlag to true, and only the back branch sets it
	 * back to false.
	 */
	public void onClick(View v) {
		MapScreen.openFlag = true;
		if (v == btnHome) {
			// Home just closes this screen without setting a result, which returns to the activity
			// underneath.
			finish();
		} else if (v == btnList) {
			Intent intent = new Intent(this, ListScreen.class);
			startActivity(intent);
			// Each tab jump finishes this screen, so it is not left on the back stack behind the
			// new one.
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
		} else if (v == btnBack) {
			MapScreen.openFlag = false;
			// Back reports RESULT_OK with openFlag false, the same as the hardware back key in
			// onKeyDown.
			setResult(RESULT_OK);
			finish();
		} else if (v == btnLocate) {
			Intent intent = new Intent(this, LocateOnMap.class);
			intent.putExtra("screenflag", screenFlag);
			intent.putExtra("pos", pos);
			// LocateOnMap receives the same venue and screen flag; a cancelled result from it
			// closes this screen too, through onActivityResult.
			startActivityForResult(intent, 1);
		} else if (v == btnFaves) {

			// Chooses remove or add from the cached favourite flag, and needs
			// ConstantData.isConnected for either; offline, the user only sees the "internet"
			// string message.
			if (LocationList.combine.get(pos).isIsfav()) {
				if (ConstantData.isConnected) {
					removeAsFav();
				} else {
					this.ShowMessage("",
							this.getResources().getString(R.string.internet));
				}
			} else {
				if (ConstantData.isConnected) {
					setAsFav();
				} else {
					this.ShowMessage("",
							this.getResources().getString(R.string.internet));
				}
			}

		} else if (v == btnShare) {

			openShareDialog();

		} else if (v == btnCall) {

			// Asks for confirmation first; the actual dial happens in the popup's Yes handler.
			ShowPhonePopUp("Phone call", "Do you want to call?");

		} else if (v == btnCancelP) {
			dialogTextAdd.dismiss();
		} else if (v == btnFacebook) {
			// Closes the share popup before any login or search starts. With a valid session it
			// searches places directly; otherwise it starts authorization, and
			// LoginDialogListener.onComplete runs the same search.
			dialogTextAdd.dismiss();
			
			HomeScreen.tracker.trackEvent("Share_click",// Category
					"Facebook", // Action
					ConstantData.UDID, 1);// Value
			try {
				if (Connect.mFacebook.isSessionValid()) {

					Toast.makeText(this, "Login Success", Toast.LENGTH_SHORT)
							.show();
					// Empties the old result list before the search; the worker thread then
					// replaces the reference with whatever searchPlaces returns.
					if (Connect.fbDetailList != null
							&& Connect.fbDetailList.size() > 0) {
						Connect.fbDetailList.clear();
					}
					// The search goes over the network, so it runs on a worker thread.
					new Thread(new Runnable() {
						public void run() {
							Connect.fbDetailList = Connect.searchPlaces();
							// The result is handled on the UI thread because starting FBList and
							// showing the alert both touch the UI.
							runOnUiThread(new Runnable() {
								public void run() {
									// A null or empty result shows a message instead of opening
									// FBList; request code 22 only reaches onActivityResult, which
									// reacts to cancellation alone.
									if (Connect.fbDetailList != null
											&& Connect.fbDetailList.size() > 0) {

										Intent intent = new Intent(LocationDetail.this, FBList.class);
										intent.putExtra("isConnect", false);
										intent.putExtra("screenflag", screenFlag);
										startActivityForResult(intent, 22);
									} else {
										ShowMessage("", "not any list found.");
									}
								}
							});
						}
					}).start();

				} else {
					Connect.mFacebook
							.authorize(
									this,
									Connect.PERMISSIONS,
									-1,
									new LoginDialogListener());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (v == btnTwitter) {
			
			HomeScreen.tracker.trackEvent("Share_click",// Category
					"Twitter", // Action
					ConstantData.UDID, 1);// Value

			// Twitter credentials are read from the private preferences file; if either the user
			// name or the password is empty, TwitterLogin is opened instead of TwitterSend, and
			// both receive the same message.
			SharedPreferences sharPref = getSharedPreferences(PREFS_NAME,
					MODE_PRIVATE);
			String userName = sharPref.getString("unm", "");
			String password = sharPref.getString("pass", "");

			// The message starts with a newline, for example "\nJoe's Bar\n12 Main St\nvia ...
			// App".
			String message = "\n" + LocationList.combine.get(pos).getTitle()
					+ "\n"
					+ LocationList.combine.get(pos).getAddress()
					+ "\n"
					+ "via TonightsFights App";
			if ((userName.equalsIgnoreCase(""))
					|| (password.equalsIgnoreCase(""))) {
				Intent intenttwit = new Intent(this, TwitterLogin.class);
				intenttwit.putExtra("message", message);
				startActivity(intenttwit);
			} else {
				Intent intenttwit = new Intent(this, TwitterSend.class);
				intenttwit.putExtra("message", message);
				startActivity(intenttwit);
			}
			dialogTextAdd.dismiss();

		} else if (v == btnSMS) {
			HomeScreen.tracker.trackEvent("Share_click",// Category
					"SMS", // Action
					ConstantData.UDID, 1);// Value
			// trim only strips whitespace at the two ends, so here it removes spaces leading the
			// title; the inner newlines stay.
			String body = "";
			body += LocationList.combine.get(pos).getTitle() + "\n";
			body += LocationList.combine.get(pos).getAddress() + "\n";
			body += "via TonightsFights App";
			body = body.trim();
			// An ACTION_VIEW intent with the SMS MIME type opens a messaging app with the body
			// filled in and no recipient.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", body);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
			dialogTextAdd.dismiss();

		} else if (v == btnMail) {
			HomeScreen.tracker.trackEvent("Share_click",// Category
					"Mail", // Action
					ConstantData.UDID, 1);// Value

			// The subject is written as HTML and turned back into plain text by Html.fromHtml, so
			// the tags vanish and the <br> becomes a line break: "Title \nfrom ... App".
			String title = "<html><body>"
					+ LocationList.combine.get(pos).getTitle()
					+ " <br>from TonightsFights.com App</body></html>";
			title = Html.fromHtml(title).toString();

			// The body opens with two blank lines, then date, title, both address lines and phone,
			// each on its own line.
			String body = "\n\n";
			body += LocationList.combine.get(pos).getDate() + "\n";
			body += LocationList.combine.get(pos).getTitle() + "\n";
			body += LocationList.combine.get(pos).getAddress() + "\n";
			body += LocationList.combine.get(pos).getAddress2() + "\n\n";
			body += LocationList.combine.get(pos).getPhone() + "\n\n";

			int count = 0;
			String temp = "";
			// The events section is added whenever the list is non-null, so an empty list still
			// produces its header line. A row is written only for a name that is neither "" nor
			// "null". The start time is appended only when it is set, not "null", and isPreloaded
			// is not "0". For example, a name of "Main Card", a start of "9pm" and a preload value
			// of "1" give "● Main Card - 9pm".
			if (LocationList.combine.get(pos).getEventList() != null) {
				temp = "\n\t\t\t\t\t\tTonight's Event:\n";
				count = 0;
				for (int i = 0; i < LocationList.combine.get(pos)
						.getEventList().size(); i++) {
					if (!(LocationList.combine.get(pos).getEventList().get(i)
							.getEventname().equals(""))
							&& !(LocationList.combine.get(pos).getEventList()
									.get(i).getEventname().equals("null"))) {

						if (!(LocationList.combine.get(pos).getEventList()
								.get(i).getEventstart().equalsIgnoreCase(""))
								&& !(LocationList.combine.get(pos)
										.getEventList().get(i).getEventstart()
										.equalsIgnoreCase("null"))
								&& !(LocationList.combine.get(pos)
										.getEventList().get(i).getIsPreloaded()
										.equalsIgnoreCase("0"))) {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getEventList().get(i)
											.getEventname()
									+ " - "
									+ LocationList.combine.get(pos)
											.getEventList().get(i)
											.getEventstart() + "\n";
							Log.e("", LocationList.combine.get(pos)
									.getEventList().get(i).getEventstart());
						} else {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getEventList().get(i)
											.getEventname() + "\n";
						}

						count++;

					}
				}
				body += temp + "\n\n";

			}

			// Drinks follow the event rules, except that the description is appended whenever it
			// is neither "" nor "null", with no preload check.
			if (LocationList.combine.get(pos).getDrinkList() != null) {

				temp = "\t\t\t\t\t\tDrink Specials:\n";
				count = 0;
				for (int i = 0; i < LocationList.combine.get(pos).getDrinkList()
						.size(); i++) {
					if (!(LocationList.combine.get(pos).getDrinkList().get(i)
							.getTitle().equals(""))
							&& !(LocationList.combine.get(pos).getDrinkList()
									.get(i).getTitle().equals("null"))) {

						if (!(LocationList.combine.get(pos).getDrinkList()
								.get(i).getDescription().equalsIgnoreCase(""))
								&& !(LocationList.combine.get(pos)
										.getDrinkList().get(i).getDescription()
										.equalsIgnoreCase("null"))) {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getDrinkList().get(i).getTitle()
									+ " - "
									+ LocationList.combine.get(pos)
											.getDrinkList().get(i)
											.getDescription() + "\n";
							Log.e("", LocationList.combine.get(pos)
									.getDrinkList().get(i).getDescription());
						} else {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getDrinkList().get(i).getTitle()
									+ "\n";
						}

						count++;

					}
				}
				body += temp + "\n\n";

			}
			// Food uses the same rule as drinks; no log line is written for its descriptions.
			if (LocationList.combine.get(pos).getFoodList() != null) {

				temp = "\t\t\t\t\t\tFood Specials:\n";
				count = 0;
				for (int i = 0; i < LocationList.combine.get(pos).getFoodList()
						.size(); i++) {
					if (!(LocationList.combine.get(pos).getFoodList().get(i)
							.getTitle().equals(""))
							&& !(LocationList.combine.get(pos).getFoodList()
									.get(i).getTitle().equals("null"))) {

						if (!(LocationList.combine.get(pos).getFoodList()
								.get(i).getDescription().equalsIgnoreCase(""))
								&& !(LocationList.combine.get(pos)
										.getFoodList().get(i).getDescription()
										.equalsIgnoreCase("null"))) {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getFoodList().get(i).getTitle()
									+ " - "
									+ LocationList.combine.get(pos)
											.getFoodList().get(i)
											.getDescription() + "\n";
						} else {
							temp += "\u25CF "
									+ LocationList.combine.get(pos)
											.getFoodList().get(i).getTitle()
									+ "\n";
						}

						count++;

					}
				}
				body += temp + "\n\n";

			}

			// The description is appended last, with tabs and newlines removed; carriage returns
			// are kept here, unlike in fillData.
			if (!(LocationList.combine.get(pos).getDescription().equals(""))
					&& !(LocationList.combine.get(pos).getDescription()
							.equals("null"))) {

				body += "\t\t\t\t\t\tDescription:\n\n";
				String temp1 = LocationList.combine.get(pos).getDescription();
				temp1 = temp1.replace("\t", "");
				temp1 = temp1.replace("\n", "");

				body += temp1;

			}

			// The message/rfc822 type steers the chooser toward mail apps, and createChooser shows
			// the picker titled "Send Mail" instead of opening a default app.
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
			sendIntent.putExtra(Intent.EXTRA_TEXT, body);
			sendIntent.setType("message/rfc822");
			startActivity(Intent.createChooser(sendIntent, "Send Mail"));

			dialogTextAdd.dismiss();
		}

	}

	/**
	 * Builds a new share popup each time it is called and rebinds the four share buttons and
	 * cancel to this listener. onClick then tells them apart by reference, so these fields must be
	 * set before the popup can be used.
	 */
	private void openShareDialog() {

		LayoutInflater factory = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View view = factory.inflate(R.layout.tfsharepopup, null);

		dialogTextAdd = new Dialog(LocationDetail.this);

		dialogTextAdd.setTitle("Share this screen via");

		dialogTextAdd.setContentView(view);
		dialogTextAdd.show();

		btnFacebook = (ImageButton) view.findViewById(R.id.btnFacebook);
		btnSMS = (ImageButton) view.findViewById(R.id.btnSMS);
		btnTwitter = (ImageButton) view.findViewById(R.id.btnTwitter);
		btnMail = (ImageButton) view.findViewById(R.id.btnMail);
		btnCancelP = (Button) view.findViewById(R.id.btnCancelP);

		btnCancelP.setOnClickListener(this);
		btnFacebook.setOnClickListener(this);
		btnSMS.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnMail.setOnClickListener(this);

	}

	/**
	 * Repeats onCreate's flag-to-file mapping to reload the background; a change to the mapping
	 * must be made in both places.
	 */
	@Override
	public void call() {
		String imageNmae = "";
		if (screenFlag == 1) {
			imageNmae = "android_tf_details_locate_screen.png";
		} else if (screenFlag == 2) {
			imageNmae = "android_f_list_est_screen.png";
		} else if (screenFlag == 3) {
			imageNmae = "android_fav_est_screen.png";
		}

		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/" + imageNmae);
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/" + imageNmae)));
		}
	}

	/**
	 * The thread only posts a runnable to the UI thread, so all views are built on the main
	 * thread. The progress dialog created here is dismissed at the end of that runnable. The three
	 * list containers get rows appended, so calling this twice would duplicate them.
	 */
	private void fillData() {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		Thread thread = new Thread(new Runnable() {
			public void run() {

				runOnUiThread(new Runnable() {
					public void run() {
						TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
						TextView txtAddress = (TextView) findViewById(R.id.txtAddress);
						TextView txtDistance = (TextView) findViewById(R.id.txtDistance);

						LinearLayout lnrLine3 = (LinearLayout) findViewById(R.id.lnrLine3);
						LinearLayout lnrRestaurant = (LinearLayout) findViewById(R.id.lnrRestaurant);

						LinearLayout lnrTonighEvent = (LinearLayout) findViewById(R.id.lnrTonighEvent);
						LinearLayout lnrDrinkSpecial = (LinearLayout) findViewById(R.id.lnrDrinkSpecial);
						LinearLayout lnrFoodSpecial = (LinearLayout) findViewById(R.id.lnrFoodSpecial);

						txtTitle.setText(LocationList.combine.get(pos)
								.getTitle());
						txtAddress.setText(LocationList.combine.get(pos)
								.getAddress());

						String tempDistance = "";
						// A distance unit of "k" (any case) labels kilometres; any other value
						// labels miles.
						if (ConstantData.distance.equalsIgnoreCase("k")) {
							tempDistance = " kms";
						} else {
							tempDistance = " miles";
						}
						// Distances of four characters or fewer, such as "3.25", are shown
						// unchanged; a longer whole number part is kept whole.
						if (LocationList.combine.get(pos).getDistance()
								.length() > 4) {
							// Worked examples: "12.345" keeps "12.3", because it contains a dot
							// and does not end with one. "123.45" cuts to "123." and falls back to
							// the split, giving "123". "12345" has no dot in "1234", so the split
							// returns the whole "12345".
							String temp = LocationList.combine.get(pos)
									.getDistance().substring(0, 4);
							if (temp.contains(".") && !temp.endsWith(".")) {
								txtDistance.setText("Distance to Club :"
										+ temp + tempDistance);
							} else {
								txtDistance
										.setText("Distance to Club :"
												+ LocationList.combine.get(pos)
														.getDistance().split("\\.")[0]
												+ tempDistance);
							}

						} else {
							txtDistance.setText("Distance to Club :"
									+ LocationList.combine.get(pos)
											.getDistance() + tempDistance);
						}

						// The description block is shown only for a non-null value that is neither
						// "" nor "null". Tabs, newlines and carriage returns are removed, so
						// separate lines run together without a space.
						if (!(LocationList.combine.get(pos).getDescription() == null)
								&& !(LocationList.combine.get(pos)
										.getDescription()
										.equalsIgnoreCase(""))
								&& !(LocationList.combine.get(pos)
										.getDescription()
										.equalsIgnoreCase("null"))) {
							lnrLine3.setVisibility(View.VISIBLE);
							lnrRestaurant.setVisibility(View.VISIBLE);
							TextView txtRestaurant = (TextView) findViewById(R.id.txtRestaurant);
							String description = LocationList.combine.get(pos)
									.getDescription();

							description = description.replace("\t", "");
							description = description.replace("\n", "");
							description = description.replace("\r", "");

							txtRestaurant.setText(description);
						} else {
							lnrLine3.setVisibility(View.GONE);
							lnrRestaurant.setVisibility(View.GONE);
						}

						// Each event with a usable name becomes a white row in sp-sized text,
						// using the same start-time rule as the mail body. When no row is added,
						// or the list is null or empty, a single "Coming Soon" placeholder is
						// added instead.
						if ((LocationList.combine.get(pos).getEventList() != null)
								&& (LocationList.combine.get(pos)
										.getEventList().size() > 0)) {
							for (int i = 0; i < LocationList.combine.get(pos)
									.getEventList().size(); i++) {
								Log.e("title", LocationList.combine.get(pos)
										.getEventList().get(i).getEventname());
								if (!(LocationList.combine.get(pos)
										.getEventList().get(i).getEventname() == null)
										&& !(LocationList.combine.get(pos)
												.getEventList().get(i)
												.getEventname().equals(""))
										&& !(LocationList.combine.get(pos)
												.getEventList().get(i)
												.getEventname().equals("null"))) {
									TextView txtEvent = new TextView(
											LocationDetail.this);
									txtEvent.setTextColor(getResources()
											.getColor(R.color.white));
									txtEvent.setTextSize(16);

									if (!(LocationList.combine.get(pos)
											.getEventList().get(i)
											.getEventstart()
											.equalsIgnoreCase(""))
											&& !(LocationList.combine
													.get(pos).getEventList()
													.get(i).getEventstart()
													.equalsIgnoreCase("null"))
											&& !(LocationList.combine
													.get(pos).getEventList()
													.get(i).getIsPreloaded()
													.equalsIgnoreCase("0"))) {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getEventList().get(i)
														.getEventname()
												+ " - "
												+ LocationList.combine
														.get(pos)
														.getEventList().get(i)
														.getEventstart());
									} else {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getEventList().get(i)
														.getEventname());
									}

									lnrTonighEvent.addView(txtEvent);
								}
							}
							// Reached when every event name was null, "" or "null"; the container
							// still gets the placeholder, so the section is never blank.
							if (lnrTonighEvent.getChildCount() <= 0) {
								TextView txtEvent = new TextView(
										LocationDetail.this);
								txtEvent.setTextColor(getResources().getColor(
										R.color.white));
								txtEvent.setTextSize(16);
								txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
								lnrTonighEvent.addView(txtEvent);
							}

						} else {
							TextView txtEvent = new TextView(
									LocationDetail.this);
							txtEvent.setTextColor(getResources().getColor(
									R.color.white));
							txtEvent.setTextSize(16);
							txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
							lnrTonighEvent.addView(txtEvent);
						}

						// Drink rows append the description when it is neither "" nor "null", and
						// fall back to the placeholder in the same cases as events.
						if ((LocationList.combine.get(pos).getDrinkList() != null)
								&& (LocationList.combine.get(pos)
										.getDrinkList().size() > 0)) {
							for (int i = 0; i < LocationList.combine.get(pos)
									.getDrinkList().size(); i++) {
								Log.e("title", LocationList.combine.get(pos)
										.getDrinkList().get(i).getTitle());
								if (!(LocationList.combine.get(pos)
										.getDrinkList().get(i).getTitle() == null)
										&& !(LocationList.combine.get(pos)
												.getDrinkList().get(i)
												.getTitle().equals(""))
										&& !(LocationList.combine.get(pos)
												.getDrinkList().get(i)
												.getTitle().equals("null"))) {
									TextView txtEvent = new TextView(
											LocationDetail.this);
									txtEvent.setTextColor(getResources()
											.getColor(R.color.white));
									txtEvent.setTextSize(16);
									if (!(LocationList.combine.get(pos)
											.getDrinkList().get(i)
											.getDescription()
											.equalsIgnoreCase(""))
											&& !(LocationList.combine
													.get(pos).getDrinkList()
													.get(i).getDescription()
													.equalsIgnoreCase("null"))) {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getDrinkList().get(i)
														.getTitle()
												+ " - "
												+ LocationList.combine
														.get(pos)
														.getDrinkList().get(i)
														.getDescription());
									} else {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getDrinkList().get(i)
														.getTitle());
									}

									lnrDrinkSpecial.addView(txtEvent);
								}
							}

							if (lnrDrinkSpecial.getChildCount() <= 0) {
								TextView txtEvent = new TextView(
										LocationDetail.this);
								txtEvent.setTextColor(getResources().getColor(
										R.color.white));
								txtEvent.setTextSize(16);
								txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
								lnrDrinkSpecial.addView(txtEvent);
							}

						} else {

							TextView txtEvent = new TextView(
									LocationDetail.this);
							txtEvent.setTextColor(getResources().getColor(
									R.color.white));
							txtEvent.setTextSize(16);
							txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
							lnrDrinkSpecial.addView(txtEvent);
						}

						// Food rows follow the same rules as drink rows.
						if ((LocationList.combine.get(pos).getFoodList() != null)
								&& (LocationList.combine.get(pos).getFoodList()
										.size() > 0)) {
							for (int i = 0; i < LocationList.combine.get(pos)
									.getFoodList().size(); i++) {
								Log.e("title", LocationList.combine.get(pos)
										.getFoodList().get(i).getTitle());
								if (!(LocationList.combine.get(pos)
										.getFoodList().get(i).getTitle() == null)
										&& !(LocationList.combine.get(pos)
												.getFoodList().get(i)
												.getTitle().equals(""))
										&& !(LocationList.combine.get(pos)
												.getFoodList().get(i)
												.getTitle().equals("null"))) {
									TextView txtEvent = new TextView(
											LocationDetail.this);
									txtEvent.setTextColor(getResources()
											.getColor(R.color.white));
									txtEvent.setTextSize(16);
									if (!(LocationList.combine.get(pos)
											.getFoodList().get(i)
											.getDescription()
											.equalsIgnoreCase(""))
											&& !(LocationList.combine
													.get(pos).getFoodList()
													.get(i).getDescription()
													.equalsIgnoreCase("null"))) {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getFoodList().get(i)
														.getTitle()
												+ " - "
												+ LocationList.combine
														.get(pos)
														.getFoodList().get(i)
														.getDescription());
									} else {
										txtEvent.setText("\u25CF "
												+ LocationList.combine
														.get(pos)
														.getFoodList().get(i)
														.getTitle());
									}

									lnrFoodSpecial.addView(txtEvent);
								}
							}
							if (lnrFoodSpecial.getChildCount() <= 0) {
								TextView txtEvent = new TextView(
										LocationDetail.this);
								txtEvent.setTextColor(getResources().getColor(
										R.color.white));
								txtEvent.setTextSize(16);
								txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
								lnrFoodSpecial.addView(txtEvent);
							}

						} else {
							TextView txtEvent = new TextView(
									LocationDetail.this);
							txtEvent.setTextColor(getResources().getColor(
									R.color.white));
							txtEvent.setTextSize(16);
							txtEvent.setText("\u25CF Coming Soon - Ask your Server!");
							lnrFoodSpecial.addView(txtEvent);
						}

						// Dismissed only after all three sections are filled, still on the UI
						// thread.
						progressDialog.dismiss();
					}
				});
			}

		});
		thread.start();
	}

	/**
	 * The cached flag and the button change only when the server answers status "1". The progress
	 * dialog is dismissed whatever the answer, a failed request or an unreadable reply included.
	 */
	private void setAsFav() {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					// The venue is identified by its getUserid() value and the app user by
					// ConstantData.uid, both sent as a one-element JSON array in the bulk_data
					// query parameter.
					String url = ConstantData.serverURL
							+ "ws_userfav.php?bulk_data=[{\"userid\":\""
							+ LocationList.combine.get(pos).getUserid()
							+ "\",\"appuserid\":\"" + ConstantData.uid + "\"}]";
					// Runs on the worker thread; the raw reply is handed to the UI runnable, which
					// parses it there.
					final String result = IOUtils.MakeRequest(url);

					runOnUiThread(new Runnable() {
						public void run() {

							try {
								// The reply is expected to be a JSON array whose first object
								// holds "status"; only that element is read, and any parse error
								// lands in the catch without changing the state.
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObj;

								jsonObj = jsonArray.getJSONObject(0);
								String status = jsonObj.getString("status");

								if (status.equalsIgnoreCase("1")) {
									LocationList.combine.get(pos)
											.setIsfav(true);
									btnFaves.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.favebtn));
									HomeScreen.tracker.trackEvent("Favorite_click",// Category
											LocationList.combine.get(pos).getTitle() + " is added to Favorite", // Action
											ConstantData.UDID, 1);// Value
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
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

	/**
	 * Same pattern as setAsFav, but it calls the ws_favop endpoint, sending the venue's userid as
	 * "favid" and the user id as "appuser_id". Only status "1" clears the flag, swaps the star and
	 * shows a confirmation; any other status changes nothing.
	 */
	private void removeAsFav() {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		Thread thread = new Thread(new Runnable() {
			public void run() {
				try {

					String url = ConstantData.serverURL
							+ "ws_favop.php?bulk_data=[{\"favid\":\""
							+ LocationList.combine.get(pos).getUserid()
							+ "\",\"appuser_id\":\"" + ConstantData.uid + "\"}]";
					final String result = IOUtils.MakeRequest(url);

					runOnUiThread(new Runnable() {
						public void run() {

							try {
								JSONArray jsonArray = new JSONArray(result);
								JSONObject jsonObj;

								jsonObj = jsonArray.getJSONObject(0);
								String status = jsonObj.getString("status");

								if (status.equalsIgnoreCase("1")) {
									btnFaves.setBackgroundDrawable(getResources().getDrawable(
											R.drawable.favebtn_f));
									LocationList.combine.get(pos).setIsfav(
											false);
									HomeScreen.tracker.trackEvent("Favorite_click",// Category
											LocationList.combine.get(pos).getTitle() + " is removed from Favorite", // Action
											ConstantData.UDID, 1);// Value
									ShowMessage(
											"",
											"This location has been removed from your Favorites list.");
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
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

	/**
	 * Plain alert whose OK button has an empty handler, so pressing it only closes the dialog.
	 */
	private void ShowMessage(String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);
		a.setButton("OK", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		a.show();
	}

	/**
	 * Yes dials immediately through ACTION_CALL, which needs the CALL_PHONE permission. If the
	 * phone number is "" or "null", Yes does nothing. No just closes the dialog.
	 */
	private void ShowPhonePopUp(String title, String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		AlertDialog a = b.create();
		a.setTitle(title);
		a.setMessage(message);
		a.setButton("Yes", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {

				if (!(LocationList.combine.get(pos).getPhone().equals(""))
						&& !(LocationList.combine.get(pos).getPhone()
								.equals("null"))) {

					HomeScreen.tracker.trackEvent("Call_click",// Category
							"Call", // Action
							ConstantData.UDID, 1);// Value

					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"
							+ LocationList.combine.get(pos).getPhone()));
					startActivity(intent);

				}

			}
		});

		a.setButton2("No", new AlertDialog.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});

		a.show();
	}

	/**
	 * Handles every request code the same way: only RESULT_CANCELED acts, passing the cancellation
	 * up and closing this screen with openFlag true. RESULT_OK leaves this screen open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_CANCELED) {
			MapScreen.openFlag = true;
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * The back key does what btnBack does and returns true to consume the event; any other key
	 * returns false and is reported as not handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MapScreen.openFlag = false;
			setResult(RESULT_OK);
			finish();

			flag = true;
		}
		return flag;
	}

	/**
	 * Attaches a banner AdView to lnrAd and requests an ad; any exception is swallowed, so the
	 * screen keeps working without a banner.
	 */
	public void showAdd() {

		try {

			// Create the adView
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

			// Add the adView to it
			lnrAd.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);

		} catch (Exception e) {

		}

	}

	/**
	 * Passed to authorize in the Facebook share branch. On success it reports login to
	 * SessionEvents and runs the same search-then-FBList flow as a valid session. Errors and
	 * cancel are only reported to SessionEvents and logged, with nothing shown to the user.
	 */
	public final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
			Log.e("LOGIN", "SESSON SUCCESS");

			if (Connect.fbDetailList != null
					&& Connect.fbDetailList.size() > 0) {
				Connect.fbDetailList.clear();
			}
			new Thread(new Runnable() {
				public void run() {
					// Runs on a new worker thread because searchPlaces is the network search; its
					// result is checked on the UI thread just as in onClick.
					Connect.fbDetailList = Connect.searchPlaces();
					runOnUiThread(new Runnable() {
						public void run() {
							if (Connect.fbDetailList != null
									&& Connect.fbDetailList.size() > 0) {

								Intent intent = new Intent(LocationDetail.this, FBList.class);
								intent.putExtra("isConnect", false);
								intent.putExtra("screenflag", screenFlag);
								startActivityForResult(intent, 22);
							} else {
								ShowMessage("", "not any list found.");
							}
						}
					});
				}
			}).start();

		}

		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e("LOGIN", "SESSON ERROR");
		}

		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
			Log.e("LOGIN", "DIALOG ERROR");
		}

		public void onCancel() {
			// Cancellation is reported through the login-error path with the text "Action
			// Canceled".
			SessionEvents.onLoginError("Action Canceled");
			Log.e("LOGIN", "ON CANCEL");
		}
	}

}
