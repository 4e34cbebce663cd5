/*
 * Account page whose sync callbacks do nothing, ignoring refreshes and errors.
 */
package com.cn.telbetec.denglu.ui.main.accounts;

public class BankAccountFragment extends BaseAccountFragment {

    @Override
    public int getLayoutId() {
        return 2131493051;
    }

    @Override
    public void onRefreshRequested() {

    }

    @Override
    public void onNetworkError() {

    }

    @Override
    public void onAuthError(int status) {

    }
}
