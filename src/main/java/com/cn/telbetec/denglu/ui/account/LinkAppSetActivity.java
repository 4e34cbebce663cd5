/*
 * Lets the user pick installed apps to link to an account and returns the choice to the caller.
 * The caller passes the apps that are already linked and an account id. loadApps reads installed
 * packages on an io thread, puts the linked ones first and marks them selected, sorts the rest,
 * and fills allApps and displayedApps on the main thread. The search box filters allApps into
 * displayedApps, which is the same list the adapter draws. One button marks the account's links
 * deleted and returns code 274; the other saves linkedApps for the account and returns RESULT_OK
 * with the list.
 */
package com.cn.telbetec.denglu.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cn.zenlenix.app.BaseActivity2;
import app.util.CollectionUtils;
import app.util.KeyboardUtils;
import app.util.LogUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import app.util.ToastUtils;
import com.cn.zenlenix.ui.BaseRecyclerAdapter;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.zenlenix.widget.TitleBar;
import app.database2.DataCenter;
import com.cn.telbetec.denglu.entity.AppInfoEntity;
import com.cn.telbetec.denglu.entity.LoginLinkApp;
import com.cn.telbetec.denglu.ui.adapter.LinkAppAdapter;
import com.cn.telbetec.denglu.util.SortUtils;
import com.cn.telbetec.denglu.widget.ClearEditText;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * 安装的App列表
 */

public class LinkAppSetActivity extends BaseActivity2 {

    /**
     * These prefixes hide packages only while system apps are shown. When system apps are not
     * shown, the isSystem flag alone decides what is hidden.
     */
    private static final String[] SYSTEM_PACKAGE_PREFIXES = new String[]{"com.android.", "com.qualcomm.", "com.qti.", "com.oem."};

    /**
     * Full result of the latest load, kept as the source for filtering.
     */
    private final List<AppInfoEntity> allApps = new ArrayList<>();
    /**
     * Handed to the adapter as its backing list, so it is changed in place and every change is
     * followed by notifyDataSetChanged.
     */
    private final List<AppInfoEntity> displayedApps = new ArrayList<>();

    private LinkAppAdapter adapter;

    /**
     * Flipped from the title bar menu, saved in onSaveInstanceState and restored in initView
     * before the first load.
     */
    private boolean showSystemApps;
    /**
     * Taken from the intent and never null after initView. The same list is given to the adapter
     * and is what the save button stores and returns.
     */
    private ArrayList<LoginLinkApp> linkedApps;
    private SwipeRefreshLayout refreshLayout;
    private ClearEditText searchEdit;
    private BaseRecyclerView recyclerView;

    /**
     * Opens the picker with request code 111. The list is cast to ArrayList for the extra, so
     * callers must pass an ArrayList or null; any other List type fails the cast.
     */
    public static void start(@NonNull Activity activity,
                             @Nullable List<LoginLinkApp> list,
                             String accountId) {
        Intent intent = new Intent(activity, LinkAppSetActivity.class);
        intent.putParcelableArrayListExtra("linkedApps", (ArrayList) list);
        intent.putExtra("account_uid", accountId);
        activity.startActivityForResult(intent, 111);
    }

