/*
 * Either binds this device to a plugin session or clears all bound devices, depending on the
 * isLogin extra. start opens it for a result with request 34; a successful bind returns 33 and a
 * successful unbind returns 35. In login mode the confirm button stays disabled until
 * queryPluginState succeeds, and any failure shows an error dialog that finishes the screen.
 * Binding sends the Umeng PushAgent registration id as the device id.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.data.net.PluginSource;
import com.umeng.message.PushAgent;

import dialog.DialogUtils;

import app.util.ToastUtils;
import app.util.LogUtils;

import observer.ApiObserver;

public class PluginStateActivity extends BaseActivity2 {

    /**
     * Read once in initView, defaulting to true when the extra is absent, and checked again on
     * each confirm tap to pick bind or unbind.
     */
    private boolean isLogin;
    private String uuid;

    private TextView confirmButton;

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * The push registration id identifies this device to the server, together with the plugin uuid
     * from the intent.
     */
    private void bindPlugin() {
        String deviceId = PushAgent.getInstance(getApplicationContext()).getRegistrationId();
        LogUtils.logWithTag("PluginStateActivity", "clientId = " + deviceId);
        addDisposable(PluginSource.getInstance()
                .bindDevice(uuid, deviceId)
                .subscribeWith(new ApiObserver<Void>(PluginStateActivity.this, R.string.scan_pending) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.showSuccess(R.string.plugin_login_success);
                        // Result code 33 lets the caller tell a bind apart from an unbind (35).
                        PluginStateActivity.this.setResult(33);
                        PluginStateActivity.this.finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        DialogUtils.builder(PluginStateActivity.this)
                                .setMessage(errorMessage)
                                .setPositiveButton(2131886252, (dialog, which) -> PluginStateActivity.this.finish())
                                .show();
                    }
                })
        );
    }

    /**
     * Confirm is re-enabled only on success, so a bind cannot be sent before the plugin state
     * check passes.
     */
    private void loadPluginState(String uuid) {
        addDisposable(PluginSource.getInstance()
                .queryPluginState(uuid)
                .subscribeWith(new ApiObserver<Void>(PluginStateActivity.this, R.string.checking_plugin_state) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        confirmButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        DialogUtils.builder(PluginStateActivity.this)
                                .setMessage(errorMessage)
                                .setPositiveButton(2131886252, (dialog, which) -> PluginStateActivity.this.finish())
                                .show();
                    }
                })
        );
    }

    /**
     * Only success is handled here; the clear call takes no uuid and clears devices as a whole.
     */
    private void unbindPlugin() {
        addDisposable(PluginSource.getInstance()
                .clearDevices()
                .subscribeWith(new ApiObserver<Void>(PluginStateActivity.this, 2131886617) {
                    @Override
                    public void onSuccessNoData() {
                        super.onSuccessNoData();
                        ToastUtils.showSuccess(R.string.plugin_logout_success);
                        PluginStateActivity.this.setResult(35);
                        PluginStateActivity.this.finish();
                    }
                })
        );
    }

    /**
     * Launched for a result with request code 34, so the caller receives 33 or 35 through
     * onActivityResult.
     */
    public static void start(Activity activity, boolean isLogin, String uuid) {
        Intent intent = new Intent(activity, PluginStateActivity.class);
        intent.putExtra("isLogin", isLogin);
        intent.putExtra("uuid", uuid);
        activity.startActivityForResult(intent, 34);
    }

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setTransparent(true)
                .setNavigationIcon(R.drawable.ic_nav_clarity_close_line)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK);
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT, UiConfig.WHITE_NAVIGATION);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_plugin_state_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Title and navigation icon are removed, leaving cancel, confirm or back as the ways out.
        toolbarHelper.getToolbar().setTitle("");
        toolbarHelper.getToolbar().setNavigationIcon(null);
        confirmButton = findView(2131297571);
        TextView cancelButton = findView(2131297573);
        TextView summaryView = findView(R.id.welcome);
        isLogin = getIntent().getBooleanExtra("isLogin", true);
        uuid = getIntent().getStringExtra("uuid");
        // Login mode disables confirm and starts the state check; logout mode leaves the button
        // enabled with logout text.
        if (isLogin) {
            confirmButton.setEnabled(false);
            loadPluginState(uuid);
            summaryView.setText(R.string.plugin_log_in);
            confirmButton.setText(R.string.action_confirm);
        } else {
            summaryView.setText(R.string.plugin_log_out);
            confirmButton.setText(R.string.log_out);
        }
        confirmButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (isLogin) {
                    bindPlugin();
                } else {
                    unbindPlugin();
                }
            }
        });
        cancelButton.setOnClickListener(this::onCancelClick);
    }
}
