/*
 * Fragment with no view that loads wallet accounts for the test or main network and remembers
 * which one the user picked. newInstance puts the network flag in a Bundle passed to E1 and adds
 * the fragment under a tag. The y0 override queries DataRepository off the main thread, builds one
 * display label per account, and reports the list to the load listener. showAccountDialog lists
 * those labels and updates selectedIndex, notifying the select listener only on a real change.
 * Both getters index by selectedIndex, so they need a loaded, non-empty list.
 */
package com.cn.telbetec.denglu.ui.nuls;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.utils.FormatUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.db.repository.DataRepository;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.rx.DefaultErrorConsumer;
import com.cn.telbetec.denglu.ui.scan.AccountSelectDialog;

import java.util.ArrayList;
import java.util.List;

public class NulsSelectFragment extends BaseFragment2 {
    /**
     * Parallel to accounts: index i in both lists describes the same account.
     */
    private ArrayList<String> accountNames;
    private List<WalletAccount> accounts;
    /**
     * Starts at 0, the first account.
     */
    private int selectedIndex;
    private OnAccountsLoadedListener onLoadListener;
    private OnAccountSelectedListener onSelectListener;

    public static NulsSelectFragment newInstance(FragmentManager fragmentManager, boolean isTest) {
        final NulsSelectFragment fragment = new NulsSelectFragment();
        final Bundle arguments = new Bundle();
        arguments.putBoolean("isTest", isTest);
        fragment.E1(arguments);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, "NulsSelectFragment");
        transaction.j();
        return fragment;
    }

    WalletAccount getSelectedAccount() {
        // Precondition: accounts loaded and non-empty; otherwise the list lookup throws.
        return accounts.get(selectedIndex);
    }

    String getSelectedAccountName() {
        return accountNames.get(selectedIndex);
    }

    void setOnLoadListener(OnAccountsLoadedListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    void setOnSelectListener(OnAccountSelectedListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void showAccountDialog() {
        final AccountSelectDialog selectDialog = new AccountSelectDialog();
        selectDialog.setTitleRes(R.string.select_account);
        selectDialog.setSelectedIndex(selectedIndex);
        selectDialog.setItems(accountNames);
        selectDialog.setOnItemSelectedListener(index -> {
            // Picking the account that is already selected is ignored, so the listener only hears
            // real changes.
            if (index == selectedIndex) {
                return;
            }
            selectedIndex = index;
            if (onSelectListener != null) {
                onSelectListener.onAccountSelected(getSelectedAccount());
            }
        });
        selectDialog.showDialog(F());
    }

    @Override
    public void y0(@Nullable Bundle savedInstanceState) {
        super.y0(savedInstanceState);
        final Bundle bundle = E();
        // A missing argument bundle means false, the main network.
        final boolean isTest = bundle != null && bundle.getBoolean("isTest");
        addDisposable(io.reactivex.d.v(isTest)
                .w(test -> DataRepository.getInstance().getWalletAccounts(test))
                .F(io.reactivex.o.a_2.b())
                .x(io.reactivex.j.b.a_2.a())
                .C(accounts -> {
                    this.accounts = accounts;
                    accountNames = new ArrayList<>(this.accounts.size());
                    for (int i = 0; i < this.accounts.size(); i++) {
                        final WalletAccount account = this.accounts.get(i);
                        // With wallet "Main" and alias "Savings" the label is "Main [Savings]:"
                        // then a line break and the formatted address. With no alias, the bracket
                        // part is left out.
                        final String alias = TextUtils.isEmpty(account.alias) ? "" : " [" + account.alias + "]";
                        accountNames.add(account.walletName + alias + ":\n" +
                                FormatUtils.formatAddress(account.address));
                    }
                    // The listener gets the list even when it is empty; the caller decides what
                    // emptiness means.
                    if (onLoadListener != null) {
                        onLoadListener.onAccountsLoaded(accounts);
                    }
                }, new DefaultErrorConsumer()));
    }

    public interface OnAccountsLoadedListener {
        void onAccountsLoaded(List<WalletAccount> accounts);
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(@NonNull WalletAccount account);
    }
}
