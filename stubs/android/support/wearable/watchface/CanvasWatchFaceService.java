/*
 * Stand-in for the Wear support library's CanvasWatchFaceService, which no registry here serves.
 * The engine keeps the ambient and visible state that the host's calls give it, and invalidate()
 * draws a frame on the surface of the holder given at onCreate. Ambient changes, properties,
 * insets and time ticks are the host's calls (the start and the tests).
 */
package android.support.wearable.watchface;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public abstract class CanvasWatchFaceService extends WallpaperService {
	public static final String PROPERTY_LOW_BIT_AMBIENT = "low_bit_ambient";
	public static final String PROPERTY_BURN_IN_PROTECTION = "burn_in_protection";

	@Override
	public abstract Engine onCreateEngine();

	public class Engine extends WallpaperService.Engine {
		private SurfaceHolder holder;
		private boolean inAmbientMode;
		private boolean visible;

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			this.holder = holder;
		}

		public void setWatchFaceStyle(WatchFaceStyle watchFaceStyle) {
		}

		public void onPropertiesChanged(Bundle properties) {
		}

		public void onTimeTick() {
		}

		public void onAmbientModeChanged(boolean inAmbientMode) {
			this.inAmbientMode = inAmbientMode;
		}

		public boolean isInAmbientMode() {
			return inAmbientMode;
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
		}

		@Override
		public boolean isVisible() {
			return visible;
		}

		/**
		 * Draws at once on the calling thread, unlike the library, which only schedules a redraw.
		 */
		public void invalidate() {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					onDraw(canvas, holder.getSurfaceFrame());
				} finally {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		public void onDraw(Canvas canvas, Rect bounds) {
		}
	}
}
