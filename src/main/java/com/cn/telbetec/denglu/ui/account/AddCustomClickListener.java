/*
 * Opens AddAccountActivity with no extras and finishes the common-accounts screen, so going back
 * from the new screen does not return here.
 */
package com.cn.telbetec.denglu.ui.account;

import android.content.Intent;
import android.view.View;

import com.cn.zenlenix.widget.DebouncedClickListener;

/** The common-accounts screen's add button: a new account from no template, in place of this screen. */
class AddCustomClickListener extends DebouncedClickListener {
    private final CommonAccountActivity activity;

    AddCustomClickListener(CommonAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSingleClick(View view) {
        activity.startActivity(new Intent(activity, AddAccountActivity.class));
        // finish runs after startActivity, so the next screen is already requested when this one
        // closes.
        activity.finish();
    }
}
