package api;

import com.cn.zenlenix.entity.ResponseEntity;

import fa.d_2;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Single auth call; the body is passed through as built.
 */
public interface CtidAuthApi {

    @POST("ctid/auth")
    d_2<ResponseEntity<String>> ctidAuth(@Body RequestBody req);
}
