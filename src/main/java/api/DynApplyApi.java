/*
 * Sends one form-encoded POST to apply. Each map entry becomes a form field, and a null key or
 * value makes Retrofit throw.
 */
package api;

import com.cn.zenlenix.entity.ResponseEntity;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DynApplyApi {

    @FormUrlEncoded
    @POST("apply")
    Observable<ResponseEntity<Void>> apply(@FieldMap Map<String, String> map);

}
