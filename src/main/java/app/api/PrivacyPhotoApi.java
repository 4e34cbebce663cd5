/*
 * Checks an ID photo against an ID number and name. uploadPhoto encodes the bitmap as Base64 JPEG
 * and puts it in a form with the user's uid and token. It sends the form to photo/verify and gets
 * back the score as text. A score of at least 700 stores the name through IdentityCertStore.keep
 * before the caller sees the score.
 */
package app.api;

import android.graphics.Bitmap;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.database2.DataCenter;
import app.network.HttpClientBuilder;

import com.cn.telbetec.denglu.entity.UserEntity;
import com.cn.zenlenix.entity.ResponseEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.RxTransformers;

import store.IdentityCertStore;

/**
 * 身份证人像比对: sends the ID number, the name and the photo of the ID card to the privacy service,
 * which answers how well they match as a score (a number as text; 700 and up is a match). A match is
 * kept as this device's identity certificate (IdentityCertStore).
 */
public class PrivacyPhotoApi {
    private final Service service;

    public static PrivacyPhotoApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Observable<String> uploadPhoto(@NonNull String idNumber, @NonNull String name, @NonNull Bitmap photo) {
        // Read when uploadPhoto is called, so the request uses the user signed in at that moment.
        final UserEntity user = DataCenter.getUser();
        return Observable.just(photo)
                .map(PrivacyPhotoApi::toJpegBase64)
                .map(encoded -> {
                    Map<String, Object> body = new HashMap<>();
                    body.put("userId", user.uid);
                    body.put("token", user.token);
                    body.put("idNumber", idNumber);
                    body.put("name", name);
                    body.put("photo", encoded);
                    return body;
                })
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::verifyPhoto)
                .compose(RxTransformers.afterRequest())
                .doOnNext(score -> {
                    // Float.parseFloat throws on text that is not a number, which ends the stream
                    // with an error and keeps nothing. For example "712.5" keeps the name and
                    // "699.9" does not.
                    if (Float.parseFloat(score) >= 700) {
                        IdentityCertStore.keep(name);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private static String toJpegBase64(Bitmap photo) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 85 of 100. NO_WRAP keeps the Base64 text on one line, so the form field has no
        // line breaks.
        photo.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    interface Service {
        @FormUrlEncoded
        @POST("photo/verify")
        Observable<ResponseEntity<String>> verifyPhoto(@FieldMap Map<String, Object> map);
    }

    private static class SingletonHolder {
        private static final PrivacyPhotoApi INSTANCE = new PrivacyPhotoApi();
    }

    private PrivacyPhotoApi() {
        service = new HttpClientBuilder()
                .setBaseUrl("https://privacy.api.example/")
                .addHostFilter("api.example")
                .setGsonEnabled(false)
                .setCacheEnabled(true)
                .build()
                .create(Service.class);
    }
}
