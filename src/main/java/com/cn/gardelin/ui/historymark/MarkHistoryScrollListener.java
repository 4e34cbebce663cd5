/*
 * Ties the fragment's clear button to scroll direction, reading the fragment's fab field on every
 * scroll event.
 */
package com.cn.gardelin.ui.historymark;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** MarkHistoryFragment's list: the clear button hides while the list scrolls down and comes back on the way up. */
class MarkHistoryScrollListener extends RecyclerView.OnScrollListener {
  private final MarkHistoryFragment fragment;

  MarkHistoryScrollListener(MarkHistoryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
    // With no button set on the fragment, scrolling changes nothing.
    if (fragment.fab == null) return;
    // A positive dy means the list scrolled down; a zero dy, as after a layout pass, leaves the
    // button as it is.
    if (dy > 0) fragment.fab.hide();
    else if (dy < 0) fragment.fab.show();
  }
}
