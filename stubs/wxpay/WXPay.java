/*
 * pay checks only appId and the order's prepayId and sign, then passes the prepay id or the error
 * to PayClient.answerFor.
 */
package wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.pay.one.wechat.WXPayEntity;

import payment.PayCallback;
import payment.PayClient;

/**
 * Stand-in for the payment SDK's WeChat Pay channel. No WeChat app runs here: paying before init,
 * or an order without prepay id or sign, fails; any other answers what {@link PayClient} says (by
 * default "cancelled").
 */
public class WXPay implements PayClient.Channel<WXPayEntity> {
    private static final WXPay INSTANCE = new WXPay();

    private String appId;

    public static WXPay getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String appId) {
        this.appId = appId;
    }

    @Override
    public void pay(Activity activity, WXPayEntity entity, PayCallback callback) {
        final String error;
        if (TextUtils.isEmpty(appId)) {
            error = "WXPay not initialised";
        } else if (entity == null || TextUtils.isEmpty(entity.prepayId) || TextUtils.isEmpty(entity.sign)) {
            error = "invalid order";
        } else {
            error = null;
        }
        PayClient.answerFor(activity, error == null ? entity.prepayId : null, error, callback);
    }
}
