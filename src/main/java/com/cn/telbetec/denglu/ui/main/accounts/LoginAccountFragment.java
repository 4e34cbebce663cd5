/*
 * Shows login accounts in a list whose adapter is wrapped to carry a plugin-state header row, plus
 * a SpeedDialView offering add, template and import. initView finds the views and sets up the
 * speed dial, then obtains the activity-scoped view models, and then calls setupList. setupList
 * observes both view models and starts the plugin-state check. Account emissions refill the local
 * list in place. The plugin state shows or hides the header. While the dial is open, a back press
 * only closes it. When a tap-target prompt reaches state 6, a second prompt is chained onto the
 * speed dial.
 */
package com.cn.telbetec.denglu.ui.main.accounts;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.RecyclerWrapperAdapter;
import com.cn.zenlenix.widget.ScrollHideListener;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT;
import com.cn.telbetec.denglu.ui.account.ImportLoginAT;
import com.cn.telbetec.denglu.ui.account.login.LoginTemplateAT;
import com.cn.telbetec.denglu.ui.adapter.AccountLoginAdapter;
import com.cn.telbetec.denglu.ui.main.AccountType;
import com.cn.telbetec.denglu.ui.main.PluginViewModel;
import com.cn.telbetec.denglu.ui.main.fragment.AccountListViewModel;
import com.cn.telbetec.denglu.ui.scan.PluginStateActivity;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

