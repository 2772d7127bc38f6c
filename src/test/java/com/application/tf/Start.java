package com.application.tf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Start command (see README): opens the launcher, SplashScreen, on its Robolectric host with the
 * network up, against the stub server, then does a user's steps, one a line, from the file named by
 * -Dsteps, printing the screen after each. Steps: fix LAT LON | net up|down | type ID TEXT | click ID
 * | submit ID (the keyboard's action key) | row LISTID N | press positive|negative|neutral | date YYYY MM DD
 * | back | wait SECONDS | relaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void run() throws Exception {
		Device.serve();
		Device device = new Device();
		device.network(true);
		device.launch(SplashScreen.class, null);
		// This waits for whichever screen follows the splash, because a registered device and a
		// new one land on different screens.
		device.until("the first screen after the splash", () -> !(device.top() instanceof SplashScreen));
		System.out.println(device.screen());
		// Without -Dsteps, only the first screen is printed.
		String file = System.getProperty("steps", "");
		List<String> steps = file.isEmpty() ? new ArrayList<>() : Files.readAllLines(Paths.get(file));
		for (String step : steps) {
			// The step is split into at most three parts, so the text of "type ID TEXT" keeps its
			// spaces. "date Y M D" gives w[2] = "M D", which is rejoined below.
			String[] w = step.trim().split(" ", 3);
			// Blank lines and lines starting with # are skipped.
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			System.out.println(">> " + step);
			switch (w[0]) {
			case "fix":
				device.fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
				break;
			case "net":
				device.network(w[1].equals("up"));
				break;
			case "type":
				device.type(w[1], w.length > 2 ? w[2] : "");
				break;
			case "click":
				device.click(w[1]);
				break;
			case "submit":
				device.submit(w[1]);
				break;
			case "row":
				device.row(w[1], Integer.parseInt(w[2]));
				break;
			case "press":
				device.press(w[1]);
				break;
			case "date":
				String[] ymd = (w[1] + " " + w[2]).split(" ");
				device.date(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
				break;
			case "back":
				device.back();
				break;
			case "wait":
				// Seconds may be fractional. The main looper idles every 20 ms, so posted work
				// runs during the wait.
				long end = System.currentTimeMillis() + (long) (Double.parseDouble(w[1]) * 1000);
				while (System.currentTimeMillis() < end) {
					device.idle();
					Thread.sleep(20);
				}
				break;
			case "relaunch":
				device.launch(SplashScreen.class, null);
				device.until("the first screen after the splash", () -> !(device.top() instanceof SplashScreen));
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
			}
			// Back from the last screen closes the app, leaving no top activity to print.
			if (device.top() == null) {
				System.out.println("== (the app is closed; relaunch opens it again)");
				continue;
			}
			device.pagesLoaded();
			System.out.println(device.screen());
		}
	}
}
