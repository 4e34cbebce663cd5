/*
 * All the work happens in the constructor, which builds a PatternUiHelper over the lock view and
 * tip text without keeping a reference to it. Its listener turns onPatternCorrect into onVerified
 * and onTooManyAttempts into onFallback.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bright.lockview.PatternLockView;

import app.patternlock.PatternListener;
import app.patternlock.PatternUiHelper;

/**
 * Checks the drawn pattern against the current user's through PatternUiHelper: a correct pattern
 * verifies, too many wrong ones fall back.
 */
public class PatternController {

    public PatternController(@NonNull PatternLockView lockView, @NonNull TextView tipText,
                             @Nullable VerifyCallback callback) {
        // With a null callback the helper gets a null listener rather than one that would call
        // into null.
        new PatternUiHelper(lockView, tipText, callback == null ? null : new PatternListener() {
            @Override
            public void onPatternCorrect() {
                callback.onVerified();
            }

            @Override
            public void onTooManyAttempts() {
                callback.onFallback();
            }
        });
    }
}
