package com.application.tf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The phone around the app, for the tests and the Start command: it starts the stub server that
 * stands in for every outside host, gives GPS fixes and the connectivity broadcast as a device
 * does, and keeps the app's activity stack (starting what the app starts, handing results back).
 */
final class Device {
	/**
	 * Static, so one server process serves every test in the JVM.
	 */
	private static Process server;
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Kept in step with stack and requests by index; the int is the request code to answer, and -1
	 * means no result is handed back.
	 */
	private final List<int[]> requestCodes = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	/** Intents for other apps (dialer, SMS, mail, browser), in the order the app sent them. */
	final List<Intent> outside = new ArrayList<>();

	/** Starts the stub server once per JVM and empties its state. */
	static synchronized void serve() throws Exception {
		if (server == null) {
			File dir = new File(System.getProperty("stub.dir", "target/stub"));
			dir.mkdirs();
			ProcessBuilder pb = new ProcessBuilder("python3", System.getProperty("stub.script", "stubs/server.py"),
					"--port", port(), "--state-dir", dir.getPath());
			pb.redirectError(ProcessBuilder.Redirect.appendTo(new File(dir, "server.log")));
			server = pb.start();
			// The server is killed at JVM exit, whether or not the tests passed.
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
			// Blocks until the server writes its first line, or exits; only a line starting with
			// "ready" counts as started.
			String line = out.readLine();
			if (line == null || !line.startsWith("ready")) {
				throw new IllegalStateException("stub server did not start; see " + dir + "/server.log");
			}
		}
		// Runs on every call, so each test starts with empty server state even though the process
		// is reused.
		control("__reset");
	}

	private static String port() {
		return System.getProperty("stub.port", "18080");
	}

	/** What the stub server holds now: users, favourites, check-ins, tweets. */
	static JSONObject state() throws Exception {
		return new JSONObject(control("__state"));
	}

