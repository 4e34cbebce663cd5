/*
 * Creates and checks payment orders for two providers over form-encoded POSTs. The Alipay order
 * carries a String payload while the WeChat order carries a WXPayEntity, and both checkResult
 * calls return an Integer status.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.PayOrder;
import com.pay.one.wechat.WXPayEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PayApi {

    /**
     * Map values are Objects, and Retrofit converts them to strings before encoding.
     */
    @FormUrlEncoded
    @POST("alipay/createOrder")
    Observable<ResponseEntity<PayOrder<String>>> createAlipayOrder(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("wxpay/createOrder")
    Observable<ResponseEntity<PayOrder<WXPayEntity>>> createWxpayOrder(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("alipay/checkResult")
    Observable<ResponseEntity<Integer>> checkAlipayResult(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("wxpay/checkResult")
    Observable<ResponseEntity<Integer>> checkWxpayResult(@FieldMap Map<String, Object> map);

}
