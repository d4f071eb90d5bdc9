package dd.watchdesigner.watchdata;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One object of a face: a circle, rect, text or hour, minute or second hand. Position and size are
 * fractions of the face; a text's [pattern] is a date pattern, {watch} and {phone} the batteries.
 */
public class WatchObject {
	/**
	 * This matches a bracketed run of at least one character other than ']'. Group 1 is the date
	 * pattern.
	 */
	private static final Pattern DATE_PATTERN = Pattern.compile("\\[([^\\]]+)\\]");

	public String text;
	final WatchData.ScreenShape shape;
	final boolean time;
	private final String type;
	private final float x, y, size, width;
	private final int color;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private WatchData watchData;
	private float centerX, centerY, length;

	WatchObject(JSONObject json) throws JSONException {
		type = json.getString("type");
		// text stays null when absent; only text objects read it.
		text = json.optString("text", null);
		// A missing x or y puts the object at the centre of that axis.
		x = (float) json.optDouble("x", 0.5);
		y = (float) json.optDouble("y", 0.5);
		// size is required. It is the half side of a circle or rect, the length of a hand, or the
		// text size, as a fraction of the shorter side.
		size = (float) json.getDouble("size");
		width = (float) json.optDouble("width", 0);
		// parseColor throws IllegalArgumentException for a colour string it doesn't know.
		color = Color.parseColor(json.getString("color"));
		shape = json.has("shape") ? WatchData.ScreenShape.valueOf(json.getString("shape")) : null;
		time = json.optBoolean("time");
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setWatchData(WatchData watchData) {
		this.watchData = watchData;
	}

	void layout(Rect bounds) {
		float side = Math.min(bounds.width(), bounds.height());
		// x and y scale along their own axis, while size and width scale by the shorter side. With
		// 400x300 bounds, x 0.5 gives 200 and size 0.1 gives 30.
		centerX = bounds.left + x * bounds.width();
		centerY = bounds.top + y * bounds.height();
		length = size * side;
		paint.setStrokeWidth(width * side);
		paint.setTextSize(length);
	}

	void draw(Canvas canvas, Calendar now, boolean ambient) {
		// The second hand is never drawn in ambient.
		if (ambient && type.equals("second")) {
			return;
		}
		// Grey is weighted 3:6:1 across red, green and blue. Pure red (255, 0, 0) becomes grey 76.
		int gray = (Color.red(color) * 3 + Color.green(color) * 6 + Color.blue(color)) / 10;
		paint.setColor(ambient ? Color.rgb(gray, gray, gray) : color);
		switch (type) {
			case "circle":
				canvas.drawCircle(centerX, centerY, length, paint);
				break;
			case "rect":
				// This draws a square of side 2 * length around the centre.
				canvas.drawRect(centerX - length, centerY - length, centerX + length, centerY + length, paint);
				break;
			case "text":
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(getDisplayText(now), centerX, centerY, paint);
				break;
			case "hour":
				drawHand(canvas, paint, centerX, centerY, length, (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60f) * 30);
				break;
			case "minute":
				// Seconds move the minute hand smoothly. At 10:30 it is at (10 + 0.5) * 6 = 63
				// degrees.
				drawHand(canvas, paint, centerX, centerY, length, (now.get(Calendar.MINUTE) + now.get(Calendar.SECOND) / 60f) * 6);
				break;
			case "second":
				// Milliseconds let the second hand sweep between whole seconds.
				drawHand(canvas, paint, centerX, centerY, length, (now.get(Calendar.SECOND) + now.get(Calendar.MILLISECOND) / 1000f) * 6);
				break;
		}
	}

	/**
	 * Draws a hand from the centre, degrees clockwise from 12 o'clock.
	 */
	public static void drawHand(Canvas canvas, Paint paint, float centerX, float centerY, float length, float degrees) {
		double angle = Math.toRadians(degrees);
		// x uses sin and y uses minus cos because screen y grows downward. So 0 degrees points up
		// and 90 degrees points right.
		canvas.drawLine(centerX, centerY, centerX + (float) Math.sin(angle) * length, centerY - (float) Math.cos(angle) * length, paint);
	}

	private String getDisplayText(Calendar now) {
		Matcher matcher = DATE_PATTERN.matcher(text);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String formatted = new SimpleDateFormat(matcher.group(1), Locale.getDefault()).format(now.getTime());
			// quoteReplacement keeps any '$' or '\' in the formatted date literal.
			matcher.appendReplacement(result, Matcher.quoteReplacement(formatted));
		}
		matcher.appendTail(result);
		// Batteries are replaced after date formatting, so this needs watchData set.
		return result.toString().replace("{watch}", watchData.getBatteryText(false)).replace("{phone}", watchData.getBatteryText(true));
	}
}
