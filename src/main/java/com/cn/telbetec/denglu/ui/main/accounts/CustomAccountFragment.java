/*
 * Shows custom accounts in a two-column staggered grid backed by the activity-scoped
 * AccountListViewModel. Each LiveData emission is copied into the local list that the adapter was
 * built with. A tap opens a three-entry menu to copy the title, copy the content or open the
 * detail page. A long press opens the detail page directly, and the add button starts the add
 * screen. All three sync callbacks reload CUSTOM accounts.
 */
package com.cn.telbetec.denglu.ui.main.accounts;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cn.zenlenix.dialog.ContextMenuDialog;
import com.cn.zenlenix.widget.ScrollHideListener;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.ui.account.custom.AccountDetail_CustomAT;
import com.cn.telbetec.denglu.ui.account.custom.AddAccount_CustomAT;
import com.cn.telbetec.denglu.ui.main.AccountType;
import com.cn.telbetec.denglu.ui.main.fragment.AccountListViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adapter.CustomAccountAdapter;

import app.util.ClipboardUtils;
import app.util.DensityUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomAccountFragment extends BaseAccountFragment {
    /**
     * The same object is handed to the adapter in initView, so onAccountsChanged refills it rather
     * than replacing it; adapter positions index straight into it.
     */
    private List<CustomAccount> accounts = new ArrayList<>();
    private CustomAccountAdapter adapter;
    private AccountListViewModel viewModel;

    private void openAccountDetail(View view, int position) {
        AccountDetail_CustomAT.start(requireActivity(), accounts.get(position).uid, position);
    }

    /**
     * type is the menu index, in the order of menuItems in initView: 0 copies the title, 1 copies
     * the content, 2 opens the detail page, and any other value does nothing.
     */
    private void onMenuItemSelected(int position, int type) {
        switch (type) {
            case 0: {
                ClipboardUtils.copy(accounts.get(position).title, getString(2131886541));
                break;
            }
            case 1: {
                final String password = accounts.get(position).content;
                ClipboardUtils.copy(password, getString(2131886540));
                break;
            }
            case 2: {
                AccountDetail_CustomAT.start(requireActivity(), accounts.get(position).uid, position);
                break;
            }
        }
    }

    private void showItemMenu(String[] items, View view, final int position) {
        new ContextMenuDialog()
                .setMenuTitles(items)
                .setOnItemClickListener(which -> onMenuItemSelected(position, which))
                .show(getChildFragmentManager(), "ContextMenuDialog$CustomItem");
    }

    /**
     * Request code 233 identifies this launch when a result comes back.
     */
    private void openAddAccount(View view) {
        Intent i = new Intent(requireActivity(), AddAccount_CustomAT.class);
        startActivityForResult(i, 233);
    }

    /**
     * A null emission is ignored; otherwise the list is cleared and refilled before the adapter is
     * told that everything changed.
     */
    private void onAccountsChanged(List list) {
        if (list == null) {
            return;
        }
        if (accounts.size() != 0) {
            accounts.clear();
        }
        accounts.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the ScrollHideListener added in initView, along with any other scroll listener
        // on the list.
        recyclerView.clearOnScrollListeners();
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onRefreshRequested() {
        // The refresh goes through the shared view model, and the grid updates through its
        // LiveData observer.
        viewModel.loadAccounts(AccountType.CUSTOM);
    }

    @Override
    public void onNetworkError() {
        // Reloads the local data and then shows a toast.
        viewModel.loadAccounts(AccountType.CUSTOM);
        ToastUtils.show(2131886860);
    }

    @Override
    public void onAuthError(int status) {
        // status is not used; the page reloads and shows a toast.
        viewModel.loadAccounts(AccountType.CUSTOM);
        ToastUtils.show(2131886862);
    }

    @Override
    public int getLayoutId() {
        return 2131493052;
    }

    @Override
    protected void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Scoped to the activity, so this page and the login page share one AccountListViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(AccountListViewModel.class);

        recyclerView = findView(2131297265);
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(findView(2131296697));
        // The division drops any remainder. For example, if dp2px returns 33, offsetHalf is 16.
        // Each item then gets 16 on every side, so neighbours sit 32 apart, and the extra 16 of
        // padding makes the outer edges 32 as well.
        final int offsetHalf = DensityUtils.dp2px(requireContext(), 11F) / 2;
        // The bottom padding is left unchanged because the decoration already removes the last
        // item's bottom gap.
        recyclerView.setPadding(recyclerView.getPaddingLeft() + offsetHalf, recyclerView.getPaddingTop() + offsetHalf,
                recyclerView.getPaddingRight() + offsetHalf, recyclerView.getPaddingBottom());
        recyclerView.addItemDecoration(new SpacingDecoration(offsetHalf));
        adapter = new CustomAccountAdapter(accounts);
        recyclerView.setAdapter(adapter);

        // The order must match the case numbers in onMenuItemSelected.
        final String[] menuItems = new String[]{
                getString(2131886152),
                getString(2131886148),
                getString(2131886225)
        };
        // Long press goes straight to the detail page, while a tap shows the menu built above.
        adapter.setOnItemLongClickListener((view1, position) -> openAccountDetail(view1, position));
        adapter.setOnItemClickListener((view1, position) -> showItemMenu(menuItems, view1, position));

        final FloatingActionButton btnAdd = findView(R.id.btnAdd);
        btnAdd.setOnClickListener(this::openAddAccount);
        recyclerView.addOnScrollListener(new ScrollHideListener(btnAdd));

        // Every emission passes through onAccountsChanged, which skips null lists.
        viewModel.getCustomAccounts().observe(this, accounts -> onAccountsChanged(accounts));
    }

    /**
     * Adds the same spacing on all four sides of each item.
     */
    public static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            outRect.top = spacing;
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
            final RecyclerView.Adapter adapter = parent.getAdapter();
            final int pos = parent.getChildAdapterPosition(view);
            // no bottom spacing after the last item
            if (adapter != null && pos == adapter.getItemCount() - 1) {
                outRect.bottom = 0;
            }
        }
    }
}
