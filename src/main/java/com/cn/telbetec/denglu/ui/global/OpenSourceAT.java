/*
 * Lists libraries built from four parallel string arrays of names, descriptions, versions and
 * links, shown through ProjectAdapter. Tapping an item opens a two-entry context menu whose choice
 * either copies the item's link or opens it in WebPageActivity. initView must run loadProjects
 * before creating the adapter, because the adapter receives the projects list.
 */
package com.cn.telbetec.denglu.ui.global;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ClipboardUtils;

import adapter.ProjectAdapter;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.dialog.ContextMenuDialog;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class OpenSourceAT extends BaseActivity2 {
    private List<SparseArray<String>> projects;
    private String[] menuItems;

    /**
     * Entries are matched by index, and the loop runs over the names, so each other array needs at
     * least as many entries. Each SparseArray holds the name at key 0, the description at 1, the
     * version at 2 and the link at 3.
     */
    private void loadProjects() {
        final String[] name = getResources().getStringArray(R.array.library_names);
        final String[] description = getResources().getStringArray(R.array.library_descriptions);
        final String[] version = getResources().getStringArray(R.array.library_versions);
        final String[] url = getResources().getStringArray(R.array.library_urls);
        projects = new ArrayList<>();
        for (int i = 0; i < name.length; i++) {
            SparseArray<String> libs = new SparseArray<>();
            libs.put(0, name[i]);
            libs.put(1, description[i]);
            libs.put(2, version[i]);
            if (url[i].contains("https://")) {
                libs.put(3, url[i]);
            } else {
                libs.put(3, "https://github.com/" + url[i]);
            }
            projects.add(libs);
        }
    }

    private void finishActivity(View v) {
        finish();
    }

    /**
     * The value of which follows the order of menuItems: 0 copies the link and 1 opens it; any
     * other value does nothing.
     */
    private void onItemAction(int position, int which) {
        final String projectUrl = projects.get(position).get(3);
        final String projectName = projects.get(position).get(0);
        switch (which) {
            case 0: {
                ClipboardUtils.copy(projectUrl, getString(R.string.toast_copied_link));
                break;
            }
            case 1: {
                WebPageActivity.start(this, projectName, projectUrl);
            }
        }
    }

    private void showItemMenu(View v, int position) {
        // Titles are built on the first use and reused for later menus.
        if (menuItems == null) {
            menuItems = new String[]{
                    getString(R.string.action_copy_link),
                    getString(R.string.action_open_link)
            };
        }
        new ContextMenuDialog()
                .setMenuTitles(menuItems)
                .setOnItemClickListener(which -> onItemAction(position, which))
                .show(getSupportFragmentManager(), "menu_open_source_item");
    }

    @Override
    protected void configureWindow() {
        removeUiFlags(UiConfig.STATUS_LIGHT);
        addUiFlags(UiConfig.WHITE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_source;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        final Toolbar toolbar = findView(R.id.open_source_toolbar);
        toolbar.setNavigationOnClickListener(this::finishActivity);
        final AppBarLayout appBarLayout = findView(R.id.open_source_appbar);
        RecyclerView recyclerView = findView(R.id.open_source_list);
        // Inserts a status bar placeholder into the blank view, using the app bar's
        // CoordinatorLayout params and the light primary color.
        SystemUiUtils.addStatusBarPlaceholder(this, findView(R.id.open_source_blank_view),
                (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams(),
                ContextCompat.getColor(this, R.color.primaryColorLight));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadProjects();
        final ProjectAdapter adapter = new ProjectAdapter(projects);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::showItemMenu);
    }
}
