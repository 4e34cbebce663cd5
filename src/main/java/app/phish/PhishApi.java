/*
 * Retrofit service that takes a full endpoint URL on each call: search posts form fields and
 * yields a wrapped AXSResponse, and detect sends the url as a query parameter and yields raw text.
 */
package app.phish;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.gardelin.entity.AXSResponse;

import io.reactivex.rxjava3.core.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface PhishApi {

    @FormUrlEncoded
    @POST
    Observable<ResponseEntity<AXSResponse>> search(@Url String endpoint, @FieldMap Map<String, String> fields);

    @GET
    Observable<String> detect(@Url String endpoint, @Query("url") String url);
}
