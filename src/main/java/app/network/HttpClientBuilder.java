/*
 * Collects network options through chained setters and turns them, in build(), into one
 * OkHttpClient and the Retrofit instance that uses it. build() applies pinning, header and
 * client-certificate interceptors, a custom trust manager, host-filter verification and TLS specs,
 * then retry, DNS and timeout settings, then Retrofit converters, the RxJava3 call adapter and a
 * base URL passed through serverUrl. The OkHttp and Retrofit builders live in fields, so a second
 * build() call adds the same interceptors and factories again; configure first, then build once.
 */
package app.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.network.converter.NonEmptyBodyConverterFactory;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

import interceptor.CertificateInterceptor;

import network.HttpClientFactory;
import interceptor.HeaderInterceptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.ConnectionSpec;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import io.reactivex.rxjava3.schedulers.Schedulers;

public final class HttpClientBuilder {
    /**
     * Hostname suffixes; when any are present, build() replaces the default hostname verifier with
     * matchesHostFilter.
     */
    private final List<String> hostFilters;
    private final OkHttpClient.Builder okHttpBuilder;
    private final Retrofit.Builder retrofitBuilder;
    /**
     * Only read by build(), as the value for OkHttp's retryOnConnectionFailure.
     */
    private boolean cacheEnabled;
    private CertificateInterceptor clientCertificate;
    private X509TrustManager trustManager;
    private boolean headersEnabled;
    private String baseUrl;
    private boolean modernTlsOnly;
    private String host;
    private String[] pins;
    private boolean rxJavaEnabled;
    private boolean useGson;
    private Map<String, String> headers;

    public static final String[] CERT_PINS = {
            "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="
    };

    /**
     * Defaults: retries on, RxJava adapter on the io scheduler, default Gson, no header map;
     * modernTlsOnly starts false as a plain boolean field.
     */
    public HttpClientBuilder(){
        this.useGson=false;
        this.cacheEnabled=true;
        this.headersEnabled=false;
        this.retrofitBuilder = new Retrofit.Builder();
        this.okHttpBuilder = new OkHttpClient.Builder();
        this.hostFilters = new ArrayList<>();
        this.rxJavaEnabled=true;
    }

    public HttpClientBuilder addHostFilter(@NonNull String hostEndsWith) {
        this.hostFilters.add(hostEndsWith);

        return this;
    }

    //-- Builder. ---------------------------------------------------------------------------------
    public HttpClientBuilder setBaseUrl(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;

        return this;
    }


