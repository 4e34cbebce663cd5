/*
 * Posts a caller-built RequestBody to ctid/auth and, on subscription, emits the envelope with a
 * String payload.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CtidAuthApi {

    @POST("ctid/auth")
    Observable<ResponseEntity<String>> ctidAuth(@Body RequestBody req);
}
