/*
 * Shows a confirmation screen when another app requests a login or a registration. The screen has
 * the requesting package's icon, a sentence naming the app and the action, and one button.
 * newInstance builds the arguments. initView validates them and shows a non-cancelable error
 * dialog that finishes the activity when something is missing. The button requests scan detail
 * from ScanLoginApi and passes the result to ScanDetailSubscriber, which is also registered as a
 * disposable. If no user is signed in, a dialog offers either to sign in or to close.
 */
package com.cn.telbetec.denglu.ui.open;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import app.api.ScanLoginApi;
import app.database2.DataCenter;
import app.util.DensityUtils;
import dialog.DialogUtils;
import com.cn.zenlenix.ui.BaseFragment;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.ScanResult;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;

import io.reactivex.disposables.Disposable;
import io.reactivex.rxjava3.core.Observable;

public class OpenProxyFragment extends BaseFragment {

    /**
     * Assigned first in initView, because loadAppIcon and applyDefaultIcon both draw into it.
     */
    private AppCompatImageView iconView;

    /**
     * These argument keys must match the ones read back in initView.
     */
    static Fragment newInstance(ScanResult scanResult, String appName, String packageName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("scan_result", scanResult);
        bundle.putString("app_name", appName);
        bundle.putString("package_name", packageName);
        Fragment fragment = new OpenProxyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        iconView = findView(view, R.id.icon_view);
        Bundle bundle = getArguments();
        // Null arguments mean the fragment was not built through newInstance. The dialog cannot be
        // cancelled, so its only button finishes the activity.
        if (bundle == null) {
            AlertDialog.Builder dialogBuilder = DialogUtils.builder(requireActivity());
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.oops);
            dialogBuilder.setMessage(R.string.error_code_params);
            dialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, which) -> {
                dialog.dismiss();
                requireActivity().finish();
            });
            dialogBuilder.show();
            return;
        }
        ScanResult scanResult = bundle.getParcelable("scan_result");
        String appName = bundle.getString("app_name");
        String packageName = bundle.getString("package_name");

        // The icon is loaded before the parameters are checked, so it still shows behind the error
        // dialog.
        loadAppIcon(packageName);

        String operate;
        String token;
        // The assignments inside the condition capture operate and token for the click lambda. A
        // null operate, token or app name all lead to the same error dialog.
        if ((operate = scanResult.getOperate()) == null || (token = scanResult.getToken()) == null || appName == null) {
            AlertDialog.Builder dialogBuilder = DialogUtils.builder(requireActivity());
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.oops);
            dialogBuilder.setMessage(R.string.error_code_params);
            dialogBuilder.setNegativeButton(R.string.dialog_btn_cancel, (dialog, which) -> {
                dialog.dismiss();
                requireActivity().finish();
            });
            dialogBuilder.show();
            return;
        }
        TextView proxyTextView = findView(view, R.id.proxy_text_view);
        Button openBtn = findView(view, R.id.proxy_btn);
        String buttonText;
        // An unrecognised operate gets a literal fallback label, and the button still passes that
        // operate on when pressed.
        switch (operate) {
            case "login":
                buttonText = getString(R.string.confirm_login);
                break;
            case "register":
                buttonText = getString(R.string.confirm_register);
                break;
            default:
                buttonText = "Unknown Operate";
                break;
        }
        openBtn.setText(buttonText);
        // The format string takes the app name first and the button label second.
        proxyTextView.setText(String.format(getString(R.string.open_proxy_text), appName, buttonText));
        openBtn.setOnClickListener(v -> fetchDetail(token, operate));
        // The check runs after the button is wired, so the screen is fully built behind any login
        // dialog.
        showLoginRequired();
    }

    private void fetchDetail(String token, String operate) {
        Observable<ScanDetail> detail = ScanLoginApi.getInstance().prepareScan(token, operate);
        // The subscriber receives the loading text and the operate. It is cast and handed to
        // addDisposable, so it is tracked with the fragment's other subscriptions.
        ScanDetailSubscriber subscriber = new ScanDetailSubscriber(this, requireActivity(), R.string.loading, operate);
        detail.subscribe(subscriber);
        addDisposable((Disposable) subscriber);
    }

    private void showLoginRequired() {
        // The positive button, labelled open_proxy, only closes the screen. The negative button,
        // labelled confirm_login, opens LoginRegisterAT and then finishes this activity.
        if (DataCenter.getUser() == null) {
            AlertDialog.Builder dialogBuilder = DialogUtils.builder(requireActivity());
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.oops_login_required);
            dialogBuilder.setPositiveButton(R.string.open_proxy, (dialog, which) -> {
                dialog.dismiss();
                requireActivity().finish();
            });
            dialogBuilder.setNegativeButton(R.string.confirm_login, (dialog, which) -> {
                LoginRegisterAT.start(requireActivity());
                requireActivity().finish();
            });
            dialogBuilder.show();
        }
    }

    /**
     * A package that cannot be found, or a null icon, falls back to the built-in default icon.
     */
    private void loadAppIcon(String packageName) {
        PackageManager pm = requireContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            Drawable icon = applicationInfo.loadIcon(pm);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                applyDefaultIcon();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applyDefaultIcon();
        }
    }

    /**
     * The default icon is drawn over a shaped background with 16 dp padding converted to pixels on
     * every side.
     */
    private void applyDefaultIcon() {
        iconView.setBackgroundResource(R.drawable.shape_icon);
        int padding = DensityUtils.dp2px(requireContext(), 16.0F);
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setImageResource(R.drawable.ic_auth_proxy);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_open_proxy;
    }

    /**
     * Sets RESULT_OK before finishing, so an activity that started this one for a result sees
     * success.
     */
    final void finishOk() {
        requireActivity().setResult(Activity.RESULT_OK);
        requireActivity().finish();
    }
}
