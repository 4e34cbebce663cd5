/*
 * Base for account pages, adding scroll-to-top and the sync callbacks that subclasses implement.
 * Subclasses must assign recyclerView; until they do, scrollToTop does nothing.
 */
package com.cn.telbetec.denglu.ui.main.accounts;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.widget.BaseRecyclerView;
import com.cn.telbetec.denglu.ui.main.AccountSyncCallback;
import com.cn.telbetec.denglu.ui.main.ScrollToTop;

public abstract class BaseAccountFragment extends BaseFragment2 implements ScrollToTop, AccountSyncCallback {
    BaseRecyclerView recyclerView;

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onPageSelected(int position) {

    }
}
