/*
 * The observer of the scan-detail request made for the open proxy. On success it picks the confirm
 * screen and then ends the proxy. The loading text is shown through ApiObserver, which is given
 * the activity and the message.
 */
package com.cn.telbetec.denglu.ui.open;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.ui.scan.LoginConfirmActivity;
import com.cn.telbetec.denglu.ui.scan.ScanRegisterActivity;

import observer.ApiObserver;

/**
 * The open proxy's request for the site's scan detail: while it runs the loading text shows; then
 * the screen that confirms the operation opens, as after a scan (a login with a stored account of
 * the site, else a registration there), and the proxy ends with RESULT_OK. It is also the
 * Disposable that the older fragment keeps.
 */
final class ScanDetailSubscriber extends ApiObserver<ScanDetail> implements io.reactivex.disposables.Disposable {
    private final OpenProxyFragment fragment;
    private final Activity activity;
    private final String operate;

    ScanDetailSubscriber(OpenProxyFragment fragment, Activity activity, @StringRes int loadingMessage, String operate) {
        super(activity, loadingMessage);
        this.fragment = fragment;
        this.activity = activity;
        this.operate = operate;
    }

    @Override
    public void onSuccess(@NonNull ScanDetail detail) {
        // A login goes to LoginConfirmActivity only if the detail is matched. An unmatched login
        // and any other operate value, null included, open ScanRegisterActivity instead.
        if ("login".equals(operate) && detail.isMatched()) {
            LoginConfirmActivity.start(activity, detail);
        } else {
            ScanRegisterActivity.start(activity, detail);
        }
        // The proxy finishes right after the next screen is started, whichever screen that is.
        fragment.finishOk();
    }
}
