/*
 * Form-encoded wallet endpoints: each method sends its map as form fields to a path relative to
 * the base URL and emits a ResponseEntity envelope. Some maps are typed String to String and
 * others String to Object, and Retrofit turns Object values into strings before encoding. A null
 * key or value in any map makes Retrofit throw before a request is sent.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.NulsBalance;
import com.cn.telbetec.denglu.entity.NulsImport;
import com.cn.telbetec.denglu.entity.NulsSignInfo;
import com.cn.telbetec.denglu.entity.NulsSignResult;
import com.cn.telbetec.denglu.entity.NulsTxPage;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Nuls钱包
 */

public interface NulsWalletApi {

    /*
     *  创建账户
     */
    @FormUrlEncoded
    @POST("createAccount")
    Observable<ResponseEntity<NulsImport>> createNulsAccount(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getBalance")
    Observable<ResponseEntity<NulsBalance>> getNulsBalance(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("transfer")
    Observable<ResponseEntity<String>> transferNuls(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("txHexDeserialize")
    Observable<ResponseEntity<NulsSignInfo>> deserializeTxHex(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("setAlias_2")
    Observable<ResponseEntity<String>> setAlias(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getAccountTxs")
    Observable<ResponseEntity<NulsTxPage>> getAccountTxs(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("priKeySign")
    Observable<ResponseEntity<NulsSignResult>> signByPrivateKey(@FieldMap Map<String, String> params);

    /**
     * Both import methods return the same NulsImport type as createNulsAccount, so callers handle
     * a created account and an imported one alike.
     */
    @FormUrlEncoded
    @POST("importByPriKey_2")
    Observable<ResponseEntity<NulsImport>> importByPrivateKey(@FieldMap Map<String, Object> params);

    /**
     * Only this method returns a Boolean; the others return strings or entity objects.
     */
    @FormUrlEncoded
    @POST("updatePassword")
    Observable<ResponseEntity<Boolean>> updatePassword(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("importByKeystore")
    Observable<ResponseEntity<NulsImport>> importByKeystore(@FieldMap Map<String, Object> params);

}
