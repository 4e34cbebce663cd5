/*
 * An OkHttp interceptor that adds identity and signature headers to each request before passing it
 * on. intercept takes one timestamp, signs the request line with it through sign, and sets the
 * headers. sign parses the private key again on every call and turns any key or signature failure
 * into an IOException.
 */
package interceptor;

import androidx.annotation.NonNull;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs every request with the client's RSA key: keys[0] is the private key (Base64 PKCS#8),
 * keys[1] the public key (Base64 X.509). The request carries the public key, the key id, a
 * timestamp and a SHA256withRSA signature of "METHOD URL TIMESTAMP".
 */
public class CertificateInterceptor implements Interceptor {

    private final String[] keys;
    private final String keyId;

    public CertificateInterceptor(String[] keys, String keyId) {
        this.keys = keys;
        this.keyId = keyId;
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        final Request request = chain.request();
        // One timestamp string serves both the header and the signed text, so the server can
        // rebuild exactly what was signed.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        // header replaces any value the request already had under these names.
        final Request.Builder builder = request.newBuilder()
                .header("Client-Public-Key", keys[1])
                .header("Client-Timestamp", timestamp)
                .header("Client-Signature", sign(request.method() + " " + request.url() + " " + timestamp));
        // Without a key id the header is left out rather than sent empty.
        if (keyId != null) {
            builder.header("Client-Key-Id", keyId);
        }
        return chain.proceed(builder.build());
    }

    private String sign(String text) throws IOException {
        try {
            final PrivateKey privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(keys[0], Base64.NO_WRAP)));
            final Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // IllegalArgumentException comes from Base64.decode on bad input. Both kinds of
            // failure become an IOException, the failure an interceptor may throw, so the call
            // fails through OkHttp's normal error path.
            throw new IOException("cannot sign request", e);
        }
    }
}
