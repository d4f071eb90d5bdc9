package dd.watchdesigner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BatteryManager;

import com.parse.Parse;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a device installs and starts it: the manifest's permissions granted and the battery
 * broadcast sent before the app starts. Robolectric makes a new application for each test while
 * Parse keeps static state, so the previous one's Parse is ended first, its event sender stopped.
 */
public class HostApplication extends WatchApplication {
	@Override
	public void onCreate() {
		try {
			// Every permission the manifest requests is granted, so the app's permission checks
			// pass.
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Level 150 of scale 200 is 75%, with status charging. The broadcast is sticky, so
		// registerReceiver(null, ...) reads it later as both the phone and the watch battery.
		sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 150)
				.putExtra(BatteryManager.EXTRA_SCALE, 200)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
		// This reads a private static field of Parse. The previous app's queue is paused before
		// destroy clears Parse's state.
		Object events = ReflectionHelpers.getStaticField(Parse.class, "eventuallyQueue");
		if (events != null) {
			ReflectionHelpers.callInstanceMethod(events, "pause");
		}
		ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
		// super.onCreate runs last, so Parse.initialize comes after destroy.
		super.onCreate();
	}
}
