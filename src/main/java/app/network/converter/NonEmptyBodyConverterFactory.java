/*
 * Retrofit converter factory that wraps the next registered response-body converter, so that a
 * body declaring zero length fails with AppException instead of being parsed.
 */
package app.network.converter;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.data.api.AppException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class NonEmptyBodyConverterFactory extends Converter.Factory {

    /**
     * Only an exact length of 0 is rejected. OkHttp reports -1 when the length is unknown, so such
     * bodies still reach the delegate converter.
     */
    private static Object convertNonEmpty(Converter<ResponseBody, ?> converter, ResponseBody body) throws IOException {
        if (body.contentLength() == 0L) {
            throw new AppException("0-Byte Response Body!");
        }
        return converter.convert(body);
    }

    // Delegates to the next converter, rejecting empty bodies first.
    @Override
    @Nullable
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        Converter<ResponseBody, ?> response = retrofit.nextResponseBodyConverter(this, type, annotations);
        return body -> convertNonEmpty(response, body);
    }
}
