/*
 * Static settings that the activities read, a log helper that writes only when DEBUG is true, and
 * private preferences named after PACKAGE_NAME.
 */
package dd.watchdesigner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Cons {
	public static boolean DEBUG = false;

	public static void log(String log) {
		if(DEBUG) {
			Log.v("lgogg", log);
		}
	}

	public static String PACKAGE_NAME = "dd.watchdesigner.roadster";
	public static String TITLE = "Roadster";
	public static String DESIGNER = "by Northfield";
	/**
	 * Sets both the number of preview pages and how many indicator dots stay visible.
	 */
	public static int PREVIEW_COUNT = 3;

	/**
	 * The app's own preferences: the chosen face ("pos") and the ambient style.
	 */
	public static SharedPreferences getPref(Context context) {
		return context.getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
	}
}
