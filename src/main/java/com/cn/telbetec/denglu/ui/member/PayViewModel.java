/*
 * Creates or reuses payment orders for the current MemberOrder and queries their status.
 * requestWxPay and requestAliPay start from the last order id of their channel. The load method
 * reuses that order's cached entity while its 27-minute deadline lies ahead, and otherwise asks
 * PayApi for a new order. The new order is cached under its returned id, which becomes the new
 * last id. fetchPayStatus queries the id of whichever channel payWay names, and all three calls
 * need memberOrder to be set first.
 */
package com.cn.telbetec.denglu.ui.member;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.cn.telbetec.denglu.entity.MemberOrder;
import com.cn.telbetec.denglu.entity.PayOrder;
import com.pay.one.alipay.AliPayEntity;
import com.pay.one.wechat.WXPayEntity;

import app.api.PayApi;

import base.BaseViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import app.util.LogUtils;

import java.util.Map;

public class PayViewModel extends BaseViewModel {
    MemberOrder memberOrder;
    /**
     * The latest order id for each channel, so a retry within the expiry window reuses that order
     * instead of creating another.
     */
    private String wxOrderId = "";
    private String aliOrderId = "";
    int payWay = PayWay.WXPAY;

    /**
     * Both channels share orderTimestamps, keyed by order id, which holds the epoch-millisecond
     * deadline after which a cached entity is dropped.
     */
    private final Map<String, AliPayEntity> aliPayCache = new ArrayMap<>();
    private final Map<String, WXPayEntity> wxPayCache = new ArrayMap<>();
    private final Map<String, Long> orderTimestamps = new ArrayMap<>();

    /**
     * 缓存支付宝订单
     */
    private AliPayEntity cacheAliPayOrder(PayOrder pay) {
        // Updates the last Alipay id while mapping the server response, so the next requestAliPay
        // finds this order. Here orderInfo is cast to String, while the WeChat path casts it to
        // WXPayEntity.
        aliOrderId = pay.orderId;

        final AliPayEntity aliPayEntity = new AliPayEntity();
        aliPayEntity.orderInfo = (String) pay.orderInfo;
        aliPayCache.put(aliOrderId, aliPayEntity);

        // For an order cached at t ms, the deadline is t + 27 * 60 * 1000 = t + 1,620,000 ms.
        long timestamp = System.currentTimeMillis();
        // add 27min
        timestamp += 27 * 60 * 1000L;
        orderTimestamps.put(aliOrderId, timestamp);

        return aliPayEntity;
    }

    /**
     * Goes to the server when the id is empty, nothing is cached, no deadline is stored or the
     * deadline has passed; an expired entry is removed from both maps first. Only a cached entity
     * whose deadline lies ahead is returned directly.
     */
    private ObservableSource<AliPayEntity> loadAliPayEntity(String aliOrderId) {
        AliPayEntity aliPayEntity = null;
        boolean loadFromCache = false;

        if (TextUtils.isEmpty(aliOrderId)) {
            LogUtils.logWithTag("PayProcess", "AliPay Process ===> empty orderId");
        } else {
            aliPayEntity = aliPayCache.get(aliOrderId);
            if (aliPayEntity == null) {
                LogUtils.logWithTag("PayProcess", "AliPay Process ===> no order cache");
            } else {
                // 判断是否过期
                Long timestamp = orderTimestamps.get(aliOrderId);
                if (timestamp == null) {
                    LogUtils.logWithTag("PayProcess", "AliPay Process ===> no order timestamp cache");
                } else {
                    long diff = timestamp - System.currentTimeMillis();
                    // At exactly the deadline (diff 0), the order already counts as expired.
                    if (diff <= 0) {
                        aliPayCache.remove(aliOrderId);
                        orderTimestamps.remove(aliOrderId);
                        LogUtils.logWithTag("PayProcess", "AliPay Process ===> order is expired");
                    } else {
                        loadFromCache = true;
                    }
                }
            }
        }

        if (loadFromCache) {
            LogUtils.logWithTag("PayProcess", "AliPay Process ===> use cache");
            LogUtils.logWithTag("PayProcess", "<===================End AliPay Process==============>\n");
            // The cached entity is emitted on the main thread, as a server response
            // would be.
            return Observable.just(aliPayEntity)
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            LogUtils.logWithTag("PayProcess", "AliPay Process ===> request order from server");
            LogUtils.logWithTag("PayProcess", "<===================End AliPay Process==============>\n");
            // The new order uses the wrapped name and current amount. Caching happens in map on
            // emission, so an error from PayApi leaves the old id and the caches untouched.
            return PayApi.getInstance()
                    .createAliPayOrder(memberOrder.orderName, memberOrder.amountNow, null)
                    .map(this::cacheAliPayOrder);
        }
    }

