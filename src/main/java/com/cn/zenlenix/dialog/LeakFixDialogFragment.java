/*
 * Base dialog fragment that attaches its own view to the dialog and wires the cancel and dismiss
 * listeners itself. It can also require its host to receive results. onAttach takes clickListener
 * from the parent fragment, or from the activity when there is no parent, but only if
 * requiresClickListener returns true. onActivityCreated then sets the view as the dialog's
 * content, sets the owner activity and cancelable state, registers listeners from
 * DialogListenerHolder and restores saved dialog state. onDismiss clears the holder and drops
 * clickListener.
 */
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
    /**
     * Supplies the cancel and dismiss listeners set in onActivityCreated; it is cleared in
     * onDismiss.
     */
    protected DialogListenerHolder listenerHelper = new DialogListenerHolder();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The flag is off while super.onActivityCreated runs and is set to true afterwards, whatever its earlier
        // value.
        if (getShowsDialog()) {
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
        setShowsDialog(true);
        final View view = getView();
        if (view != null) {
            if (view.getParent() != null) {
                LogUtils.logErrorWithTag("LeakFixDialogFragment", "view.getParent() = " + (view.getParent().toString()));
            }
            // The fragment's view becomes the dialog's whole content here, instead of in the
            // parent class.
            if (getDialog() != null) {
                getDialog().setContentView(view);
            }
        }
        if (getDialog() != null) {
            FragmentActivity ac = getActivity();
            if (ac != null) {
                getDialog().setOwnerActivity(ac);
            }
            getDialog().setCancelable(isCancelable());
            getDialog().setOnCancelListener(listenerHelper.setCancelListener(this));
            getDialog().setOnDismissListener(listenerHelper.setDismissListener(this));
            if (savedInstanceState != null) {
                // "android:savedDialogState" is the key under which DialogFragment saves its
                // dialog's state.
                Bundle dialogState = savedInstanceState.getBundle("android:savedDialogState");
                if (dialogState != null) {
                    getDialog().onRestoreInstanceState(dialogState);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity parentActivity = requireActivity();
        Fragment parentFragment = getParentFragment();
        // A parent fragment takes precedence over the activity. A host that does not implement
        // OnDialogResultListener causes an IllegalStateException while attaching.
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
        // dismiss() is also called on cancel, after the superclass handling.
        dismiss();
        LogUtils.logWithTag("LeakFixDialogFragment", "onCancel");
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Releases the listeners and the host reference once the dialog is gone.
        listenerHelper.clear();
        clickListener = null;
        LogUtils.logWithTag("LeakFixDialogFragment", "onDismiss");
    }

    /**
     * Return true to make onAttach require a result listener from the host.
     */
    protected abstract boolean requiresClickListener();
}
