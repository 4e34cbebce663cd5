/*
 * Wraps three optional listeners (cancel, dismiss, view click) behind one object that itself
 * implements all three interfaces, so a dialog can be given this holder once and the real targets
 * swapped or dropped later. Each callback forwards only when its target is set, so an unset or
 * cleared slot turns the event into a no-op. clear() nulls every slot at once, cutting the
 * references from the dialog to whatever the listeners hold.
 */
package com.cn.zenlenix.dialog;

import android.content.DialogInterface;
import android.view.View;

import app.util.LogUtils;

public class DialogListenerHolder implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener {
    private DialogInterface.OnCancelListener mCancelListener;
    private DialogInterface.OnDismissListener mDismissListener;
    private View.OnClickListener mClickListener;

    /**
     * Package-private: logs, then drops all three targets; events that arrive afterwards are
     * silently ignored rather than failing.
     */
    void clear() {
        LogUtils.logWithTag("LeakFixDialogFragment", "clearOnForce");
        mCancelListener = null;
        mDismissListener = null;
        mClickListener = null;
    }

    /**
     * Each setter returns this holder so calls can be chained; passing null empties that slot.
     */
    public DialogListenerHolder setCancelListener(DialogInterface.OnCancelListener cancelListener) {
        mCancelListener = cancelListener;
        return DialogListenerHolder.this;
    }

    public DialogListenerHolder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
        return DialogListenerHolder.this;
    }

    public DialogListenerHolder setClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
        return DialogListenerHolder.this;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (mCancelListener != null) {
            mCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            mClickListener.onClick(v);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
        }
    }
}
