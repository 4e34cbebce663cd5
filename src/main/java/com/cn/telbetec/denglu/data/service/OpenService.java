/*
 * Declares Retrofit endpoints for an update check and an open API. The form-encoded POSTs send
 * each map entry as a form field, and the GET sends its map as query parameters.
 * submitOpenRequest, fetchScanDetail and queryOpenApi share one controller path, so only the map's
 * contents tell them apart on the server side.
 */
package com.cn.telbetec.denglu.data.service;

import com.cn.telbetec.denglu.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.ScanDetail;
import com.cn.telbetec.denglu.entity.UpgradeEntity;

import io.reactivex.g;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface OpenService {

    @FormUrlEncoded
    @POST("version_control/update.php")
    g<UpgradeEntity> checkUpdate(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("controller/openApiController.php")
    g<ResponseEntity<Void>> submitOpenRequest(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("controller/openApiController.php")
    g<ResponseEntity<ScanDetail>> fetchScanDetail(@FieldMap Map<String, String> map);

    @GET("controller/openApiController.php")
    g<ResponseEntity<String>> queryOpenApi(@QueryMap Map<String, String> map);

    /**
     * Action names for that shared controller; SOURCE retention keeps only the constants in
     * compiled code.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OpenApiAction {
        String GET_DETAIL = "prepare";
        String LOGIN = "login";
        String REGISTER = "register";
        String CHANGE_PSW = "modify";
        String CHANGE_PSW_AUTO = "autoModify";
    }
}
