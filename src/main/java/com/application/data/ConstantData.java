package com.application.data;

/**
 * Values shared by every screen.
 */
public class ConstantData {
	/** The app's backend; the screens add the ws_*.php name. */
	public static String serverURL = "http://backend.example.com/";
	/** The device id sent to the analytics tracker. */
	public static String UDID = "";
	/** The registered user's id; -111 until someone registers (as SplashScreen reads it). */
	public static int uid = -111;
	/** "m" for miles, "k" for kilometres. */
	public static String distance = "m";
	/**
	 * Written to and read as a plain static, with no lock around it.
	 */
	public static boolean isConnected = false;
	/**
	 * The current position in degrees: CitySearch reads it for row 0 and LocateOnMapOverlay for
	 * pos -1.
	 */
	public static double mLattitude = 0.0;
	public static double mLongitude = 0.0;
}
