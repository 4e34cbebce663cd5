package com.cn.zenlenix.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import listener.OnDialogResultListener;

import app.util.LogUtils;

public abstract class LeakFixDialogFragment extends AppCompatDialogFragment {
    protected OnDialogResultListener clickListener;
    protected DialogListenerHolder listenerHelper = new DialogListenerHolder();

    @Override
    public void D0(@Nullable Bundle savedInstanceState) {
        // The flag is off while super.D0 runs and is set to true afterwards, whatever its earlier
        // value.
        if (q2()) {
            z2(false);
        }
        super.D0(savedInstanceState);
        z2(true);
        final View view = o0();
        if (view != null) {
            // A view that already has a parent is only logged. setContentView is still attempted.
            if (view.getParent() != null) {
                LogUtils.logErrorWithTag("LeakFixDialogFragment", "view.getParent() = " + (view.getParent().toString()));
            }
            if (p2() != null) {
                p2().setContentView(view);
            }
        }
        if (p2() != null) {
            FragmentActivity ac = A();
            if (ac != null) {
                p2().setOwnerActivity(ac);
            }
            // Cancelable state and the cancel and dismiss listeners go through listenerHelper
            // rather than this fragment directly.
            p2().setCancelable(s2());
            p2().setOnCancelListener(listenerHelper.setCancelListener(this));
            p2().setOnDismissListener(listenerHelper.setDismissListener(this));
            if (savedInstanceState != null) {
                // This is the dialog's saved state under the standard DialogFragment key. It is
                // restored only when present.
                Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
                if (dialogState != null) {
                    p2().onRestoreInstanceState(dialogState);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity parentActivity = M1();
        Fragment parentFragment = W();
        // The parent fragment takes precedence over the activity. Whichever is used must implement
        // OnDialogResultListener, or attaching fails with IllegalStateException.
        if (requiresClickListener()) {
            if (parentFragment != null) {
                if (!(parentFragment instanceof OnDialogResultListener)) {
                    throw new IllegalStateException(parentFragment.toString() + " must implement DialogFragmentClickListener");
                }
                clickListener = (OnDialogResultListener) parentFragment;
            } else {
                if (!(parentActivity instanceof OnDialogResultListener)) {
                    throw new IllegalStateException(parentActivity.toString() + " must implement DialogFragmentClickListener");
                }
                clickListener = (OnDialogResultListener) parentActivity;
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // m2() is also called on cancel, after the superclass handling.
        m2();
        LogUtils.logWithTag("LeakFixDialogFragment", "onCancel");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // References to the listeners and the host are released on dismiss.
        listenerHelper.clear();
        clickListener = null;
        LogUtils.logWithTag("LeakFixDialogFragment", "onDismiss");
    }

    protected abstract boolean requiresClickListener();
}
