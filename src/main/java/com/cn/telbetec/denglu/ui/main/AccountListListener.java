/*
 * Callbacks for changes to an account list, keyed by AccountType.
 */
package com.cn.telbetec.denglu.ui.main;

public interface AccountListListener {
    void onAccountDeleted(@AccountType int type, int deletePosition);

    void onAccountTypeCleared(@AccountType int type);

    void onAccountTypeAdded(@AccountType int type);

}
