package app.network.converter;

import androidx.annotation.Nullable;

import com.cn.telbetec.denglu.data.api.AppException;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.j0_2;

import retrofit2.a0_2;
import retrofit2.h_2;

/**
 * Converter factory that refuses response bodies whose declared length is zero.
 */
public class NonEmptyBodyConverterFactory extends h_2.a_2 {

    /**
     * An unknown length is reported as -1, so chunked bodies pass through unchecked.
     */
    private static Object convertNonEmpty(h_2 converter, j0_2 body) throws IOException {
        if (body.contentLength() == 0L) {
            throw new AppException("0-Byte Response Body!");
        }
        return converter.a(body);
    }

    // Delegates to the next converter, rejecting empty bodies first.
    @Override
    @Nullable
    public h_2<j0_2, ?> d(Type type, Annotation[] annotations, a0_2 retrofit) {
        // Looks up the converter registered after this factory, so this one must be added before
        // the converter it wraps.
        h_2 response = retrofit.f(this, type, annotations);
        return body -> convertNonEmpty(response, body);
    }
}
