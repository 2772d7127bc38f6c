package com.application.tf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartRegisterTest {
	private final Device device = new Device();

	@Before
	public void setUp() throws Exception {
		Device.serve();
		device.network(true);
	}

	@Test
	public void newDeviceStartsOnRegistrationWithBackgroundsSaved() {
		device.launch(SplashScreen.class, null);
		device.on(TFLogin.class);
		File bg = new File(Environment.getExternalStorageDirectory(), "background/android_registration_screen.png");
		device.until("background saved", bg::exists);
		System.out.println(device.screen());
	}
}