    /** Build actual http client. */
    public Retrofit build() {
        // Security.
        if (!TextUtils.isEmpty(host)) {
            // Pinning needs both a non-empty host and at least one pin; each pin is registered for
            // that single host, so other hosts are not pinned.
            if (pins != null && pins.length > 0) {
                CertificatePinner.Builder builder = new CertificatePinner.Builder();
                for (String pin : pins) {
                    builder.add(host, pin);
                }
                okHttpBuilder.certificatePinner(builder.build());
            }
        }

        // Headers.
        if (headersEnabled && this.headers == null) {
            this.headers = new HashMap<>();
        }
        if (this.headers != null && this.headers.size() > 0) {
            final HeaderInterceptor headerInterceptor = new HeaderInterceptor(headers);
            okHttpBuilder.addInterceptor(headerInterceptor);
        }

        // Application interceptors run in the order added, so the client-certificate interceptor
        // sees requests after the header interceptor.
        if (this.clientCertificate != null) {
            okHttpBuilder.addInterceptor(clientCertificate);
        }
        // The trust manager goes to OkHttp together with the socket factory built from it, so both
        // rely on the same certificate checks.
        if (this.trustManager != null) {
            okHttpBuilder.sslSocketFactory(HttpClientFactory.createSslSocketFactory(trustManager), trustManager);
        }

        // Special validation rules if filters configured
        if (hostFilters.size() > 0) {
            okHttpBuilder.hostnameVerifier((hostname, session) -> matchesHostFilter(hostname, session));
        }

        if (modernTlsOnly) {
            okHttpBuilder.connectionSpecs(Collections.singletonList(ConnectionSpec.MODERN_TLS));
        }
        // connectionSpecs replaces the list rather than appending, so with the property set this
        // overrides the MODERN_TLS-only list above.
        if (modernTlsOnly && !TextUtils.isEmpty(System.getProperty("denglu.server"))) {
            // the stub server that denglu.server names speaks plain HTTP on 127.0.0.1
            okHttpBuilder.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT));
        }

        // retryOnConnectionFailure(false) stops OkHttp from silently retrying a failed connection.
        // DNS, connect and read each have their own limit: 10 s, 10 s and 20 s.
        OkHttpClient.Builder baseClient = okHttpBuilder
                .retryOnConnectionFailure(this.cacheEnabled)
                .dns(new TimeoutDns(10));

        OkHttpClient okHttpClient = baseClient.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        // An empty or unset base URL falls back to the fixed default before serverUrl rewrites it.
        if (TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = "https://api.example/V6/";
        }

        // Retrofit asks converter factories in the order added, so this one gets the first chance
        // at each body type, ahead of Gson.
        retrofitBuilder.addConverterFactory(new NonEmptyBodyConverterFactory());

        // true selects a Gson that reads and writes only fields marked @Expose; false uses Gson's
        // defaults.
        if (useGson) {
            // Add the Gson-Converter to the Retrofit builder with a customized Gson instance.
            Gson customizedGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(customizedGson));
        } else {
            // Add the Gson-Converter to the Retrofit builder with default settings.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        }

        // Both branches add the RxJava3 adapter: true makes calls subscribe on the io scheduler,
        // false leaves them running on whatever thread subscribes.
        if (rxJavaEnabled) {
            // Make client RxJava ready.
            retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()));
        } else {
            retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create());
        }

        return retrofitBuilder.baseUrl(serverUrl(this.baseUrl))
                .client(okHttpClient)
                .build();
    }

    /**
     * The first filter that is a suffix of hostname decides, by the default verifier's answer; a
     * hostname matching no filter is rejected with false.
     */
    private boolean matchesHostFilter(String hostname, SSLSession session) {
        boolean result = false;
        for (String filter : this.hostFilters) {
            // The test is hostname.endsWith(filter), so a filter entry must be a suffix of the
            // hostname; a match still needs to pass the default verifier.
            if (hostname.endsWith(filter)) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
        return result;
    }

    /**
     * With the system property denglu.server set to the stub server's base URL, a URL the code
     * names, https://HOST/PATH, becomes BASE/HOST/PATH there; unset, the URL stays as it is. A URL
     * of this machine (a self-hosted server that the user entered) stays as it is too.
     */
    public static String serverUrl(String url) {
        // With the property set to BASE, BASE and BASE/ give the same result, since the slash is
        // added only when missing; only the leading scheme is replaced. A loopback URL, with or
        // without a port or path, and a null url come back unchanged.
        final String server = System.getProperty("denglu.server");
        if (TextUtils.isEmpty(server) || url == null || url.matches("^https?://(127\\.0\\.0\\.1|localhost)([:/].*)?$")) {
            return url;
        }
        return url.replaceFirst("^https?://", server.endsWith("/") ? server : server + "/");
    }

    public HttpClientBuilder setModernTlsOnly(boolean modernTlsOnly) {
        this.modernTlsOnly = modernTlsOnly;
        return this;
    }

    public HttpClientBuilder setRxJavaEnabled(boolean rxJavaEnabled) {
        this.rxJavaEnabled = rxJavaEnabled;

        return this;
    }

    public HttpClientBuilder setGsonEnabled(boolean useGsonSerializeNulls) {
        this.useGson = useGsonSerializeNulls;

        return this;
    }

    /**
     * The map is stored as given, not copied, so entries added to it before build() are included.
     */
    public HttpClientBuilder setHeaders(@NonNull Map<String, String> headers) {
        this.headers = headers;

        return this;
    }

    public HttpClientBuilder enableHeaders() {
        this.headersEnabled = true;

        return this;
    }

    public HttpClientBuilder setCacheEnabled(boolean enabled) {
        this.cacheEnabled = enabled;

        return this;
    }

    /**
     * Builds the interceptor at once; a later call of either overload replaces it, and this
     * overload keeps any trust manager set earlier.
     */
    public HttpClientBuilder setClientCertificate(String[] keystoreResourceId, String password) {
        this.clientCertificate = new CertificateInterceptor(keystoreResourceId, password);

        return this;
    }

    /** Signs requests with keys (as above, without a key id) and checks servers with trustManager. */
    public HttpClientBuilder setClientCertificate(String[] keys, X509TrustManager trustManager) {
        this.clientCertificate = new CertificateInterceptor(keys, null);
        this.trustManager = trustManager;

        return this;
    }
}
