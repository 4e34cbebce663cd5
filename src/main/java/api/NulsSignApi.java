/*
 * Posts a RequestBody to a URL chosen per call through @Url, so the endpoint need not sit under
 * the base URL. Replies come in a NulsResponse wrapper instead of ResponseEntity.
 */
package api;

import com.cn.telbetec.denglu.entity.NulsResponse;
import com.cn.telbetec.denglu.entity.NulsSignHex;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface NulsSignApi {

    @POST
    Observable<NulsResponse<NulsSignHex>> signHex(@Url String url, @Body RequestBody req);

    @POST
    Observable<NulsResponse<String>> submitTransaction(@Url String url, @Body RequestBody req);

    @POST
    Observable<NulsResponse<String>> submitRawData(@Url String url, @Body RequestBody req);

}
