/*
 * An Android screen that lists events, food or drinks and lets the user pick several, then hands
 * the picks back to the screen that started it. The "event" extra chooses the list. The list is
 * copied from the matching static list on HomeScreen, de-duplicated by name ignoring case and
 * sorted, and that list's entry 0 is put back on top as a row that selects or clears every entry.
 * A letter strip scrolls to the first name with the touched letter. Back writes each pick back
 * into the HomeScreen list and returns the names and quoted ids as the result.
 */
package com.application.tf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EventData;
import com.application.data.FoodData;
import com.application.data.ImageInterface;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/*
 * MenuDetail screen contains Listing Of Events, Food or Drinks As per 
 * Main Menu Option Selected; the selected items are returned to the caller.
 */
public class MenuDetail extends Activity implements ImageInterface {
	private Button btnBack, btnHome, btnList, btnFav, btnMedia, btnConnect;
	private LinearLayout lnrList,lnrAd;
	/**
	 * event holds the "event" extra ("event", "food" or "drink"), which picks the branch in
	 * filllist, the touch strip and sendData2Parent; category is read from the extras only on the
	 * drink branch.
	 */
	private String event,category;
	private ScrollView scrollView;
	private LinearLayout alphabetlayout = null;
	private SimpleAdapter data;
	/**
	 * Set from the "flag" extra; 1, 2 or 3 picks the background image file, and any other value
	 * leaves the file name empty.
	 */
	private int flag;
	private String[] alphabets = null;
	/**
	 * Letter-strip index last acted on during a drag. ACTION_DOWN resets it to -1, so a new
	 * gesture starts fresh.
	 */
	private int preIndex = -1;
	private LinearLayout lnrMain;
	private String[] list = { "All", "UFC 136 Edgar vs Maynard ||| Oct 08",
			"UFC 137 St-Pierre vs condit Oct 29", "", "", "", "", "", "", "",
			"", "" };
	/**
	 * Local, de-duplicated and sorted copies of the HomeScreen lists. Each row's tag is an index
	 * into one of these. They stay null for the branches not shown, and sendData2Parent sets them
	 * back to null.
	 */
	private ArrayList<EventData> eventList;
	private ArrayList<FoodData> foodList;
	private ArrayList<FoodData> drinkList;
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity as SplashScreen's ImageInterface receiver. call() below reloads
		// the background from the same flag.
		SplashScreen.imageInterface = this;
		setContentView(R.layout.tfdetail);
		lnrAd=(LinearLayout)findViewById(R.id.lnrAd);
		// Must follow the lookup of lnrAd, because showAdd adds the banner into that layout.
		showAdd();
		// getExtras() is null when the intent carries no extras, so starting this screen without a
		// "flag" extra throws here.
		flag = getIntent().getExtras().getInt("flag");
		lnrMain = (LinearLayout) findViewById(R.id.lnrMain);
		String imageNmae = "";
		if (flag == 1) {
			imageNmae = "android_tf_event_screen.png";
		} else if (flag == 2) {
			imageNmae = "android_food_special_screen.png";
		} else if (flag == 3) {
			imageNmae = "android_drink_details_screen.png";
		}
		// The background is read from the external storage "background" folder and is set only
		// when that file exists; otherwise the layout's own background stays.
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/" + (imageNmae));
		if (file.exists()) {
			lnrMain
					.setBackgroundDrawable(new BitmapDrawable(
							BitmapFactory
									.decodeFile(Environment
											.getExternalStorageDirectory()
											+ "/background/"
											+ (imageNmae))));
		}

