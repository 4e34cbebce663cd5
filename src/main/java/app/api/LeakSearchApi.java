/*
 * Sends one privacy-leak report as a form POST to the privacy service and hands the raw
 * ResponseEntity to the caller. reportLeak reads the signed-in user from DataCenter and adds its
 * uid and token to the report fields. The request runs on the io scheduler, and the reply is
 * delivered on the main thread.
 */
package app.api;

import androidx.annotation.NonNull;

import app.database2.DataCenter;
import app.network.HttpClientBuilder;

import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.zenlenix.entity.ResponseEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.RxTransformers;

/**
 * 隐私泄露上报: tells the privacy service that a person's data (name) was seen at a site (origin),
 * with what the signed-in user saw; the reply says whether the report was taken.
 */
public class LeakSearchApi {
    private final Service service;

    public static LeakSearchApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<ResponseEntity<Void>> reportLeak(@NonNull String name, @NonNull String origin,
                                                       @NonNull String description) {
        // Read when reportLeak is called, not on subscribe, so the body carries the user signed in
        // at that moment.
        final UserEntity user = DataCenter.getUser();
        Map<String, Object> body = new HashMap<>();
        body.put("userId", user.uid);
        body.put("token", user.token);
        body.put("name", name);
        body.put("origin", origin);
        body.put("description", description);
        // There is no afterRequest step, so the caller gets the whole ResponseEntity and must
        // check its result.
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::reportLeak)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    interface Service {
        @FormUrlEncoded
        @POST("leak/report")
        Observable<ResponseEntity<Void>> reportLeak(@FieldMap Map<String, Object> map);
    }

    private static class SingletonHolder {
        private static final LeakSearchApi INSTANCE = new LeakSearchApi();
    }

    private LeakSearchApi() {
        service = new HttpClientBuilder()
                .setBaseUrl("https://privacy.api.example/")
                .addHostFilter("api.example")
                .setGsonEnabled(false)
                .setCacheEnabled(true)
                .build()
                .create(Service.class);
    }
}
