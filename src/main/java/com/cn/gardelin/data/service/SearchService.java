/*
 * Singleton that builds a suggestion URL from the chosen engine's prefix and the URL-encoded
 * query, fetches it with one shared OkHttp client, and emits the raw body as a single string.
 * Nothing is sent until subscription, and each subscription makes a new request.
 */
package com.cn.gardelin.data.service;

import com.cn.gardelin.data.local.BrowseSettings;

import java.net.URLEncoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Search suggestions of the chosen search engine (BrowseSettings' engine, in the order of
 * BrowseWebView's engines): the engine's answer for the typed words, as it sends it.
 */
public class SearchService {
    /**
     * The order must match the engine indices stored by BrowseSettings.setEngine; index 0 is the
     * default engine.
     */
    private static final String[] SUGGESTION_URLS = new String[]{
            "https://suggestion.baidu.com/su?wd=",
            "https://www.sogou.com/suggnew/ajajjson?type=web&key=",
            "https://api.bing.com/osjson.aspx?query=",
            "https://suggestqueries.google.com/complete/search?client=firefox&q="
    };
    private static SearchService instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized SearchService getInstance() {
        if (instance == null) {
            instance = new SearchService();
        }
        return instance;
    }

    /** Asks on an io thread; the answer comes back on the main thread. */
    public Observable<String> fetchSuggestion(String query) {
        return Observable.fromCallable(() -> {
            // The engine index is read inside the callable, so a changed setting applies to the
            // next subscription. URLEncoder uses form encoding, so "a b" becomes "a+b".
            String url = SUGGESTION_URLS[BrowseSettings.getInstance().getEngine()] + URLEncoder.encode(query, "UTF-8");
            // try-with-resources closes the response. A network failure throws IOException, which
            // fromCallable delivers as onError.
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                return response.body() == null ? "" : response.body().string();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
