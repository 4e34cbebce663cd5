package app.slidepanel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bright.slidelib.model.PagerLock;

import com.bright.slidelib.R;
import com.bright.slidelib.model.SlideConfig;
import com.bright.slidelib.widget.SlidePanel;

public class SlidePanelAttacher {

	/**
	 * Attaches a {@link SlidePanel} to the target {@link Activity}.
	 *
	 * @param activity {@link Activity} to attach the panel to.
	 */
	@NonNull
	public static PagerLock attachSlidePanel(
			@NonNull Activity activity) {
		// Passing -1 for both colours makes the listener skip all status bar changes.
		return attachSlidePanelWithColors(activity, -1, -1);
	}

	/**
	 * Attaches a {@link SlidePanel} to the target {@link Activity}.
	 *
	 * @param activity {@link Activity} to attach the panel to.
	 * @param startColor @ColorInt The status bar color at slide offset 0.
	 * @param endColor @ColorInt The status bar color at slide offset 1.
	 */
	@NonNull
	public static PagerLock attachSlidePanelWithColors(
			@NonNull Activity activity,
			@ColorInt int startColor,
			@ColorInt int endColor) {
		final SlidePanel panel = createSlidePanel(activity, null);
		final StatusBarColorListener listener =
				new StatusBarColorListener(activity, startColor, endColor);
		panel.setOnPanelSlideListener(listener);
		return panel.getDefaultInterface();
	}

	@NonNull
	private static SlidePanel createSlidePanel(
			@NonNull Activity activity, @Nullable SlideConfig config) {
		// The decor's first child is moved inside the panel, so content set later on that child
		// slides with it. A second call wraps the earlier panel again.
		final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		final View decorChild = decorView.getChildAt(0);
		View tmpChild = decorChild;
		// The child must leave the decor before addView; a view that still has a parent cannot be
		// added elsewhere.
		decorView.removeViewAt(0);

		final SlidePanel slidable = new SlidePanel(activity, tmpChild, config);
		slidable.setId(R.id.slidable_panel);
		tmpChild.setId(R.id.slidable_content);

		slidable.addView(tmpChild);
		// Index 0 puts the panel back in the slot the content occupied.
		decorView.addView(slidable, 0);
		return slidable;
	}
}
