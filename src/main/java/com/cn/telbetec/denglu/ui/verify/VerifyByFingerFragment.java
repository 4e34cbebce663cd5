/*
 * Fingerprint check step of a verification screen. It draws a ring around a swirl icon and starts
 * identification 500 ms after the view is built. FingerIdentifyCallback passes each library result
 * back to the fragment through a weak reference. A mismatch cancels, shows an error and resumes
 * after a pause. A locked device or a failure shows an error and swaps in the gesture fragment
 * after 1200 ms. Success hands off to VerifyActivity. Every delayed step goes through the one
 * Handler, and onPause cancels identification.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bright.swirllib.SwirlView;
import com.cn.zenlenix.ui.BaseFragment;
import app.util.DensityUtils;
import app.util.LogUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.DengApplication;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.lang.ref.WeakReference;

public class VerifyByFingerFragment extends BaseFragment {
    private final Handler handler = new Handler();
    private TextView statusText;
    private SwirlView swirlView;

    /**
     * One drawable shared by every state change; each handler redraws only its stroke colour, and
     * the width stays strokeWidth.
     */
    private GradientDrawable ringDrawable;
    private int[] ringColors = new int[2];
    private int strokeWidth;

    private void setupRing() {
        strokeWidth = DensityUtils.dp2px(requireContext(), 2);
        TypedValue typedValue = new TypedValue();
        // ring colours come from two theme attributes
        requireActivity().getTheme().resolveAttribute(2130969241, typedValue, true);
        int colorPrimary = ContextCompat.getColor(requireContext(), typedValue.resourceId);
        // The first ring colour is the primary colour with alpha 127, roughly half opacity; it is
        // the stroke shown while waiting for a finger.
        ringColors[0] = ColorUtils.setAlphaComponent(colorPrimary, 127);
        requireActivity().getTheme().resolveAttribute(2130969240, typedValue, true);
        ringColors[1] = ContextCompat.getColor(requireContext(), typedValue.resourceId);

        ringDrawable = new GradientDrawable();
        ringDrawable.setShape(GradientDrawable.OVAL);
        ringDrawable.setStroke(strokeWidth, ringColors[0]);
    }

    /**
     * Static and holding only a WeakReference, so the fingerprint library does not keep the
     * fragment alive. When the fragment has been collected, every callback does nothing.
     */
    private static class FingerIdentifyCallback implements BaseFingerprint.IdentifyListener {
        private final WeakReference<VerifyByFingerFragment> fragmentRef;

        FingerIdentifyCallback(VerifyByFingerFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSucceed() {
            VerifyByFingerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.onVerified();
            }
        }

        @Override
        public void onStartFailedByDeviceLocked() {
            LogUtils.logWithTag("VerifyByFingerFragment", "onStartFailedByDeviceLocked!");
            VerifyByFingerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showDeviceLockedError();
            }
        }

        @Override
        public void onNotMatch(int leftTimes) {
            VerifyByFingerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showRetryError();
            }
        }

        @Override
        public void onFailed(boolean isDeviceLocked) {
            LogUtils.logWithTag("VerifyByFingerFragment", "onFailed->" + (isDeviceLocked ? "锁上了" : "没锁"));
            VerifyByFingerFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showFailed(isDeviceLocked);
            }
        }
    }

    /**
     * All three failure paths cancel identification first, hide the ring and set the swirl to
     * state 2. They differ only in the message and in whether they end by resuming or by switching
     * to gesture.
     */
    private void showDeviceLockedError() {
        DengApplication.fingerprintIdentify.cancelIdentify();
        ringDrawable.setStroke(strokeWidth, Color.TRANSPARENT);

        swirlView.setState(2);
        statusText.setText(R.string.msg_too_many_finger_fail);
        handler.postDelayed(this::switchToGesture, 1200);
    }

    private void showRetryError() {
        DengApplication.fingerprintIdentify.cancelIdentify();
        ringDrawable.setStroke(strokeWidth, Color.TRANSPARENT);

        swirlView.setState(2);
        statusText.setText(R.string.msg_fingerprint_verify_failed);

        // Sequence after a mismatch at t=0: cancel, and the ring hides. At t=800 ms identification
        // resumes, the swirl goes to state 1 and the text clears. At t=1216 ms (800 + 416) the
        // ring gets its half-alpha colour back.
        handler.postDelayed(() -> {
            DengApplication.fingerprintIdentify.resumeIdentify();
            handler.postDelayed(() -> ringDrawable.setStroke(strokeWidth, ringColors[0]), 416);

            swirlView.setState(1);
            statusText.setText("");
        }, 800);
    }

    private void onVerified() {
        ringDrawable.setStroke(strokeWidth, Color.TRANSPARENT);

        swirlView.setState(0);
        // The 230 ms delay lets the success state show before VerifyActivity takes over.
        handler.postDelayed(() -> ((VerifyActivity) requireActivity()).onVerifySuccess(), 230);
    }

    private void showFailed(boolean isDeviceLocked) {
        DengApplication.fingerprintIdentify.cancelIdentify();
        ringDrawable.setStroke(strokeWidth, Color.TRANSPARENT);

        swirlView.setState(2);
        statusText.setText(R.string.msg_finger_lock_error);
        handler.postDelayed(this::switchToGesture, 1200);
    }

    /**
     * The replace is skipped once the fragment manager has saved state, since committing after
     * that throws. The delayed calls here can land after the host has stopped.
     */
    final void switchToGesture() {
        if (!requireFragmentManager().isStateSaved()) {
            requireFragmentManager().beginTransaction()
                    .detach(this)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(R.id.fragment_container, new VerifyByGestureFragment(), "gesture")
                    .commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeMessages(0);
        LogUtils.logWithTag("VerifyByFingerFragment", "onPause->cancelIdentify");
        // Identification stops whenever the fragment leaves the foreground; onResume is what
        // starts it again.
        DengApplication.fingerprintIdentify.cancelIdentify();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When fingerprint is not enabled, this goes straight to the gesture fragment, 500 ms
        // after resume.
        if (DengApplication.fingerprintIdentify.isFingerprintEnable()) {
            LogUtils.logWithTag("VerifyByFingerFragment", "onResume->resumeIdentify");
            handler.postDelayed(() -> DengApplication.fingerprintIdentify.resumeIdentify(), 500);
        } else {
            LogUtils.logWithTag("VerifyByFingerFragment", "onResume->verifyByPattern");
            handler.postDelayed(this::switchToGesture, 500);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        SystemUiUtils.setSystemUiMode(getActivity(), SystemUiUtils.SystemUiMode.LIGHT_NAVIGATION);
        SystemUiUtils.bindInsetPadding(getActivity(), findView(rootView, R.id.title_container));
        AppCompatImageView logoImage = (AppCompatImageView) findView(rootView, R.id.iv_logo);
        ImageViewCompat.setImageTintList(logoImage, ColorStateList.valueOf(Color.WHITE));
        Button gestureButton = (Button) findView(rootView, R.id.btn_switch_verify);
        swirlView = (SwirlView) findView(rootView, R.id.iv_finger);
        statusText = (TextView) findView(rootView, R.id.tv_finger_status);
        gestureButton.setOnClickListener(new SwitchToGestureListener(this));
        View ring = findView(rootView, R.id.finger_ring);
        setupRing();
        ring.setBackground(ringDrawable);
        // The first identification starts 500 ms after the view is built. onResume also schedules
        // its own resume or switch, 500 ms after it runs.
        handler.postDelayed(() -> DengApplication.fingerprintIdentify.startIdentify(3, new FingerIdentifyCallback(this)), 500);
        LogUtils.logWithTag("VerifyByFingerFragment", "initViews->startIdentify");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_verify_finger;
    }
}
