/*
 * Loads an RSS feed on a background thread and shows its items in a list, then downloads each
 * item's thumbnail to external storage and refreshes the rows as the images arrive. getRSSFeed
 * fills the shared list. It then starts downloadImageThread, which fills in image paths on the
 * same list objects. After that it hands the list to MyAdapter on the UI thread. Tapping a row
 * opens MediaDetail for a result, and onActivityResult finishes this screen too when that screen
 * reports RESULT_OK. The bottom buttons switch to other sections and close this one.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.application.data.ImageInterface;
import com.application.data.RSSFeedData;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.tf.utill.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements ImageInterface and registers itself with SplashScreen, so that code can call call()
 * to reapply the background image.
 */
public class Media extends Activity implements ImageInterface {

	private MyAdapter adapter;
	private LinearLayout lnrMain;
	/**
	 * Every URL here is fetched in order, and its parsed items are appended to the one combined
	 * list.
	 */
	private final String links[] = { "http://www.mmajunkie.com/news/rss" };
	private ListView listview;
	private Button btnHome, btnList, btnFav, btnConnect;
	/**
	 * Built on the feed thread and displayed by the adapter; the image thread then sets image
	 * paths on its entries in place.
	 */
	private ArrayList<RSSFeedData> list;
	private float density;
	private AdView adView;
	private LinearLayout lnrAd;
	public static int displayWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before setContentView so the theme applies to the layout being inflated.
		setTheme(android.R.style.Theme_Black_NoTitleBar);
		setContentView(R.layout.tfmedia);
		lnrAd = (LinearLayout) findViewById(R.id.lnrAd);
		// Needs lnrAd to be looked up first, because showAdd adds the banner into it.
		showAdd();
		displayWidth = getWindowManager().getDefaultDisplay().getWidth();
		density = getResources().getDisplayMetrics().density;
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);

		// The custom background is optional: it is only applied when the PNG exists on external
		// storage, otherwise the layout's own background stays.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_media_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_media_screen.png")));
		}
		SplashScreen.imageInterface = this;
		listview = (ListView) findViewById(R.id.lstview);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(Media.this, MediaDetail.class);
				// MediaDetail reads the "link" extra to decide which page to load.
				intent.putExtra("link", list.get(position).getLink());
				intent.putExtra("title", list.get(position).getTitle());
				// onActivityResult ignores the request code and only looks at the result code.
				startActivityForResult(intent, 1);

			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		btnList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Media.this, ListScreen.class);
				startActivity(intent);
				// Finishing here keeps this screen off the back stack, so Back from the new
				// section does not return here.
				finish();
			}
		});

		btnFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Media.this, Favourite.class);
				startActivity(intent);
				finish();
			}
		});

		btnConnect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Media.this, Connect.class);
				startActivity(intent);
				finish();
			}
		});
		getRSSFeed();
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
		if (adView != null) {
			adView.destroy();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void call() {
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/android_media_screen.png");
		if (file.exists()) {
			lnrMain.setBackgroundDrawable(new BitmapDrawable(BitmapFactory
					.decodeFile(Environment.getExternalStorageDirectory()
							+ "/background/android_media_screen.png")));
		}

	}

	/**
	 * The dialog shows itself when it is constructed and is dismissed on either path. On success,
	 * the adapter is created on the UI thread. On any exception, such as a network or parse
	 * failure, the list gets no adapter and the error is only printed.
	 */
	private void getRSSFeed() {
		final MyProgressDialog progressDialog = new MyProgressDialog(this);
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// A fresh list on each call, so items from an earlier load are not kept.
					list = new ArrayList<RSSFeedData>();
					for (int i = 0; i < links.length; i++) {
						String tempxml = IOUtils.MakeRequest(links[i]);

						RSSParser parser = new RSSParser();
						parser.parse(new StringReader(tempxml));
						ArrayList<RSSFeedData> templist = parser.getList();
						// A feed that parses to a null list simply adds nothing.
						if (templist != null) {
							for (int j = 0; j < templist.size(); j++) {
								list.add(templist.get(j));
							}
						}
					}
					downloadImageThread();
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapter = new MyAdapter(Media.this, list);
							listview.setAdapter(adapter);
							progressDialog.dismiss();

						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
						}
					});
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Counts images saved since the last list refresh. The download thread increments it and the
	 * UI thread resets it.
	 */
	private int cnt;

	private void downloadImageThread() {
		cnt = 0;
		Thread downloadImage = new Thread(new Runnable() {

			@Override
			public void run() {

				for (int i = 0; i < list.size(); i++) {
					// Only items that have an image link and no saved path yet are downloaded, so
					// items that already have a saved path are skipped.
					if (list.get(i).getImageLink() != null
							&& !list.get(i).getImageLink().equals("")
							&& (list.get(i).getImagePath() == null || list
									.get(i).getImagePath().equals(""))) {
						boolean isTrue = false;
						// A picture that still fails after three tries is left out.
						int tries = 0;

						// The file name is the link's last path segment, for example "a/b/c.jpg"
						// gives "c.jpg". Two links ending in the same name write to the same file.
						String imagePath = getImageName(list.get(i)
								.getImageLink());
						imagePath = imagePath.trim();

						// fetch reports failure by returning false as well as by exceptions. The
						// loop condition therefore retries on either, and tries goes 1, 2, 3,
						// stopping after the third failed attempt.
						do {
							try {
								isTrue = fetch(list.get(i).getImageLink(),
										imagePath);
								if (isTrue) {
									cnt++;
									// The absolute path stored here is what getView decodes, and a
									// non-empty value marks the image as done.
									list.get(i).setImagePath(
											Environment
													.getExternalStorageDirectory()
													+ "/tfthumb/" + imagePath);
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											// Refreshes only after every second saved image, to
											// batch list redraws.
											if (cnt >= 2) {
												cnt = 0;
												synchronized (listview) {
													adapter.notifyDataSetChanged();
												}
											}
										}
									});

								}
							} catch (MalformedURLException e) {
								isTrue = false;
								e.printStackTrace();
							} catch (IOException e) {
								isTrue = false;
								e.printStackTrace();
							}
						} while (!isTrue && ++tries < 3);
					}
				}

				// Final refresh for any leftover count. For example, with 5 images the list
				// redraws after images 2 and 4, and this catches image 5.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (cnt > 0) {
							cnt = 0;
							synchronized (listview) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				});
			}
		});
		downloadImage.start();
	}

	/**
	 * Inflates a new row for every position without reusing convertView. It takes its count from
	 * the outer list, which getRSSFeed passes in as datarow.
	 */
	class MyAdapter extends BaseAdapter {
		Activity act;
		List<RSSFeedData> datarow = null;

		public MyAdapter(Activity act, List<RSSFeedData> datarow) {
			this.act = act;
			this.datarow = datarow;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View vi = inflater.inflate(R.layout.tfmediarow, null);

			TextView txtTime = (TextView) vi.findViewById(R.id.txtTime);
			ImageView imgUser = (ImageView) vi.findViewById(R.id.imgUser);
			LinearLayout lnrProgress = (LinearLayout) vi
					.findViewById(R.id.lnrProgress);

			LinearLayout lnrTitle = (LinearLayout) vi
					.findViewById(R.id.lnrTitle);
			LinearLayout lnrDescription = (LinearLayout) vi
					.findViewById(R.id.lnrDescription);

			LinearLayout llContent = new LinearLayout(Media.this);
			ViewGroup.LayoutParams llParms = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			llContent.setLayoutParams(llParms);
			llContent.setOrientation(LinearLayout.VERTICAL);

			// The title is limited to three lines, with "..." when it is cut.
			final TextViewMultilineEllipse tv1 = new TextViewMultilineEllipse(
					Media.this);
			ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv1.setLayoutParams(params);
			tv1.setText(datarow.get(position).getTitle().trim());
			tv1.setEllipsis("...");
			tv1.setMaxLines(3);
			Log.e("title", datarow.get(position).getTitle());
			lnrTitle.addView(tv1);

			final TextViewMultilineEllipse tv2 = new TextViewMultilineEllipse(
					Media.this);
			ViewGroup.LayoutParams params2 = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tv2.setLayoutParams(params2);
			Log.e("descriptions", datarow.get(position).getDescription());
			tv2.setText(datarow.get(position).getDescription().trim());
			Log.e("Description", datarow.get(position).getDescription());
			tv2.setEllipsis("...");
			tv2.setBold();
			// The description gets what remains of a four-line budget. A one-line title leaves
			// three description lines, and a three-line title leaves one.
			tv2.setMaxLines(4 - tv1.getNumLines());
			lnrDescription.addView(tv2);
			// The literal string "null" counts as no image. If there is a link but no saved path
			// yet, the progress area stays visible until a later refresh finds the path.
			if (datarow.get(position).getImageLink() != null
					&& !datarow.get(position).getImageLink().equals("null")
					&& !datarow.get(position).getImageLink().trim().equals("")) {
				if (datarow.get(position).getImagePath() != null
						&& !datarow.get(position).getImagePath().equals("")) {
					lnrProgress.setVisibility(View.GONE);
					imgUser.setBackgroundDrawable(new BitmapDrawable(
							BitmapFactory.decodeFile(datarow.get(position)
									.getImagePath())));
				}
			} else {
				lnrProgress.setVisibility(View.GONE);
			}

			try {
				// Parses RFC 822 style dates such as "Mon, 02 Jan 2012 10:00:00 GMT". The English
				// locale is needed for the day and month names.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
				DateFormat dateFormat = DateFormat.getDateInstance(
						DateFormat.FULL, Locale.getDefault());
				formatter.setTimeZone(TimeZone.getDefault());
				Date t1 = formatter.parse(datarow.get(position).getPubDate()
						.trim());
				long rightNow = new Date().getTime();
				// Elapsed seconds, truncated to whole minutes, hours and days below.
				long secounds = (rightNow - t1.getTime()) / 1000;
				int min = (int) secounds / 60;
				int hours = (int) secounds / 3600;
				int day = (int) secounds / 86400;
				// For example, 90 minutes gives hours 1 and shows "1 hour ago", 150 minutes shows
				// "2 hours ago", and 30 hours shows "1 day ago". Zero, one or a negative number of
				// minutes (a future date) falls to "1 minute ago". If parsing fails, the error is
				// logged and the layout's default time text stays.
				if (min > 1 && min < 60) {
					txtTime.setText(min + " minutes ago");
				} else if (hours < 2 && min >= 60) {
					txtTime.setText("1 hour ago");
				} else if (hours >= 2 && hours < 24) {
					txtTime.setText(hours + " hours ago");
				} else if (day < 2 && hours >= 24) {
					txtTime.setText("1 day ago");
				} else if (day >= 2) {
					txtTime.setText(day + " days ago");
				} else if (min <= 1) {
					txtTime.setText("1 minute ago");
				}
			} catch (Exception e) {
				Log.e("getview", e.toString());
			}
			return vi;
		}
	}

	/**
	 * MediaDetail returns RESULT_OK when the user jumps to another section, so this screen closes
	 * too instead of reappearing on Back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Cuts everything up to the last "/". A string without "/" comes back unchanged, and a
	 * trailing "/" gives an empty string.
	 */
	public static String getImageName(String path) {
		while (path.indexOf("/") != -1) {
			path = path.substring(path.indexOf("/") + 1, path.length());
		}
		return path;
	}

	/**
	 * Copies the URL's content into the tfthumb folder in 1 KB chunks. Every exception is caught
	 * and logged inside, so failure reaches the caller as false.
	 */
	public boolean fetch(String downloadUrl, String thumbName)
			throws MalformedURLException, IOException {

		try {
			URL url = new URL(downloadUrl);
			URLConnection conexion = url.openConnection();
			conexion.connect();
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/tfthumb/");
			// Creates a single directory level, under the external storage root.
			if (!file.isDirectory()) {
				file.mkdir();
			}
			InputStream input = new BufferedInputStream(url.openStream());
			OutputStream output = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/tfthumb/"
							+ thumbName);

			byte data[] = new byte[1024];
			int count;

			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();
			return true;
		} catch (Exception e) {
			Log.e("Error goes here:.", "" + e);
		}
		return false;
	}

	/**
	 * Builds a banner ad inside lnrAd. Any failure is ignored, so the screen still loads without
	 * the ad.
	 */
	public void showAdd() {
		try {
			adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			lnrAd.addView(adView);
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} catch (Exception e) {
		}
	}
}
