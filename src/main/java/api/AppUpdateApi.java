package api;

import com.cn.telbetec.denglu.entity.UpgradeEntity;

import fa.d_2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Update check and APK download; the download takes a full URL so it can point anywhere outside
 * the base URL.
 */
public interface AppUpdateApi {

    @POST("api/oss/apk/checkUpgrade")
    d_2<UpgradeEntity> checkUpgrade(@Body RequestBody req);

    /**
     * Streaming keeps the APK body unbuffered, so the caller must read and close the ResponseBody
     * itself.
     */
    @GET
    @Streaming
    d_2<ResponseBody> downloadApk(@Url String url);

}
