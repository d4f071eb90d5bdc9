package dd.watchdesigner.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.MessageAsyncTask;

/**
 * The phone's side of the data layer: answers the watch face's battery request with the phone's
 * battery, as "/data/phone_battery/percent;status" to the node that asked.
 */
public class WatchService extends Service implements MessageApi.MessageListener {
	private GoogleApiClient mGoogleApiClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
		mGoogleApiClient.connect();
		// The listener is tied to this client, so onDestroy removes it before disconnecting.
		Wearable.MessageApi.addListener(mGoogleApiClient, this);
	}

	@Override
	public void onMessageReceived(MessageEvent messageEvent) {
		if (MessageAsyncTask.PATH_REQUEST_PHONE_BATTERY.equals(messageEvent.getPath())) {
			// A null receiver returns the sticky battery intent without registering anything.
			Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// This gives the level as a percentage of the scale, rounded down by integer division.
			// For example, 150 of 200 gives 75.
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
			// The answer goes only to the node that asked. Level and status travel in the path,
			// and status is a BatteryManager code such as 2 for charging.
			Wearable.MessageApi.sendMessage(mGoogleApiClient, messageEvent.getSourceNodeId(),
					"/data/phone_battery/" + level + ";" + status, null);
		}
	}

	@Override
	public void onDestroy() {
		// The listener is removed while the client is still connected, then the client
		// disconnects.
		Wearable.MessageApi.removeListener(mGoogleApiClient, this);
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
