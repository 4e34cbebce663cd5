package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.cn.telbetec.denglu.ui.scan.AccountSelectDialog;

import fa.d_2;

import app.util.TextFormat;

import java.util.ArrayList;
import java.util.List;

import app.database2.DataCenter;

import rx.ErrorConsumer3;

/**
 * Headless fragment that loads NULS wallet accounts off the main thread and keeps one selected
 * index plus a display label for each account.
 */
public class NulsSelectFragment extends BaseFragment2 {

    private List<WalletAccount> accounts;
    private ArrayList<String> labels;
    private int selectedIndex;
    private AccountsListener listener;
    private AccountSelectListener accountSelectListener;

    /**
     * Adds the fragment with a tag and no view, and sets its arguments before the transaction is
     * committed.
     */
    public static NulsSelectFragment newInstance(final FragmentManager fragmentManager, boolean isTest) {
        NulsSelectFragment fragment = new NulsSelectFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isTest", isTest);
        fragment.U1(bundle);
        fragmentManager.k().e(fragment, "NulsSelectFragment").j();
        return fragment;
    }

    @Override
    public void J0(@Nullable Bundle savedInstanceState) {
        super.J0(savedInstanceState);
        final Bundle bundle = F();
        // A missing argument bundle falls back to non-test accounts.
        final boolean isTest = bundle != null && bundle.getBoolean("isTest");
        addDisposable(d_2.z(isTest)
                .A(NulsSelectFragment::loadAccounts)
                .M(xa.a_2.b())
                .C(ha.a_2.a())
                .I(this::onAccountsLoaded, new ErrorConsumer3()));
    }

    private static List<WalletAccount> loadAccounts(boolean isTest) {
        return DataCenter.getCustomFieldDao().queryNulsAccounts(isTest);
    }

    /**
     * Builds each label as "name [alias]:\n" followed by the masked address; the brackets are left
     * out when there is no alias. The listener is told about every load.
     */
    private void onAccountsLoaded(List<WalletAccount> accounts) {
        this.accounts = accounts;
        this.labels = new ArrayList<>(this.accounts.size());
        for (int i = 0; i < this.accounts.size(); i++) {
            final WalletAccount account = this.accounts.get(i);
            String alias = TextUtils.isEmpty(account.alias) ? "" : " [" + account.alias + "]";
            labels.add(account.walletName + alias + ":\n" + TextFormat.maskNulsAddress(account.address));
        }
        if (listener != null) {
            listener.onAccountsChanged(accounts);
        }
    }

    /**
     * Picking the index that is already selected does nothing, so the listener fires only on a
     * real change.
     */
    private void onSelectedIndexChanged(int selectedIndex) {
        if (selectedIndex == this.selectedIndex) {
            return;
        }
        this.selectedIndex = selectedIndex;
        if (accountSelectListener != null) {
            accountSelectListener.onAccountSelected(getSelectedAccount());
        }
    }

    /**
     * The index starts at 0 and is never checked against the list size, so both getters need
     * accounts to be loaded and non-empty.
     */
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
                .showDialog(G());
    }

    public interface AccountsListener {

        void onAccountsChanged(List<WalletAccount> accounts);
    }

    public interface AccountSelectListener {

        void onAccountSelected(@NonNull WalletAccount selected);
    }
}
