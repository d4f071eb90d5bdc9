package dd.watchdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseConfig;

import dd.watchdesigner.roadster.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import parseserver.ParseServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ParseServer parse;

	@After
	public void stopParse() {
		// Only some tests start a server.
		if (parse != null) {
			parse.stop();
		}
	}

	/** Clicks a row and returns what it opened: the VIEW intent's URI, or the activity's class. */
	private static String click(MainActivity main, int position) {
		((ListView) main.findViewById(R.id.list)).performItemClick(null, position, 0);
		// The result is null when the row opened nothing.
		Intent intent = shadowOf(main).getNextStartedActivity();
		if (intent == null || intent.getData() == null) {
			// An intent without data is explicit, so its target class name is returned.
			return intent == null ? null : intent.getComponent().getClassName();
		}
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private static int drawableOf(View view, int id) {
		// This returns the resource id the drawable was inflated from.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static List<Integer> dots(View header) {
		LinearLayout indicator = header.findViewById(R.id.pager_indicator);
		List<Integer> dots = new ArrayList<>();
		for (int i = 0; i < indicator.getChildCount(); i++) {
			dots.add(shadowOf(((ImageView) indicator.getChildAt(i)).getDrawable()).getCreatedFromResId());
		}
		return dots;
	}

	@Test
	public void mainScreenShowsHeaderPreviewsAndFiveRows() throws Exception {
		ListView list = Host.launch().findViewById(R.id.list);
		// Adapter position 0 is the header.
		View header = list.getAdapter().getView(0, null, list);
		assertEquals("Roadster", ((TextView) header.findViewById(R.id.title)).getText().toString());
		assertEquals("by Northfield", ((TextView) header.findViewById(R.id.signature)).getText().toString());
		ViewPager pager = header.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		// Only the dot of the current page is on.
		assertEquals(Arrays.asList(R.drawable.paging_on, R.drawable.paging_off, R.drawable.paging_off), dots(header));
		pager.setCurrentItem(2);
		assertEquals(Arrays.asList(R.drawable.paging_off, R.drawable.paging_off, R.drawable.paging_on), dots(header));

		// The header plus the five rows gives six.
		assertEquals(6, list.getAdapter().getCount());
		int[] icons = {R.drawable.icon_watch, R.drawable.icon_display, R.drawable.icon_battery, R.drawable.icon_contact, R.drawable.icon_rate};
		String[] titles = {"More watch faces", "Display", "Ambient mode", "Contact us", "Rate"};
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(icons[i], drawableOf(row, R.id.icon));
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			assertEquals(false, ((TextView) row.findViewById(R.id.description)).getText().toString().isEmpty());
		}
	}

	@Test
	public void rowsOpenTheirTargetsWithTheDefaultsWhileParseIsDown() throws Exception {
		MainActivity main = Host.launch();
		// The header row opens nothing.
		assertNull(click(main, 0));
		// No server is running, so the built-in URIs apply.
		assertEquals("market://search?q=pub:SampleStudio", click(main, 1));
		assertEquals(SettingDisplayActivity.class.getName(), click(main, 2));
		assertEquals(SettingAmbientActivity.class.getName(), click(main, 3));
		assertEquals("mailto:support@watchfaces.example?subject=[WatchFace:Roadster]", click(main, 4));
		assertEquals("market://details?id=dd.watchdesigner.roadster", click(main, 5));
	}

	@Test
	public void remoteConfigChangesTheUris() throws Exception {
		parse = Host.startParse();
		final MainActivity main = Host.launch();
		// This reads MainActivity's private field config by reflection. A rename of that field
		// breaks this wait.
		Host.await(() -> ((ParseConfig) ReflectionHelpers.getField(main, "config")).getString("uri_more_watch") != null);
		assertEquals("market://search?q=pub:Northfield", click(main, 1));
		assertEquals("mailto:hello@northfield.example?subject=[Roadster]", click(main, 4));
	}

	@Test
	public void analyticsReachParse() throws Exception {
		parse = Host.startParse();
		MainActivity main = Host.launch();
		// This loop includes the header, which records no event.
		for (int i = 0; i <= 5; i++) {
			click(main, i);
		}
		ActivityController<SettingDisplayActivity> display = Robolectric.buildActivity(SettingDisplayActivity.class).setup();
		display.pause().resume();
		((ListView) display.get().findViewById(R.id.list)).performItemClick(null, 2, 0);
		display.pause();
		Host.await(() -> parse.events.contains("display_time_[HH:mm]"));
		// The list is compared exactly, so order counts and AppOpened comes first.
		assertEquals(Arrays.asList("AppOpened", "more_watches", "display", "battery", "contact_us", "rate", "display_time_[HH:mm]"), parse.events);
	}
}
