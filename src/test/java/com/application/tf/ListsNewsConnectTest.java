/*
 * Drives the app's list, favourites, news, Connect and tab screens under Robolectric, acting as a
 * user would, against the stub server that Device.serve() starts before each test. Each test signs
 * a user in through home(), which launches the splash, waits for HomeScreen and feeds a location
 * fix. It then opens a tab with open() and reads the shared list view "lstview" through row(), or
 * the showing dialog through dialog(). The server side is checked through Device.lastRequest,
 * Device.requests and Device.state, and Device.fail makes requests to a named path fail. settle()
 * follows each loading step, so no assertion reads a list while its progress dialog is up.
 */
package com.application.tf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The full list and its search, favourites, news, Connect, and the tab bar. */
@RunWith(RobolectricTestRunner.class)
public class ListsNewsConnectTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Device and no screen
	 * carries over from another test.
	 */
	private final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the requests and stored state that a test reads come from
		// this server.
		Device.serve();
		device.network(true);
	}

	/** A registered user opens the app in central Austin and waits for the home screen's search. */
	private void home(int uid, String unit) {
		home(uid, unit, 30.2672, -97.7431);
	}

	/**
	 * Tests that need another place pass it here; the Boise test uses this to get an area with no
	 * bars.
	 */
	private void home(int uid, String unit, double lat, double lon) {
		device.registered(uid, unit);
		device.launch(SplashScreen.class, null);
		device.on(HomeScreen.class);
		// The fix comes only after HomeScreen is on top, and the next line waits until the screen
		// stops showing "Getting location".
		device.fix(lat, lon);
		device.until("the home screen's search", () -> !device.screen().contains("Getting location"));
		settle();
	}

	/** Waits until the screen's progress dialog is gone. */
	private void settle() {
		device.until("loading", () -> !Device.loading());
	}

	/**
	 * Clicks, waits for the given activity to be on top, then waits out its loading, so the caller
	 * can read the list at once.
	 */
	private <T extends Activity> T open(String button, Class<T> screen) {
		device.click(button);
		T t = device.on(screen);
		settle();
		return t;
	}

	private ListView list() {
		return (ListView) device.view("lstview");
	}

	/**
	 * Builds row n afresh, with no recycled view, and flattens it with Device.texts; the
	 * assertions below match lines in the form id, colon, text, such as "txtKM: 0.06" followed by
	 * a line break.
	 */
	private String row(int n) {
		return Device.texts(list().getAdapter().getView(n, null, list()));
	}

	/**
	 * A dismissed or absent dialog gives the empty string, so a contains check on it fails and the
	 * assertion message shows nothing.
	 */
	private String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? Device.texts(d.getWindow().getDecorView()) : "";
	}

	/** Taps the search field, picks the option, types and presses the keyboard's Search key. */
	private void search(String option, String text) {
		device.click("editSearch");
		device.click(option);
		device.type("editSearch", text);
		device.submit("editSearch");
		settle();
	}

	@Test
	public void fullListIsNearestFirstInTheUsersUnitWithTheSearchHint() throws Exception {
		// The unit "k" shows as "kms" in each row and is sent to the server as parameter d.
		home(8, "k");
		open("btnList", ListScreen.class);
		device.until("hint", () -> "Search by City, Event, Location or Drink"
				.equals(String.valueOf(((EditText) device.view("editSearch")).getHint())));
		assertEquals(5, list().getCount()); // Round Rock is 27 km away, beyond 25
		assertTrue(row(0), row(0).contains("Congress Avenue Grill") && row(0).contains("txtKM: 0.06\n")
				&& row(0).contains("txtKMTag: kms"));
		assertEquals("k", Device.lastRequest("/ws_establishment.php").getString("d"));
		device.click("ibtnMap");
		device.on(MapScreen.class);
	}

	@Test
	public void searchByEventAndByCityThenCancelBringsBackTheFullList() throws Exception {
		home(8, "m");
		open("btnList", ListScreen.class);
		search("btnEvents", "UFC 300");
		assertEquals(3, list().getCount());
		assertTrue(row(2), row(2).contains("Round Rock Taproom"));
		assertEquals("UFC 300", Device.lastRequest("/ws_search.php").getString("event"));
		// While the next search runs, no adapter on show has its rows changed under the list
		device.click("editSearch");
		device.click("btnLocation");
		device.type("editSearch", "congress");
		EditText field = (EditText) device.view("editSearch");
		// Fires the keyboard action by hand, without submit's settle, so the list can be inspected
		// while the search is still running.
		field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
		long end = System.currentTimeMillis() + 10000;
		// The 10 second limit keeps a search that never ends from hanging the test.
		while (LocationList.combine == null && System.currentTimeMillis() < end) {
			Thread.sleep(20); // the worker's new list, before the main thread runs again
		}
		ListAdapter shown = list().getAdapter();
		// AdapterView.getCount returns the count the list last took from its adapter, so equal
		// counts mean the rows on show were not changed by the worker; a null adapter also passes.
		assertTrue(shown == null || shown.getCount() == list().getCount());
		settle();
		// Only one bar matches "congress" as a location.
		assertEquals(1, list().getCount());
		search("btnCity", "Atlantis"); // no such place: no results, and the user keeps their own place
		assertTrue(dialog(), dialog().contains("No results found for the current location"));
		device.press("positive");
		// Cancel clears the search and reloads the full list around the user's own fix.
		device.click("btnCancel");
		settle();
		assertEquals(6, list().getCount()); // the bars near the user, in miles
		search("btnEvents", "Title Fight Nobody Heard Of");
		assertTrue(dialog(), dialog().contains("No results found for the current location"));
		device.press("positive");
		search("btnCity", "Chicago");
		// A city search sends the city's coordinates as "lat,lon", not the name typed.
		assertEquals("41.8781,-87.6298", Device.lastRequest("/ws_search.php").getString("city"));
		assertTrue(row(0), row(0).contains("Loop Fight Lounge"));
		device.click("btnCancel");
		settle();
		// After cancelling the Chicago search, the field is empty and Cancel is hidden. The full
		// list is reloaded around Chicago, not around the user's fix, and has four bars.
		assertEquals("", ((EditText) device.view("editSearch")).getText().toString());
		assertEquals(View.GONE, device.view("btnCancel").getVisibility());
		assertEquals("41.8781", Device.lastRequest("/ws_establishment.php").getString("latitude"));
		assertEquals(4, list().getCount());
	}

	@Test
	public void searchTextAndOptionAreKeptForTheNextVisit() throws Exception {
		home(8, "m");
		open("btnList", ListScreen.class);
		search("btnDrinks", "margarita");
		assertTrue(row(0), list().getCount() == 1 && row(0).contains("Red River Tap House"));
		open("btnHome", HomeScreen.class);
		open("btnList", ListScreen.class);
		assertEquals("margarita", ((EditText) device.view("editSearch")).getText().toString());
		// The Drinks option must still show its selected drawable, drinksf, after leaving the list
		// and coming back.
		assertEquals(R.drawable.drinksf, shadowOf(device.view("btnDrinks").getBackground()).getCreatedFromResId());
		assertEquals("margarita", Device.lastRequest("/ws_search.php").getString("drink"));
		assertTrue(row(0), list().getCount() == 1 && row(0).contains("Red River Tap House"));
	}

	@Test
	public void favouriteSavedFromTheDetailsIsListedAndDeletedInEditMode() throws Exception {
		home(8, "m");
		open("btnList", ListScreen.class);
		// Row 1 is Sixth Street Sports Bar, whose details screen holds the Faves button.
		device.row("lstview", 1);
		device.on(LocationDetail.class);
		device.click("btnFaves");
		settle();
		device.click("btnBack");
		open("btnFav", Favourite.class);
		assertEquals(1, list().getCount());
		assertTrue(row(0), row(0).contains("Sixth Street Sports Bar") && row(0).contains("txtKM: 0.22\n"));
		device.row("lstview", 0);
		assertEquals("Sixth Street Sports Bar", ((android.widget.TextView) device.view("txtTitle")).getText());
		// Back from the details and back from the map must each land on Favourite again.
		device.back();
		open("ibtnMap", MapScreen.class);
		device.back();
		device.on(Favourite.class);
		// Edit mode, then the row's option button, shows the Delete button.
		device.click("ibtnEdit");
		device.click("btnOption");
		assertEquals(View.VISIBLE, device.view("btnDelete").getVisibility());
		Device.fail("ws_favop.php"); // a delete that fails keeps the row
		device.click("btnDelete");
		settle();
		assertEquals(1, list().getCount());
		// Lifts the failure so that the second delete reaches the server.
		Device.fail(null);
		device.click("btnDelete");
		settle();
		assertTrue(dialog(), dialog().contains("This location has been removed from your Favorites list."));
		assertEquals(0, list().getCount());
		// The server keeps favourites per user id, and user 8's list is now empty.
		assertEquals(0, Device.state().getJSONObject("favourites").getJSONArray("8").length());
	}

	@Test
	public void fullListWithNoBarsNearSaysSoAsDoesItsMapWhoseHomeGoesHome() {
		home(8, "m", 43.615, -116.2023); // Boise: no bars
		open("btnList", ListScreen.class);
		assertTrue(dialog(), dialog().contains("No results found for the current location"));
		device.press("positive");
		open("ibtnMap", MapScreen.class);
		// The map shows its own no-results message after it opens, so the test waits for it.
		device.until("the message", () -> device.screen().contains("Map / No results found in given distance"));
		device.press("positive");
		device.click("btnHome");
		device.on(HomeScreen.class);
	}

	@Test
	public void noFavouritesSaysSaveFavoritesHere() {
		home(8, "m");
		open("btnFav", Favourite.class);
		assertTrue(dialog(), dialog().contains("Save Favorites here!"));
	}

	@Test
	public void newsRowsShowTitleDescriptionAgeAndPictureAndOpenTheArticle() throws Exception {
		home(8, "m");
		Device.fail("/images/news/local-league-returns.png"); // the third row's picture can't be had
		open("btnMedia", Media.class);
		assertEquals(5, list().getCount());
		// Waits until the last row's picture has loaded and its progress view is gone. Row 2's
		// picture failed, so its progress view stays visible.
		device.until("pictures", () -> list().getAdapter().getView(4, null, list())
				.findViewById(R.id.lnrProgress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, list().getAdapter().getView(2, null, list()).findViewById(R.id.lnrProgress).getVisibility());
		View row = list().getAdapter().getView(0, null, list());
		// lnrTitle and lnrDescription hold their text view as first child, so the text compared is
		// what is painted at the screen width.
		assertEquals("Main card preview: five things to watch tonight", drawn(row.findViewById(R.id.lnrTitle)));
		assertEquals("The headliners meet at last after two postponements.",
				drawn(row.findViewById(R.id.lnrDescription)));
		assertTrue(row(0), row(0).contains("txtTime: 15 minutes ago"));
		assertTrue(row(3), row(3).contains("txtTime: 1 day ago"));
		// A loaded picture is set as the row image's background bitmap.
		assertTrue(row.findViewById(R.id.imgUser).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
		device.row("lstview", 0);
		device.on(MediaDetail.class);
		assertEquals("http://www.mmajunkie.com/news/main-card-preview",
				shadowOf((WebView) device.view("webview")).getLastLoadedUrl());
		device.pagesLoaded();
		settle();
		device.click("btnBack");
		device.on(Media.class);
	}

	/** The lines a row's text view draws, as the user reads them. */
	private static String drawn(View holder) {
		// Width is exact at Media.displayWidth and height is unbounded, so the line breaks match
		// those on the screen.
		View v = ((ViewGroup) holder).getChildAt(0);
		v.measure(View.MeasureSpec.makeMeasureSpec(Media.displayWidth, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Canvas c = new Canvas();
		v.draw(c);
		StringBuilder sb = new StringBuilder();
		// The canvas shadow records each drawText call; each recorded text becomes one drawn line,
		// and the lines are joined by spaces.
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) {
			sb.append(i > 0 ? " " : "").append(shadowOf(c).getDrawnTextEvent(i).text);
		}
		return sb.toString();
	}

	@Test
	public void connectShowsTheTutorialAndChecksInOnceAtAPlaceNearby() throws Exception {
		home(8, "m", 30.2674, -97.7395); // at the Sixth Street Sports Bar
		open("btnConnect", Connect.class);
		// The tutorial opens as a dialog; its negative button closes it.
		device.click("ibtnTut");
		assertTrue(dialog(), dialog().contains("Get Started:"));
		device.press("negative");
		// Row 0 of Connect opens the check-in list, where the bar the user stands in comes first.
		device.row("lstview", 0);
		device.on(FBList.class);
		assertTrue(row(0), row(0).contains("Sixth Street Sports Bar"));
		device.row("lstview", 0);
		device.row("lstview", 0); // a second tap at once
		device.until("the check-in", () -> Device.stored("checkins") > 0);
		JSONArray checkins = Device.state().getJSONArray("checkins");
		// Two quick taps still make exactly one check-in.
		assertEquals(1, checkins.length());
		assertEquals("Sixth Street Sports Bar", checkins.getJSONObject(0).getString("name"));
		View marked = list().getAdapter().getView(0, null, list()).findViewById(R.id.lnrBG);
		View plain = list().getAdapter().getView(1, null, list()).findViewById(R.id.lnrBG);
		// The checked-in place's row gets the red strip, while the other rows keep the transparent
		// background.
		assertEquals(R.drawable.stripred, shadowOf(marked.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_transparant, shadowOf(plain.getBackground()).getCreatedFromResId());
	}

	@Test
	public void connectTwitterLogsInTheFirstTimeThenSends() throws Exception {
		home(8, "m");
		open("btnConnect", Connect.class);
		// The first Twitter use goes through TwitterLogin before TwitterSend.
		device.row("lstview", 1);
		device.on(TwitterLogin.class);
		device.type("edtusername", "ann");
		device.type("edtpassword", "secret");
		device.click("btnSend");
		String message = device.on(TwitterSend.class).getIntent().getStringExtra("message");
		// Nothing comes before "\n via", so the user's text starts empty.
		assertTrue(message, message.startsWith("\n via "));
		device.click("btnSend");
		device.on(Connect.class);
		assertEquals(message, Device.state().getJSONArray("tweets").getJSONObject(0).getString("text"));
		// Once logged in, the same row goes straight to TwitterSend.
		device.row("lstview", 1);
		device.on(TwitterSend.class);
	}

	@Test
	public void tabBarGoesWhereEachScreenSendsIt() {
		home(7, "m");
		open("btnList", ListScreen.class);
		// Each pair is the button to click and the simple class name of the screen that must then
		// be on top; the button id is the assertion message.
		String[][] walk = { { "btnFav", "Favourite" }, { "btnMedia", "Media" }, { "btnConnect", "Connect" },
				{ "btnList", "ListScreen" }, { "btnMedia", "Media" }, { "btnFav", "Favourite" },
				{ "btnConnect", "Connect" }, { "btnFav", "Favourite" }, { "btnList", "ListScreen" },
				{ "btnConnect", "Connect" }, { "btnMedia", "Media" }, { "btnList", "ListScreen" },
				{ "btnHome", "HomeScreen" }, { "btnFav", "Favourite" }, { "btnHome", "HomeScreen" },
				{ "btnMedia", "Media" }, { "btnHome", "HomeScreen" }, { "btnConnect", "Connect" },
				{ "btnHome", "HomeScreen" } };
		for (String[] step : walk) {
			device.click(step[0]);
			assertEquals(step[0], step[1], device.top().getClass().getSimpleName());
			settle();
		}
		// Back from a tab screen; from the news article its Media tab goes back and Faves replaces both
		for (String tab : new String[] { "btnList", "btnFav", "btnMedia", "btnConnect" }) {
			device.click(tab);
			settle();
			// Back from any tab screen opened from home must land on HomeScreen.
			device.back();
			device.on(HomeScreen.class);
		}
		open("btnMedia", Media.class);
		device.row("lstview", 0);
		device.on(MediaDetail.class);
		device.pagesLoaded();
		open("btnMedia", Media.class);
		device.row("lstview", 0);
		device.on(MediaDetail.class);
		device.pagesLoaded();
		open("btnFav", Favourite.class);
		open("btnHome", HomeScreen.class);
		// the check-in list's Home and Back
		open("btnConnect", Connect.class);
		device.row("lstview", 0);
		device.on(FBList.class);
		open("btnHome", HomeScreen.class);
		open("btnConnect", Connect.class);
		device.row("lstview", 0);
		device.on(FBList.class);
		open("btnBack", Connect.class);
		open("btnList", ListScreen.class);
		open("btnHome", HomeScreen.class);
		// The final HomeScreen must be live, not one that some tab's navigation is finishing.
		assertFalse(device.top().isFinishing());
	}
}
