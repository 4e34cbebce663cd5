/*
 * Shows the three account lists as pages of a ViewPager linked to a TabLayout, under a title bar
 * whose centre text prompts a search for the current page's account type. Pages are looked up in
 * the child FragmentManager or created once per view. Page changes write the index to an
 * activity-scoped AccountListViewModel, and openSearch passes that index to SearchAccountActivity
 * as its account type. A popup menu sets the sort order in the same view model, the loading value
 * toggles swiping, and refresh forwards to the current page.
 */
package com.cn.telbetec.denglu.ui.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.TitleBar;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.account.SearchAccountActivity;
import com.cn.telbetec.denglu.ui.main.accounts.BaseAccountFragment;
import com.cn.telbetec.denglu.ui.main.accounts.CustomAccountFragment;
import com.cn.telbetec.denglu.ui.main.accounts.LoginAccountFragment;
import com.cn.telbetec.denglu.ui.main.accounts.WalletAccountFragment;
import com.cn.telbetec.denglu.ui.main.fragment.AccountListViewModel;
import com.cn.telbetec.denglu.widget.CusScrollViewPager;
import com.google.android.material.tabs.TabLayout;

import app.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @deprecated 账号tab
 */
@Deprecated
public class AccountsFragment extends BaseFragment2 implements Refreshable {

    private CusScrollViewPager viewPager;
    private TitleBar titleBar;
    private TextView tabTitleView;
    private AccountListViewModel viewModel;
    private String[] tabTitles;
    /**
     * Page fragments in pager order: 0 login, 1 custom, 2 wallet, the same numbering
     * SearchAccountActivity uses for its account type.
     */
    private final List<BaseAccountFragment> fragments = new ArrayList<>();
    /**
     * One checked sort item per page, indexed by the pager's current item; entries point into the
     * most recently inflated popup menu.
     */
    private final MenuItem[] menuItems = new MenuItem[3];

    /**
     * After a restore or a view recreation the pager has already added its fragments under the
     * switcher tag, so they are reused instead of creating duplicates that would never be shown.
     */
    @NonNull
    private BaseAccountFragment getAccountFragment(int index, @Nullable Bundle savedInstanceState) {
        BaseAccountFragment fragment = (BaseAccountFragment) getChildFragmentManager().findFragmentByTag(getFragmentTag(index));
        if (fragment != null) {
            return fragment;
        }
        // The index order matches both tabTitles and SearchAccountActivity's account type; any
        // index outside 0 to 2 throws.
        switch (index) {
            case 0:
                return new LoginAccountFragment();

            case 2:
                return new WalletAccountFragment();

            case 1:
                return new CustomAccountFragment();

            default:
                throw new IllegalArgumentException("不合法的position，你目前是几个accountFragment?");
        }
    }

