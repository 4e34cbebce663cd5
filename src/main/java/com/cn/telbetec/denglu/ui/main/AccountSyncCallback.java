/*
 * Callbacks for sync network errors, auth errors and refresh requests.
 */
package com.cn.telbetec.denglu.ui.main;

public interface AccountSyncCallback {
    void onNetworkError();

    void onRefreshRequested();

    void onAuthError(int status);

}
