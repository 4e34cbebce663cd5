/*
 * Checks for app upgrades and downloads APK files from a fixed assets host through one lazily
 * built API proxy. checkUpgrade posts the package, version and channel as JSON and emits the
 * resulting UpgradeEntity on the main thread. downloadApk fetches a URL, streams the body into the
 * external cache directory and emits true once the file is written. Both pipelines first pass
 * through RxTransformers.beforeRequest.
 */
package app.api;

import io.reactivex.rxjava3.schedulers.Schedulers;
import com.cn.telbetec.denglu.entity.UpgradeEntity;
import com.google.gson.JsonObject;

import api.AppUpdateApi;

import app.network.HttpClientBuilder;

import app.util.AppContextHolder;
import app.util.JsonRequestBodies;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import rx.RxTransformers;

import okhttp3.ResponseBody;

public class UpgradeApi {

    public static UpgradeApi getInstance() {
        return UpgradeHolder.INSTANCE;
    }

    private final AppUpdateApi assetApi;

    private static class UpgradeHolder {
        private static final UpgradeApi INSTANCE = new UpgradeApi();
    }

    private UpgradeApi() {
        assetApi = new HttpClientBuilder()
                // 设置地址
                .setBaseUrl("https://assets.keyvault.example/")
                // 启用缓存
                .setCacheEnabled(true)
                // 添加返回头
                .enableHeaders()
                // 支持 gson
                .setGsonEnabled(true)
                // 添加地址过滤器
                .addHostFilter("assets.keyvault.example")
                // 构建
                .build()
                // 具体服务
                .create(AppUpdateApi.class);
    }

    /**
     * The JSON body carries package, version and channel, plus a fixed "algorithm" value of
     * "SHA-256".
     */
    private ObservableSource<UpgradeEntity> buildUpgradeRequest(String pkg, long version, String channel, Integer accountId) {
        JsonObject body = new JsonObject();
        body.addProperty("package", pkg);
        body.addProperty("version", version);
        body.addProperty("channel", channel);
        body.addProperty("algorithm", "SHA-256");

        return assetApi.checkUpgrade(JsonRequestBodies.toRequestBody(body));
    }

    /**
     * Copies the response stream into the external cache directory as <version>.apk in 8 KiB
     * chunks, replacing any existing file of that name. Any failure is printed and rethrown, so
     * the Observable reports onError rather than emitting false. The finally block closes
     * whichever streams were opened.
     */
    private static Boolean writeApkToCache(String version, ResponseBody body) throws IOException {
        InputStream is = null;
        byte[] buf = new byte[8192];
        int len;
        OutputStream os = null;
        try {
            File cacheDir = AppContextHolder.getContext().getExternalCacheDir();
            File apk = new File(cacheDir, version + ".apk");
            is = body.byteStream();
            body.contentLength();
            os = new BufferedOutputStream(new FileOutputStream(apk));
            while ((len = is.read(buf, 0, buf.length)) != -1) {
                os.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (is != null) is.close();
            if (os != null) os.close();
        }
    }

    /**
     * Emits a single 0 so the pipeline has an item to pass through beforeRequest; that value
     * reaches buildUpgradeRequest as accountId.
     */
    public Observable<UpgradeEntity> checkUpgrade(String pkg, long version, String channel) {
        return Observable.just(0)
                .compose(RxTransformers.beforeRequest())
                .flatMap(accountId -> buildUpgradeRequest(pkg, version, channel, accountId))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The version string only names the output file; version "abc" writes "abc.apk".
     */
    public Observable<Boolean> downloadApk(String url, String version) {
        return Observable.just(url)
                .compose(RxTransformers.beforeRequest())
                .flatMap(assetApi::downloadApk)
                .map(response -> writeApkToCache(version, response));
    }

}