    @Override
    public int getLayoutId() {
        return 2131492928;
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.AUTO_RESIZE);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the system app toggle is kept; the list itself is loaded again in initView.
        outState.putBoolean("isShowSystem", showSystemApps);
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().setNavigationBarColor(Color.WHITE);
        }

        recyclerView = (BaseRecyclerView) findView(2131296887);
        TitleBar titleBar = (TitleBar) findView(2131297061);

        View view = findView(2131296999);
        view.setBackgroundColor(titleBar.getBackgroundColor());
        SystemUiUtils.bindInsetHeight(view, this);
        ViewCompat.setElevation(view, getResources().getDimension(2131165269));

        refreshLayout = (SwipeRefreshLayout) findView(2131296891);
        refreshLayout.setColorSchemeResources(
                2131099723, 2131099724, 2131099725
        );

        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());

        // The search field is built in code with a themed context and placed in the centre of the
        // title bar.
        Context context = new ContextThemeWrapper(this, 2131886286);
        searchEdit = new ClearEditText(context);

        titleBar.setSomeTextStyle(searchEdit);

        searchEdit.setGravity(Gravity.CENTER);
        searchEdit.setHint(2131820844);
        if (!LogUtils.isEnabled()) {
            searchEdit.setDrawableRight(2131230853);
        }
        // Each keystroke refilters with the trimmed text, so leading or trailing spaces never
        // change the result.
        searchEdit.addTextChangedListener(new com.cn.telbetec.denglu.widget.SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                filterApps(s.toString().trim());
            }
        });

        titleBar.addCenterView(searchEdit);

        // Restored before the menu and loadApps read it, so a recreated screen loads the same set
        // of apps.
        if (savedInstanceState != null) {
            showSystemApps = savedInstanceState.getBoolean("isShowSystem");
        }

        // 右上角的菜单栏
        titleBar.getRightButton().setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(this,
                    v, Gravity.END, 0, 2131886326);
            // The menu has one item, and its label reflects the current state when the menu opens.
            // Choosing it flips the flag and clears the search, which runs filterApps with an
            // empty query, and then reloads.
            popupMenu.getMenu().add(
                    0, 2131296355, 0,
                    showSystemApps ? 2131820607 : 2131820620);

            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == 2131296355) {
                    showSystemApps = !showSystemApps;
                    searchEdit.setText("");
                    loadApps();
                    return true;
                }
                return false;
            });
            popupMenu.show();
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setEmptyView(findView(2131296552));
        // A missing extra becomes an empty list, so the adapter, loadApps and the save button
        // always get a list.
        ArrayList<LoginLinkApp> linkedApps1 = getIntent().getParcelableArrayListExtra("linkedApps");
        linkedApps = linkedApps1 == null ? new ArrayList<>() : linkedApps1;

        adapter = new LinkAppAdapter(displayedApps,linkedApps);
        recyclerView.setAdapter(adapter);

        TextView textView1 = (TextView) findView(2131297096);
        TextView textView2 = (TextView) findView(2131297103);

        // account_uid may be absent. Both buttons then skip the database and still finish with
        // their result code.
        String accountUid = getIntent().getStringExtra("account_uid");

        // 加载App列表
        loadApps();

        // The unlink button marks the account's links deleted when an id is present and returns
        // 274 whatever the database call returned; the boolean is only logged.
        textView1.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(accountUid)){
                boolean result = DataCenter.getLoginAccountDao().markLinksDeleted(accountUid);
                LogUtils.logWithTag("LinkAppSetActivity", result ? "成功取消关联" : "取消关联失败");
            }
            setResult(274);
            finish();
        });
        textView2.setOnClickListener(v -> {
            // Saving needs at least one linked app. With none, a toast is shown and the screen
            // stays open.
            if (CollectionUtils.isEmpty(linkedApps)) {
                ToastUtils.show(2131820784);
                return;
            }
            if (!TextUtils.isEmpty(accountUid)){
                // Replaces the stored links for the account. A false result is only logged, and
                // RESULT_OK is still returned with the list.
                boolean result = DataCenter.getLoginAccountDao().replaceLinkedApps(linkedApps, accountUid);
                LogUtils.logWithTag("LinkAppSetActivity", result ? "关联App成功" : "关联App失败");
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("linkedApps", linkedApps);
            setResult(Activity.RESULT_OK, data);
            finish();
        });
        KeyboardUtils.hideSoftInput(searchEdit);
    }

    /**
     * Clears both lists, shows the spinner and builds the new list off the main thread. In the
     * mapper, each linked app claims the first installed package with the same name, is marked
     * selected and is moved to the result in linked order. The other packages are sorted by
     * AppComparator and appended. For example, linked [B, X] and installed [A, B, C] give B first,
     * then A and C in comparator order; X is not installed and is skipped.
     */
    private void loadApps() {

        if (!allApps.isEmpty()) {
            allApps.clear();
        }
        if (!displayedApps.isEmpty()) {
            displayedApps.clear();
            // Notified right after clearing, so the view does not keep drawing removed rows while
            // the load runs.
            adapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(true);
        // Snapshot of the flag for this load, compared again when the result arrives.
        final boolean loadSystemApps = showSystemApps;
        // The mapper does not use the emitted list; the chain only moves the package scan to an io
        // thread.
        addDisposable(Observable.just(displayedApps).map(list -> {
            List<AppInfoEntity> loaded = new ArrayList<>();
            // 获取手机上安装的应用列表
            List<AppInfoEntity> appInfoEntities = getInstalledApps(getApplicationContext(), loadSystemApps);
            if (!CollectionUtils.isEmpty(linkedApps)) {
                for (LoginLinkApp linkApp : linkedApps) {
                    //选中已关联的App
                    for (int i = 0; i < appInfoEntities.size(); i++) {
                        AppInfoEntity applicationInfo = appInfoEntities.get(i);
                        if (applicationInfo.packageName.equals(linkApp.packageName)) {
                            applicationInfo.isSelected = true;
                            loaded.add(applicationInfo);
                            // Removing at i is followed at once by break, so the index loop never
                            // continues over the shifted list, and a matched package cannot be
                            // claimed twice.
                            appInfoEntities.remove(i);
                            break;
                        }
                    }
                }
            }
            Collections.sort(appInfoEntities,new SortUtils.AppComparator());
            loaded.addAll(appInfoEntities);
            return loaded;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List>) list -> {
            // A result loaded with a flag value that no longer matches is dropped, so an older
            // load cannot replace the list after the toggle has changed.
            if (loadSystemApps != showSystemApps) {
                return;
            }
            allApps.clear();
            allApps.addAll(list);
            displayedApps.clear();
            displayedApps.addAll(list);
            refreshLayout.setRefreshing(false);
            // Pull to refresh is turned off once the list is loaded; the spinner is driven only by
            // loadApps.
            refreshLayout.setEnabled(false);
            adapter.notifyDataSetChanged();
            // The hint shows the app count, for example the hint text followed by "(42)" for 42
            // apps.
            searchEdit.setHint(String.format(Locale.getDefault(), "%s(%d)", getString(2131820844), displayedApps.size()));
        }));

        // Set again on every load. Each tap lets the adapter toggle the selection of the tapped
        // row.
        adapter.setOnItemClickListener((BaseRecyclerAdapter.OnItemClickListener) (view, position) -> adapter.toggleSelection(recyclerView,position));
    }

    private void filterApps(String str) {
        // An empty query restores the full list only when the shown list is shorter, which avoids
        // a redraw when nothing was filtered.
        if (TextUtils.isEmpty(str)) {
            if (displayedApps.size() < allApps.size()) {
                displayedApps.clear();
                displayedApps.addAll(allApps);
                adapter.notifyDataSetChanged();
            }
            return;
        }
        // Copied so the background loop reads a fixed list even if a reload changes allApps in the
        // meantime.
        final List<AppInfoEntity> source = new ArrayList<>(allApps);
        addDisposable(Observable.just(str).map(s -> {
            List<AppInfoEntity> filteredList = new ArrayList<>();
            for (AppInfoEntity applicationInfoBean : source) {
                // Case-insensitive substring match on the label; for example, "edit" matches
                // "Photo Editor".
                if (applicationInfoBean.name.toLowerCase().contains(s.toLowerCase())) {
                    filteredList.add(applicationInfoBean);
                }
            }
            return filteredList;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((Consumer<List>) list -> {
            displayedApps.clear();
            displayedApps.addAll(list);
            adapter.notifyDataSetChanged();
        }));
    }

    /**
     * 获取本地安装的APP
     *
     * @param context        上下文
     * @param isContainsSystemApp true:包含系统应用(过滤部分系统包名前缀) false:不包含系统应用
     * @return 本地安装的应用
     */
    public static List<AppInfoEntity> getInstalledApps(Context context, boolean isContainsSystemApp) {
        final List<AppInfoEntity> result = new ArrayList<>();
        final PackageManager pm = context.getPackageManager();

        // Reads installed packages with flag 0, builds an entry for each and drops the ones
        // shouldHideApp rejects.
        List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfoList) {
            AppInfoEntity info = buildAppInfo(pm, packageInfo);
            if (shouldHideApp(context, info, isContainsSystemApp)) continue;
            result.add(info);
        }
        return result;
    }

    private static boolean shouldHideApp(Context context, AppInfoEntity info, boolean isContainsSystemApp) {
        // The null check covers entries that buildAppInfo could not build, and this app's own
        // package is never listed.
        if (info == null || info.packageName.equals(context.getPackageName())) return true;
        if (!isContainsSystemApp) return info.isSystem;
        // With system apps shown, only packages starting with one of the prefixes are hidden, for
        // example "com.android.settings".
        for (String prefix : SYSTEM_PACKAGE_PREFIXES) {
            if (info.packageName.startsWith(prefix)) return true;
        }
        return false;
    }

    private static AppInfoEntity buildAppInfo(PackageManager pm, PackageInfo packageInfo) {
        // Null input gives null, which shouldHideApp treats as hidden.
        if (pm == null || packageInfo == null) return null;

        ApplicationInfo applicationInfo = packageInfo.applicationInfo;
        AppInfoEntity bean = new AppInfoEntity();
        bean.name = applicationInfo.loadLabel(pm).toString();
        bean.appIcon = applicationInfo.loadIcon(pm);
        bean.packageName = packageInfo.packageName;
        bean.versionName = packageInfo.versionName;
        bean.versionCode = packageInfo.versionCode;
        // True only for preinstalled system apps that were never updated. An updated system app
        // counts as a user app and appears even when system apps are hidden.
        bean.isSystem = ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 &&
                (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
        return bean;
    }

}
