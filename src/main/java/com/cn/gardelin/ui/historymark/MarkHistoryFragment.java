/*
 * One tab page listing either browsing history or bookmarks, chosen by the isHistory argument set
 * in newInstance. initView reads the argument, loads the list by waiting on the repository, and
 * hands that same list to the adapter, so deletes and clears made on the list here show through
 * notify calls. A long press asks before deleting one entry, a tap opens its URL in the browse
 * screen and closes this activity, and the floating button clears every entry. The button is
 * removed for good once the list is empty, and while pages swipe it is hidden.
 */
package com.cn.gardelin.ui.historymark;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.config.AppKVs;
import dialog.DialogUtils;
import com.cn.zenlenix.ui.BaseFragment;
import com.cn.zenlenix.widget.EmptyGuideView;
import com.cn.gardelin.R;
import com.cn.gardelin.data.HistoryRepository;
import com.cn.gardelin.entity.HistoryBean;
import com.cn.gardelin.ui.adapter.MarkHistoryAdapter;
import com.cn.gardelin.ui.browse.BrowseActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class MarkHistoryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {
  private MarkHistoryAdapter adapter;
  private List<? extends HistoryBean> marks;
  private int userId;
  FloatingActionButton fab;
  private int tabIndex;
  private boolean isHistory = true;

  /**
   * Empties the shown list and the stored history or bookmarks, redraws, then drops the button
   * since the list is now empty.
   */
  final void clearAll() {
    marks.clear();
    if (isHistory) onIo(() -> HistoryRepository.getInstance().clearHistory(marks.size()));
    else onIo(() -> HistoryRepository.getInstance().clearBookmarks(marks.size()));
    adapter.notifyDataSetChanged();
    hideFabIfEmpty(marks);
  }

  private void loadMarks() {
    userId = AppKVs.getMultiKVs().getUserRowId();
    // A negative user row id ends the load before any query is made.
    if (userId < 0) return;
    if (isHistory) {
      // Integer.MAX_VALUE as the limit asks for every stored entry.
      marks = onIo(() -> HistoryRepository.getInstance().queryHistory(Integer.MAX_VALUE));
    } else {
      marks = onIo(() -> HistoryRepository.getInstance().queryBookmarks(Integer.MAX_VALUE));
    }
    hideFabIfEmpty(marks);
  }

  /** The browser's database refuses the main thread: the work runs on io and the screen waits for it. */
  private static <T> T onIo(Callable<T> work) {
    return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
  }

  @Override
  public int getLayoutId() {
    return R.layout.browse_fragment_mark_history;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // The button may already be gone, nulled by hideFabIfEmpty.
    if (fab == null) return;
    // Any offset above zero means a swipe is under way, so the button hides; it shows again only
    // once the pager settles on this fragment's own tab, 0 for history or 1 for bookmarks.
    if (positionOffset > 0) {
      fab.hide();
    } else if (position == tabIndex) {
      fab.show();
    }
  }

  @Override
  public void onPageSelected(int position) {

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * The flag travels in the arguments Bundle, so it is still there when the system recreates the
   * fragment; initView reads it with true as the default.
   */
  public static MarkHistoryFragment newInstance(boolean isHistory) {
    Bundle args = new Bundle();
    args.putBoolean("isHistory", isHistory);
    MarkHistoryFragment fragment = new MarkHistoryFragment();
    fragment.setArguments(args);
    return fragment;
  }

  private void confirmDelete(int position) {
    DialogUtils.showConfirm(requireActivity(), R.string.browse_tip_confirm_delete_this,
        (dialog, which) -> {
          dialog.dismiss();
          // The id is read before the removal below: the stored row is deleted on io and waited
          // for, and only then is the list entry removed.
          int id = marks.get(position).getId();
          if (isHistory)
            onIo(() -> HistoryRepository.getInstance().deleteHistory(id));
          else
            onIo(() -> HistoryRepository.getInstance().deleteBookmark(id));
          marks.remove(position);
          adapter.notifyItemRemoved(position);
          // Rebinds the rows after the removed one so their positions match; for example removing
          // position 2 of 5 leaves 4 entries and updates 4 - 2 = 2 rows, positions 2 and 3.
          adapter.notifyItemRangeChanged(position, marks.size() - position);
          hideFabIfEmpty(marks);
        });
  }

  /**
   * Once the button is removed from its parent and nulled, it never returns for this view, and
   * later calls do nothing.
   */
  private void hideFabIfEmpty(List<? extends HistoryBean> p) {
    if (p.size() == 0) {
      if (fab != null) {
        fab.hide();
        ((ViewGroup) fab.getParent()).removeView(fab);
        fab = null;
      }
    }
  }

  @Override
  protected void initView(View fragmentView, Bundle savedInstanceState) {
    fab = (FloatingActionButton) findView(fragmentView, R.id.fab_mark_history);
    RecyclerView recyclerView = (RecyclerView) findView(fragmentView, R.id.recyclerView_mark_history);
    // getArguments must not be null here, which holds when the fragment comes from newInstance.
    isHistory = getArguments().getBoolean("isHistory", true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    // Must run before the adapter is built, because the adapter keeps the marks reference it is
    // given.
    loadMarks();
    adapter = new MarkHistoryAdapter(marks, isHistory);
    adapter.setOnItemLongClickListener(
        (it, adapterPosition) -> confirmDelete(adapterPosition));
    EmptyGuideView emptyGuideView = fragmentView.findViewById(R.id.emptyView_mark_history);

    if (isHistory) {
      // tabIndex is the pager position that onPageScrolled compares against.
      tabIndex = 0;
      emptyGuideView.setIcon(R.drawable.browse_ic_history);
      emptyGuideView.setTitle(getString(R.string.browse_title_guide_history));
    } else {
      tabIndex = 1;
      emptyGuideView.setIcon(R.drawable.browse_ic_bookmark);
      emptyGuideView.setTitle(getString(R.string.browse_title_guide_bookmark));
    }

    adapter.setEmptyView(emptyGuideView);
    adapter.setOnItemClickListener((v, adapterPosition) -> {
      String url = marks.get(adapterPosition).getUrl();
      BrowseActivity.start(requireActivity(), url);
      // The host activity is finished once the browse screen has been started.
      requireActivity().finish();
    });
    recyclerView.setAdapter(adapter);
    recyclerView.addOnScrollListener(new MarkHistoryScrollListener(this));
    if (fab != null) fab.setOnClickListener(new ClearMarksClickListener(this));
  }
}