		SplashScreen.imageInterface = this;
		// setDictionary adds an "All" view before these, so the strip has 27 children: index 0 is
		// "All" and index 1 is "A".
		alphabets = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I",
				"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
				"V", "W", "X", "Y", "Z" };
		alphabetlayout = (LinearLayout) findViewById(R.id.alphabetLayout);
		// Brings the letter strip in front of its siblings so it receives touches and is drawn
		// over the list.
		alphabetlayout.bringToFront();
		setDictionary(alphabets, alphabets);

		lnrList = (LinearLayout) findViewById(R.id.lnrList);

		// Must be read before filllist. The touch listener set up above reads it only when
		// touched, so the earlier setDictionary call is fine. A missing extra leaves it null, and
		// the equals calls would then throw.
		event = getIntent().getExtras().getString("event");
		scrollView = (ScrollView) findViewById(R.id.ScrollView01);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnList = (Button) findViewById(R.id.btnList);
		btnFav = (Button) findViewById(R.id.btnFav);
		btnMedia = (Button) findViewById(R.id.btnMedia);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnBack = (Button) findViewById(R.id.ibtnBack);
		// Runs after btnBack is found, because filllist changes btnBack's background when an entry
		// is already selected.
		filllist();

		// The Back button and the hardware back key (onKeyDown) both return the picks through
		// sendData2Parent.
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendData2Parent();
			}
		});
		// These tab buttons finish without setResult, so the caller gets a cancelled result with
		// no picks, and the HomeScreen lists keep their earlier selections.
		btnList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MenuDetail.this, ListScreen.class);
				startActivity(intent);
				finish();
			}
		});
		btnFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MenuDetail.this, Favourite.class);
				startActivity(intent);
				finish();
			}
		});
		btnMedia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MenuDetail.this, Media.class);
				startActivity(intent);
				finish();
			}
		});
		btnConnect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MenuDetail.this, Connect.class);
				startActivity(intent);
				finish();
			}
		});

	}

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
	 * Back is consumed and returns the picks. Other keys return false without calling the
	 * superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendData2Parent();
			flag = true;
		}
		return flag;
	}

	/**
	 * Rebuilds the letter strip: an "All" view, then one view per tag showing value[i], each 16dp
	 * tall. The touch listener finds the touched view as y / height. With density 2, height is
	 * 32px, so a touch at y=100 gives index 3, which is "C". value must be at least as long as
	 * tag; otherwise the loop throws, the catch below ends the build, and the strip is left partly
	 * built.
	 */
	public void setDictionary(String value[], String tag[]) {

		final float SCALE = getResources().getDisplayMetrics().density;
		try {
			int height = (int) (16 * SCALE);
			alphabetlayout.removeAllViews();
			TextView txtLetter1 = new TextView(MenuDetail.this);
			txtLetter1.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, height));
			txtLetter1.setText("All");
			txtLetter1.setTextSize(12);
			txtLetter1.setTextColor(getResources().getColor(R.color.alpha));
			txtLetter1.setTypeface(Typeface.DEFAULT_BOLD);
			txtLetter1.setGravity(Gravity.CENTER_HORIZONTAL);
			txtLetter1.setTag("All");
			alphabetlayout.addView(txtLetter1);
			for (int i = 0; i < tag.length; i++) {
				TextView txtLetter = new TextView(MenuDetail.this);
				txtLetter.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, height));
				txtLetter.setText(value[i]);
				txtLetter.setTextSize(12);
				txtLetter
						.setTextColor(getResources().getColor(R.color.alpha));
				txtLetter.setTypeface(Typeface.DEFAULT_BOLD);
				txtLetter.setGravity(Gravity.CENTER_HORIZONTAL);
				txtLetter.setTag(tag[i]);
				alphabetlayout.addView(txtLetter);
			}
			alphabetlayout.setOnTouchListener(new LinearLayout.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motionEvent) {

					if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

						alphabetlayout
								.setBackgroundResource(R.drawable.framebg);
						preIndex = -1;
						float y = motionEvent.getY();
						// No lower bound is applied on ACTION_DOWN; only an index past the last
						// child is pulled back to the last one.
						int index = (int) (y / height);
						if (index >= alphabetlayout.getChildCount()) {
							index = alphabetlayout.getChildCount() - 1;
						}
						// The tag is used as a case-sensitive prefix, so "A" does not find names
						// that start with "a", and the "All" view finds names that start with
						// "All".
						String letter = alphabetlayout.getChildAt(index)
								.getTag().toString();

						Log.e("letter", letter + "?????????????????????????");

						// The scan starts at 1, which skips the entry that sendData2Parent and the
						// select-all row treat as a header. Child i is entry i only while every
						// earlier entry has a row. The scroll offset is the row height times i, so
						// rows must be equal in height; a 48px row at i=5 scrolls to 240. The null
						// checks skip lists that sendData2Parent has already dropped.
						if (event.equals("event") && eventList != null) {
							for (int i = 1; i < eventList.size(); i++) {
								if (eventList.get(i).getEventname().startsWith(
										letter)) {
									lnrList.getChildAt(i).requestFocus();
									scrollView.scrollTo(0, lnrList
											.getChildAt(i).getHeight() * i);
									break;
								}
							}
						} else if (event.equals("food") && foodList != null) {
							for (int i = 1; i < foodList.size(); i++) {
								if (foodList.get(i).getTitle().startsWith(
										letter)) {
									lnrList.getChildAt(i).requestFocus();
									scrollView.scrollTo(0, lnrList
											.getChildAt(i).getHeight() * i);
									break;
								}
							}
						} else if (event.equals("drink") && drinkList != null) {
							for (int i = 1; i < drinkList.size(); i++) {
								if (drinkList.get(i).getTitle().startsWith(
										letter)) {
									lnrList.getChildAt(i).requestFocus();
									scrollView.scrollTo(0, lnrList
											.getChildAt(i).getHeight() * i);
									break;
								}
							}
						}
					}

					// Lifting the finger removes the highlight that ACTION_DOWN set.
					if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
						alphabetlayout.setBackgroundDrawable(null);
					}

					// A drag scrolls only when the finger reaches a different letter. The first
					// move after ACTION_DOWN only records the index, because DOWN has already
					// scrolled to that letter.
					if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
						float y = motionEvent.getY();
						int index = (int) (y / height);
						if (index < 1) {
							index = 0;
						} else if (index >= alphabetlayout.getChildCount()) {
							index = alphabetlayout.getChildCount() - 1;
						}
						if (preIndex == -1) {
							preIndex = index;
						}
						if (preIndex != index) {
							preIndex = index;
							String letter = alphabetlayout.getChildAt(index)
									.getTag().toString();
							if (event.equals("event") && eventList != null) {
								for (int i = 1; i < eventList.size(); i++) {
									if (eventList.get(i).getEventname()
											.startsWith(letter)) {
										lnrList.getChildAt(i).requestFocus();
										scrollView.scrollTo(0, lnrList
												.getChildAt(i).getHeight()
												* i);
										break;
									}
								}
								return true;
							} else if (event.equals("food")
									&& foodList != null) {
								for (int i = 1; i < foodList.size(); i++) {
									if (foodList.get(i).getTitle().startsWith(
											letter)) {
										lnrList.getChildAt(i).requestFocus();
										scrollView.scrollTo(0, lnrList
												.getChildAt(i).getHeight()
												* i);
										break;
									}
								}
								return true;
							} else if (event.equals("drink")
									&& drinkList != null) {
								for (int i = 1; i < drinkList.size(); i++) {
									if (drinkList.get(i).getTitle()
											.startsWith(letter)) {
										lnrList.getChildAt(i).requestFocus();
										scrollView.scrollTo(0, lnrList
												.getChildAt(i).getHeight()
												* i);
										break;
									}
								}
								return true;
							}
						}
					}

					// Every path returns true, so the strip consumes its whole gesture and nothing
					// underneath sees it.
					return true;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void filllist() {		
		// Builds the rows for the current list. count counts the data rows, including the top row,
		// and sets how many blank rows are added at the end.
		lnrList.removeAllViews();
		int count = 0;
		if (event.equals("event") && HomeScreen.eventList != null) {
			eventList = new ArrayList<EventData>();
			// Index 0 is skipped here and put back after the sort. checkDuplicateEvent scans the
			// list built so far, so the first entry of each name, ignoring case, is kept; later
			// entries with that name are folded into it.
			for (int i = 1; i < HomeScreen.eventList.size(); i++) {
				// removed duplicate event name here
				if (checkDuplicateEvent(HomeScreen.eventList.get(i)
						.getEventname()))
					eventList.add(HomeScreen.eventList.get(i));
			}
			// Sorted by case-sensitive name, and only then is HomeScreen's entry 0 put in front,
			// so it always stays the top row. HomeScreen.eventList must hold at least one entry.
			Collections.sort(eventList, sortEventList);
			eventList.add(0, HomeScreen.eventList.get(0));

			for (int i = 0; i < eventList.size(); i++) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tfmenudetailrow, null);
				// The tag is the list index, not the child index, because entries with an empty or
				// "null" name get no row.
				view.setTag("" + i);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isFinishing())
							return;
						int pos = Integer.parseInt(v.getTag().toString());
						int tempcount = 0;
						// Row 0, or any row while entry 0 is selected, acts as select-all. If
						// entry 0 is selected, every entry is cleared; otherwise every entry is
						// selected. So once all are selected, tapping any row clears them all.
						if (pos == 0 || eventList.get(0).isSelected()) {
							pos = 0;
							if (eventList.get(pos).isSelected()) {
								for (int j = 0; j < eventList.size(); j++) {
									eventList.get(j).setSelected(false);
									// tempcount follows the rows: an entry with an empty name, or
									// "null", has none.
									if (!eventList.get(j).getEventname().equalsIgnoreCase("null")
											&& !eventList.get(j).getEventname().equalsIgnoreCase(""))
										lnrList.getChildAt(tempcount++)
	 									    .setBackgroundDrawable(null);
								}
							} else {
								for (int j = 0; j < eventList.size(); j++) {
									eventList.get(j).setSelected(true);
									if (!eventList.get(j).getEventname().equalsIgnoreCase("null")
											&& !eventList.get(j).getEventname().equalsIgnoreCase(""))
										lnrList
												.getChildAt(tempcount++)
												.setBackgroundDrawable(
														getResources()
																.getDrawable(
																		R.drawable.stripred));
								}
							}
						} else {
							// A single row toggles. Only selecting it sends a tracker event, with
							// the name and ConstantData.UDID.
							if (eventList.get(pos).isSelected()) {
								eventList.get(pos).setSelected(false);
								v.setBackgroundDrawable(null);
							} else {
								HomeScreen.tracker
										.trackEvent("Event_click", eventList
												.get(pos).getEventname(),
												ConstantData.UDID, 1);
								eventList.get(pos).setSelected(true);
								v.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.stripred));
							}
						}
						// The Back button shows btnrback while any entry, including entry 0, is
						// selected, and btnback when none is.
						boolean flag = false;
						for (int j = 0; j < eventList.size(); j++) {

							if (eventList.get(j).isSelected()) {
								flag = true;
								btnBack
										.setBackgroundResource(R.drawable.btnrback);
								break;
							} else {
								flag = false;
							}
						}
						if (!flag) {
							btnBack.setBackgroundResource(R.drawable.btnback);
						}
					}
				});
				TextView txtName = (TextView) view.findViewById(R.id.txtName);
				if (!eventList.get(i).getEventname().equalsIgnoreCase("null")
						&& !eventList.get(i).getEventname()
								.equalsIgnoreCase("")) {
					count++;
					// An isPreloaded value of "0" shows the name alone; any other value adds the
					// event date after a space.
					if (eventList.get(i).getIsPreloaded().equalsIgnoreCase("0"))
						txtName.setText(eventList.get(i).getEventname());
					else {
						txtName.setText(eventList.get(i).getEventname() + " "
								+ eventList.get(i).getEventDate());
					}
					if (eventList.get(i).isSelected()) {
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.stripred));
						btnBack.setBackgroundResource(R.drawable.btnrback);
					}
					lnrList.addView(view);
				} else {
					txtName.setText("");
				}
			}
		} 
		else if (event.equalsIgnoreCase("food")
				&& HomeScreen.foodList != null) {
			foodList = new ArrayList<FoodData>();
			// Same steps as the event branch, keyed on the title. checkDuplicateFood keeps the
			// first entry of each title, ignoring case.
			for (int i = 1; i < HomeScreen.foodList.size(); i++) {
				if (checkDuplicateFood(HomeScreen.foodList.get(i).getTitle()))
					foodList.add(HomeScreen.foodList.get(i));
			}
			Collections.sort(foodList, sortFoodList);
			foodList.add(0, HomeScreen.foodList.get(0));

			for (int i = 0; i < foodList.size(); i++) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.tfmenudetailrow, null);
				view.setTag("" + i);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (isFinishing())
							return;
						int pos = Integer.parseInt(v.getTag().toString());
						int tempcount = 0;
						// Select-all works as in the event branch. tempcount counts only titles
						// that are neither empty nor "null", because only those got rows.
						if (pos == 0 || foodList.get(0).isSelected()) {
							pos = 0;
							if (foodList.get(pos).isSelected()) {
								for (int j = 0; j < foodList.size(); j++) {
									foodList.get(j).setSelected(false);
									if (!foodList.get(j).getTitle().equalsIgnoreCase("null")
											&& !foodList.get(j).getTitle().equalsIgnoreCase(""))
										lnrList.getChildAt(tempcount++).setBackgroundDrawable(
												null);
								}
							} else {
								for (int j = 0; j < foodList.size(); j++) {
									foodList.get(j).setSelected(true);
									if (!foodList.get(j).getTitle().equalsIgnoreCase("null")
											&& !foodList.get(j).getTitle().equalsIgnoreCase(""))
										lnrList
												.getChildAt(tempcount++)
												.setBackgroundDrawable(
														getResources()
																.getDrawable(
																		R.drawable.stripred));
								}
							}
						} else {
							if (foodList.get(pos).isSelected()) {
								foodList.get(pos).setSelected(false);
								v.setBackgroundDrawable(null);
							} else {

								HomeScreen.tracker.trackEvent("Food_click",
										foodList.get(pos).getTitle(),
										ConstantData.UDID, 1);

								foodList.get(pos).setSelected(true);
								v.setBackgroundDrawable(getResources()
										.getDrawable(R.drawable.stripred));

							}
						}
						boolean flag = false;
						for (int j = 0; j < foodList.size(); j++) {

							if (foodList.get(j).isSelected()) {
								flag = true;
								btnBack
										.setBackgroundResource(R.drawable.btnrback);
								break;
							} else {
								flag = false;
							}
						}
						if (!flag) {
							btnBack.setBackgroundResource(R.drawable.btnback);
						}
					}
				});
				TextView txtName = (TextView) view.findViewById(R.id.txtName);

				if (!foodList.get(i).getTitle().equalsIgnoreCase("null")
						&& !foodList.get(i).getTitle().equalsIgnoreCase("")) 
				{
					count++;
					txtName.setText(foodList.get(i).getTitle());
					if (foodList.get(i).isSelected()) 
					{
						view.setBackgroundDrawable(getResources().getDrawable(
								R.drawable.stripred));
						btnBack.setBackgroundResource(R.drawable.btnrback);
					}
					lnrList.addView(view);
				} 
				else 
				{
					txtName.setText("");
				}
			}

		} else if (event.equalsIgnoreCase("drink")
				&& HomeScreen.drinkList != null) {

			// Only entries whose category equals this extra, ignoring case, are kept. They are
			// de-duplicated by title within that category, so the same title in two categories
			// stays apart.
			category = getIntent().getExtras().getString("category");
			drinkList = new ArrayList<FoodData>();
			for (int i = 1; i < HomeScreen.drinkList.size(); i++) {
				if (HomeScreen.drinkList.get(i).getCategory().equalsIgnoreCase(
						category)
						|| i == 0) {

					if (checkDuplicateDrink(HomeScreen.drinkList.get(i)
							.getTitle()))
						drinkList.add(HomeScreen.drinkList.get(i));
				}
			}
			Collections.sort(drinkList, sortFoodList);
			// HomeScreen.drinkList's entry 0 is put on top whatever its category. The i == 0 test
			// in the loop below is what lets it through.
			drinkList.add(0, HomeScreen.drinkList.get(0));
			int count1 = 0;
			for (int i = 0; i < drinkList.size(); i++) {
				if (category.equalsIgnoreCase(drinkList.get(i).getCategory())
						|| i == 0) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater
							.inflate(R.layout.tfmenudetailrow, null);
					view.setTag("" + i);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (isFinishing())
								return;
							int pos = Integer.parseInt(v.getTag().toString());
							int tempcount = 0;
							if (pos == 0 || drinkList.get(0).isSelected()) {
								pos = 0;
								if (drinkList.get(pos).isSelected()) {
									for (int j = 0; j < drinkList.size(); j++) {
										if (drinkList
												.get(j)
												.getCategory()
												.equalsIgnoreCase(category)
												|| j == 0) {
											drinkList.get(j)
													.setSelected(false);
											// a title "null" has no row
											if (!drinkList.get(j).getTitle().equalsIgnoreCase("null"))
													lnrList
														.getChildAt(tempcount++)
														.setBackgroundDrawable(null);
										}
									}
								} else {
									for (int j = 0; j < drinkList.size(); j++) {
										if (drinkList
												.get(j)
												.getCategory()
												.equalsIgnoreCase(category)
												|| j == 0) {

											drinkList.get(j).setSelected(true);
											if (!drinkList.get(j).getTitle().equalsIgnoreCase("null"))
												lnrList
														.getChildAt(tempcount++)
														.setBackgroundDrawable(
																getResources()
																		.getDrawable(
																				R.drawable.stripred));
										}
									}
								}
							} else {
								if (drinkList.get(pos).isSelected()) {
									drinkList.get(pos).setSelected(false);
									v.setBackgroundDrawable(null);
								} else {

									HomeScreen.tracker.trackEvent("Drink_click",
											drinkList.get(pos).getTitle(),
											ConstantData.UDID, 1);

									drinkList.get(pos).setSelected(true);
									v.setBackgroundDrawable(getResources()
											.getDrawable(R.drawable.stripred));

								}
							}
							boolean flag = false;
							for (int j = 0; j < drinkList.size(); j++) {

								if (drinkList.get(j).isSelected()) {
									flag = true;
									btnBack
											.setBackgroundResource(R.drawable.btnrback);
									break;
								} else {
									flag = false;
								}
							}
							if (!flag) {
								btnBack.setBackgroundResource(R.drawable.btnback);
							}
						}
					});
					TextView txtName = (TextView) view
							.findViewById(R.id.txtName);
					// Unlike events and food, an empty title still gets a row here; only "null" is
					// skipped, matching the click handler above.
					if (drinkList.get(i).getTitle().equalsIgnoreCase("null"))
					{
						txtName.setText("");
					}
					else
					{
							txtName.setText(drinkList.get(i).getTitle());
							if (drinkList.get(i).isSelected()) {
							// count1 counts rows built already selected. It can include entry 0.
							count1++;
							view.setBackgroundDrawable(getResources().getDrawable(
									R.drawable.stripred));
							btnBack.setBackgroundResource(R.drawable.btnrback);
						}
							lnrList.addView(view);
							count++;
					}
				}
			}
			if(count1!=0)
			{
				// When all rows but one are already selected, usually every drink but the top row,
				// the top row gets list_bg_select. For example, a top row and 3 drinks gives count
				// 4, and with the 3 drinks selected count1 is 3.
				if(count1==count-1)
				{					
					lnrList.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_bg_select));
				}
			}
		}
		// If only the top row was built, it is removed and the list counts as empty. The list is
		// then padded with blank rows to 11. Four data rows get 7 blanks, and 11 or more rows get
		// none. Blank rows have no tag or click listener.
		if (count >= 0) {
			if (count == 1) {
				lnrList.removeAllViews();
				count = 0;
			}
			if (count < 15) {
				for (int i = 0; i < (11 - count); i++) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View view = inflater.inflate(R.layout.tfmenudetailrow,
							null);
					TextView txtName = (TextView) view
							.findViewById(R.id.txtName);
					txtName.setText("");
					lnrList.addView(view);
				}
			}

		}
	}

	/*
	 * Comparator is used for sorting the contents of an ArrayList.
	 */
	Comparator<EventData> sortEventList = new Comparator<EventData>() {
		// Case-sensitive String.compareTo, so "Zebra" sorts before "apple". A null name throws
		// here.
		public int compare(EventData o1, EventData o2) {
			String event1 = o1.getEventname();
			String event2 = o2.getEventname();
			return event1.compareTo(event2);
		}
	};

	/**
	 * Orders food and drinks by title, case-sensitive, in the same way as the event comparator.
	 */
	Comparator<FoodData> sortFoodList = new Comparator<FoodData>() {
		public int compare(FoodData o1, FoodData o2) {
			String title1 = o1.getTitle();
			String title2 = o2.getTitle();
			return title1.compareTo(title2);
		}
	};

	/**
	 * Reloads the background image from external storage, choosing the file from the "flag" extra
	 * as onCreate does; nothing else changes.
	 */
	public void call() {
		String imageNmae = "";
		flag = getIntent().getExtras().getInt("flag");
		if (flag == 1) {
			imageNmae = "android_tf_event_screen.png";
		} else if (flag == 2) {
			imageNmae = "android_food_special_screen.png";
		} else if (flag == 3) {
			imageNmae = "android_drink_details_screen.png";
		}
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/background/" + (imageNmae));
		if (file.exists()) {
			lnrMain
					.setBackgroundDrawable(new BitmapDrawable(
							BitmapFactory
									.decodeFile(Environment
											.getExternalStorageDirectory()
											+ "/background/"
											+ (imageNmae))));
		}
	}

	private void sendData2Parent() {
		// A second Back, before the screen is gone, would find the lists dropped below.
		if (isFinishing())
			return;
		String returnText = "";
		String id = "";
		Intent intent = new Intent();
		intent.putExtra("event", event);
		// Each selected local entry adds its name once, and every HomeScreen entry with that name,
		// ignoring case, is marked selected and adds its id. This undoes the folding done in
		// filllist. A local entry that is not selected clears its HomeScreen entries. Entry 0 is
		// never visited. Two names covering three entries give "Apple,Pear" and ["3","7","9"].
		if (event.equalsIgnoreCase("event") && HomeScreen.eventList != null) {
			for (int i = 1; i < eventList.size(); i++) {
				if (eventList.get(i).isSelected()) {
					returnText = returnText
							+ eventList.get(i).getEventname() + ",";
					for (int j = 1; j < HomeScreen.eventList.size(); j++) {
						if (eventList.get(i).getEventname().equalsIgnoreCase(
								HomeScreen.eventList.get(j).getEventname())) {
							HomeScreen.eventList.get(j).setSelected(true);
							id = id + "\""
									+ HomeScreen.eventList.get(j).getEvent_id()
									+ "\",";
						}
					}
				} else {
					for (int j = 1; j < HomeScreen.eventList.size(); j++) {
						if (eventList.get(i).getEventname().equalsIgnoreCase(
								HomeScreen.eventList.get(j).getEventname())) {
							HomeScreen.eventList.get(j).setSelected(false);
						}
					}
				}
			}
			// The trailing comma is cut off. With no picks, both value and id stay empty strings,
			// without brackets.
			if (!returnText.equalsIgnoreCase("")) {
				returnText = returnText.substring(0, returnText.length() - 1);
			}
			if (!id.equalsIgnoreCase("")) {
				id = id.substring(0, id.length() - 1);
				id = "[" + id + "]";
			}
		} else if (event.equalsIgnoreCase("food")
				&& HomeScreen.foodList != null) {
			for (int i = 1; i < foodList.size(); i++) {
				if (foodList.get(i).isSelected()) {
					returnText = returnText + foodList.get(i).getTitle() + ",";
					for (int j = 1; j < HomeScreen.foodList.size(); j++) {
						if (foodList.get(i).getTitle().equalsIgnoreCase(
								HomeScreen.foodList.get(j).getTitle())) {
							HomeScreen.foodList.get(j).setSelected(true);
							id = id + "\"" + HomeScreen.foodList.get(j).getId()
									+ "\",";
						}
					}
				} else {
					for (int j = 1; j < HomeScreen.foodList.size(); j++) {
						if (foodList.get(i).getTitle().equalsIgnoreCase(
								HomeScreen.foodList.get(j).getTitle())) {
							HomeScreen.foodList.get(j).setSelected(false);
						}
					}
				}
			}
			if (!returnText.equalsIgnoreCase("")) {
				returnText = returnText.substring(0, returnText.length() - 1);
			}
			if (!id.equalsIgnoreCase("")) {
				id = id.substring(0, id.length() - 1);
				id = "[" + id + "]";
			}
		} else if (event.equalsIgnoreCase("drink")
				&& HomeScreen.drinkList != null) {
			// Drinks picked earlier in other categories are kept in the result. Each one adds its
			// id, and its title is added only if the text does not already hold it: with "Cola,"
			// the test looks for ",cola," in ",cola," and skips it.
			for (int i = 1; i < HomeScreen.drinkList.size(); i++) {
				if (HomeScreen.drinkList.get(i).isSelected()
						&& !HomeScreen.drinkList.get(i).getCategory()
								.equalsIgnoreCase(category)) {
					// A name folded from several entries is shown once.
					if (!("," + returnText).toLowerCase().contains(
							"," + HomeScreen.drinkList.get(i).getTitle().toLowerCase() + ","))
						returnText = returnText + HomeScreen.drinkList.get(i).getTitle()+",";
							
					id = id + "\"" + HomeScreen.drinkList.get(i).getId()
							+ "\",";
				}

			}

			// The entries of the current category follow, one title per row, added after the other
			// categories.
			for (int i = 1; i < drinkList.size(); i++) {
				if (drinkList.get(i).isSelected()) {
					returnText = returnText + drinkList.get(i).getTitle()+",";
							
					Log.e("Drink Id", "Drink Id " + i + " : "
							+ drinkList.get(i).getId());
					// Only the entries of this category fold into the row; a drink of the same
					// name in another category stays as it is.
					for (int j = 1; j < HomeScreen.drinkList.size(); j++) {
						if (drinkList.get(i).getTitle().equalsIgnoreCase(
								HomeScreen.drinkList.get(j).getTitle())
								&& HomeScreen.drinkList.get(j).getCategory().equalsIgnoreCase(category)) {
							HomeScreen.drinkList.get(j).setSelected(true);
							id = id + "\"" + HomeScreen.drinkList.get(j).getId()
									+ "\",";
						}
					}
				} else {
					for (int j = 1; j < HomeScreen.drinkList.size(); j++) {
						if (drinkList.get(i).getTitle().equalsIgnoreCase(
								HomeScreen.drinkList.get(j).getTitle())
								&& HomeScreen.drinkList.get(j).getCategory().equalsIgnoreCase(category)) {
							HomeScreen.drinkList.get(j).setSelected(false);
						}
					}
				}
			}
			if (!returnText.equalsIgnoreCase("")) {
				returnText = returnText.substring(0, returnText.length() - 1);
			}
			if (!id.equalsIgnoreCase("")) {
				id = id.substring(0, id.length() - 1);
				id = "[" + id + "]";
			}
			// The top drink entry is cleared in HomeScreen.drinkList, so a select-all on this
			// screen is not carried into the next one.
			HomeScreen.drinkList.get(0).setSelected(false);
		}
		// The local lists are cleared and dropped before finishing. Any touch or click that
		// arrives after this sees null lists, or the finishing screen, and skips its branch.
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
		// The caller gets three extras: event (the list kind), value (comma-joined names) and id
		// (bracketed, quoted ids), with RESULT_OK.
		intent.putExtra("value", returnText);
		intent.putExtra("id", id);
		setResult(RESULT_OK, intent);
		Log.e("Selecete Id", "Selecete Id: " + id);
		finish();
	}

	/**
	 * Returns true when no entry already in eventList has this name, ignoring case, so true means
	 * the entry is new. eventList must be non-null. Each call scans the whole list, so filllist's
	 * de-duplication grows with the square of the list size.
	 */
	private boolean checkDuplicateEvent(String string) {
		for (int i = 0; i < eventList.size(); i++) {
			if (eventList.get(i).getEventname().equalsIgnoreCase(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when no drink already in drinkList has this title, ignoring case; drinkList
	 * must be non-null.
	 */
	private boolean checkDuplicateDrink(String string) {

		for (int i = 0; i < drinkList.size(); i++) {
			if (drinkList.get(i).getTitle().equalsIgnoreCase(string)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true when no food already in foodList has this title, ignoring case; foodList must
	 * be non-null.
	 */
	private boolean checkDuplicateFood(String string) {
		for (int i = 0; i < foodList.size(); i++) {
			if (foodList.get(i).getTitle().equalsIgnoreCase(string)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Adds a banner AdView to lnrAd and loads a default ad request. Any exception is swallowed, so
	 * the ad area stays empty and the screen still opens.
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
