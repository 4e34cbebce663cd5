/*
 * Form-encoded wallet calls: each method posts its map entries as form fields to a relative path.
 * Each emits a ResponseEntity whose payload type depends on the call, from balance and
 * transaction-page objects to a String transfer result and a Double fee.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.DynBalance;
import com.cn.telbetec.denglu.entity.DynImport;
import com.cn.telbetec.denglu.entity.DynTxPage;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DynWalletApi {

    @FormUrlEncoded
    @POST("createAccount")
    Observable<ResponseEntity<DynImport>> createAccount(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getBalance_2")
    Observable<ResponseEntity<DynBalance>> getBalance(@FieldMap Map<String, String> map);

    /**
     * Map values are Objects here, and Retrofit turns them into strings before encoding.
     */
    @FormUrlEncoded
    @POST("getTxList")
    Observable<ResponseEntity<DynTxPage>> getTxList(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("transfer")
    Observable<ResponseEntity<String>> transfer(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("getTxFee")
    Observable<ResponseEntity<Double>> getTxFee(@FieldMap Map<String, String> map);

}
