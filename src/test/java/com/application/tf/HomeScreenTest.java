/*
 * Robolectric tests that drive the app through a Device: each test resets the stub server, raises
 * the network and stores user 8 with distance "m", then home() launches the splash screen, waits
 * for HomeScreen, sends a GPS fix and waits until row 0 and the event list match. Tests tap home
 * rows to open MenuDetail, CitySearch, LocationList or MapScreen, and check both the screen text
 * from Device.screen() and the parameters the stub server received via Device.lastRequest.
 * HomeScreen.eventList, foodList, drinkList and ConstantData.mLattitude are static, so they
 * outlive a test in the same JVM.
 */
package com.application.tf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.data.ConstantData;
import com.application.data.EventData;
import com.application.data.FoodData;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home screen, its date, city and choices, and finding bars from its footer. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * The names in HomeScreen.eventList after an Austin fix, in list order as events() prints
	 * them; the menu folds the two identical names into one row, but this list keeps both.
	 */
	private static final String AUSTIN_EVENTS = "[All, UFC 300 Main Card, UFC 300 Main Card, Friday Night Fights, Amateur MMA Night]";
	/**
	 * JUnit makes a new test instance per method, so each test gets a fresh Device with an empty
	 * activity stack and no outside intents.
	 */
	private final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		// The reset clears what the server recorded, so lastRequest only sees this test's
		// requests.
		Device.serve();
		device.network(true);
		// Distance "m" here; the kilometre test calls registered again with "k" before home() so
		// the screens read the new value.
		device.registered(8, "m");
	}

	/** A registered user opens the app and gets a GPS fix; waits for row 0 and tonight's events. */
	private void home(double lat, double lon, String address, String events) {
		HomeScreen.eventList = null; // left by an earlier test's home screen, which was never closed
		device.launch(SplashScreen.class, null);
		// The fix is sent only once HomeScreen is on top.
		device.on(HomeScreen.class);
		device.fix(lat, lon);
		until("row 0 and the lists", () -> shows(address) && events().equals(events));
	}

	/** Waits for the condition with no progress dialog up (the lists are loaded when it goes). */
	private void until(String what, java.util.function.BooleanSupplier condition) {
		// Checking loading() first keeps a condition from passing on lists read while the progress
		// dialog is still up.
		device.until(what, () -> !Device.loading() && condition.getAsBoolean());
	}

	private boolean shows(String text) {
		// Device.texts writes a TextView as "Type id: text\n", so this matches a whole text:
		// shows("Austin") is false for a view reading "Austin, TX, USA".
		return device.screen().contains(": " + text + "\n");
	}

	private static String events() {
		List<String> names = new ArrayList<>();
		// A null list prints as "[]" instead of throwing.
		for (EventData e : HomeScreen.eventList == null ? new ArrayList<EventData>() : HomeScreen.eventList) {
			names.add(e.getEventname());
		}
		return names.toString();
	}

	/** The named rows of the MenuDetail list (padding rows left out). */
	private String choices() {
		LinearLayout list = (LinearLayout) device.view("lnrList");
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Trimmed names; padding rows come out empty and are skipped.
			String t = ((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().trim();
			if (!t.isEmpty()) {
				rows.add(t);
			}
		}
		return rows.toString();
	}

	/** Opens home row n, taps the given rows of MenuDetail and goes back. */
	private void choose(int homeRow, int... rows) {
		device.row("lstview", homeRow);
		device.on(MenuDetail.class);
		for (int r : rows) {
			device.row("lnrList", r);
		}
		device.back();
		device.on(HomeScreen.class);
	}

	private static String today(int plusDays) {
		// plusDays whole days of milliseconds past now; the long literal keeps the product in long
		// arithmetic, and today(1) gives tomorrow as yyyy-MM-dd.
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + plusDays * 86400000L));
	}

	private void citySearch(String text) {
		device.row("lstview", 0);
		device.on(CitySearch.class);
		device.type("editSearch", text);
		device.click("btnCity");
		// Waits for a list with at least two rows, then taps row 1, the first place after row 0.
		device.until("places found", () -> device.screen().contains(" row 1\n"));
		device.row("lstview", 1);
		device.on(HomeScreen.class);
	}

	@Test
	public void gpsFixShowsTheCutAddressInRowZeroAndLoadsTonightsLists() throws Exception {
		home(30.2674, -97.7395, "310 E 6th St, Austin, TX, USA", AUSTIN_EVENTS);
		JSONObject q = Device.lastRequest("ws_search_filter.php");
		assertEquals("310 E 6th St, Austin, TX, USA", q.getString("city"));
		assertEquals(today(0), q.getString("dt"));
		assertEquals(4, HomeScreen.foodList.size());
		assertEquals(7, HomeScreen.drinkList.size());
		assertTrue(shows("Tonight's Events") && shows("Select Events") && shows(today(0)));
	}

	@Test
	public void pickedDateReloadsTheListsAndClearsTheChoices() throws Exception {
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		// Row 1 of the sorted menu is "Amateur MMA Night", as the next assertion shows.
		choose(1, 1);
		assertTrue(shows("Amateur MMA Night"));
		device.click("btnPicker");
		// Year, month and day are cut from the yyyy-MM-dd string; the month stays 1-based because
		// Device.date subtracts one.
		device.date(Integer.parseInt(today(1).substring(0, 4)), Integer.parseInt(today(1).substring(5, 7)),
				Integer.parseInt(today(1).substring(8)));
		device.press("positive");
		until("tomorrow's events", () -> events().equals("[All, Friday Night Fights, Bellator Prelims]"));
		assertTrue(shows("Night's Events") && shows("Select Events") && shows(today(1)));
		assertEquals(today(1), Device.lastRequest("ws_search_filter.php").getString("dt"));
		device.click("btnloc");
		device.on(LocationList.class);
		// An empty eid array: the event chosen before the date change no longer reaches the bar
		// search.
		assertEquals("[]", Device.lastRequest("ws_search_filter2.php").getJSONArray("eid").toString());
		device.back();
		device.click("btnDate");
		until("tonight's events", () -> events().equals(AUSTIN_EVENTS));
		assertTrue(shows("Tonight's Events") && shows(today(0)));
	}

	@Test
	public void pickedCityReloadsThereAndCurrentLocationGoesBack() throws Exception {
		home(30.2674, -97.7395, "310 E 6th St, Austin, TX, USA", AUSTIN_EVENTS);
		choose(1, 1);
		citySearch("chicago");
		until("Chicago's events", () -> shows("Chicago, IL, USA")
				&& events().equals("[All, UFC 300 Main Card, UFC 300 Main Card, Boxing Title Bout]"));
		assertEquals("Chicago, IL, USA", Device.lastRequest("ws_search_filter.php").getString("city"));
		assertTrue(shows("Select Events"));
		// the Austin choice is gone from the search too: Chicago's bars only, nearest first
		device.click("btnloc");
		device.on(LocationList.class);
		// The three spaces are the indent Device.texts gives to a list row's views.
		assertTrue(device.screen().contains("row 0\n   TextView txtName: Loop Fight Lounge"));
		assertEquals("[]", Device.lastRequest("ws_search_filter2.php").getJSONArray("eid").toString());
		device.back();
		citySearch("boise");
		until("Boise", () -> shows("Boise, ID, USA"));
		device.row("lstview", 0);
		assertTrue(shows("boise"));
		device.row("lstview", 0);
		device.on(HomeScreen.class);
		until("back to the GPS position", () -> shows("310 E 6th St, Austin, TX, USA")
				&& events().equals(AUSTIN_EVENTS));
		// Row 0 restores the latitude of the first fix, compared within 1e-9.
		assertEquals(30.2674, ConstantData.mLattitude, 1e-9);
	}

	@Test
	public void chosenEventsAndAllReturnTheirNamesAndIds() throws Exception {
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		device.row("lstview", 1);
		// the two "UFC 300 Main Card" events fold into one row, sorted by name, after "All"
		assertEquals("[All, Amateur MMA Night, Friday Night Fights, UFC 300 Main Card " + new SimpleDateFormat("MMM dd")
				.format(new Date()) + "]", choices());
		// the letter index scrolls to the first name with that letter: "U" to the fourth row
		LinearLayout strip = (LinearLayout) device.view("alphabetLayout");
		// Touches halfway into child 21 of the letter strip, which assumes every letter cell has
		// the height of child 21.
		strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, strip.getChildAt(21).getHeight() * 21.5f, 0));
		// The expected scroll is three row heights, putting row 3 at the top.
		assertEquals(3 * ((LinearLayout) device.view("lnrList")).getChildAt(3).getHeight(), device.view("ScrollView01").getScrollY());
		device.row("lnrList", 1);
		device.row("lnrList", 3);
		// Back twice and a tap on a row, all before the screen is gone, keep the choice
		MenuDetail menu = (MenuDetail) device.top();
		// onKeyDown is called directly, without Device.back, so the stack is not followed until
		// device.on below.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((LinearLayout) menu.findViewById(R.id.lnrList)).getChildAt(2).performClick();
		device.on(HomeScreen.class);
		// Only rows 1 and 3 are shown; the row 2 tap after Back added nothing.
		assertTrue(shows("Amateur MMA Night,UFC 300 Main Card"));
		device.click("btnloc");
		device.on(LocationList.class);
		// Three ids for two names: the folded "UFC 300 Main Card" row sends both of its events,
		// after Amateur MMA Night.
		assertEquals("[\"504\",\"501\",\"502\"]", Device.lastRequest("ws_search_filter2.php").getJSONArray("eid").toString());
		device.back();
		// Row 0 is "All", which adds Friday Night Fights to the earlier choice.
		choose(1, 0);
		assertTrue(shows("Amateur MMA Night,Friday Night Fights,UFC 300 Main Card"));
		device.click("btnloc");
		device.on(LocationList.class);
		assertEquals("[\"504\",\"503\",\"501\",\"502\"]",
				Device.lastRequest("ws_search_filter2.php").getJSONArray("eid").toString());
	}

	@Test
	public void footerListsMatchingBarsFirstAndTheMapMarksThemGreen() throws Exception {
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		// Row 3 is tapped first to make row 7 available in the home list.
		device.row("lstview", 3);
		choose(7, 1); // Wine: House Red, at South Lamar Cage Club only
		device.click("btnloc");
		device.on(LocationList.class);
		String list = device.screen();
		// The bar serving the chosen wine is listed before the others, which follow it.
		assertTrue(list.contains("row 0\n   TextView txtName: South Lamar Cage Club"));
		assertTrue(list.contains("row 1\n   TextView txtName: Congress Avenue Grill"));
		assertTrue(list.contains("(6 rows)"));
		device.back();
		device.click("btnmap");
		MapScreen map = device.on(MapScreen.class);
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.myLocateOnMap)).getOverlays();
		// Seven overlays for six listed bars; markers are read in overlay order.
		device.until("the markers", () -> overlays.size() == 7);
		List<String> markers = new ArrayList<>();
		for (Overlay o : overlays) {
			// The private field "marker" is read by reflection to learn which drawable resource
			// each overlay uses.
			Drawable d = ReflectionHelpers.getField(o, "marker");
			markers.add(Device.app().getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId()));
		}
		assertEquals("[markerblue, markergreen, marker, marker, marker, marker, marker]", markers.toString());
	}

	@Test
	public void searchWithNoBarsSaysSo() {
		home(43.615, -116.2023, "Boise, ID, USA", "[All]");
		device.click("btnmap");
		// Device.screen prints an alert as "title / message", so this waits for that dialog.
		device.until("the message", () -> device.screen().contains("List / No result found within this criteria"));
		// The empty result keeps the user on HomeScreen.
		assertTrue(device.top() instanceof HomeScreen);
	}

	@Test
	public void drinksListOnlyTheirCategoryFoldNamesAndKeepOtherCategories() throws Exception {
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		HomeScreen.drinkList.add(drink("999", "Lone Star Tallboy", "Wine")); // the same name as a wine: not chosen with the beer
		device.row("lstview", 3);
		device.row("lstview", 4);
		assertEquals("[All, Lone Star Tallboy]", choices()); // Beer at two bars, one row
		device.row("lnrList", 1);
		device.back();
		assertTrue(shows("Lone Star Tallboy"));
		device.row("lstview", 3);
		device.row("lstview", 6);
		// Row 6 is another drink category, with its two shots.
		assertEquals("[All, Fireball Shot, Jameson Shot]", choices());
		// "All" takes both shots while the Beer choice stays.
		device.row("lnrList", 0);
		device.back();
		assertTrue(shows("Lone Star Tallboy,Fireball Shot,Jameson Shot"));
		device.click("btnloc");
		device.on(LocationList.class);
		// Lone Star Tallboy sends two ids, and the added wine 999 is not among them.
		assertEquals("[\"901\",\"906\",\"903\",\"905\"]", Device.lastRequest("ws_search_filter2.php").getJSONArray("did").toString());
	}

	private static FoodData drink(String id, String title, String category) {
		FoodData d = new FoodData();
		d.setId(id);
		d.setTitle(title);
		d.setCategory(category);
		return d;
	}

	/** The resource of row n's background in the MenuDetail list, 0 for none. */
	private int marked(int n) {
		Drawable d = ((LinearLayout) device.view("lnrList")).getChildAt(n).getBackground();
		// 0 stands for a row with no background; otherwise the drawable's source resource id.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** Taps "All" twice: each of the rows shown, and only they, is marked, then cleared. */
	private void selectAllMarksTheRowsShown(int shown) {
		device.row("lnrList", 0);
		// Index shown is the first row past the named ones and must stay unmarked; with shown 4,
		// rows 0 to 3 carry stripred and row 4 has none.
		for (int i = 0; i <= shown; i++) {
			assertEquals("row " + i, i < shown ? R.drawable.stripred : 0, marked(i));
		}
		device.row("lnrList", 0);
		// The second tap on "All" clears the marks again; the last named row is checked.
		assertEquals(0, marked(shown - 1));
		device.back();
		device.on(HomeScreen.class);
	}

	@Test
	public void selectAllMarksOnlyTheRowsShownWhenAnEntryHasNoName() {
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		HomeScreen.eventList.add(new EventData()); // no name: no row
		HomeScreen.foodList.add(new FoodData());
		// A drink titled "null" makes no row either: the Beer list shows only All and Lone Star
		// Tallboy.
		HomeScreen.drinkList.add(drink("998", "null", "Beer"));
		device.row("lstview", 1);
		selectAllMarksTheRowsShown(4); // All and three events
		device.row("lstview", 2);
		selectAllMarksTheRowsShown(4); // All, Buffalo Wings, Nachos Grande, Sliders
		device.row("lstview", 3);
		device.row("lstview", 4);
		selectAllMarksTheRowsShown(2); // All, Lone Star Tallboy
	}

	@Test
	public void aBarAThousandKilometresAwayShowsItsWholeDistance() {
		// Distance "k" is set before home() so the list shows kilometres.
		device.registered(8, "k");
		home(30.2672, -97.7431, "Austin, TX, USA", AUSTIN_EVENTS);
		choose(1, 3); // UFC 300 Main Card, at two bars in Austin
		// The distance is taken from this later fix, not from Austin.
		device.fix(41.8781, -87.6298); // then the user is in Chicago
		device.click("btnloc");
		device.on(LocationList.class);
		String list = device.screen();
		// The whole number 1576 is shown in full, not cut short.
		assertTrue(list, list.contains("row 0\n   TextView txtName: Sixth Street Sports Bar\n   TextView txtAddress: 310 E 6th St\n   TextView txtKM: 1576\n"));
	}

	@Test
	public void aNewStartAfterAPickedCityFollowsTheGpsAgain() {
		home(30.2674, -97.7395, "310 E 6th St, Austin, TX, USA", AUSTIN_EVENTS);
		citySearch("boise");
		device.until("Boise", () -> shows("Boise, ID, USA"));
		// Back closes HomeScreen, so the next home() starts the app anew.
		device.back();
		// Row 0 must follow the new Chicago fix, not the Boise pick.
		home(41.8781, -87.6298, "Chicago, IL, USA", "[All, UFC 300 Main Card, UFC 300 Main Card, Boxing Title Bout]");
	}
}