	/** How many of these (check-ins, tweets, requests) the stub server holds. */
	static int stored(String key) {
		try {
			return state().getJSONArray(key).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The parameters of the requests that reached the stub server for this endpoint (the end of host and path), oldest first. */
	static List<JSONObject> requests(String endpoint) throws Exception {
		JSONArray all = state().getJSONArray("requests");
		List<JSONObject> found = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			// Matched as a suffix: "ws_search_filter.php" does not match "ws_search_filter2.php",
			// and "graph.facebook.com/search" matches that host with that path.
			if ((r.getString("host") + r.getString("path")).endsWith(endpoint)) {
				found.add(r.getJSONObject("params"));
			}
		}
		return found;
	}

	/** The parameters of the latest request to this endpoint. */
	static JSONObject lastRequest(String endpoint) throws Exception {
		List<JSONObject> found = requests(endpoint);
		if (found.isEmpty()) {
			throw new AssertionError("no request to " + endpoint);
		}
		return found.get(found.size() - 1);
	}

	/** From now on the stub server answers 503 to requests whose host and path end with this; null ends all such failures. */
	static void fail(String endpoint) throws Exception {
		// Encoded so an endpoint containing '/' or '?' survives as one query value.
		control(endpoint == null ? "__fail" : "__fail?end=" + java.net.URLEncoder.encode(endpoint, "UTF-8"));
	}

	private static String control(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + "/" + path)
				.openConnection(Proxy.NO_PROXY);
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The sticky connectivity broadcast a device sends when the network comes or goes. */
	void network(boolean up) {
		Intent i = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		i.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
		// Sticky, so receivers registered after this call still get the latest state.
		app().sendStickyBroadcast(i);
		idle();
	}

	/** A GPS fix: the last known location, and an update to whoever listens. */
	void fix(double lat, double lon) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		// The provider is enabled first, then the location is set as last known for readers and
		// sent as an update to listeners.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	/** The preferences the app keeps its user in. */
	static SharedPreferences prefs() {
		return app().getSharedPreferences("TONIGHT_FIGHT", Context.MODE_PRIVATE);
	}

	/** A device on which this user registered earlier: what TFLogin keeps in the preferences. */
	void registered(int userId, String distance) {
		prefs().edit().putInt("userId", userId).putString("distance", distance).commit();
	}

	/** Starts an activity as the launcher (or another app) would. */
	<T extends Activity> T launch(Class<T> type, Intent intent) {
		if (intent == null) {
			intent = new Intent(app(), type);
		}
		ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
		stack.add(started);
		// A screen that was launched answers no one.
		requestCodes.add(new int[] { -1 });
		requests.add(intent);
		idle();
		return started.get();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs what worker threads posted to the main thread, then follows the app's navigation. */
	void idle() {
		// Only tasks already posted are run; work a thread posts later needs another idle, which
		// is why until loops.
		shadowOf(Looper.getMainLooper()).idle();
		follow();
	}

	/** Idles the main thread until the condition holds, for at most ten seconds. */
	void until(String what, BooleanSupplier condition) {
		// The condition is checked after every idle, with 20 ms sleeps between checks to give
		// worker threads time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "\n" + screen());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** A screen's progress dialog is up: the latest dialog is a showing MyProgressDialog. */
	static boolean loading() {
		// Only the latest dialog is checked, so a progress dialog under a newer dialog counts as
		// not loading.
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof MyProgressDialog && d.isShowing();
	}

	/** Waits until the top screen is of the given class. */
	<T extends Activity> T on(Class<T> type) {
		until("screen " + type.getSimpleName(), () -> type.isInstance(top()));
		return type.cast(top());
	}

	private void follow() {
		boolean moved = true;
		while (moved) {
			moved = false;
			Activity top = top();
			if (top == null) {
				return;
			}
			ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
			if (next != null) {
				// The same start is taken off the application's queue so the two queues stay in
				// step.
				shadowOf(app()).getNextStartedActivity();
				Intent intent = next.intent;
				// An implicit intent goes to another app: it is recorded, not started.
				if (intent.getComponent() == null) {
					outside.add(intent);
				} else {
					// A screen that finished while starting the next one is closed first; the new
					// screen then has no one to answer, so its code is -1.
					boolean finishing = top.isFinishing();
					try {
						@SuppressWarnings("unchecked")
						Class<? extends Activity> type = (Class<? extends Activity>) Class
								.forName(intent.getComponent().getClassName());
						if (finishing) {
							close();
						}
						if (!stack.isEmpty()) {
							// The screen that stays below goes to the background.
							stack.get(stack.size() - 1).pause().stop();
						}
						stack.add(Robolectric.buildActivity(type, intent).setup());
						requestCodes.add(new int[] { finishing ? -1 : next.requestCode });
						requests.add(intent);
					} catch (ClassNotFoundException e) {
						throw new AssertionError(e);
					}
				}
				// The loop repeats until nothing moves, because a new screen may start another one
				// or finish during setup.
				moved = true;
			} else if (top.isFinishing()) {
				close();
				moved = true;
			}
			// Runs what the lifecycle calls posted before the next look.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Takes the finishing top screen off and hands its result to the one below. */
	private void close() {
		int at = stack.size() - 1;
		ActivityController<? extends Activity> done = stack.remove(at);
		int code = requestCodes.remove(at)[0];
		requests.remove(at);
		Activity finished = done.get();
		done.pause().stop().destroy();
		Activity below = top();
		if (below != null && code >= 0) {
			// Called by reflection because onActivityResult is protected; the result code and
			// intent are those the finished screen set.
			ReflectionHelpers.callInstanceMethod(Activity.class, below, "onActivityResult",
					ClassParameter.from(int.class, code),
					ClassParameter.from(int.class, shadowOf(finished).getResultCode()),
					ClassParameter.from(Intent.class, shadowOf(finished).getResultIntent()));
		}
		if (below != null) {
			// The screen below comes back to the foreground, whether or not it got a result.
			stack.get(stack.size() - 1).restart().resume();
		}
	}

	/** The Back key on the top screen. */
	void back() {
		Activity top = top();
		// Non-short-circuit '|', so both the down and the up events are always sent; onBackPressed
		// runs when either is not handled.
		if (!top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK))
				| !top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP,
						android.view.KeyEvent.KEYCODE_BACK))) {
			top.onBackPressed();
		}
		idle();
	}

	/** The keyboard's action key (Search, Go, Done) pressed in this text field. */
	void submit(String idName) {
		TextView t = (TextView) view(idName);
		// Only the action bits of imeOptions are kept, for example IME_ACTION_SEARCH.
		t.onEditorAction(t.getImeOptions() & android.view.inputmethod.EditorInfo.IME_MASK_ACTION);
		idle();
	}

	/** The web views of the top screen finish loading their page, as the phone's browser engine does. */
	void pagesLoaded() {
		List<View> views = new ArrayList<>();
		views.add(top().getWindow().getDecorView());
		// The list grows during the walk, so it is indexed rather than iterated; this visits the
		// tree breadth-first.
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof android.webkit.WebView) {
				android.webkit.WebView w = (android.webkit.WebView) v;
				android.webkit.WebViewClient client = shadowOf(w).getWebViewClient();
				String url = shadowOf(w).getLastLoadedUrl();
				if (client != null && url != null) {
					client.onPageStarted(w, url, null);
					client.onPageFinished(w, url);
				}
			} else if (v instanceof ViewGroup) {
				for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) {
					views.add(((ViewGroup) v).getChildAt(c));
				}
			}
		}
		idle();
	}

	/** The view with this id name in the latest dialog, if showing, else on the top screen. */
	View view(String idName) {
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		// getIdentifier returns 0 for an unknown name; the framework's ids (android.R.id) are
		// tried next.
		if (id == 0) {
			id = app().getResources().getIdentifier(idName, "id", "android");
		}
		Dialog d = ShadowDialog.getLatestDialog();
		// A showing dialog is searched first, so its views win over the screen's views with the
		// same id.
		View v = d != null && d.isShowing() && d.getWindow() != null ? d.findViewById(id) : null;
		if (v == null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + idName + "\n" + screen());
		}
		return v;
	}

	void click(String idName) {
		View v = view(idName);
		// performClick returns false when no listener is set, which fails the test instead of
		// passing silently.
		if (!v.performClick()) {
			throw new AssertionError(idName + " has no click listener");
		}
		idle();
	}

	void type(String idName, String text) {
		((EditText) view(idName)).setText(text);
		idle();
	}

	/** Taps row n (counting headers) of the list with this id; of a plain layout, its child n. */
	void row(String idName, int n) {
		if (!(view(idName) instanceof AdapterView)) {
			if (!((ViewGroup) view(idName)).getChildAt(n).performClick()) {
				throw new AssertionError(idName + " row " + n + " has no click listener");
			}
			idle();
			return;
		}
		AdapterView<?> list = (AdapterView<?>) view(idName);
		// A fresh row view is built for the click, so rows scrolled off screen can be tapped too.
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		idle();
	}

	/** Presses a button of the latest alert dialog: "positive", "negative" or "neutral". */
	void press(String which) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Any other word presses the neutral button.
		int b = which.equals("positive") ? AlertDialog.BUTTON_POSITIVE
				: which.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
		d.getButton(b).performClick();
		idle();
	}

	/** Sets the date picker of the latest dialog; month counts from 1. */
	void date(int year, int month, int day) {
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker)).updateDate(year, month - 1, day);
		idle();
	}

	/** The texts of a view tree, one line each, as a user reads them; lists show their rows. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb, "");
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb, String indent) {
		// Invisible and gone subtrees are skipped, including everything inside them.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with no id (NO_ID is -1) get an empty name.
		String name = v.getId() > 0 ? idName(v.getId()) : "";
		if (v instanceof TextView) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(name).append(": ")
					.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof AdapterView) {
			// Every row is built with getView, not only the ones on screen.
			ListAdapter a = (ListAdapter) ((AdapterView<?>) v).getAdapter();
			sb.append(indent).append("list ").append(name).append(" (").append(a == null ? 0 : a.getCount())
					.append(" rows)\n");
			for (int i = 0; a != null && i < a.getCount(); i++) {
				sb.append(indent).append(" row ").append(i).append('\n');
				texts(a.getView(i, null, (ViewGroup) v), sb, indent + "   ");
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb, indent);
			}
		} else if (!name.isEmpty()) {
			sb.append(indent).append(v.getClass().getSimpleName()).append(' ').append(name).append('\n');
		}
	}

	private static String idName(int id) {
		try {
			return app().getResources().getResourceEntryName(id);
		} catch (RuntimeException e) {
			return "";
		}
	}

	/** What the user sees now: the top screen, a dialog over it, the latest toast. */
	String screen() {
		StringBuilder sb = new StringBuilder();
		Activity top = top();
		sb.append("== ").append(top == null ? "(no screen)" : top.getClass().getSimpleName()).append('\n');
		if (top != null) {
			sb.append(texts(top.getWindow().getDecorView()));
		}
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing()) {
			sb.append("-- dialog");
			if (d instanceof AlertDialog) {
				sb.append(": ").append(shadowOf((AlertDialog) d).getTitle()).append(" / ")
						.append(shadowOf((AlertDialog) d).getMessage());
			}
			sb.append('\n').append(texts(d.getWindow().getDecorView()));
		}
		// The latest toast is reported even after it has gone from view.
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		for (Intent i : outside) {
			sb.append("-- sent to another app: ").append(i).append(' ').append(i.getExtras()).append('\n');
		}
		return sb.toString();
	}
}
