/*
 * A menu panel shown over the browser as a four-column grid. Each entry pairs a name from the menu
 * names array with the icon at the same index. Clicks open other screens, switch browser modes or
 * act on the current page through the activity-scoped BrowseVM, which the activity observes. The
 * panel dismisses itself by hiding in its fragment manager, and as a Dismissible it reports
 * showing while not hidden, so back presses and the activity's show transaction work on the same
 * instance.
 */
package com.cn.gardelin.ui.browse;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.gardelin.R;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.gardelin.ui.adapter.MenuGridAdapter;
import com.cn.gardelin.ui.historymark.HistoryMarkActivity;
import com.cn.gardelin.ui.settings.BrowseSettingsActivity;

import java.util.ArrayList;
import java.util.List;

import callback.Dismissible;
import com.cn.gardelin.viewmodel.BrowseVM;
import app.util.ClipboardUtils;
import app.util.ToastUtils;

/**
 * 更多界面
 */
@Deprecated
public class MenuFragment extends BaseFragment2 implements Dismissible {

    /**
     * Each item is a SparseArray whose key 0 holds the name text and key 1 the icon resource id.
     */
    private List<SparseArray<Object>> menuItems;
    private RecyclerView recyclerView;
    private MenuGridAdapter menuAdapter;
    private BrowseVM viewModel;

    private boolean hasPostedShow = false;

    public MenuFragment() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_fragment_menu;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        findView(R.id.tv_close_menu).setOnClickListener(this::onCloseClick);
        findView(R.id.blankView_menu).setOnClickListener(this::onBlankClick);

        recyclerView = (RecyclerView) findView(R.id.recyclerView_menu_browse);
        // Four columns; entries fill rows left to right in list order, so grid position equals
        // list index.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        recyclerView.setLayoutManager(layoutManager);

        buildMenuItems();
        menuAdapter = new MenuGridAdapter(menuItems);
        recyclerView.setAdapter(menuAdapter);
        setItemClickListener();
        // Same instance as the activity's, because the provider is scoped to requireActivity.
        viewModel = new ViewModelProvider(requireActivity()).get(BrowseVM.class);

        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Asks ancestors not to intercept this touch stream; returning false still lets
                // the grid handle it normally.
                rv.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private void buildMenuItems() {
        menuItems = new ArrayList<>();
        int[] iconIds = new int[]{
                R.drawable.browse_ic_collection,
                R.drawable.browse_ic_finder,
                R.drawable.browse_ic_no_trace,
                R.drawable.browse_ic_link,
                R.drawable.browse_ic_desktop_mode,
                R.drawable.browse_ic_bookmark,
                R.drawable.browse_ic_settings,
                R.drawable.browse_ic_exit
        };
        String[] menu_texts = getResources().getStringArray(R.array.browse_menu_names);
        // Names and icons are paired by index, so the names array must have no more entries than
        // the eight icon ids, or iconIds[i] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < menu_texts.length; i++) {
            SparseArray<Object> sparseArray = new SparseArray<>();
            sparseArray.put(0, menu_texts[i]);
            sparseArray.put(1, iconIds[i]);
            menuItems.add(sparseArray);
        }
    }

    private void setItemClickListener() {
        menuAdapter.setOnItemClickListener(this::onMenuItemClick);
    }

    private void onMenuItemClick(View view, int position) {
        // Positions follow the icon order in buildMenuItems; a position with no case does nothing
        // and leaves the menu open.
        switch (position) {
            case 0: // 收藏
                Intent intent = new Intent(requireActivity(), HistoryMarkActivity.class);
                // Started from the fragment with request code 33, so any result is delivered to
                // this fragment.
                MenuFragment.this.startActivityForResult(intent, 33);
                MenuFragment.this.dismissSelf();
                break;
            case 1: // 查找
                // The activity observes this value and shows the finder bar and keyboard.
                viewModel.setFinderVisible(true);
                MenuFragment.this.dismissSelf();
                break;
            case 2: // 无痕迹模式
                toggleNoTraceMode();
                break;
            case 3: // 复制链接
                // The bundled home page has no link to copy, so a toast is shown instead.
                if (viewModel.getUrl().equals("file:///android_asset/home.html")) {
                    ToastUtils.show(R.string.browse_home_can_not_do_this);
                } else {
                    ClipboardUtils.copy(viewModel.getUrl(), MenuFragment.this.getString(R.string.browse_word_link));
                }
                MenuFragment.this.dismissSelf();
                break;
            case 4: // 桌面模式
                toggleDesktopMode();
                break;
            case 5: // 页面收藏
                bookmarkCurrentPage();
                MenuFragment.this.dismissSelf();
                break;
            case 6: // 设置
                Intent intent2 = new Intent(requireActivity(), BrowseSettingsActivity.class);
                startActivity(intent2);
                MenuFragment.this.dismissSelf();
                break;
            case 7: // 关闭程序
                requireActivity().finish();
                // Finishes the activity and then ends the whole process.
                System.exit(0);
                break;
            default:
                break;
        }

    }

    private void onCloseClick(View view) {
        dismissSelf();
    }

    private void onBlankClick(View view) {
        dismissSelf();
    }

    /**
     * 无痕迹模式
     */
    private void toggleNoTraceMode() {
        // The toast depends on the boolean that switchNoTraceMode returns: false shows the enable
        // message and true the close message.
        if (!BrowseSettings.getInstance().switchNoTraceMode())
            ToastUtils.show(R.string.browse_enable_no_trace_mode);
        else
            ToastUtils.show(R.string.browse_close_no_trace_mode);
        dismissSelf();
    }


    /**
     * 开启桌面模式
     */
    private void toggleDesktopMode() {
        // As with no-trace mode, false from the switch shows the enable toast and true the close
        // toast.
        if (!BrowseSettings.getInstance().switchDesktopMode())
            ToastUtils.show(R.string.browse_enable_desktop_mode);
        else {
            ToastUtils.show(R.string.browse_close_desktop_mode);
        }
        // The activity observes this value and swaps the user agent, then reloads the page.
        viewModel.setDesktopMode(BrowseSettings.getInstance().isAdBlockEnabled());
        dismissSelf();
    }

    /**
     * 收藏当前页面
     */
    private void bookmarkCurrentPage() {
        // The home page cannot be bookmarked; otherwise the toast reports whether addBookmark
        // succeeded.
        if (viewModel.getUrl().equals("file:///android_asset/home.html"))
            ToastUtils.show(R.string.browse_home_can_not_do_this);
        else {
            if (viewModel.addBookmark())
                ToastUtils.show(R.string.browse_toast_bookmarked_success);
            else
                ToastUtils.show(R.string.browse_toast_bookmarked_failed);
        }
    }

    private void dismissSelf() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) return;
        // Hiding the fragment is how it dismisses itself (the activity shows it again); with no
        // fragment manager, it is already detached and there is nothing to do.
        fragmentManager.beginTransaction().hide(this).commit();
    }

    @Override
    public void dismiss() {
        dismissSelf();
    }

    @Override
    public boolean isShowing() {
        // Hidden means dismissed, so only a shown panel makes onBackPressed stop here.
        return !isHidden();
    }

    @Override
    public void onHiddenChanged(boolean isVisibleToUser) {
        super.onHiddenChanged(isVisibleToUser);
        // The framework passes true when the fragment becomes hidden, so this branch runs when the
        // panel is shown; onMenuShown is posted to the grid's queue and runs after the current
        // work.
        if (!isVisibleToUser && !hasPostedShow) {
            recyclerView.post(this::onMenuShown);
        }
    }

    private void onMenuShown() {
    }

}
