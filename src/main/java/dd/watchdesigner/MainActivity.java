/*
 * Builds the home screen: a list whose header shows the title, the designer credit and a swipeable
 * pager of face previews with a dot indicator, followed by option rows. onCreate wires the header,
 * the adapters and the page listener, starts WatchService, and takes the cached remote config
 * before refreshing it in the background. A row tap is matched to its action by the row's icon
 * resource, opening a settings activity or a market or mail link, and the row's tag is sent as an
 * analytics event. The option list is shared by the row adapter and the click handler, and header
 * and rows share one ListView.
 */
package dd.watchdesigner;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.parse.ConfigCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseConfig;
import com.parse.ParseException;

import dd.watchdesigner.roadster.R;
import dd.watchdesigner.service.WatchService;

import java.util.ArrayList;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * The strings are resolved through the outer activity's getString when the item is built, so
	 * items can only be created once the activity has its resources.
	 */
	public class OptionItem {
		private final int iconResId;
		private final String title;
		private final String description;
		/**
		 * Sent as the analytics event name when the row is tapped.
		 */
		private final String tag;

		public OptionItem(int iconResId, int title, int description, String tag) {
			this.iconResId = iconResId;
			this.title = getString(title);
			this.description = getString(description);
			this.tag = tag;
		}

	}

	/**
	 * The order of entries fixes each row's position; the click handler reads it with a one-off
	 * shift for the header.
	 */
	public ArrayList<OptionItem> list = new ArrayList<OptionItem>();

	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ParseAnalytics.trackAppOpened(getIntent());

		ListView listView = findViewById(R.id.list);
		View header = LayoutInflater.from(this).inflate(R.layout.list_header, null);

		((TextView) header.findViewById(R.id.title)).setText(Cons.TITLE);
		((TextView) header.findViewById(R.id.signature)).setText(Cons.DESIGNER);

		// The header takes list position 0, so option rows start at position 1.
		listView.addHeaderView(header);
		listView.setAdapter(new WatchOptionAdapter());
		listView.setOnItemClickListener(this);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The preview area keeps a 1080:870 shape with integer division, e.g. a 720 px wide screen
		// gives 720 * 870 / 1080 = 580 px.
		int height = width * 870 / 1080;
		// The adapter reads list on every getCount, so filling it here, still inside onCreate and
		// before the first layout, shows the rows without a notify call.
		setupListContent();

		pager = header.findViewById(R.id.pager);
		pager.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
		pager.setAdapter(new WatchPagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				setupPagerIndicator();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		startService(new Intent(this, WatchService.class));

		// onPageSelected does not fire for the starting page, so the dots are set once by hand for
		// page 0.
		setupPagerIndicator();

		// The cached config is taken first so onItemClick has a config to read even before the
		// background fetch ends; a failed fetch leaves the cached one in place.
		config = ParseConfig.getCurrentConfig();
		ParseConfig.getInBackground(new ConfigCallback() {
			@Override
			public void done(ParseConfig parseConfig, ParseException e) {
				if(e == null) {
					config = parseConfig;
				}
			}
		});
	}

	private ParseConfig config;

	private void setupListContent() {
		// Clearing first keeps a repeated call from adding the five rows twice.
		list.clear();
		list.add(new OptionItem(R.drawable.icon_watch, R.string.main_morewatchface_title, R.string.main_morewatchface_description, "more_watches"));
		list.add(new OptionItem(R.drawable.icon_display, R.string.main_display_title, R.string.main_display_description, "display"));
		list.add(new OptionItem(R.drawable.icon_battery, R.string.main_ambientmode_title, R.string.main_ambientmode_description, "battery"));
		list.add(new OptionItem(R.drawable.icon_contact, R.string.main_contact_title, R.string.main_contact_description, "contact_us"));
		list.add(new OptionItem(R.drawable.icon_rate, R.string.main_rate_title, R.string.main_rate_description, "rate"));

	}

	/**
	 * Marks the dot at the pager's current index as on and the others as off, then hides every dot
	 * at or past PREVIEW_COUNT; e.g. with 5 dots, PREVIEW_COUNT 3 and page 1, dot 1 is on, dots 0
	 * and 2 are off, and dots 3 and 4 are gone.
	 */
	private void setupPagerIndicator() {
		int current = pager.getCurrentItem();
		LinearLayout indicator = findViewById(R.id.pager_indicator);
		for (int i = 0; i < indicator.getChildCount(); i++) {
			ImageView iv = (ImageView) indicator.getChildAt(i);
			if(i == current) {
				iv.setImageResource(R.drawable.paging_on);

			} else {
				iv.setImageResource(R.drawable.paging_off);
			}

			if(Cons.PREVIEW_COUNT <= i) {
				iv.setVisibility(View.GONE);
			}
		}

	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// position 0 is the list header
		if(i < 1) {
			return;
		}
		Intent intent = null;
		// Shifts the list position past the header, e.g. a tap at position 3 reads list index 2,
		// the ambient-mode row.
		OptionItem item = list.get(i - 1);
		switch (item.iconResId) {
			case R.drawable.icon_watch:
				// The remote config can replace the more-watches link; the market search URI is
				// used when the key is absent.
				Uri uri = Uri.parse(config.getString("uri_more_watch", "market://search?q=pub:SampleStudio"));
				Cons.log("urieee" + uri.toString());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				break;
			case R.drawable.icon_display:
				intent = new Intent(MainActivity.this, SettingDisplayActivity.class);
				break;
			case R.drawable.icon_battery:
				intent = new Intent(MainActivity.this, SettingAmbientActivity.class);
				break;
			case R.drawable.icon_contact:
				// A remote address may contain the literal text Cons.TITLE, which is swapped for
				// the real title, e.g. subject=[WatchFace:Cons.TITLE] becomes
				// subject=[WatchFace:Roadster]; the default already has the title filled in.
				Uri uri2 = Uri.parse(config.getString("uri_send_email", "mailto:support@watchfaces.example?subject=[WatchFace:" + Cons.TITLE + "]").replace("Cons.TITLE", Cons.TITLE));
				intent = new Intent(Intent.ACTION_VIEW, uri2);
				break;
			case R.drawable.icon_rate:
				// The rating page uses the installed package name, not Cons.PACKAGE_NAME.
				Uri uri3 = Uri.parse("market://details?id=" + getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri3);
				break;
		}
		// intent stays null only if the icon matches no case.
		if(intent != null) {
			startActivity(intent);
		}
		// The event is tracked even when no activity was started.
		ParseAnalytics.trackEventInBackground(item.tag);

	}


	/**
	 * Serves PREVIEW_COUNT pages, each a new ImageView whose drawable is found by name.
	 */
	public class WatchPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return Cons.PREVIEW_COUNT;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(MainActivity.this);
			// Builds the name from the page number, e.g. position 0 looks up preview_01 and
			// position 2 looks up preview_03; getIdentifier returns 0 when no such drawable
			// exists.
			int drawableResourceId = getResources().getIdentifier("preview_0" + (position + 1), "drawable", getPackageName());
			iv.setImageResource(drawableResourceId);
			container.addView(iv, 0);
			return iv;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the ImageView itself, so the match is plain identity.
			return view == object;
		}

	}


	/**
	 * Rows are drawn straight from list; getItem and getItemId are not used by the click handler,
	 * which reads list directly.
	 */
	public class WatchOptionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their old views, so every field is set again below.
			if(convertView == null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_setting, null);
			}

			OptionItem item = list.get(position);
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.iconResId);
			((TextView) convertView.findViewById(R.id.title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.description)).setText(item.description);
			return convertView;
		}
	}
}
