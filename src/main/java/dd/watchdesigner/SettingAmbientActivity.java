/*
 * Lists ambient-mode choices and, on a tap, sends the chosen mode's enum name to each connected
 * wearable node as a message path. onCreate connects a GoogleApiClient and fills ambientList,
 * whose order matches the list rows; the adapter draws each row from it. A tap starts a
 * SendDataTask that, on a background thread, blocks for the connected node ids and then sends one
 * message per node with no payload, the setting carried only in the path. onDestroy disconnects
 * the client that the task shares.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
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

import dd.watchdesigner.roadster.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class SettingAmbientActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Built and connected in onCreate, used by every SendDataTask, and disconnected in onDestroy.
	 */
	private GoogleApiClient mGoogleApiClient;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_ambient);

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		connect();
		// This list has no header, so list positions and indexes into ambientList are the same.
		ambientList = new ArrayList<AmbientItem>();
		AmbientItem am = new AmbientItem();
		am.screen = Ambient.normal;
		am.title = R.string.ambient_option_full_title;
		am.icon = R.drawable.icon_full;
		am.description = R.string.ambient_option_full_description;
		ambientList.add(am);
		am = new AmbientItem();

		am.screen = Ambient.normal_hour_min;
		am.icon = R.drawable.icon_hand2;
		am.title = R.string.ambient_option_hourmin_title;
		am.description = R.string.ambient_option_hourmin_description;
		ambientList.add(am);

		am = new AmbientItem();
		am.screen = Ambient.simple_analog;
		am.icon = R.drawable.icon_hand;
		am.title = R.string.ambient_option_simpleanalog_title;
		am.description = R.string.ambient_option_simpleanalog_description;
		ambientList.add(am);
		am = new AmbientItem();

		am.screen = Ambient.simple_digital;
		am.icon = R.drawable.icon_simple;
		am.title = R.string.ambient_option_simpledigital_title;
		am.description = R.string.ambient_option_simpledigital_description;
		ambientList.add(am);
		am = new AmbientItem();

		am.screen = Ambient.simple_digital_24;
		am.icon = R.drawable.icon_simple2;
		am.title = R.string.ambient_option_simpledigital24_title;
		am.description = R.string.ambient_option_simpledigital24_description;
		ambientList.add(am);

		list = findViewById(R.id.list);
		list.setAdapter(new AmbientAdapter());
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
		// The enum constant's name is what gets sent, e.g. the fifth row yields simple_digital_24.
		String mode = ambientList.get(i).screen.name();
		// An AsyncTask instance can run only once, so each tap builds a new one.
		new SendDataTask(mode).execute();
	}

	public class AmbientAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ambientList.size();
		}

		@Override
		public AmbientItem getItem(int position) {
			return ambientList.get(position);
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
				convertView = LayoutInflater.from(SettingAmbientActivity.this).inflate(R.layout.item_setting, null);
			}

			TextView title = convertView.findViewById(R.id.title);
			TextView description = convertView.findViewById(R.id.description);
			ImageView icon = convertView.findViewById(R.id.icon);

			AmbientItem item = getItem(position);
			title.setText(item.title);
			icon.setImageResource(item.icon);
			description.setText(item.description);

			return convertView;
		}

	}

	private ArrayList<AmbientItem> ambientList;

	/**
	 * title and description hold string resource ids and icon a drawable id, all passed to the
	 * int-taking setters.
	 */
	public class AmbientItem {
		int description;
		int title;
		public int icon;
		Ambient screen;
	}

	/**
	 * Constant names become part of the message path, so renaming one changes what the watch
	 * receives.
	 */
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
			// e.g. the hour-and-minute row gives /setting/ambient_mode/normal_hour_min; the data
			// argument is null.
			final String msg = "/setting/ambient_mode/" + mode;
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
			// Waits for the node list; with no connected nodes the loop adds nothing and no
			// message is sent.
			NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
			for(Node node : nodes.getNodes()) {
				results.add(node.getId());
			}
			return results;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnecting here ends use of the client shared with any task still sending.
		mGoogleApiClient.disconnect();
	}
}
