package dd.watchdesigner;

import android.app.Application;

import com.parse.Parse;

import dd.watchdesigner.roadster.R;

/**
 * Initializes Parse, which MainActivity's config and analytics calls need, from the settings in
 * res/values/strings.xml.
 */
public class WatchApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Host.startParse starts its server on the port taken from this same parse_server setting.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_application_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server))
				.build());
	}
}
