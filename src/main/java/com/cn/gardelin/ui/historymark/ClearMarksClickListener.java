/*
 * Puts a confirm dialog between the clear button and MarkHistoryFragment.clearAll, so the list is
 * emptied only after the user accepts.
 */
package com.cn.gardelin.ui.historymark;

import android.view.View;

import com.cn.gardelin.R;

import dialog.DialogUtils;

/** The clear button of MarkHistoryFragment: asks first, then empties the tab's list. */
class ClearMarksClickListener implements View.OnClickListener {
  private final MarkHistoryFragment fragment;

  ClearMarksClickListener(MarkHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    // The dialog closes before clearAll runs; requireActivity throws if the fragment is no longer
    // attached when the button is tapped.
    DialogUtils.showConfirm(fragment.requireActivity(), R.string.browse_tip_confirm_delete_all, (dialog, which) -> {
      dialog.dismiss();
      fragment.clearAll();
    });
  }
}
