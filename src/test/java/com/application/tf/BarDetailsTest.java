/*
 * Drives the app's screens under Robolectric through a Device helper that launches activities,
 * sets the network and the location fix, clicks views, and records intents sent outside the app.
 * Device.serve, Device.fail, Device.state and Device.lastRequest stand for the backend: they make
 * it answer, make one endpoint fail, and show what it stored and received. Most tests start from a
 * registered user's home screen at a fixed position, open a bar's details, act on them, and then
 * check the screen text, the favourite button's drawable, the outgoing intents and the stored
 * backend state. The expected strings depend on the data set's users and bars; for example, user 7
 * keeps two favourites.
 */
package com.application.tf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A bar's details, favourite, call and share, locate on map, the map's taps. */
@RunWith(RobolectricTestRunner.class)
public class BarDetailsTest {
	/**
	 * The fix used by home(). Expected distances, the Facebook search centre and the directions
	 * URL are all computed from it, so changing it changes those assertions.
	 */
	private static final double LAT = 30.2672, LON = -97.7431; // central Austin
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own Device.
	 */
	private final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		// Every test starts with the backend answering and the network up. Tests that need a
		// failure or no network switch it on themselves.
		Device.serve();
		device.network(true);
	}

	/** A registered user at central Austin on the home screen. */
	private void home(int uid) {
		// "m" selects miles, which is the unit the distance assertions expect.
		device.registered(uid, "m");
		device.launch(SplashScreen.class, null);
		device.on(HomeScreen.class);
		device.fix(LAT, LON);
		// Waits until the address shows the city and no request is loading, so later clicks meet a
		// settled screen.
		device.until("the address and the search", () -> device.screen().contains("Austin, TX") && !Device.loading());
	}

	/** Home, footer "Location", then the list's row of this bar. */
	private void details(String bar) {
		home(8);
		device.click("btnloc");
		device.on(LocationList.class);
		open(bar);
	}

	private void open(String bar) {
		int row = 0;
		// Finds the bar's row by matching its title in LocationList.combine. A title that is not
		// in the list ends in an IndexOutOfBoundsException.
		while (!LocationList.combine.get(row).getTitle().equals(bar)) {
			row++;
		}
		device.row("lstview", row);
		// The details screen counts as open once txtTitle shows the bar's name.
		device.until("details", () -> text("txtTitle").equals(bar));
	}

	private String text(String id) {
		return ((TextView) device.view(id)).getText().toString();
	}

	private int favButton() {
		// Returns the resource the button's background was created from. favebtn and favebtn_f
		// tell the two favourite states apart.
		return shadowOf(device.view("btnFaves").getBackground()).getCreatedFromResId();
	}

	/** A finger lifted at this point's pixel on the map. */
	private void tap(double lat, double lon) {
		MapView map = (MapView) device.view("myLocateOnMap");
		// Converts degrees to the map's micro-degrees (30.251 becomes 30251000), then projects
		// that point to a screen pixel.
		Point p = map.getProjection().toPixels(new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6)), null);
		long now = SystemClock.uptimeMillis();
		// Sends a single UP event with no DOWN before it, then lets the main looper settle before
		// anything is read.
		map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, p.x, p.y, 0));
		device.idle();
	}

	/** The texts of the popups on the map, one a line. */
	private String popup() {
		// The greedy pattern strips each line up to its last ": ", leaving only the text. Lines
		// without ": ", such as "ImageView imgArrow", stay whole.
		return Device.texts(device.view("myLocateOnMap")).replaceAll("(?m)^.*: ", "");
	}

	@Test
	public void detailsShowSpecialsOrComingSoon() {
		details("Congress Avenue Grill");
		assertEquals("500 Congress Ave", text("txtAddress"));
		// The distance from the fix to this bar, shown in miles because home() registered "m".
		assertEquals("Distance to Club :0.04 miles", text("txtDistance"));
		String screen = device.screen();
		assertTrue(screen, screen.contains("Steaks, burgers"));
		assertTrue(screen, screen.contains("● UFC 300 Main Card - 9:00 PM"));
		assertTrue(screen, screen.contains("● Fireball Shot - $4 shots"));
		assertTrue(screen, screen.contains("● Sliders - Three sliders for $6"));
		assertFalse(screen, screen.contains("Coming Soon"));

		device.click("btnBack");
		device.on(LocationList.class);
		open("Quiet Corner Pub");
		screen = device.screen();
		// Counts the placeholder by splitting on it: three occurrences give four pieces, so length
		// minus one is 3.
		assertEquals(screen, 3, screen.split("● Coming Soon - Ask your Server!").length - 1);
		// A bar with no food has its restaurant section hidden, not just left empty.
		assertEquals(View.GONE, device.top().findViewById(R.id.lnrRestaurant).getVisibility());
	}

	@Test
	public void favouriteRemovedThenAddedFromFavouritesAndNeedsConnection() throws Exception {
		home(7); // user 7 keeps bars 101 and 104
		device.click("btnFav");
		device.on(Favourite.class);
		device.until("favourites", () -> LocationList.combine != null);
		open("Sixth Street Sports Bar");
		// favebtn marks a current favourite; removing the bar turns the button to favebtn_f.
		assertEquals(R.drawable.favebtn, favButton());
		device.click("btnFaves");
		device.until("removed", () -> favButton() == R.drawable.favebtn_f);
		assertTrue(device.screen().contains("This location has been removed from your Favorites list."));
		device.press("positive");
		// The backend now keeps only bar 104 for user 7.
		assertEquals("[\"104\"]", Device.state().getJSONObject("favourites").getJSONArray("7").toString());

		// Device.fail makes the named endpoint fail until it is cleared with null.
		Device.fail("ws_userfav.php"); // an add that fails leaves no spinner and the button as it was
		device.click("btnFaves");
		// Waits for loading to end; the drawable must still be the one from before the click.
		device.until("the answer", () -> !Device.loading());
		assertEquals(R.drawable.favebtn_f, favButton());
		Device.fail(null);
		device.click("btnFaves");
		device.until("added", () -> favButton() == R.drawable.favebtn);
		// The re-added bar is appended after 104, not put back in its old place.
		assertEquals("[\"104\",\"101\"]", Device.state().getJSONObject("favourites").getJSONArray("7").toString());
		Device.fail("ws_favop.php"); // so does a removal
		device.click("btnFaves");
		device.until("the answer", () -> !Device.loading());
		assertEquals(R.drawable.favebtn, favButton());

		// With the network off, the click shows the internet message at once, sends no request and
		// leaves the button unchanged.
		device.network(false);
		device.click("btnFaves");
		assertTrue(device.screen().contains(Device.app().getString(R.string.internet)));
		assertEquals(R.drawable.favebtn, favButton());
	}

	@Test
	public void callAsksThenDialsAndSmsAndMailCarryTheBar() {
		details("Congress Avenue Grill");
		device.click("btnCall");
		assertTrue(device.screen().contains("Phone call / Do you want to call?"));
		device.press("positive");
		// device.outside lists intents in the order they left the app: 0 is the call, 1 the SMS
		// and 2 the mail.
		Intent call = device.outside.get(0);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:512-555-0103", call.getDataString());

		device.click("btnShare");
		device.click("btnSMS");
		// The -1 limit keeps trailing empty pieces, so the body must have exactly three lines: the
		// name, the address and a "via" line.
		String[] sms = device.outside.get(1).getStringExtra("sms_body").split("\n", -1);
		assertEquals(3, sms.length);
		assertEquals("Congress Avenue Grill", sms[0]);
		assertEquals("500 Congress Ave", sms[1]);
		assertTrue(sms[2], sms[2].startsWith("via "));

		device.click("btnShare");
		device.click("btnMail");
		// The mail intent is wrapped inside the outgoing intent under EXTRA_INTENT.
		Intent mail = device.outside.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Congress Avenue Grill"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] { "500 Congress Ave", "512-555-0103", "● UFC 300 Main Card - 9:00 PM",
				"● Fireball Shot - $4 shots", "● Sliders - Three sliders for $6" }) {
			assertTrue(body, body.contains(s));
		}
	}

	@Test
	public void facebookShareListsPlacesNearTheUserToCheckIn() throws Exception {
		details("Congress Avenue Grill");
		device.click("btnShare");
		device.click("btnFacebook");
		device.on(FBList.class);
		String screen = device.screen();
		assertTrue(screen, screen.contains("list lstview (3 rows)"));
		assertTrue(screen, screen.contains("Austin Fight Gym"));
		JSONObject search = Device.lastRequest("graph.facebook.com/search");
		// The place search is centred on the user's fix, not on the bar, with a distance of "500".
		assertEquals(LAT + "," + LON, search.getString("center"));
		assertEquals("500", search.getString("distance"));
		device.row("lstview", 2);
		// Choosing row 2 stores exactly one check-in, and it is named after that place.
		device.until("the check-in", () -> Device.stored("checkins") == 1);
		assertEquals("Austin Fight Gym", Device.state().getJSONArray("checkins").getJSONObject(0).getString("name"));
	}

	@Test
	public void twitterShareLogsInOnceThenSends() throws Exception {
		details("Congress Avenue Grill");
		device.click("btnShare");
		device.click("btnTwitter");
		device.on(TwitterLogin.class);
		device.type("edtusername", "sam");
		device.type("edtpassword", "secret");
		device.click("btnSend");
		device.on(TwitterSend.class);
		// The prefilled tweet carries the bar's name and address on two lines.
		assertTrue(text("edtTweet").contains("Congress Avenue Grill\n500 Congress Ave"));
		device.click("btnSend");
		// TwitterSend finishes after sending. Because TwitterLogin finished itself earlier, the
		// details screen comes back.
		device.on(LocationDetail.class);
		assertEquals("Tweet sent", ShadowToast.getTextOfLatestToast());
		JSONObject tweet = Device.state().getJSONArray("tweets").getJSONObject(0);
		assertEquals("sam", tweet.getJSONObject("user").getString("screen_name"));
		assertTrue(tweet.getString("text").contains("Congress Avenue Grill"));

		// With the credentials now stored, a second share goes straight to TwitterSend without the
		// login form.
		device.click("btnShare");
		device.click("btnTwitter");
		device.on(TwitterSend.class);
	}

	@Test
	public void locateOnMapShowsPopupsAndDirections() {
		details("South Lamar Cage Club");
		device.click("btnLocate");
		device.on(LocateOnMap.class);
		MapView map = (MapView) device.view("myLocateOnMap");
		// Two overlays: one for the bar and one for the user.
		assertEquals(2, map.getOverlays().size());
		tap(30.251, -97.766);
		// Tapping the bar's coordinates shows its name and address, one text per line; hence the
		// trailing newline.
		assertEquals("South Lamar Cage Club\n1500 S Lamar Blvd\n", popup());
		tap(LAT, LON);
		assertEquals("You are here\n", popup());

		device.click("btnMap");
		Intent directions = device.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, directions.getAction());
		// The directions run from the user's fix to the bar's coordinates.
		assertEquals("http://maps.google.com/maps?saddr=" + LAT + "," + LON + "&daddr=30.251,-97.766",
				directions.getDataString());
	}

	@Test
	public void mapScreenTapShowsPopupWhoseArrowOpensDetails() {
		home(8);
		device.click("btnmap");
		device.on(MapScreen.class);
		// Waits until all 7 overlays are on the map before tapping, since the markers arrive after
		// the screen opens.
		device.until("markers", () -> ((MapView) device.view("myLocateOnMap")).getOverlays().size() == 7);
		tap(30.251, -97.766);
		// The arrow has no text, so it appears by type and id; clicking it opens that bar's
		// details.
		assertEquals("South Lamar Cage Club\n1500 S Lamar Blvd\nImageView imgArrow\n", popup());
		device.click("imgArrow");
		device.on(LocationDetail.class);
		assertEquals("South Lamar Cage Club", text("txtTitle"));

		device.back();
		device.on(MapScreen.class);
		for (int i = 0; i < 6; i++) { // bar 103 is 60 m from the user: zoom in to tell them apart
			device.click("zoomIn");
		}
		// After zooming in, the tap at the user's own point shows only the user's popup.
		tap(LAT, LON);
		assertEquals("You are here\n", popup());
	}

	@Test
	public void mapOfFavouritesOutOfReachSaysSo() {
		device.registered(7, "m"); // bars 101 and 104, in Austin
		device.launch(SplashScreen.class, null);
		device.on(HomeScreen.class);
		// A fix far from the favourites, so none of them is within the search distance.
		device.fix(41.8781, -87.6298); // Chicago
		device.click("btnFav");
		device.on(Favourite.class);
		device.until("favourites", () -> LocationList.combine != null);
		device.click("ibtnMap");
		device.on(MapScreen.class);
		// The map screen still opens, but it shows the "no results" message instead of markers.
		device.until("the message", () -> device.screen().contains("Map / No results found in given distance"));
	}
}
