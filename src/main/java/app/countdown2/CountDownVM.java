/*
 * ViewModel that keeps a countdown timer across view re-creation, cancelling it when the ViewModel
 * is cleared and restarting it on new views from the seconds left.
 */
package app.countdown2;

import app.countdown.CountDownTimer2;

import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModel;

// 持有倒计时并可按剩余时间重新开始的ViewModel
public class CountDownVM extends ViewModel {
    public CountDownTimer2 timer;

    @Override
    protected void onCleared() {
        super.onCleared();
        cancelTimer();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public void startCountdown(
            @NonNull TextView tvCountdown,
            @Nullable EditText etBarcode
    ) {
        // Does nothing when there is no timer or it has run out; otherwise it replaces the timer
        // with one bound to the given views, seeded with the remaining seconds, and starts it.
        if (timer != null && timer.secondsRemaining > 0) {
            timer = new CountDownTimer2(
                    tvCountdown,
                    etBarcode,
                    timer.secondsRemaining,
                    true
            );
            timer.start();
        }
    }
}
