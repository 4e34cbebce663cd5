package alipay;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.pay.one.alipay.AliPayEntity;

import payment.PayCallback;
import payment.PayClient;

/**
 * Stand-in for the payment SDK's Alipay channel. No Alipay app runs here: an order without a signed
 * order string fails, any other answers what {@link PayClient} says (by default "cancelled").
 */
public class AliPay implements PayClient.Channel<AliPayEntity> {
    @Override
    public void pay(Activity activity, AliPayEntity entity, PayCallback callback) {
        final String error = entity == null || TextUtils.isEmpty(entity.orderInfo)
                || !entity.orderInfo.contains("sign=") ? "invalid order" : null;
        final String orderId = error == null ? Uri.parse("?" + entity.orderInfo).getQueryParameter("out_trade_no") : null;
        PayClient.answerFor(activity, orderId, error, callback);
    }
}
