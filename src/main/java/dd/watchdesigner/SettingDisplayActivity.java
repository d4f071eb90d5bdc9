/*
 * Lists three time-format choices and, on a tap, sends the chosen format text to each connected
 * wearable node as a message path. onCreate reuses the ambient screen's layout with its own title,
 * connects a GoogleApiClient and fills displayList in row order. A tap records the format and
 * starts a SendDataTask that blocks off the main thread for the node ids, then sends one
 * payload-free message per node. onPause reports the last chosen format as an analytics event, and
 * onDestroy disconnects the client.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.parse.ParseAnalytics;

import dd.watchdesigner.roadster.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SettingDisplayActivity extends Activity implements AdapterView.OnItemClickListener {
	private GoogleApiClient mGoogleApiClient;
	private ListView list;
	/**
	 * Null until the first tap; onPause reads it for the analytics event.
	 */
	private String format;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the ambient screen's layout, so the title text is replaced right after.
		setContentView(R.layout.activity_setting_ambient);

		((TextView) findViewById(R.id.title)).setText("Display Option");

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		connect();
		displayList = new ArrayList<DisplayItem>();
		DisplayItem item = new DisplayItem();
		// The bracketed text is sent verbatim; the three entries differ only in the hour letters,
		// matching the 12-hour, two-digit and 24-hour titles.
		item.format = "[h:mm]";
		item.icon = R.drawable.icon_display_6;
		item.title = R.string.display_option_simpledigital_title;
		item.description = R.string.display_option_simpledigital_description;
		displayList.add(item);
		item = new DisplayItem();

		item.format = "[hh:mm]";
		item.icon = R.drawable.icon_display_06;
		item.title = R.string.display_option_simpledigital_2digit_title;
		item.description = R.string.display_option_simpledigital_2digit_description;
		displayList.add(item);

		item = new DisplayItem();
		item.format = "[HH:mm]";
		item.icon = R.drawable.icon_display_24;
		item.title = R.string.display_option_simpledigital24_title;
		item.description = R.string.display_option_simpledigital24_description;
		displayList.add(item);

		list = findViewById(R.id.list);
		list.setAdapter(new DisplayAdapter());
		list.setOnItemClickListener(this);
	}

	private void connect() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Wearable.API)
				.build();
		mGoogleApiClient.connect();

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// No header here, so the position indexes displayList directly.
		String mode = displayList.get(i).format;
		// Kept so onPause can report the choice.
		this.format = mode;
		// A new task per tap, since an AsyncTask instance can run only once.
		new SendDataTask(mode).execute();
	}

	public class DisplayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return displayList.size();
		}

		@Override
		public DisplayItem getItem(int position) {
			return displayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used; clicks are resolved by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is rebound in full below.
			if(convertView == null) {
				convertView = LayoutInflater.from(SettingDisplayActivity.this).inflate(R.layout.item_setting, null);
			}

			TextView title = convertView.findViewById(R.id.title);
			TextView description = convertView.findViewById(R.id.description);
			ImageView icon = convertView.findViewById(R.id.icon);

			DisplayItem item = getItem(position);
			title.setText(item.title);
			icon.setImageResource(item.icon);
			description.setText(item.description);

			return convertView;
		}

	}

	private ArrayList<DisplayItem> displayList;

	/**
	 * title and description are string resource ids, icon a drawable id, and format the text
	 * placed in the message path.
	 */
	public class DisplayItem {
		int description;
		int title;
		public int icon;
		String format;
	}

	public enum Ambient {
		normal,
		normal_hour_min,
		simple_digital,
		simple_analog, simple_digital_24
	}

	private class SendDataTask extends AsyncTask<Void, Void, Void> {
		String mode;

		public SendDataTask(String mode) {
			this.mode = mode;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			// getNodes blocks on await, which must not run on the main thread, hence this runs in
			// doInBackground.
			Collection<String> nodes = getNodes();
			for(String node : nodes) {
				sendSettingMessage(node);
			}
			return null;
		}

		private void sendSettingMessage(String node) {
			// e.g. the 24-hour row gives /setting/display/time/[HH:mm]; no data is attached.
			final String msg = "/setting/display/time/" + mode;
			Cons.log("newsevi SendDataTask msg " + msg);
			// The result only reaches the debug log; a failed send is neither retried nor shown.
			Wearable.MessageApi.sendMessage(mGoogleApiClient, node, msg, null).setResultCallback(
					new ResultCallback<MessageApi.SendMessageResult>() {
						@Override
						public void onResult(MessageApi.SendMessageResult sendMessageResult) {
							if(!sendMessageResult.getStatus().isSuccess()) {
								Cons.log("Failed to send message with status code: "
										+ sendMessageResult.getStatus().getStatusCode());
							}
							Cons.log("newsevi SendDataTask " + msg + " RESULT " + sendMessageResult.getStatus().isSuccess());
						}
					}
			);
		}

		private Collection<String> getNodes() {
			// A set keeps a node id from being messaged twice.
			HashSet<String> results = new HashSet<String>();
			// Waits for the node list; with no connected nodes the loop adds nothing and nothing
			// is sent.
			NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
			for(Node node : nodes.getNodes()) {
				results.add(node.getId());
			}
			return results;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isEmpty also covers null, so nothing is tracked before a tap; after one, every pause
		// reports the same event again, e.g. display_time_[hh:mm].
		if(!TextUtils.isEmpty(format)) {
			ParseAnalytics.trackEventInBackground("display_time_" + format);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnecting here ends use of the client shared with any task still sending.
		mGoogleApiClient.disconnect();
	}
}
