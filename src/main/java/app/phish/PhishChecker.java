package app.phish;

import android.accounts.NetworkErrorException;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.gardelin.entity.AXSResponse;
import com.google.gson.e_2;

import fa.d_2;
import fa.f_2;

import ic.g_2;

import app.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.e0_2;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.a0_2;

/**
 * Checks a site against two remote phishing lookup services and maps either answer to an
 * AXSResponse; one shared instance per process.
 */
public class PhishChecker {

    private final List<String> hosts;
    private final PhishApi api;

    private static <T> f_2<T, T> guardNetwork() {
        return source -> checkNetwork(source);
    }

    private a0_2 createApi() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.d(HttpLoggingInterceptor.Level.BODY);

        // Hostname verification accepts only the hosts listed in the constructor, so a request to
        // any other HTTPS host fails its handshake.
        e0_2 client = new e0_2.b_2()
                .a(logging)
                .j((host, session) -> verifyHost(host, session))
                .m(true)
                .f(15, TimeUnit.SECONDS)
                .l(15, TimeUnit.SECONDS)
                .n(15, TimeUnit.SECONDS)
                .d();

        // The Gson instance built here is the one handed to the converter factory on the Retrofit
        // builder below.
        e_2 gson = new com.google.gson.f_2()
                .d()
                .b();

        return new a0_2.b_2()
                .c("https://phish.service.example/")
                .b(jc.a_2.g(gson))
                .a(g_2.d())
                .g(client)
                .e();
    }

    public static PhishChecker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private fa.e_2<ResponseEntity<AXSResponse>> searchRemote(String url) {
        Map<String, String> params = new HashMap();
        params.put("url", url);
        return api.search("https://phish.service.example/API/SearchForDenglu1.aspx", params);
    }

    private static AXSResponse unwrapResponse(ResponseEntity<AXSResponse> response) {
        AXSResponse axsResponse = response.getData();
        return axsResponse == null ? new AXSResponse() : axsResponse;
    }

    private fa.e_2<String> detectRemote(String url) {
        return api.detect("https://phish2.service.example/Detect2v/", url);
    }

    /**
     * Throws NumberFormatException when the detect body is not a decimal integer, including an
     * empty body; the error reaches the subscriber.
     */
    private static AXSResponse buildResult(String website, String s) {
        AXSResponse response = new AXSResponse();
        response.result = Integer.valueOf(s);
        response.credibility = "None";
        response.websiteName = website;
        response.grade = "None";
        return response;
    }

    /**
     * The emitted value is ignored; every offline emission becomes the same error.
     */
    private static fa.e_2 networkError(Object throwable) {
        return d_2.p(new NetworkErrorException());
    }

    // Replaces every emission with a NetworkErrorException while offline.
    private static fa.e_2 checkNetwork(d_2 source) {
        return !NetworkUtils.isNetworkConnected() ? source.s(v -> {
            return networkError(v);
        }) : source;
    }

    // Accepts a host only if it is one of the known service hosts and the session's certificate matches it.
    private boolean verifyHost(String host, SSLSession session) {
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

    /**
     * Runs the form-encoded search, subscribing on the a_2 scheduler; a null data field yields an
     * empty AXSResponse rather than null.
     */
    public d_2<AXSResponse> searchWebsite(String website) {
        return d_2.z(website)
                .c(guardNetwork())
                .s(v -> searchRemote(v))
                .A(v -> unwrapResponse(v))
                .M(xa.a_2.b());
    }

    /**
     * Uses the plain-text detect endpoint; grade and credibility are always "None" since this
     * service returns only a number.
     */
    public d_2<AXSResponse> detectWebsite(String website) {
        return d_2.z(website)
                .c(guardNetwork())
                .s(v -> detectRemote(v))
                .A(v -> buildResult(website, v))
                .M(xa.a_2.b());
    }

    /**
     * The constructor must fill hosts before createApi, because the verifier reads that list.
     */
    private PhishChecker() {
        hosts = new ArrayList();
        hosts.add("phish.service.example");
        hosts.add("phish2.service.example");
        api = createApi().b(PhishApi.class);
    }

    private static class InstanceHolder {
        private static final PhishChecker INSTANCE = new PhishChecker();
    }

}
