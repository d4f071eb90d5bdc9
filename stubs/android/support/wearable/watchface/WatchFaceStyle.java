/*
 * Stand-in for the Wear support library's WatchFaceStyle, which no registry here serves: the
 * host's system UI is not rebuilt, so the style is only built.
 */
package android.support.wearable.watchface;

import android.app.Service;

public class WatchFaceStyle {
	public static final int PEEK_MODE_SHORT = 1;
	public static final int BACKGROUND_VISIBILITY_INTERRUPTIVE = 0;
	public static final int PROTECT_HOTWORD_INDICATOR = 2;

	public static class Builder {
		public Builder(Service service) {
		}

		public Builder setCardPeekMode(int peekMode) {
			return this;
		}

		public Builder setBackgroundVisibility(int backgroundVisibility) {
			return this;
		}

		public Builder setShowSystemUiTime(boolean showSystemUiTime) {
			return this;
		}

		public Builder setShowUnreadCountIndicator(boolean showUnreadCountIndicator) {
			return this;
		}

		public Builder setViewProtection(int viewProtection) {
			return this;
		}

		public Builder setHotwordIndicatorGravity(int hotwordIndicatorGravity) {
			return this;
		}

		/**
		 * Ignores every setter, unlike the library's style, which keeps them.
		 */
		public WatchFaceStyle build() {
			return new WatchFaceStyle();
		}
	}
}
