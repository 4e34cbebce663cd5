/*
 * Shows a help screen: a RecyclerView of expandable entries built from two parallel string arrays,
 * a user-agreement button that opens a web page, and a toolbar menu whose feedback item shows a
 * confirm dialog leading to AboutActivity.openQqService. Expanding an entry schedules a smooth
 * scroll to the last entry 300 ms later.
 */
package com.cn.telbetec.denglu.ui.guide;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.adapter.HelpListAdapter;
import com.cn.telbetec.denglu.ui.app.AboutActivity;

import dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity2 {
    /**
     * One SparseArray per entry, keyed 0 for the header, 1 for the content and 2 for the constant
     * "B", and handed as is to HelpListAdapter.
     */
    private List<SparseArray<String>> helpItems;

    private void loadHelpItems() {
        helpItems = new ArrayList<>();
        final String[] headers = getResources().getStringArray(R.array.array_item_header);
        final String[] itemContents = getResources().getStringArray(R.array.array_item_content);
        // The header count sets the loop bound, so array_item_content needs at least as many
        // entries or indexing it throws.
        for (int i = 0; i < headers.length; ++i) {
            SparseArray<String> items = new SparseArray<>();
            items.put(0, headers[i]);
            items.put(1, itemContents[i]);
            items.put(2, "B");
            helpItems.add(items);
        }
    }

    public static void show(@NonNull Activity activity) {
        // Static so any activity can show the same dialog. Confirming opens the service through
        // the activity passed in.
        DialogUtils.showConfirm(activity, R.string.announcement, R.string.feedback, (dialog, which) -> onAboutClick(activity, dialog, which));
    }

    private static void onAboutClick(Activity activity, DialogInterface dialog, int which) {
        AboutActivity.openQqService(activity);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_help;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.title_help));
        final RecyclerView rvList = findView(R.id.rv_list);
        loadHelpItems();
        rvList.setLayoutManager(new LinearLayoutManager(this));
        final HelpListAdapter adapter = new HelpListAdapter(helpItems);
        rvList.setAdapter(adapter);
        // Each expand callback posts a delayed scroll on the clicked view instead of scrolling at
        // once.
        adapter.setExpandListener(v -> onItemClick(rvList, v));
        findView(R.id.btn_user_agreement).setOnClickListener(this::onUserAgreementClick);
    }

    private void onItemClick(RecyclerView recyclerView, View v) {
        v.postDelayed(() -> scrollToLast(recyclerView), 300);
    }

    private void scrollToLast(RecyclerView recyclerView) {
        recyclerView.smoothScrollToPosition(helpItems.size() - 1);
    }

    private void onUserAgreementClick(View v) {
        WebPageActivity.start(this, getString(R.string.user_agreement), "https://www.app-site.example/userm.html");
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        // Transparent toolbar carrying menu_help, with selections routed to onMenuItemSelected.
        return new ToolbarHelper.Builder().setTransparent(true).setMenu(R.menu.menu_help, this::onMenuItemSelected).build();
    }

    private boolean onMenuItemSelected(MenuItem item) {
        // Only action_feedback is handled. Returning false for other items leaves them to any
        // other handler.
        if (item.getItemId() == R.id.action_feedback) {
            show(this);
            return true;
        }
        return false;
    }


    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.WHITE_NAVIGATION, UiConfig.STATUS_LIGHT_COMPAT);
    }
}
