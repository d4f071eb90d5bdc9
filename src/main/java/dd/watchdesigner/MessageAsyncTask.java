package dd.watchdesigner;

import android.os.AsyncTask;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

/**
 * Asks every connected node for the phone's battery; WatchService answers with
 * "/data/phone_battery/level;status". Runs off the main thread because getConnectedNodes blocks
 * on await.
 */
public class MessageAsyncTask extends AsyncTask<Void, Void, Void> {
	public static final String PATH_REQUEST_PHONE_BATTERY = "/request/phone_battery";

	private final GoogleApiClient mGoogleApiClient;

	public MessageAsyncTask(GoogleApiClient googleApiClient) {
		mGoogleApiClient = googleApiClient;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		// await blocks until the node list arrives. With no connected node the loop sends nothing.
		for (Node node : Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await().getNodes()) {
			// The request carries no payload; the path alone is the request. The send result is
			// not awaited.
			Wearable.MessageApi.sendMessage(mGoogleApiClient, node.getId(), PATH_REQUEST_PHONE_BATTERY, null);
		}
		return null;
	}
}