import app.backup.ShareUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class LoginAccountFragment extends BaseAccountFragment implements MaterialTapTargetPrompt.PromptStateChangeListener {
    /**
     * Starts disabled; onToggleChanged enables it only while the dial is open. Back then closes
     * the dial first, and once the dial is closed, back falls through to the other handlers.
     */
    private final OnBackPressedCallback closeSpeedDialCallback = new OnBackPressedCallback(false) {
        @Override
        public void handleOnBackPressed() {
            if (speedDial != null && speedDial.isOpen()) {
                speedDial.close(true);
            }
        }
    };
    /**
     * Created in setupList and handed to AccountLoginAdapter, then refilled in place by
     * onAccountsChanged. Its indexes lack the header offset that adapter positions carry.
     */
    private List<LoginAccount> accounts;
    /**
     * Wraps AccountLoginAdapter so a header row can be shown or hidden without touching the
     * account list.
     */
    private RecyclerWrapperAdapter adapter;
    private PluginViewModel pluginViewModel;
    private AccountListViewModel accountsViewModel;
    private SpeedDialView speedDial;
    /**
     * Set only when onPromptStateChanged chains the speed-dial prompt, and dismissed when the page
     * becomes visible again.
     */
    private MaterialTapTargetPrompt prompt;

    /**
     * Inflated against recyclerView without attaching it, because the wrapper adapter places the
     * row itself; it is installed as the header.
     */
    private void addPluginStateFooter() {
        final View footer = LayoutInflater.from(requireContext()).inflate(2131493206, recyclerView, false);
        ((TextView) footer.findViewById(R.id.textView)).setText(2131886792);
        adapter.setHeaderView(footer);
        // The debounced listener ignores quick repeat taps, so the plugin state screen opens once.
        footer.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                PluginStateActivity.start(requireActivity(), false, null);
            }
        });
        // The row stays hidden until onLoadingChanged receives true.
        adapter.setHeaderVisible(recyclerView, false);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void setupList() {
        accounts = new ArrayList<>();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        final AccountLoginAdapter adapter2 = new AccountLoginAdapter(accounts, (BaseActivity2) requireActivity());
        final View emptyView = findView(2131296706);
        recyclerView.setEmptyView(emptyView);
        adapter = new RecyclerWrapperAdapter(adapter2);
        // The header is installed on the wrapper before the wrapper is attached to the list.
        addPluginStateFooter();
        recyclerView.setAdapter(adapter);
        adapter2.setOnItemClickListener((view1, position) -> onItemClick(view1, position));

        // getPluginState fills in false if it has no value, so the first emission hides the
        // header.
        pluginViewModel.getPluginState().observe(this, loading -> onLoadingChanged(loading));

        accountsViewModel.getLoginAccounts().observe(this, accounts -> onAccountsChanged(accounts));

        // The check starts only after the observer exists, so its result reaches onLoadingChanged.
        pluginViewModel.checkPluginState();
    }

    private void setupSpeedDial() {
        // A long press on the main button skips the menu and opens the editor; returning true
        // consumes the press.
        speedDial.getMainFab().setOnLongClickListener(v -> onFabLongClick(v));

        // Add action items
        speedDial.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_account_login, 2131230986)
                        .setLabel(2131886124)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#4caf50"))
                        .create()
        );

        speedDial.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_account_template, 2131230922)
                        .setLabel(2131886127)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#f59812"))
                        .create()
        );

        speedDial.addActionItem(
                new SpeedDialActionItem.Builder(R.id.fab_account_import, 2131230979)
                        .setLabel(2131886126)
                        .setFabImageTintColor(Color.WHITE)
                        .setFabBackgroundColor(Color.parseColor("#2296f0"))
                        .create()
        );

        // The overlay is optional; without it, the dial still works with no dimmed backdrop.
        final SpeedDialOverlayLayout overlay = findView(R.id.overlay);
        if (overlay != null) {
            speedDial.setOverlayLayout(overlay);
        }
        ShareUtils.setupSpeedDial(speedDial);
        speedDial.setOnChangeListener(new SpeedDialView.OnChangeListener() {
            @Override
            public boolean onMainActionSelected() {
                return false;
            }

            @Override
            public void onToggleChanged(boolean isOpen) {
                // The loading flag is the inverse of the dial: opening sets it false, and closing
                // sets it true.
                accountsViewModel.setLoading(!isOpen);
                closeSpeedDialCallback.setEnabled(isOpen);
            }
        });

        // Every branch of the handler returns false, including ids it does not recognise.
        speedDial.setOnActionSelectedListener(actionItem -> onSpeedDialItemSelected(actionItem));
    }

    private void onItemClick(View view, int position) {
        // Adapter positions include the header. For example, with one header, position 3 maps to
        // accounts index 2, while the raw position is what gets passed on to the detail page.
        final int pos = position - adapter.getHeaderCount();
        AccountDetail_LoginAT.start(requireActivity(), accounts.get(pos).uid, position);
    }

    private void onLoadingChanged(Boolean loading) {
        // The toast appears only when a visible header is about to be hidden, not when the state
        // is already false.
        if (adapter.isHeaderVisible() && !loading) {
            ToastUtils.show(getString(2131886794));
        }
        adapter.setHeaderVisible(recyclerView, loading);
    }

    private void onAccountsChanged(List list) {
        // A null emission is ignored; otherwise the list is cleared and refilled, and the whole
        // adapter is notified.
        if (list == null) {
            return;
        }
        if (accounts.size() != 0) {
            accounts.clear();
        }
        accounts.addAll(list);
        adapter.notifyDataSetChanged();
    }

    private boolean onFabLongClick(View v) {
        EditAccountLoginAT.start(requireActivity());
        return true;
    }

    private boolean onSpeedDialItemSelected(SpeedDialActionItem actionItem) {
        switch (actionItem.getId()) {
            case R.id.fab_account_login: {
                EditAccountLoginAT.start(requireActivity());
                return false;
            }
            case R.id.fab_account_template: {
                startActivity(new Intent(requireActivity(), LoginTemplateAT.class));
                return false;
            }
            case R.id.fab_account_import: {
                startActivity(new Intent(requireActivity(), ImportLoginAT.class));
                return false;
            }
        }
        return false;
    }

    private static void onPromptDismissed(MaterialTapTargetPrompt prompt, int state) {
        // Only states 6 and 4 store the guide-shown flag; every other state leaves it unset.
        if (state == 6 || state == 4) {
            AppKVs.getInstance().setSpeedDialGuideShown(true);
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public int getLayoutId() {
        return 2131493053;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        // recyclerView and speedDial are needed before setupSpeedDial and setupList run.
        // accountsViewModel is read only inside the toggle listener, after this method has
        // assigned it.
        recyclerView = findView(2131297271);
        speedDial = findView(R.id.fabSpeedDial);
        recyclerView.addOnScrollListener(new ScrollHideListener(speedDial));
        setupSpeedDial();

        // Activity scope means these are the same instances that the activity's other fragments
        // obtain.
        pluginViewModel = new ViewModelProvider(requireActivity()).get(PluginViewModel.class);
        accountsViewModel = new ViewModelProvider(requireActivity()).get(AccountListViewModel.class);
        setupList();

        // Registered with this fragment as owner, so the callback is removed when the fragment is
        // destroyed.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, closeSpeedDialCallback);
    }

    @Override
    public void onPageSelected(int position) {
        // Leaving for any page other than 0 closes the dial at once, without animation.
        if (position != 0) {
            if (speedDial.isOpen()) {
                speedDial.close(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the ScrollHideListener added in initView.
        recyclerView.clearOnScrollListeners();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On becoming visible, a leftover prompt is dismissed and an open dial is closed without
        // animation.
        if (isVisibleToUser) {
            if (prompt != null) {
                prompt.dismiss();
            }
            if (speedDial != null && speedDial.isOpen()) {
                speedDial.close(false);
            }
        }
    }

    @Override
    public void onRefreshRequested() {
        // Refreshing goes through the shared view model, and the list updates through its
        // observer.
        accountsViewModel.loadAccounts(AccountType.LOGIN);
    }

    @Override
    public void onNetworkError() {
        // Reloads the local data and then shows a toast.
        accountsViewModel.loadAccounts(AccountType.LOGIN);
        ToastUtils.show(2131886860);
    }

    @Override
    public void onAuthError(int status) {
        // status is not used; the page reloads, shows a toast and shows the speed dial again.
        accountsViewModel.loadAccounts(AccountType.LOGIN);
        ToastUtils.show(2131886862);
        speedDial.show();
    }

    @Override
    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int newState) {
        LogUtils.logWithTag("AccountsFragment", "onPromptStateChanged->" + newState);
        // Only state 6 chains the prompt, and it needs speedDial to have been found.
        if (newState == 6) {
            if (speedDial != null) {
                LogUtils.logWithTag("AccountsFragment", "onPromptStateChanged->");
                // The chained prompt targets the speed dial and captures touches outside itself;
                // its state changes go to onPromptDismissed.
                this.prompt = new MaterialTapTargetPrompt.Builder(requireActivity())
                        .setTarget(speedDial)
                        .setCaptureTouchEventOutsidePrompt(true)
                        .setBackgroundColour(ContextCompat.getColor(requireContext(), 2131099681))
                        .setPrimaryText(2131886799)
                        .setSecondaryText(2131886800)
                        .setPromptStateChangeListener((MaterialTapTargetPrompt focal, int state) -> onPromptDismissed(focal, state))
                        .create();
                // The prompt is shown and logged only when create returned one.
                if (this.prompt != null) {
                    this.prompt.show();
                    LogUtils.logWithTag("AccountsFragment", "onPromptStateChanged->show");
                }
            }
        }
    }
}
