/*
 * Checks a website against two remote services and turns either reply into an AXSResponse, emitted
 * on the io scheduler. searchWebsite posts the address as a form field and unwraps the returned
 * entity, while detectWebsite queries a second endpoint and builds the result from the text it
 * returns. Both first pass through a connectivity guard that turns the emission into a
 * NetworkErrorException when offline. One shared instance owns the Retrofit client, whose hostname
 * verifier admits only the hosts listed in the constructor.
 */
package app.phish;

import android.accounts.NetworkErrorException;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.gardelin.entity.AXSResponse;
import com.google.gson.Gson;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import app.network.HttpClientBuilder;

import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PhishChecker {

    /**
     * Host names accepted by verifyHost, compared ignoring case; the list is filled once in the
     * constructor.
     */
    private final List<String> hosts;
    private final PhishApi api;

    /**
     * Connectivity is sampled when compose runs, that is when searchWebsite or detectWebsite is
     * called, not when the result is subscribed.
     */
    private static <T> ObservableTransformer<T, T> guardNetwork() {
        return source -> checkNetwork(source);
    }

    private Retrofit createApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .hostnameVerifier((host, session) -> verifyHost(host, session))
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        // Only fields marked with Gson's Expose annotation are read from or written to JSON.
        Gson gson = new com.google.gson.GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        return new Retrofit.Builder()
                .baseUrl(HttpClientBuilder.serverUrl("https://phish.service.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .client(client)
                .build();
    }

    public static PhishChecker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ObservableSource<ResponseEntity<AXSResponse>> searchRemote(String url) {
        Map<String, String> params = new HashMap();
        params.put("url", url);
        return api.search(HttpClientBuilder.serverUrl("https://phish.service.example/API/SearchForDenglu1.aspx"), params);
    }

    /**
     * A missing data payload yields an empty AXSResponse, so the stream emits a value instead of
     * failing on null.
     */
    private static AXSResponse unwrapResponse(ResponseEntity<AXSResponse> response) {
        AXSResponse axsResponse = response.getData();
        return axsResponse == null ? new AXSResponse() : axsResponse;
    }

    private ObservableSource<String> detectRemote(String url) {
        return api.detect(HttpClientBuilder.serverUrl("https://phish2.service.example/Detect2v/"), url);
    }

    /**
     * The detect reply must be an integer as text: for example "1" gives result 1, while any other
     * text makes Integer.valueOf throw and the stream ends with that error. Apart from the website
     * name, the other fields are fixed placeholders.
     */
    private static AXSResponse buildResult(String website, String s) {
        AXSResponse response = new AXSResponse();
        response.result = Integer.valueOf(s);
        response.credibility = "None";
        response.websiteName = website;
        response.grade = "None";
        return response;
    }

    private static ObservableSource networkError(Object throwable) {
        return Observable.error(new NetworkErrorException());
    }

    // Replaces every emission with a NetworkErrorException while offline.
    private static ObservableSource checkNetwork(Observable source) {
        return !NetworkUtils.isNetworkConnected() ? source.flatMap(v -> {
            return networkError(v);
        }) : source;
    }

    // Accepts a host only if it is one of the known service hosts and the session's certificate matches it.
    private boolean verifyHost(String host, SSLSession session) {
        // Example: host "PHISH2.service.example" matches the second entry, and then the platform
        // default verifier checks it against the certificate. A host that matches no entry returns
        // false without that check.
        Iterator iterator = hosts.iterator();

        String domain;
        do {
            if (!iterator.hasNext()) {
                return false;
            }

            domain = (String) iterator.next();
        } while (!domain.equalsIgnoreCase(host));

        return HttpsURLConnection.getDefaultHostnameVerifier().verify(host, session);
    }

    public Observable<AXSResponse> searchWebsite(String website) {
        return Observable.just(website)
                .compose(guardNetwork())
                .flatMap(v -> searchRemote(v))
                .map(v -> unwrapResponse(v))
                .subscribeOn(Schedulers.io());
    }

    public Observable<AXSResponse> detectWebsite(String website) {
        return Observable.just(website)
                .compose(guardNetwork())
                .flatMap(v -> detectRemote(v))
                .map(v -> buildResult(website, v))
                .subscribeOn(Schedulers.io());
    }

    /**
     * hosts is assigned before createApi runs, and the client's verifier reads this list on every
     * handshake.
     */
    private PhishChecker() {
        hosts = new ArrayList();
        hosts.add("phish.service.example");
        hosts.add("phish2.service.example");
        api = createApi().create(PhishApi.class);
    }

    /**
     * JVM class initialization builds the instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final PhishChecker INSTANCE = new PhishChecker();
    }

}
