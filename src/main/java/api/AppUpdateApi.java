/*
 * Checks for app upgrades, reading a bare UpgradeEntity with no ResponseEntity envelope, and
 * downloads the package from a caller-given URL.
 */
package api;

import com.cn.telbetec.denglu.entity.UpgradeEntity;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface AppUpdateApi {

    @POST("api/oss/apk/checkUpgrade")
    Observable<UpgradeEntity> checkUpgrade(@Body RequestBody req);

    @GET
    @Streaming
    Observable<ResponseBody> downloadApk(@Url String url);

}
