/*
 * Creates and caches the OpenService API proxy. Its base URL and host filter come from encrypted
 * preferences when a usable pair is stored there, and from fixed defaults otherwise. getService
 * returns the cached proxy, or on first use reads the preferences and calls initService.
 * initService replaces the cached field and can also be called directly to switch endpoints.
 */
package app.api;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.cn.telbetec.denglu.data.net.service.OpenService;

import app.crypto.TeeKeyStore;
import app.network.HttpClientBuilder;
import app.util.AppContextHolder;

import java.util.HashMap;
import java.util.Map;

public class OpenServiceProvider {

    private OpenService service;

    @NonNull
    public OpenService createOpenService(@NonNull String baseUrl, @NonNull String hostFilter) {
        // Client headers are rebuilt on every call from the app context, version code and SDK
        // level; appId is always "1".
        Map<String, String> headers = new HashMap<>();
        headers.put("platform", "Android");
        headers.put("packageName", AppContextHolder.getContext().getPackageName());
        headers.put("appVersionCode", String.valueOf(AppContextHolder.getVersionCode()));
        headers.put("appId", String.valueOf(1));
        headers.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));

        return new HttpClientBuilder()
                // 设置地址
                .setBaseUrl(baseUrl)
                // 启用缓存
                .setCacheEnabled(true)
                // 添加返回头
                .enableHeaders()
                // 支持 gson
                .setGsonEnabled(true)
                // 设置实时添加请求头
                .setHeaders(headers)
                // 添加地址过滤器
                .addHostFilter(hostFilter)
                // 构建
                .build()
                // 具体服务
                .create(OpenService.class);
    }

    public void initService(@NonNull String baseUrl, @NonNull String hostFilter) {
        service = createOpenService(baseUrl, hostFilter);
    }

    public void initDefaultService() {
        initService("https://open.keyvaultnet.example/", "open.keyvaultnet.example");
    }

    @NonNull
    @WorkerThread
    public OpenService getService() {
        if (service != null) {
            return service;
        }

        // Keys "0" and "2" hold the stored URL and host filter, and key "1" holds a flag allowing
        // their use. Missing entries read as empty or false.
        SharedPreferences prefs = TeeKeyStore.openEncryptedPrefs(AppContextHolder.getContext(), "qwquwerjfh78");
        String apiUrl = prefs.getString("0", "");
        String apiHostFilter = prefs.getString("2", "");
        boolean available = prefs.getBoolean("1", false);

        // Falls back to the defaults when the flag is false or either string is empty. For
        // example, a true flag with a URL but an empty host filter still selects the defaults.
        if (!available || TextUtils.isEmpty(apiUrl) || TextUtils.isEmpty(apiHostFilter)) {
            initDefaultService();
        } else {
            initService(apiUrl, apiHostFilter);
        }
        return service;
    }
}
