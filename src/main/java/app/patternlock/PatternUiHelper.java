/*
 * Checks patterns drawn on a PatternLockView against the pin of DataCenter.getUser() and reports
 * the outcome to an optional PatternListener. The constructor registers this object as the view's
 * listener, so onComplete runs for each finished pattern; a wrong pattern shows an error, counts
 * the attempt and usually clears the view after one second.
 */
package app.patternlock;

import android.os.Handler;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bright.lockview.PatternLockView;
import com.bright.lockview.listener.PatternLockViewListener;
import com.bright.lockview.utils.PatternLockUtils;

import app.database2.DataCenter;

import java.util.List;

import app.R;
import app.util.ToastUtils;

public class PatternUiHelper implements PatternLockViewListener {
    private int failedAttempts;
    private PatternLockView patternLockView;
    private Handler handler;
    private TextView messageView;
    private PatternListener listener;

    public PatternUiHelper(@NonNull PatternLockView patternLockView, @NonNull TextView messageTextView, @Nullable PatternListener listener) {
        this.patternLockView = patternLockView;
        this.messageView = messageTextView;
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, so this must be built
        // on a thread that has one, such as the UI thread.
        handler = new Handler();
        messageTextView.setText(R.string.draw_your_pattern);
        patternLockView.setEnableHapticFeedback(false);
        patternLockView.addPatternLockListener(this);
    }

    @Override
    public void onProgress(List<PatternLockView.Dot> pattern) {

    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onComplete(List<PatternLockView.Dot> pattern) {
        String userPattern = PatternLockUtils.patternToString(this.patternLockView, pattern);
        // Too-short patterns are cleared without counting as a failed attempt.
        if (userPattern.length() < 4) {
            ToastUtils.show(R.string.weak_pin);
            this.patternLockView.clearPattern();
        } else {
            if (!userPattern.equals(DataCenter.getUser().pin)) {
                this.patternLockView.setViewMode(2);
                messageView.setText(R.string.auth_login_wrong);

                this.failedAttempts++;
                // Only the fifth failure exactly notifies the listener, and it leaves the pattern
                // shown; failures one to four, and any after the fifth, clear it after 1000 ms.
                if (this.failedAttempts == 5) {
                    if (listener != null) {
                        listener.onTooManyAttempts();
                    }
                } else {
                    handler.postDelayed(() -> {
                        this.resetPattern();
                    }, 1000L);
                }
            } else {
                this.patternLockView.setViewMode(0);
                this.messageView.setText(R.string.login_successfully);
                if (this.listener != null) {
                    this.listener.onPatternCorrect();
                }
            }
        }
    }

    @Override
    public void onCleared() {
        this.messageView.setText("");
    }

    private void resetPattern() {
        this.patternLockView.clearPattern();
    }
}
