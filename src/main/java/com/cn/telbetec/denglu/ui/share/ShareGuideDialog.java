/*
 * A locked bottom sheet with two buttons: "later" only dismisses it, while "enable" passes the
 * choice to the click listener and leaves closing to the host.
 */
package com.cn.telbetec.denglu.ui.share;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cn.telbetec.denglu.R;
import com.cn.zenlenix.dialog.BaseBottomDialog;

/**
 * First use of sharing: tells what turning it on does and, on "enable", reports button 0 to the
 * host (ShareControllerAT), which creates the share key pair and closes this sheet.
 */
public class ShareGuideDialog extends BaseBottomDialog {
    private static final String TAG = "ShareGuideDialog";

    /**
     * Shows the sheet only if none is already added under TAG, so repeated calls do not stack
     * copies.
     */
    static void showGuide(@NonNull FragmentManager manager) {
        Fragment old = manager.findFragmentByTag(TAG);
        if (!(old instanceof ShareGuideDialog)) {
            new ShareGuideDialog().showSafely(manager, TAG);
        }
    }

    @Override
    protected boolean requiresClickListener() {
        return true;
    }

    @Override
    protected boolean isBottomSheetLocked() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_share_guide;
    }

    @Override
    protected void initView(@NonNull View dialogView, Bundle savedInstanceState) {
        Button laterBtn = dialogView.findViewById(R.id.btn_share_later);
        applyRoundedButtonStyle(laterBtn);
        // "Later" gives the host no result; it just closes the sheet.
        laterBtn.setOnClickListener(v -> dismiss());
        dialogView.findViewById(R.id.btn_share_enable).setOnClickListener(v -> {
            // With no listener set, "enable" does nothing and the sheet stays open.
            if (clickListener != null) {
                clickListener.onDialogResult(this, 0);
            }
        });
    }
}
