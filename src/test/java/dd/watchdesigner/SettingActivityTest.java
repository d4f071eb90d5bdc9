package dd.watchdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.roadster.R;
import dd.watchdesigner.service.WatchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final List<String> received = new ArrayList<>();
	private GoogleApiClient watch;

	@Before
	public void connectWatch() {
		// A second client in the same app plays the watch and records every path it receives.
		watch = new GoogleApiClient.Builder(RuntimeEnvironment.getApplication()).addApi(Wearable.API).build();
		watch.connect();
		// Paths are recorded in arrival order.
		Wearable.MessageApi.addListener(watch, event -> received.add(event.getPath()));
	}

	private void tapEachRow(Class<? extends Activity> screen, String... paths) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = activity.findViewById(R.id.list);
		for (int i = 0; i < paths.length; i++) {
			list.performItemClick(null, i, 0);
			String path = paths[i];
			// Waiting after each tap keeps the taps in order for the comparison below.
			Host.await(() -> received.contains(path));
		}
		// The comparison is exact, so any extra or repeated message fails the test.
		assertEquals(Arrays.asList(paths), received);
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void displayRowsSendTheTimeFormat() throws Exception {
		tapEachRow(SettingDisplayActivity.class,
				"/setting/display/time/[h:mm]", "/setting/display/time/[hh:mm]", "/setting/display/time/[HH:mm]");
	}

	@Test
	public void ambientRowsSendTheStyle() throws Exception {
		tapEachRow(SettingAmbientActivity.class, "/setting/ambient_mode/normal", "/setting/ambient_mode/normal_hour_min",
				"/setting/ambient_mode/simple_analog", "/setting/ambient_mode/simple_digital", "/setting/ambient_mode/simple_digital_24");
	}

	@Test
	public void withNoWatchConnectedATapSendsNothing() throws Exception {
		// The watch disconnects before the screen opens.
		watch.disconnect();
		Activity activity = Robolectric.buildActivity(SettingDisplayActivity.class).setup().get();
		((ListView) activity.findViewById(R.id.list)).performItemClick(null, 0, 0);
		CountDownLatch sent = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order. When this countDown runs, any task
		// the tap queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(sent::countDown);
		assertTrue(sent.await(10, TimeUnit.SECONDS));
		// Anything the task posted back to the main thread is delivered before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), received);
	}

	@Test
	public void aClosedScreenLeavesTheNetwork() {
		Robolectric.buildActivity(SettingDisplayActivity.class).setup().pause().stop().destroy();
		// After destroy, the watch client sees no peer.
		assertEquals(Collections.emptyList(), watch.getConnectedPeers());
	}

	@Test
	public void watchServiceAnswersTheBatteryRequest() throws Exception {
		Robolectric.buildService(WatchService.class).create();
		new MessageAsyncTask(watch).execute();
		// 75 and 2 come from HostApplication's broadcast: 150 of 200, charging.
		Host.await(() -> received.contains("/data/phone_battery/75;2"));
	}
}
