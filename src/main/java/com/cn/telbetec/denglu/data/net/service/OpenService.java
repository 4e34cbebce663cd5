/*
 * Retrofit declarations for the open API. Form-encoded POSTs put the map entries in the request
 * body, and the GET sends them as query parameters. Three methods share
 * controller/openApiController.php and differ only in HTTP verb or response type, so the params
 * map decides what the server does. OpenApiAction holds action strings.
 */
package com.cn.telbetec.denglu.data.net.service;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;

import io.reactivex.rxjava3.core.Observable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface OpenService {
    @POST("api/open/test")
    @FormUrlEncoded
    Observable<ResponseEntity<String>> postOpenTest(@FieldMap Map<String, String> params);

    @POST("controller/openApiController.php")
    @FormUrlEncoded
    Observable<ResponseEntity<ScanDetail>> postOpenScanDetail(@FieldMap Map<String, String> params);

    @POST("controller/openApiController.php")
    @FormUrlEncoded
    Observable<ResponseEntity<Void>> submitOpenAction(@FieldMap Map<String, String> params);

    @GET("controller/openApiController.php")
    Observable<ResponseEntity<String>> getOpenInfo(@QueryMap Map<String, String> params);

    /**
     * Some values differ from their constant names: GET_DETAIL is "prepare", CHANGE_PSW is
     * "modify" and CHANGE_PSW_AUTO is "autoModify".
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OpenApiAction {
        String ID_INFO = "id_info";
        String STU_INFO = "stu_info";
        String GET_DETAIL = "prepare";
        String LOGIN = "login";
        String CHANGE_PSW = "modify";
        String CHANGE_PSW_AUTO = "autoModify";
        String REGISTER = "register";
    }
}
