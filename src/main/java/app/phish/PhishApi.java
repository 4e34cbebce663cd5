package app.phish;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.gardelin.entity.AXSResponse;

import fa.d_2;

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
    d_2<ResponseEntity<AXSResponse>> search(@Url String endpoint, @FieldMap Map<String, String> fields);

    @GET
    d_2<String> detect(@Url String endpoint, @Query("url") String url);
}
