/*
 * Creates membership payment orders with Alipay or WeChat Pay through api.PayApi, and asks the
 * server whether an order was paid. The two create calls share buildOrderBody, which adds the
 * signed-in user's uid and token. Every call passes through beforeRequest, the service and
 * afterRequest, runs on the io scheduler and delivers on the main thread. SingletonHolder provides
 * the single instance.
 */
package app.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.database2.DataCenter;
import app.network.HttpClientBuilder;

import com.cn.telbetec.denglu.entity.PayOrder;
import com.cn.telbetec.denglu.entity.UserEntity;
import com.pay.one.wechat.WXPayEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import rx.RxTransformers;

/**
 * 会员支付: the facade over api.PayApi, on the account server. An order is made for the plan at the
 * given price; whether it was paid is only ever the server's answer.
 */
public class PayApi {
    private final api.PayApi service;

    public static PayApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs when the order method is called, because Observable.just takes a ready value, so the
     * user is read at that moment.
     */
    private static Map<String, Object> buildOrderBody(String orderName, int amount, @Nullable String couponId) {
        final UserEntity user = DataCenter.getUser();
        Map<String, Object> body = new HashMap<>();
        body.put("userId", user.uid);
        body.put("token", user.token);
        body.put("orderName", orderName);
        body.put("amount", amount);
        // With no coupon, the field is left out altogether rather than sent empty.
        if (couponId != null) {
            body.put("couponId", couponId);
        }
        return body;
    }

    /**
     * 创建支付宝订单
     *
     * @param orderName 订单名称
     * @param amount    金额（元，与界面显示一致）
     * @param couponId  优惠券，可为空
     */
    public Observable<PayOrder<String>> createAliPayOrder(@NonNull String orderName, int amount, @Nullable String couponId) {
        // The two create calls differ only in the service method and so in the payload type: a
        // String for Alipay, a WXPayEntity for WeChat.
        return Observable.just(buildOrderBody(orderName, amount, couponId))
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::createAlipayOrder)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建微信订单
     */
    public Observable<PayOrder<WXPayEntity>> createWxPayOrder(@NonNull String orderName, int amount, @Nullable String couponId) {
        return Observable.just(buildOrderBody(orderName, amount, couponId))
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::createWxpayOrder)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询订单支付状态
     *
     * @param payWay 0 微信，1 支付宝
     */
    public Observable<Integer> queryPayStatus(String orderId, int memberType, int durationValue, int payWay) {
        // No user id or token is sent here; the order is identified by orderId, together with the
        // plan's member type and duration.
        Map<String, Object> body = new HashMap<>();
        body.put("orderId", orderId);
        body.put("memberType", memberType);
        body.put("durationValue", durationValue);
        final Observable<Map<String, Object>> request = Observable.just(body)
                .compose(RxTransformers.beforeRequest());
        // Only payWay 1 goes to the Alipay check. Every other value goes to the WeChat check, so
        // payWay 2, for example, is treated as WeChat.
        return (payWay == 1 ? request.flatMap(service::checkAlipayResult) : request.flatMap(service::checkWxpayResult))
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static class SingletonHolder {
        private static final PayApi INSTANCE = new PayApi();
    }

    private PayApi() {
        service = new HttpClientBuilder()
                .setBaseUrl("https://api.example/V6/")
                .addHostFilter("api.example")
                .setGsonEnabled(false)
                .setCacheEnabled(true)
                .build()
                .create(api.PayApi.class);
    }
}