    /**
     * 缓存微信订单
     */
    private WXPayEntity cacheWxPayOrder(PayOrder pay) {
        wxOrderId = pay.orderId;
        WXPayEntity wxPayEntity = (WXPayEntity) pay.orderInfo;
        wxPayCache.put(wxOrderId, wxPayEntity);

        long timestamp = System.currentTimeMillis();
        // add 27min
        timestamp += 27 * 60 * 1000L;
        orderTimestamps.put(wxOrderId, timestamp);

        return wxPayEntity;
    }

    /**
     * Makes the same cache-or-server decision as loadAliPayEntity, using the WeChat cache.
     */
    private ObservableSource<WXPayEntity> loadWxPayEntity(String wxOrderId) {
        WXPayEntity wxPayEntity = null;
        boolean loadFromCache = false;
        if (TextUtils.isEmpty(wxOrderId)) {
            LogUtils.logWithTag("PayProcess", "WXPay Process ===> empty orderId");
        } else {
            wxPayEntity = wxPayCache.get(wxOrderId);
            if (wxPayEntity == null) {
                LogUtils.logWithTag("PayProcess", "WXPay Process ===> no order cache");
            } else {
                // 判断是否过期
                Long timestamp = orderTimestamps.get(wxOrderId);
                if (timestamp == null) {
                    LogUtils.logWithTag("PayProcess", "WXPay Process ===> no order timestamp cache");
                } else {
                    long diff = timestamp - System.currentTimeMillis();
                    if (diff <= 0) {
                        wxPayCache.remove(wxOrderId);
                        orderTimestamps.remove(wxOrderId);
                        LogUtils.logWithTag("PayProcess", "WXPay Process ===> order expired");
                    } else {
                        loadFromCache = true;
                    }
                }
            }
        }
        if (loadFromCache) {
            LogUtils.logWithTag("PayProcess", "WXPay Process ===> use order cache");
            LogUtils.logWithTag("PayProcess", "<===================End WXPay Process==============>\n");
            // Like the Alipay cache path, it delivers the cached entity on the main thread.
            return Observable.just(wxPayEntity)
                    .observeOn(AndroidSchedulers.mainThread());
        } else {
            LogUtils.logWithTag("PayProcess", "WXPay Process ===> request order from server");
            LogUtils.logWithTag("PayProcess", "<===================End WXPay Process==============>\n");
            return PayApi.getInstance()
                    .createWxPayOrder(memberOrder.orderName, memberOrder.amountNow, null)
                    .map(this::cacheWxPayOrder);
        }
    }

    /**
     * The id is captured when this method is called, not at subscription, and flatMap then chooses
     * cache or server. It throws at once if memberOrder is unset.
     */
    Observable<AliPayEntity> requestAliPay() {
        if (memberOrder == null) {
            throw new IllegalStateException("mMemberOrder is NULL, set viewModel mMemberOrder first!");
        }
        LogUtils.logWithTag("PayProcess", "<=================Start AliPay Process==============>\n");
        return Observable.just(aliOrderId)
                .flatMap(this::loadAliPayEntity);
    }

    /**
     * 获取支付状态,返回为PayStatus的值
     */
    Observable<Integer> fetchPayStatus() {
        if (memberOrder == null) {
            throw new IllegalStateException("mMemberOrder is NULL, set viewModel mMemberOrder first!");
        }
        String orderId;
        // The order id follows payWay at call time, and that same payWay is sent to the server
        // along with the member type and duration.
        switch (payWay) {
            case PayWay.WXPAY:
                orderId = wxOrderId;
                break;
            case PayWay.ALIPAY:
                orderId = aliOrderId;
                break;
            default:
                throw new IllegalArgumentException("unknown payWay");
        }
        return PayApi.getInstance()
                .queryPayStatus(orderId, memberOrder.memberType, memberOrder.durationValue, payWay);
    }

    /**
     * 微信支付
     */
    Observable<WXPayEntity> requestWxPay() {
        // Mirrors requestAliPay: wxOrderId is captured at call time and resolved through
        // loadWxPayEntity.
        if (memberOrder == null) {
            throw new IllegalStateException("mMemberOrder is NULL, set viewModel mMemberOrder first!");
        }
        LogUtils.logWithTag("PayProcess", "<=================Start WXPay Process==============>\n");
        return Observable.just(wxOrderId)
                .flatMap(this::loadWxPayEntity);
    }

}