    /**
     * Each of the four menu ids maps to a sort order stored in the view model; returning false for
     * any other id leaves the click unhandled.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == 2131296376) {
            this.viewModel.setSortOrder(1);
            updateCheckedMenuItem(item);
            return true;
        }
        if (itemId == 2131296377) {
            this.viewModel.setSortOrder(3);
            updateCheckedMenuItem(item);
            return true;
        }
        if (itemId == 2131296374) {
            this.viewModel.setSortOrder(4);
            updateCheckedMenuItem(item);
            return true;
        }
        if (itemId == 2131296375) {
            this.viewModel.setSortOrder(5);
            updateCheckedMenuItem(item);
            return true;
        }
        return false;
    }

    private void updateCheckedMenuItem(MenuItem item) {
        // Nothing to do when the tapped item is already this page's checked one, or when it cannot
        // show a check.
        if (menuItems[viewPager.getCurrentItem()] == item || !item.isCheckable()) {
            return;
        }
        // The old item must be unchecked before the slot is overwritten; doing it after would
        // uncheck the new item and leave the old one checked.
        if (menuItems[viewPager.getCurrentItem()] != null) {
            menuItems[viewPager.getCurrentItem()].setChecked(false);
        }
        // 不要移到上面去
        menuItems[viewPager.getCurrentItem()] = item;
        item.setChecked(true);
    }

    private void showSortMenu(View view) {
        // A fresh popup is inflated on every tap, so the item to check is found again from the
        // view model's sort order; the sort order is shared by all pages while the stored item is
        // per page.
        PopupMenu popupMenu = new PopupMenu(requireActivity(), view, Gravity.END, 0, R.style.AppTheme_Widget_PopupMenu);
        popupMenu.inflate(R.menu.menu_accounts_page);
        Menu menu = popupMenu.getMenu();
        int position = this.viewPager.getCurrentItem();
        int sortType = this.viewModel.getSortOrder();
        switch (sortType) {
            case 1:
                menuItems[position] = menu.findItem(2131296376);
                break;
            case 3:
                menuItems[position] = menu.findItem(2131296377);
                break;
            case 4:
                menuItems[position] = menu.findItem(2131296374);
                break;
            case 5:
                menuItems[position] = menu.findItem(2131296375);
                break;
            default:
                break;
        }
        menuItems[position].setChecked(true);
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
        popupMenu.show();
    }

    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if (getView() == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            fragment.setMenuVisibility(isVisibleToUser);
        }
    }

    @Override
    protected void initView(@NonNull View root, @Nullable Bundle savedInstanceState) {
        // Both view models come from the activity, so the sort order, page index and loading value
        // are shared with other fragments of that activity.
        PluginViewModel themeViewModel = new ViewModelProvider(requireActivity()).get(PluginViewModel.class);
        viewModel = new ViewModelProvider(requireActivity()).get(AccountListViewModel.class);

        View statusBar = findView(R.id.status_bar);
        ThemeBinder.bindTheme(null, statusBar, themeViewModel, this);

        titleBar = findView(2131297384);
        titleBar.getCenterText().setGravity(Gravity.CENTER);
        titleBar.setCenterClickListener(this::onTitleClick);
        titleBar.getLeftButton().setOnClickListener(this::onSearchClick);
        TabLayout tabLayout = findView(R.id.tab_layout);
        getResources().getDimension(R.dimen.navigator_elevation);

        ViewCompat.setElevation(statusBar, 0f);
        ViewCompat.setElevation(tabLayout, 0f);
        ViewCompat.setElevation(titleBar, 0f);

        viewPager = findView(R.id.view_pager);
        tabTitles = getResources().getStringArray(R.array.accountTypes);

        int defaultTextColor;
        int selectedTextColor;
        int tabIndicatorColor;
        // On API 23 and up the tab bar is white with grey tab text that turns dark when selected;
        // this check also covers TextView.setTextAppearance(int), which needs API 23.
        if (Build.VERSION.SDK_INT >= 23) {
            tabLayout.setBackgroundColor(Color.WHITE);
            defaultTextColor = Color.parseColor("#999999");
            selectedTextColor = Color.parseColor("#333333");
            tabIndicatorColor = ContextCompat.getColor(requireContext(), R.color.colorPrimary);
            tabLayout.setTabTextColors(defaultTextColor, selectedTextColor);
            tabLayout.setSelectedTabIndicatorColor(tabIndicatorColor);
            tabTitleView = new TextView(requireContext());
            tabTitleView.setGravity(Gravity.CENTER);
            tabTitleView.setTextColor(selectedTextColor);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tabTitleView.setTextAppearance(R.style.BaseAppTheme_TextAppearance);
            tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.6f);
            tabTitleView.setLayoutParams(layoutParams);
            // A single TextView serves every tab: the selected tab shows it as its custom view,
            // and a tab losing selection drops it so it is free to attach to the next one.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    tab.setCustomView(null);
                }

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    tabTitleView.setText(tab.getText());
                    tab.setCustomView(tabTitleView);
                }
            });
        } else {
            tabLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), 2131099692));
        }

        // initView can run again for a new view while this fragment lives, so the list is emptied
        // before the three pages are found or created; viewPager must already be set, because the
        // tag lookup uses its id.
        fragments.clear();
        for (int i = 0; i < 3; i++) {
            fragments.add(i, getAccountFragment(i, savedInstanceState));
        }

        // With three pages, a limit of 2 keeps every page alive; the adapter's behaviour flag lets
        // only the current page reach resumed.
        viewPager.setOffscreenPageLimit(2);
        AccountsFragment.AccountsPagerAdapter adapter = new AccountsFragment.AccountsPagerAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(adapter);
        // The first title assumes page 0; the listener below keeps the title and the view model's
        // page index in step on each page change.
        titleBar.setCenterTextContent(getString(R.string.search_accounts, tabTitles[0]));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                viewModel.setPageIndex(position);
                titleBar.setCenterTextContent(getString(R.string.search_accounts, tabTitles[position]));
            }
        });
        viewPager.setPageMargin(DensityUtils.dp2px(requireContext(), 10.0F));
        tabLayout.setupWithViewPager(viewPager);
        // Page menus start hidden until a later setMenuVisibility(true).
        setMenuVisibility(false);
        // The loading value is passed straight through as the pager's scrollable flag.
        viewModel.getLoading().observe(this, this::updatePagingEnabled);
        titleBar.getRightButton().setOnClickListener(this::showSortMenu);
    }

    /**
     * Rebuilds the tag FragmentPagerAdapter gives its pages, with the position as item id; for a
     * pager whose id is N, page 2 is "android:switcher:N:2".
     */
    private String getFragmentTag(int position) {
        return "android:switcher:" + viewPager.getId() + ":" + position;
    }

    /**
     * The stored page index doubles as the search screen's account type because both number the
     * types the same way.
     */
    private void openSearch() {
        // 搜索
        SearchAccountActivity.start(requireActivity(), viewModel.getPageIndex());
    }

    private void onTitleClick(View view) {
        openSearch();
    }

    private void onSearchClick(View view) {
        openSearch();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_accounts;
    }

    private void updatePagingEnabled(Boolean enabled) {
        viewPager.setScrollable(enabled);
    }

    /**
     * Serves the prebuilt list. FragmentPagerAdapter calls getItem only when no fragment with the
     * page's tag exists, which is why initView reuses tagged fragments first.
     */
    static class AccountsPagerAdapter extends FragmentPagerAdapter {

        private List<BaseAccountFragment> fragments;
        private String[] titles;

        AccountsPagerAdapter(FragmentManager fragmentManager, List<BaseAccountFragment> fragments, String[] titles) {
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }

        @NonNull
        @Override
        public BaseAccountFragment getItem(int position) {
            return fragments.get(position);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Only the page currently shown is asked to reload.
     */
    @Override
    public void refresh() {
        fragments.get(viewPager.getCurrentItem()).onRefreshRequested();
    }
}
