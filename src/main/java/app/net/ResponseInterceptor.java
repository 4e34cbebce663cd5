package app.net;

import okhttp3.d_2;
import okhttp3.g0_2;
import okhttp3.k0_2;

/**
 * An OkHttp interceptor that can also post-process a response.
 */
public interface ResponseInterceptor extends d_2 {
    /**
     * Gets the request and its response, and returns the response to use.
     */
    g0_2 intercept(k0_2 request, g0_2 response);
}
