package dd.watchdesigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.wearable.watchface.CanvasWatchFaceService;
import android.view.WindowInsets;
import android.widget.ListView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import dd.watchdesigner.roadster.R;
import dd.watchdesigner.watchdata.WatchData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WatchFaceServiceTest {
	/**
	 * A 400x400 canvas with round insets gives a radius of 200 to the ambient styles.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private WatchFaceService service;
	private CanvasWatchFaceService.Engine engine;

	@Before
	public void createFace() throws Exception {
		service = Host.watchFace();
		engine = Host.createEngine(service, canvas, true);
		engine.onVisibilityChanged(true);
		// This runs what becoming visible posted.
		looper.idle();
	}

	private List<String> drawTexts() {
		ShadowCanvas drawn = shadowOf(canvas);
		// The history is cleared so only this frame's draws are counted.
		drawn.resetCanvasHistory();
		engine.invalidate();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			texts.add(drawn.getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/** A frame in short: its texts, hands and circles, and whether any text or hand has colour. */
	private String drawFrame() {
		ShadowCanvas drawn = shadowOf(canvas);
		List<Paint> paints = new ArrayList<>();
		// drawTexts drew a fresh frame, so text events index from 0.
		int texts = drawTexts().size();
		for (int i = 0; i < texts; i++) {
			paints.add(drawn.getDrawnTextEvent(i).paint);
		}
		for (int i = 0; i < drawn.getLinePaintHistoryCount(); i++) {
			paints.add(drawn.getDrawnLine(i).paint);
		}
		boolean colour = false;
		for (Paint paint : paints) {
			int c = paint.getColor();
			// A paint counts as colour when its channels differ. Grey paints never count.
			colour |= Color.red(c) != Color.green(c) || Color.green(c) != Color.blue(c);
		}
		return texts + " texts " + drawn.getLinePaintHistoryCount() + " hands " + drawn.getCirclePaintHistoryCount()
				+ " circles" + (colour ? " colour" : "");
	}

	private boolean drawsTime(String pattern) {
		// The time is formatted before and after drawing, so a minute that rolls over during the
		// draw still matches.
		String before = new SimpleDateFormat(pattern).format(new Date());
		List<String> texts = drawTexts();
		return texts.contains(before) || texts.contains(new SimpleDateFormat(pattern).format(new Date()));
	}

	private WatchData face() {
		// This reads the private field mWidgetData; renaming it breaks these tests.
		return ReflectionHelpers.getField(service, "mWidgetData");
	}

	/** Taps a row of a settings screen on the phone and waits for the watch to take it. */
	private void choose(Class<? extends Activity> settings, int row, BooleanSupplier taken) throws Exception {
		ListView list = Robolectric.buildActivity(settings).setup().get().findViewById(R.id.list);
		list.performItemClick(null, row, 0);
		Host.await(taken);
	}

	@Test
	public void faceStartsFromTheShippedFileAndShowsTheTime() {
		assertTrue(new File(ClockWidgetUtil.getCurrentDir(service), "roadster.json").exists());
		assertTrue(drawsTime("h:mm"));
		// The shipped face draws 4 texts, 3 hands and 1 circle, in colour.
		assertEquals("4 texts 3 hands 1 circles colour", drawFrame());
	}

	@Test
	public void timeFormatTurnsTheClockAndANewEngineKeepsIt() throws Exception {
		// Row 2 is [HH:mm]. Object 2 is the face's time text.
		choose(SettingDisplayActivity.class, 2, () -> "[HH:mm]".equals(face().getObjectList().get(2).text));
		assertEquals("[HH:mm]", service.getSharedPreferences("display", 0).getString("time", null));
		// The date text (object 3) keeps its pattern.
		assertEquals("[EEE d MMM]", face().getObjectList().get(3).text);
		assertTrue(drawsTime("HH:mm"));
		// A new engine must read the saved format back.
		Host.createEngine(service, canvas, true);
		assertEquals("[HH:mm]", face().getObjectList().get(2).text);
	}

	@Test
	public void watchAndPhoneBatteryAreShown() throws Exception {
		GoogleApiClient phone = new GoogleApiClient.Builder(service).build();
		phone.connect();
		for (Node node : Wearable.NodeApi.getConnectedNodes(phone).await().getNodes()) {
			// 80;2 means the phone is at 80%, charging.
			Wearable.MessageApi.sendMessage(phone, node.getId(), "/data/phone_battery/80;2", null);
		}
		looper.idle();
		List<String> texts = drawTexts();
		// The watch's 75% charging comes from HostApplication's sticky broadcast.
		assertTrue(texts.contains("Watch 75% charging"));
		assertTrue(texts.contains("Phone 80% charging"));

		// There is no EXTRA_SCALE here, and the face shows 50%.
		service.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		looper.idle();
		assertTrue(drawTexts().contains("Watch 50%"));
	}

	@Test
	public void ticksOnlyWhileVisibleAndInteractive() throws Exception {
		Host.frames = 0;
		// An interactive face draws one frame a second.
		looper.idleFor(Duration.ofMillis(1000));
		assertEquals(1, Host.frames);
		engine.onAmbientModeChanged(true);
		Host.frames = 0;
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(0, Host.frames);
		// In ambient only the time tick draws a frame.
		engine.onTimeTick();
		assertEquals(1, Host.frames);
		engine.onAmbientModeChanged(false);
		// Nothing draws while the face is invisible.
		engine.onVisibilityChanged(false);
		Host.frames = 0;
		looper.idleFor(Duration.ofSeconds(5));
		assertEquals(0, Host.frames);

		// A face with update_realtime and no objects.
		ReflectionHelpers.setField(service, "mWidgetData", new WatchData(new JSONObject("{options: [update_realtime], objects: []}")));
		engine.onVisibilityChanged(true);
		// The first frame after becoming visible runs before the count is reset.
		looper.idle();
		Host.frames = 0;
		looper.idleFor(Duration.ofMillis(330));
		// 10 frames in 330 ms is one frame about every 33 ms.
		assertEquals(10, Host.frames);
	}

	@Test
	public void shapeReachesTheFaceAndTheAmbientManager() throws Exception {
		new AmbientManager(service).setAmbientMode("simple_analog");
		engine.onAmbientModeChanged(true);
		// simple_analog on a round screen draws 2 hands and the ring.
		assertEquals("0 texts 2 hands 1 circles", drawFrame());
		engine.onApplyWindowInsets(new WindowInsets.Builder().setRound(false).build());
		// On a square screen simple_analog draws no ring.
		assertEquals("0 texts 2 hands 0 circles", drawFrame());
		engine.onAmbientModeChanged(false);
		// The face's round-only circle is skipped on a square screen.
		assertEquals("4 texts 3 hands 0 circles colour", drawFrame());
	}

	@Test
	public void ambientStyleMessageSetsTheStyleAndANewEngineKeepsIt() throws Exception {
		// Row 4 is simple_digital_24. The wait lasts until the style is saved.
		choose(SettingAmbientActivity.class, 4, () -> new AmbientManager(service).getAmbient() == AmbientManager.Ambient.simple_digital_24);
		// A new engine must read the saved style back.
		engine = Host.createEngine(service, canvas, true);
		engine.onVisibilityChanged(true);
		engine.onAmbientModeChanged(true);
		assertTrue(drawsTime("HH:mm"));
	}

	@Test
	public void ambientStylePicksWhatDraws() throws Exception {
		AmbientManager styles = new AmbientManager(service);
		engine.onAmbientModeChanged(true);
		// normal ambient draws the whole face without the second hand and in grey.
		assertEquals("4 texts 2 hands 1 circles", drawFrame());
		styles.setAmbientMode("normal_hour_min");
		// normal_hour_min draws 1 text and the hour and minute hands.
		assertEquals("1 texts 2 hands 0 circles", drawFrame());
		styles.setAmbientMode("simple_digital");
		assertTrue(drawsTime("h:mm"));
		assertEquals("1 texts 0 hands 0 circles", drawFrame());
		styles.setAmbientMode("simple_digital_24");
		assertTrue(drawsTime("HH:mm"));
		// While invisible, the frame matches normal ambient: 4 texts, 2 hands, 1 circle.
		engine.onVisibilityChanged(false);
		assertEquals("4 texts 2 hands 1 circles", drawFrame());
		engine.onVisibilityChanged(true);
		engine.onAmbientModeChanged(false);
		assertEquals("4 texts 3 hands 1 circles colour", drawFrame());
	}

	@Test
	public void lowBitAndBurnInChangeTheAmbientDrawing() throws Exception {
		new AmbientManager(service).setAmbientMode("simple_analog");
		engine.onAmbientModeChanged(true);
		ShadowCanvas drawn = shadowOf(canvas);
		drawFrame();
		Paint paint = drawn.getDrawnLine(0).paint;
		assertTrue(paint.isAntiAlias());
		// By default the stroke is radius / 30, about 6.7 px.
		assertTrue(paint.getStrokeWidth() > 1);

		Bundle properties = new Bundle();
		properties.putBoolean(CanvasWatchFaceService.PROPERTY_LOW_BIT_AMBIENT, true);
		properties.putBoolean(CanvasWatchFaceService.PROPERTY_BURN_IN_PROTECTION, true);
		// With low-bit ambient and burn-in protection, lines lose anti-aliasing and take a 1 px
		// stroke.
		engine.onPropertiesChanged(properties);
		drawFrame();
		paint = drawn.getDrawnLine(0).paint;
		assertFalse(paint.isAntiAlias());
		assertEquals(1, paint.getStrokeWidth(), 0);
	}
}
