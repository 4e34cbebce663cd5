/*
 * Fragment that loads the stored wallet accounts of this type, keeps the current choice and shows
 * a picker for it. newInstance commits it with no container. onCreate reads the accounts on the IO
 * scheduler, then on the main thread builds one label per account and notifies the accounts
 * listener. The picker reports an index back, and a changed index notifies the select listener.
 * accounts and labels share indexes, and selectedIndex points into both.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.scan.AccountSelectDialog;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.util.TextFormat;

import java.util.ArrayList;
import java.util.List;

import app.database2.DataCenter;

import rx.ErrorConsumer3;

public class NulsSelectFragment extends BaseFragment2 {

    private List<WalletAccount> accounts;
    private ArrayList<String> labels;
    /**
     * Starts at 0, the first account. getSelectedAccount and getSelectedLabel throw if called
     * before a non-empty list has loaded.
     */
    private int selectedIndex;
    private AccountsListener listener;
    private AccountSelectListener accountSelectListener;

    public static NulsSelectFragment newInstance(final FragmentManager fragmentManager, boolean isTest) {
        NulsSelectFragment fragment = new NulsSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTest", isTest);
        fragment.setArguments(bundle);
        // Added under a tag with no container view. Because commit runs later, listeners set right
        // after this call are in place before onCreate loads the accounts.
        fragmentManager.beginTransaction().add(fragment, "NulsSelectFragment").commit();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();
        final boolean isTest = bundle != null && bundle.getBoolean("isTest");
        // A load error goes to ErrorConsumer3 and neither listener is called, so the host gets no
        // accounts.
        addDisposable(Observable.just(isTest)
                .map(NulsSelectFragment::loadAccounts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAccountsLoaded, new ErrorConsumer3()));
    }

    private static List<WalletAccount> loadAccounts(boolean isTest) {
        return DataCenter.getWalletAccountDao().getNulsAccounts(isTest);
    }

    private void onAccountsLoaded(List<WalletAccount> accounts) {
        this.accounts = accounts;
        this.labels = new ArrayList<>(this.accounts.size());
        for (int i = 0; i < this.accounts.size(); i++) {
            final WalletAccount account = this.accounts.get(i);
            // Example: walletName "Main" with alias "bob" gives "Main [bob]:" and then a line with
            // the masked address. Without an alias the bracketed part is left out.
            String alias = TextUtils.isEmpty(account.alias) ? "" : " [" + account.alias + "]";
            labels.add(account.walletName + alias + ":\n" + TextFormat.maskNulsAddress(account.address));
        }
        // The list is delivered only here, once, so a listener set after this point never receives
        // it.
        if (listener != null) {
            listener.onAccountsChanged(accounts);
        }
    }

    private void onSelectedIndexChanged(int selectedIndex) {
        // Picking the entry that is already selected sends no callback.
        if (selectedIndex == this.selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        if (accountSelectListener != null) {
            accountSelectListener.onAccountSelected(getSelectedAccount());
        }
    }

    WalletAccount getSelectedAccount() {
        return accounts.get(selectedIndex);
    }

    String getSelectedLabel() {
        return labels.get(selectedIndex);
    }

    void setAccountsListener(AccountsListener listener) {
        this.listener = listener;
    }

    void setAccountSelectListener(AccountSelectListener accountSelectListener) {
        this.accountSelectListener = accountSelectListener;
    }

    public void showAccountPicker() {
        new AccountSelectDialog()
                .setContentRes(2131886835)
                .setSelectedIndex(selectedIndex)
                .setAccountNames(labels)
                .setOnAccountSelectedListener(this::onSelectedIndexChanged)
                .showDialog(getChildFragmentManager());
    }

    public interface AccountsListener {

        void onAccountsChanged(List<WalletAccount> accounts);
    }

    public interface AccountSelectListener {

        void onAccountSelected(@NonNull WalletAccount selected);
    }
}
