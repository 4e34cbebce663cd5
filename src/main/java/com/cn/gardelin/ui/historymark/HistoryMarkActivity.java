/*
 * Hosts two HistoryMarkFragment pages, history at index 0 and bookmarks at index 1, in a ViewPager
 * linked to a TabLayout. One HistoryMarkViewModel is scoped to this activity, and the fragments
 * obtain the same instance. Each page change stores the index in the view model's pagePosition,
 * and that value decides which list reloadData loads and deleteAll clears. The "clear all" menu
 * item asks for confirmation and then calls deleteAll.
 */
package com.cn.gardelin.ui.historymark;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.R;
import com.google.android.material.tabs.TabLayout;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryMarkActivity extends BaseActivity2 {
    private ViewPager viewPager;
    private List<HistoryMarkFragment> fragments;
    private HistoryMarkViewModel viewModel;

    private boolean handleMenuItem(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_clear_all) {
            // The confirm callback runs clearAllHistory only when the user accepts.
            DialogUtils.showConfirm(this, R.string.browse_tip_confirm_delete_all, this::clearAllHistory);
            return true;
        }
        return false;
    }
    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .enableDarkMode()
                .setMenu(R.menu.browse_history_mark, this::handleMenuItem)
                .build();
    }

    /**
     * Clears whichever tab is current, because deleteAll branches on pagePosition.
     */
    private void clearAllHistory(DialogInterface dialog, int which) {
        viewModel.deleteAll();
    }

    @Override
    protected void configureWindow() {
        // Adds window feature flags 1536 and does not call super.
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION);
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_mark_history;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Scoped to the activity, so fragments that pass requireActivity() share this instance and
        // its pagePosition.
        this.viewModel = new ViewModelProvider(this).get(HistoryMarkViewModel.class);
        // The array needs at least two entries, since indexes 0 and 1 are read below and by the
        // adapter.
        String[] titles = getResources().getStringArray(R.array.browse_history_bookmark_titles);
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout_mark_history);
        viewPager = (ViewPager) findView(R.id.viewPager_mark_history);
        tabLayout.addTab(tabLayout.newTab().setText(titles[0]), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(titles[1]), 1, false);
        fragments = new ArrayList<>();
        // Order must match pagePosition: index 0 is history (true) and index 1 is bookmarks
        // (false).
        fragments.add(HistoryMarkFragment.newInstance(true));
        fragments.add(HistoryMarkFragment.newInstance(false));
        viewPager.setAdapter(new HistoryPagerAdapter(fragments, titles, getSupportFragmentManager()));
        tabLayout.setTabIndicatorFullWidth(false);
        int colorAccent = ContextCompat.getColor(this,R.color.base_colorAccent);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.base_colorTopBarTitleText), colorAccent);
        tabLayout.setSelectedTabIndicatorColor(colorAccent);
        tabLayout.setSelectedTabIndicator(R.drawable.browse_tab_indicator);
        // onPageSelected fires only on a change, so the first page relies on pagePosition's
        // initial value of 0.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                viewModel.pagePosition = position;
                if (position > 0) {
                    binding.lock();
                } else {
                    binding.unlock();
                }
            }
        });
        // setupWithViewPager removes the existing tabs and rebuilds them from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns prebuilt fragment instances rather than creating them in getItem.
     */
    private static class HistoryPagerAdapter extends FragmentPagerAdapter {
        private final List<HistoryMarkFragment> fragments;
        private final String[] titles;

        HistoryPagerAdapter(List<HistoryMarkFragment> fragments, String[] titles, FragmentManager manager) {
            // With this behavior, only the visible page's fragment is moved to RESUMED.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are indexed in the same order as the fragments.
            return titles[position];
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
