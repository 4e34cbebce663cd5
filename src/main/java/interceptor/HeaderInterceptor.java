/*
 * An OkHttp interceptor that copies a shared header map onto every outgoing request.
 */
package interceptor;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the given headers to every request; the map is read on each request, so entries put into it
 * later are sent too.
 */
public class HeaderInterceptor implements Interceptor {

    /**
     * The map is held by reference, not copied, which is what lets later entries reach requests.
     */
    private final Map<String, String> headers;

    public HeaderInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request.Builder builder = chain.request().newBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header replaces a header of the same name the request already carries, so the map's
            // value wins.
            builder.header(header.getKey(), header.getValue());
        }
        return chain.proceed(builder.build());
    }
}
