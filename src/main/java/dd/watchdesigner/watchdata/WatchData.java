package dd.watchdesigner.watchdata;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.BatteryManager;

import dd.watchdesigner.roadster.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * One face read from its face file: its options and the objects it draws, laid out in fractions
 * of the face's size.
 */
public class WatchData {
	public enum ScreenShape {
		round, square
	}

	public enum ScreenStatus {
		normal, ambient, time_only
	}

	public enum Option {
		update_realtime
	}

	/**
	 * Objects that name another shape are skipped in draw.
	 */
	public ScreenShape currentScreenShape = ScreenShape.round;

	private final ArrayList<Option> options = new ArrayList<Option>();
	private final ArrayList<WatchObject> objectList = new ArrayList<WatchObject>();
	private final Rect bounds = new Rect();
	private Context context;
	private boolean active = true;
	private ScreenStatus currentScreenStatus = ScreenStatus.normal;
	private int batteryWatch, batteryPhone, batteryStatusWatch, batteryStatusPhone;

	public WatchData(JSONObject json) throws JSONException {
		JSONArray options = json.getJSONArray("options");
		for (int i = 0; i < options.length(); i++) {
			// An unknown option name throws IllegalArgumentException and fails the whole face.
			this.options.add(Option.valueOf(options.getString(i)));
		}
		JSONArray objects = json.getJSONArray("objects");
		for (int i = 0; i < objects.length(); i++) {
			// Objects draw in file order, so later objects paint over earlier ones.
			objectList.add(new WatchObject(objects.getJSONObject(i)));
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ArrayList<WatchObject> getObjectList() {
		return objectList;
	}

	/**
	 * Only an active (interactive) face draws in colour and with its second hand.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean hasOption(Option option) {
		return options.contains(option);
	}

	public void setCurrentScreenStatus(ScreenStatus status) {
		currentScreenStatus = status;
	}

	public void updateBoundIfNecessary(Rect bounds) {
		// Objects are laid out again only when the bounds change. bounds starts as an empty Rect,
		// so the first non-empty bounds always trigger a layout.
		if (!this.bounds.equals(bounds)) {
			this.bounds.set(bounds);
			for (WatchObject obj : objectList) {
				obj.layout(bounds);
			}
		}
	}

	public void setBattery(int watch, int phone) {
		batteryWatch = watch;
		batteryPhone = phone;
	}

	public void setBatteryStatus(int watch, int phone) {
		batteryStatusWatch = watch;
		batteryStatusPhone = phone;
	}

	String getBatteryText(boolean phone) {
		boolean charging = (phone ? batteryStatusPhone : batteryStatusWatch) == BatteryManager.BATTERY_STATUS_CHARGING;
		// context must be set before a text with {watch} or {phone} draws. The chosen string is
		// formatted with the percentage.
		return context.getString(charging ? R.string.face_battery_charging : R.string.face_battery, phone ? batteryPhone : batteryWatch);
	}

	/**
	 * normal draws every object of the current shape, ambient the same without colour or second
	 * hand, time_only the objects that tell the time.
	 */
	public void draw(Canvas canvas) {
		Calendar now = Calendar.getInstance();
		// Any status other than normal also counts as ambient, so time_only draws grey and without
		// the second hand.
		boolean ambient = !active || currentScreenStatus != ScreenStatus.normal;
		for (WatchObject obj : objectList) {
			// A null shape draws on both shapes. time_only keeps only the objects whose time flag
			// is set.
			if ((obj.shape == null || obj.shape == currentScreenShape)
					&& (currentScreenStatus != ScreenStatus.time_only || obj.time)) {
				obj.draw(canvas, now, ambient);
			}
		}
	}
}
