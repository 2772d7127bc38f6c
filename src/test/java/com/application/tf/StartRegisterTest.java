/*
 * Checks the launch from SplashScreen to either TFLogin or HomeScreen, and the registration form,
 * against the stub server started before each test. setUp here leaves the network alone, so each
 * test sets it up or down itself, and server failures are injected with Device.fail before launch.
 * Results are read back from the server's stored users, its recorded requests, the app's
 * preferences and the latest alert dialog.
 */
package com.application.tf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start from the launcher, and registration. */
@RunWith(RobolectricTestRunner.class)
public class StartRegisterTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Device.
	 */
	private final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		Device.serve();
	}

	@Test
	public void newDeviceOpensRegistrationWithItsBackgroundSaved() {
		device.network(true);
		device.launch(SplashScreen.class, null);
		device.on(TFLogin.class);
		File bg = new File(Environment.getExternalStorageDirectory(), "background/android_registration_screen.png");
		// Backgrounds are saved under background/ in external storage. The wait is for the
		// registration image to have bytes, after which the other image must exist.
		device.until("the backgrounds saved", () -> bg.length() > 0);
		assertTrue(new File(bg.getParentFile(), "android_tf_screen.png").exists());
	}

	@Test
	public void registeredDeviceOpensHomeAndRequestsGoOutAsThatUser() throws Exception {
		device.network(true);
		// User 7, already registered in miles, skips TFLogin.
		device.registered(7, "m");
		device.launch(SplashScreen.class, null);
		device.on(HomeScreen.class);
		device.fix(30.2674, -97.7395);
		device.until("the address in row 0", () -> Device.texts(device.top().getWindow().getDecorView())
				.contains("Austin"));
		device.click("btnloc");
		device.on(LocationList.class);
		// Both the filtered search and the background request carry the registered uid.
		assertEquals("7", Device.lastRequest("ws_search_filter2.php").getString("uid"));
		assertEquals("7", Device.requests("ws_app_bg.php").get(0).getString("uid"));
	}

	@Test
	public void submitRegistersAndOpensHomeWithTheGetStartedMessage() throws Exception {
		device.network(true);
		device.launch(SplashScreen.class, null);
		device.on(TFLogin.class);
		device.type("edtEmail", "ann@example.com");
		device.type("edtCity", "Austin");
		// btnKM picks kilometres, which the app keeps as distance "k".
		device.click("btnKM");
		device.click("btnSubmit");
		device.on(HomeScreen.class);
		assertEquals(Device.app().getString(R.string.startmessage),
				((android.widget.TextView) device.view("txtMessage")).getText().toString());
		JSONObject users = Device.state().getJSONObject("users");
		// The new user is stored on the server under id 1001, and the app keeps the same id as
		// userId.
		JSONObject ann = users.getJSONObject("1001");
		assertEquals("ann@example.com", ann.getString("email"));
		assertEquals("Austin", ann.getString("city"));
		assertEquals(1001, Device.prefs().getInt("userId", 0));
		assertEquals("k", Device.prefs().getString("distance", ""));
	}

	@Test
	public void submitWithoutConnectionShowsTheMessageAndRegistersNobody() throws Exception {
		device.network(false);
		device.launch(SplashScreen.class, null);
		device.on(TFLogin.class);
		device.type("edtEmail", "bob@example.com");
		device.click("btnSubmit");
		assertEquals(Device.app().getString(R.string.internet),
				ShadowAlertDialog.getLatestAlertDialog() == null ? ""
						: org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
								.toString());
		assertTrue(device.top() instanceof TFLogin);
		assertFalse(Device.state().getJSONObject("users").has("1001"));
	}

	@Test
	public void withTheBackendDownTheStartStillReachesRegistrationWhichKeepsNoUser() throws Exception {
		// With both background and registration requests failing, the splash must still lead to
		// TFLogin.
		Device.fail("ws_app_bg.php");
		Device.fail("ws_register.php");
		device.network(true);
		device.launch(SplashScreen.class, null);
		device.on(TFLogin.class);
		device.type("edtEmail", "ann@example.com");
		device.click("btnSubmit");
		device.until("the answer", () -> !Device.loading());
		assertTrue(device.top() instanceof TFLogin);
		assertEquals(Device.app().getString(R.string.internet),
				org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A failed registration leaves no userId in the preferences, so the next launch opens
		// registration again.
		assertFalse(Device.prefs().contains("userId"));
	}
}
