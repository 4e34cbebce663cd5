/*
 * FingerprintController and PatternController both report through it, so a screen can use one
 * implementation for either.
 */
package com.cn.telbetec.denglu.ui.verify;

/**
 * Result of a verification step: the user was verified, or this way of verifying gave up and the
 * caller should fall back to another one.
 */
public interface VerifyCallback {
    void onVerified();

    void onFallback();
}
