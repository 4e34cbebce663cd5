/*
 * Bottom-sheet confirm dialog with a title, a text body and confirm and cancel buttons. Setters
 * store each text both in a field and in the arguments Bundle, and initView reads the Bundle back,
 * so texts survive the fragment being re-created. Listeners are kept only in fields and are
 * cleared in onDismiss. A click takes the listener, dismisses, then calls it with this dialog.
 */
package com.cn.zenlenix.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.cn.zenlenix.R;

public class MaterialBottomDialog extends BaseBottomDialog {

    /**
     * Callbacks for the two buttons; null means the click only dismisses.
     */
    private ActionListener cancelListener;
    private ActionListener confirmListener;

    /**
     * Integer.MIN_VALUE marks "not set" for the three string resource ids, since a real id is
     * never that value.
     */
    @StringRes
    private int negativeTextRes = Integer.MIN_VALUE;
    @StringRes
    private int positiveTextRes = Integer.MIN_VALUE;
    @StringRes
    private int titleRes = Integer.MIN_VALUE;
    private String content;

    /**
     * Created once per instance and handed to setArguments in the constructor, so every setter
     * writes straight into the fragment arguments.
     */
    private Bundle args = new Bundle();

    /** The setters' Bundle is the fragment's arguments, so a re-created dialog reads them back. */
    public MaterialBottomDialog() {
        setArguments(args);
    }

    /**
     * Closes the dialog before the listener runs, so a listener that opens another dialog does not
     * stack on top of this one. The listener is taken first, as dismissing drops it.
     */
    private void onConfirmClicked(View view) {
        final ActionListener listener = confirmListener;
        dismiss();
        if (listener != null) {
            listener.onAction(this);
        }
    }

    /**
     * Same order as the confirm path: read the listener before dismiss() clears it in onDismiss.
     */
    private void onCancelClicked(View view) {
        final ActionListener listener = cancelListener;
        dismiss();
        if (listener != null) {
            listener.onAction(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_dialog_bottom_material;
    }

    @Override
    protected void initView(@NonNull final View view, Bundle savedInstanceState) {
        final TextView titleTV = view.findViewById(R.id.bottomDialog_title);
        final TextView contentTV = view.findViewById(R.id.bottomDialog_content);
        final Button confirmBtn = view.findViewById(R.id.bottomDialog_confirm);
        final Button cancelBtn = view.findViewById(R.id.bottomDialog_cancel);

        // Arguments override the fields, so after re-creation the values come from the Bundle
        // written by the setters.
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            content = arguments.getString("contentStr");
            titleRes = arguments.getInt("titleRes", Integer.MIN_VALUE);
            negativeTextRes = arguments.getInt("negativeTextRes", Integer.MIN_VALUE);
            positiveTextRes = arguments.getInt("positiveTextRes", Integer.MIN_VALUE);
        }
        // A title and non-empty content are required; without either the dialog closes itself
        // instead of showing empty views, and no click listeners are attached.
        if (titleRes == Integer.MIN_VALUE || TextUtils.isEmpty(content)) {
            dismiss();
            return;
        }
        // Unset button texts fall back to the platform's OK and Cancel strings.
        confirmBtn.setText(positiveTextRes == Integer.MIN_VALUE ? android.R.string.ok : positiveTextRes);
        cancelBtn.setText(negativeTextRes == Integer.MIN_VALUE ? android.R.string.cancel : negativeTextRes);
        titleTV.setText(titleRes);
        contentTV.setText(content);

        confirmBtn.setOnClickListener(view1 -> onConfirmClicked(view1));

        cancelBtn.setOnClickListener(view12 -> onCancelClicked(view12));
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public MaterialBottomDialog setContent(@NonNull final String contentStr) {
        content = contentStr;
        args.putString("contentStr", contentStr);
        return this;
    }

    /**
     * Listeners are not written to the arguments, so a re-created instance has none until they are
     * set again.
     */
    public MaterialBottomDialog setCancelListener(@NonNull ActionListener listener) {
        cancelListener = listener;
        return this;
    }

    public MaterialBottomDialog setNegativeText(@StringRes final int negativeTextRes) {
        this.negativeTextRes = negativeTextRes;
        args.putInt("negativeTextRes", negativeTextRes);
        return this;
    }

    public MaterialBottomDialog setConfirmListener(@NonNull ActionListener listener) {
        confirmListener = listener;
        return this;
    }

    public MaterialBottomDialog setPositiveText(@StringRes final int positiveTextRes) {
        this.positiveTextRes = positiveTextRes;
        args.putInt("positiveTextRes", positiveTextRes);
        return this;
    }

    public MaterialBottomDialog setTitleRes(@StringRes final int titleRes) {
        this.titleRes = titleRes;
        args.putInt("titleRes", titleRes);
        return this;
    }

    /**
     * Dropping both listeners here is why the click handlers copy them before calling dismiss().
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        confirmListener = null;
        cancelListener = null;
    }

    /**
     * Receives the dialog itself, which is already dismissing when the call arrives.
     */
    public interface ActionListener {
        void onAction(MaterialBottomDialog dialog);
    }
}
