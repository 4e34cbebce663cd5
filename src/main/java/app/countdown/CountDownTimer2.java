/*
 * Runs a resend countdown on a TextView. Construction disables the view and, if given, locks an
 * EditText; each tick writes the remaining seconds into the view; finishing re-enables both. The
 * views are held only through weak references, so once they are collected, ticks and finish skip
 * them.
 */
package app.countdown;

import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.R;
import ui.EditTextUtil;

import app.util.ToastUtils;
import app.util.AppContextHolder;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class CountDownTimer2 extends CountDownTimer {

	public int secondsRemaining;
	private WeakReference<TextView> viewRef;
	private WeakReference<EditText> editTextRef;

	public CountDownTimer2(@NonNull TextView view, @Nullable EditText editText, int totalSeconds) {
		this(view, editText, totalSeconds, false);
	}

	/**
	 * Null entries are skipped, so callers may pass timers that were never created.
	 */
	public static void cancelAll(CountDownTimer2... timers) {
		for (CountDownTimer timer : timers) {
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private static void disableView(TextView view) {
		view.setEnabled(false);
	}

	@Override
	public void onFinish() {
		if (viewRef.get() != null) {
			viewRef.get().setEnabled(true);
			viewRef.get().setText(R.string.str_send);
		}

		Reference<EditText> editTextRef = this.editTextRef;
		if (editTextRef != null && editTextRef.get() != null) {
			EditTextUtil.setEditable(true, this.editTextRef.get());
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// The cast applies before the division, so 59800 ms gives 59: partial seconds are
		// truncated.
		final int tickTime = (int) millisUntilFinished / 1000;
		secondsRemaining = tickTime;
		if (viewRef.get() != null) {
			viewRef.get().setText(
					String.format(AppContextHolder.getContext().getString(R.string.str_re_send), tickTime));
		}
	}

	/**
	 * 忽略 null 的情况
	 */
	public CountDownTimer2(@NonNull TextView view, @Nullable EditText editText, int totalSeconds,
			boolean noToast) {
		// Counts down totalSeconds in one-second ticks; for example, 60 becomes 60000 ms.
		super(totalSeconds * 1000, 1000);
		if (editText != null) {
			EditTextUtil.setEditable(false, editText);
			// Queued on the EditText's message queue, so the view is disabled again after the
			// constructor returns.
			editText.post(() -> disableView(view));
			editTextRef = new WeakReference<>(editText);
		}
		view.setEnabled(false);
		viewRef = new WeakReference<>(view);

		if (!noToast) {
			ToastUtils.show(R.string.str_has_send);
		}
	}
}
