/*
 * OkHttp interceptor that adds a method taking a request with its response and returning a
 * response.
 */
package app.net;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public interface ResponseInterceptor extends Interceptor {
    Response intercept(Request request, Response response);
}
