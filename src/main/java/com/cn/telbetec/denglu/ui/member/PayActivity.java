/*
 * Shows one member order, lets the user pick WeChat Pay or Alipay, and runs the purchase. The
 * MemberOrder arrives as an intent extra from start and is kept in PayViewModel together with the
 * chosen payWay, and payWay is also written to the saved-state bundle. The buy button asks the
 * view model for a payment entity and hands it to PayClient with the matching channel. When the
 * SDK reports success, the activity queries the server for the order's status. Only a SUCCEED
 * status sets RESULT_OK and closes the screen, so every other outcome leaves it open for another
 * try.
 */
package com.cn.telbetec.denglu.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.DebouncedClickListener;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.widget.PayWayItemView;
import com.pay.one.alipay.AliPayEntity;
import com.pay.one.wechat.WXPayEntity;

import alipay.AliPay;

import observer.ApiObserver;

import payment.PayCallback;
import payment.PayClient;

import app.util.LogUtils;
import app.util.ToastUtils;

import wxpay.WXPay;

import java.util.Locale;

public class PayActivity extends BaseActivity2 {
    private PayViewModel viewModel;

    private PayWayItemView aliPayView;
    private PayWayItemView wxPayView;

    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .enableDarkMode()
                .build();
    }

    @Override
    protected void configureWindow() {
        // 全面屏
        addUiFlags(UiConfig.STATUS_LIGHT_COMPAT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pay;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Re-applies the check marks from the view model's payWay, which initView has already
     * restored, so it needs viewModel, wxPayView and aliPayView to be set there first. A payWay
     * matching neither constant leaves both views unchanged.
     */
    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int payWay = viewModel.payWay;
        if (payWay == PayWay.WXPAY) {
            wxPayView.setChecked(true);
            aliPayView.setChecked(false);
        } else if (payWay == PayWay.ALIPAY) {
            wxPayView.setChecked(false);
            aliPayView.setChecked(true);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored before super so the value is part of the saved state; initView reads it back
        // under the same key and defaults to WXPAY.
        outState.putInt("PayWay", viewModel.payWay);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView(Bundle bundle) {
        // The view model is scoped to this activity, so its memberOrder, payWay and remembered
        // order ids outlive a configuration change.
        viewModel = new ViewModelProvider(this).get(PayViewModel.class);

        if (bundle != null) {
            viewModel.payWay = bundle.getInt("PayWay", PayWay.WXPAY);
        }
        statHelper.setEventName(getString(R.string.stat_event_time_member_pay));

        MemberOrder memberOrder = getIntent().getParcelableExtra("MemberOrder");
        // The screen cannot work without an order, so a missing extra fails at once rather than
        // showing an empty page.
        if (memberOrder == null) {
            throw new IllegalArgumentException("MemberOrder is empty!");
        }
        // Only the first creation stores the order and wraps its name in the version-type
        // template. On recreation the view model already holds the wrapped order, so the name is
        // not wrapped a second time. The same object is stored and then renamed, so both
        // references see the new name.
        if (viewModel.memberOrder == null) {
            viewModel.memberOrder = memberOrder;
            memberOrder.orderName = getString(R.string.app_version_type_template, memberOrder.orderName);
        }

        TextView orderNameView = findView(R.id.main_tv);
        TextView amountView = findView(R.id.action_tv);
        TextView discountView = findView(R.id.price_tv);
        View dividerView = findView(R.id.divider);
        TextView actionButton = findView(R.id.des_tv);
        View bottomBarView = findView(R.id.bottom_bar);
        PayViewBinder payViewBinder = new PayViewBinder(actionButton, amountView, discountView, dividerView, bottomBarView);
        // Uses the blue accent in light mode, which also makes the window's navigation bar white.
        payViewBinder.applyStyle(R.color.blue, false, getWindow());

        // For memberType 3 the title carries the not-support-upgrade text and only the current
        // price is shown. Other types show the original amount in the title and the current price
        // with its discount.
        if (memberOrder.memberType == 3) {
            orderNameView.setText(String.format(Locale.getDefault(), "%s | %s",
                    viewModel.memberOrder.orderName, getString(R.string.app_version_update_type_not_support_upgrade)));
            payViewBinder.bindPrice(viewModel.memberOrder.amountNow);
        } else {
            orderNameView.setText(String.format(Locale.getDefault(), "%s | ￥%d",
                    viewModel.memberOrder.orderName, viewModel.memberOrder.amountOrigin));
            payViewBinder.bindPriceWithDiscount(viewModel.memberOrder.amountNow, viewModel.memberOrder.discount);
        }
        // The buy action dispatches on the payWay the view model holds at tap time; any other
        // value only shows a toast.
        payViewBinder.bindAction(getString(R.string.buy), new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (viewModel.payWay == PayWay.WXPAY) {
                    payWithWxPay();
                } else if (viewModel.payWay == PayWay.ALIPAY) {
                    payWithAliPay();
                } else {
                    ToastUtils.show("Unknown Pay way!");
                }
            }
        });

        // payWay
        aliPayView = findView(R.id.aliPayView);
        wxPayView = findView(R.id.wxPayView);
        // Each selector checks its own view, unchecks the other and records the choice in the view
        // model, where fetchPayStatus later uses it to pick the order id to query.
        aliPayView.setOnClickListener(this::selectAliPay);
        wxPayView.setOnClickListener(this::selectWxPay);

        // The WXPay singleton is set up here, before payWithWxPay can reach it through
        // getInstance.
        WXPay.getInstance().init(this, "YOUR_WECHAT_APP_ID");
    }

    private void selectAliPay(@SuppressWarnings("unused") View view) {
        aliPayView.setChecked(true);
        wxPayView.setChecked(false);
        viewModel.payWay = PayWay.ALIPAY;
    }

    private void selectWxPay(@SuppressWarnings("unused") View view) {
        wxPayView.setChecked(true);
        aliPayView.setChecked(false);
        viewModel.payWay = PayWay.WXPAY;
    }

    /**
     * Gets a WeChat payment entity, which the view model either reuses from its 27-minute cache or
     * creates on the server, and passes it to the SDK through PayClient. Success starts a server
     * status query and cancel shows a warning. Failure shows the SDK message, or a generic
     * load-failed error when that message is empty. The subscription is handed to addDisposable.
     */
    private void payWithWxPay() {
        addDisposable(viewModel.requestWxPay()
                .subscribeWith(new ApiObserver<WXPayEntity>(this, R.string.dialog_create_order) {
                    @Override
                    public void onNext(@NonNull WXPayEntity wxPayEntity) {
                        LogUtils.logWithTag("PayProcess", "WXPay Process ===> currentThread:" + Thread.currentThread().getName());

                        PayClient.pay(WXPay.getInstance(), PayActivity.this, wxPayEntity, new PayCallback() {
                            @Override
                            public void onSuccess() {
                                toFetchPayStatus();
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.showWarning(R.string.pay_cancel);
                            }

                            @Override
                            public void onFailure(@NonNull String errorMsg) {
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.showError(R.string.api_load_failed);
                                } else {
                                    ToastUtils.show(errorMsg);
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * Follows the same flow as payWithWxPay, except that a new AliPay instance is created for each
     * payment instead of using a shared one.
     */
    private void payWithAliPay() {
        addDisposable(viewModel.requestAliPay()
                .subscribeWith(new ApiObserver<AliPayEntity>(this, R.string.dialog_create_order) {
                    @Override
                    public void onNext(@NonNull AliPayEntity aliPayEntity) {
                        PayClient.pay(new AliPay(), PayActivity.this, aliPayEntity, new PayCallback() {
                            @Override
                            public void onSuccess() {
                                toFetchPayStatus();
                            }

                            @Override
                            public void onCancel() {
                                ToastUtils.showWarning(R.string.pay_cancel);
                            }

                            @Override
                            public void onFailure(@NonNull String errorMsg) {
                                if (TextUtils.isEmpty(errorMsg)) {
                                    ToastUtils.showError(R.string.api_load_failed);
                                } else {
                                    ToastUtils.show(errorMsg);
                                }
                            }
                        });
                    }
                }));
    }

    /**
     * SDK success alone does not finish the purchase. The server is asked for the status of the
     * order that matches the current payWay, and the integer it returns goes to handlePayResult.
     */
    private void toFetchPayStatus() {
        addDisposable(viewModel.fetchPayStatus()
                .subscribeWith(new ApiObserver<Integer>(PayActivity.this, R.string.dialog_create_order) {
                    @Override
                    public void onNext(@NonNull Integer integer) {
                        handlePayResult(integer);
                    }
                }));
    }

    /**
     * Turns a PayStatus into a toast. Only SUCCEED sets RESULT_OK and finishes; WAITING, FAILED
     * and CLOSED keep the screen open, and a value outside the four constants does nothing.
     */
    private void handlePayResult(@PayStatus int status) {
        switch (status) {
            case PayStatus.WAITING:
                ToastUtils.show(R.string.app_version_update_fail_wait);
                break;
            case PayStatus.FAILED:
                ToastUtils.show(R.string.app_version_update_fail);
                break;
            case PayStatus.SUCCEED:
                setResult(Activity.RESULT_OK);
                ToastUtils.show(R.string.app_version_update_success);
                finish();
                break;
            case PayStatus.CLOSED:
                ToastUtils.show(R.string.app_version_update_fail_expired);
                break;
        }
    }

    /**
     * Opens this screen for a result with request code 1638, so the caller's onActivityResult gets
     * RESULT_OK once handlePayResult sees SUCCEED. The order must be non-null, or initView throws.
     */
    public static void start(Activity activity, MemberOrder memberOrder) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("MemberOrder", memberOrder);
        activity.startActivityForResult(intent, 1638);
    }

}
