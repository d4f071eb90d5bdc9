package dd.watchdesigner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import dd.watchdesigner.watchdata.WatchObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The ambient style the user chose in SettingAmbientActivity, kept in the app's preferences, and
 * the drawing of the three simple styles in white on black.
 */
public class AmbientManager {
	public enum Ambient {
		normal,
		normal_hour_min,
		simple_digital,
		simple_analog, simple_digital_24
	}

	private static final String KEY_AMBIENT = "ambient";

	private final SharedPreferences pref;
	private boolean round;
	private boolean lowBitAmbient;
	private boolean burnInProtection;

	public AmbientManager(Context context) {
		pref = Cons.getPref(context);
	}

	public void setAmbientMode(String ambient) {
		// valueOf throws IllegalArgumentException for any name that is not an Ambient, so only
		// valid style names are ever stored. commit writes before it returns.
		pref.edit().putString(KEY_AMBIENT, Ambient.valueOf(ambient).name()).commit();
	}

	public Ambient getAmbient() {
		// With nothing saved this falls back to normal.
		return Ambient.valueOf(pref.getString(KEY_AMBIENT, Ambient.normal.name()));
	}

	public void setRound(boolean round) {
		this.round = round;
	}

	public void setLowBitAmbient(boolean lowBitAmbient) {
		this.lowBitAmbient = lowBitAmbient;
	}

	public void setBurnInProtection(boolean burnInProtection) {
		this.burnInProtection = burnInProtection;
	}

	/**
	 * Low-bit screens get no anti-aliasing; burn-in protection keeps to thin strokes and moves
	 * the drawing by up to 2 px each minute.
	 */
	public void draw(Canvas canvas) {
		Calendar now = Calendar.getInstance();
		// MINUTE % 5 is 0 to 4, so the shift runs from -2 to 2 px and is the same on both axes. At
		// minute 13 it is 3 - 2 = 1 px right and down.
		float shift = burnInProtection ? now.get(Calendar.MINUTE) % 5 - 2 : 0;
		float centerX = canvas.getWidth() / 2f + shift;
		float centerY = canvas.getHeight() / 2f + shift;
		// This is half the shorter side, so a 400x400 canvas gives a radius of 200.
		float radius = Math.min(canvas.getWidth(), canvas.getHeight()) / 2f;

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(!lowBitAmbient);
		// With burn-in protection the stroke is 1 px. Otherwise it is radius / 30, about 6.7 px at
		// radius 200.
		paint.setStrokeWidth(burnInProtection ? 1 : radius / 30);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(burnInProtection ? Paint.Style.STROKE : Paint.Style.FILL);
		canvas.drawColor(Color.BLACK);

		Ambient ambient = getAmbient();
		// normal and normal_hour_min have no case, so for them this method only paints the canvas
		// black.
		switch (ambient) {
			case simple_digital:
			case simple_digital_24:
				String pattern = ambient == Ambient.simple_digital ? "h:mm" : "HH:mm";
				paint.setTextSize(radius / 2);
				paint.setTextAlign(Paint.Align.CENTER);
				// The baseline sits radius / 6 below the centre, so the digits centre on the face.
				canvas.drawText(new SimpleDateFormat(pattern, Locale.getDefault()).format(now.getTime()), centerX, centerY + radius / 6, paint);
				break;
			case simple_analog:
				if (round) {
					paint.setStyle(Paint.Style.STROKE);
					// The ring is inset by the stroke width plus 2 px. The extra 2 px equals the
					// largest burn-in shift, so a shifted ring still fits on the canvas.
					canvas.drawCircle(centerX, centerY, radius - paint.getStrokeWidth() - 2, paint);
				}
				// HOUR runs 0 to 11, at 30 degrees an hour plus the minute fraction. At 3:30 the
				// hand is at 3.5 * 30 = 105 degrees.
				WatchObject.drawHand(canvas, paint, centerX, centerY, radius * 0.5f, (now.get(Calendar.HOUR) + now.get(Calendar.MINUTE) / 60f) * 30);
				// The minute hand moves 6 degrees a minute and ignores seconds, so it steps once a
				// minute.
				WatchObject.drawHand(canvas, paint, centerX, centerY, radius * 0.8f, now.get(Calendar.MINUTE) * 6);
				break;
		}
	}
}
