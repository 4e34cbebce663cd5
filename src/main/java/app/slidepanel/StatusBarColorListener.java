package app.slidepanel;

import android.animation.ArgbEvaluator;
import android.app.Activity;

import androidx.annotation.ColorInt;

import com.bright.slidelib.widget.SlidePanel;

/**
 * Tints the status bar as the panel slides and closes the activity when the panel closes.
 */
public class StatusBarColorListener implements SlidePanel.OnPanelSlideListener {
	private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
	private final int startColor;
	private final int endColor;
	private final Activity activity;

	/**
	 * Constructor.
	 *
	 * @param activity   {@link Activity} instance to obtain the window from.
	 * @param startColor The status bar color at slide offset 0.
	 * @param endColor   The status bar color at slide offset 1.
	 */
	StatusBarColorListener(Activity activity, @ColorInt int startColor, @ColorInt int endColor) {
		this.activity = activity;
		this.startColor = startColor;
		this.endColor = endColor;
	}

	@Override public void onClosed() {
		activity.finish();
		// Called right after finish() with 0, 0, this drops the exit animation.
		activity.overridePendingTransition(0, 0);
	}

	@Override public void onSlideChange(float slideOffset) {
		// Both colours must differ from -1, the value attachSlidePanel passes to turn tinting off.
		if (hasValidColors()) {
			// Offset 0 yields startColor and offset 1 yields endColor; values between blend each
			// ARGB channel.
			int currentColor = (int) argbEvaluator.evaluate(slideOffset, getStartColor(),
																											getEndColor());
			activity.getWindow().setStatusBarColor(currentColor);
		}
	}

	@Override public void onOpened() {
		// No-op
	}

	@Override public void onStateChanged(int panelState) {
		// No-op
	}

	protected boolean hasValidColors() {
		return getStartColor() != -1 && getEndColor() != -1;
	}

	protected int getStartColor() {
		return startColor;
	}

	protected int getEndColor() {
		return endColor;
	}
}
