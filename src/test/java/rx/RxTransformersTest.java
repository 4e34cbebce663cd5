/*
 * Feeds replies that Gson parses into ResponseEntity<String> through RxTransformers.afterRequest,
 * and checks the three outcomes. Code 1 with data emits the data and completes. Code 1 without
 * data completes with no values. Code 0 fails with an ApiException that carries code 0 and whose
 * message ends with the server's msg.
 */
package rx;

import com.cn.telbetec.denglu.data.api.ApiException;
import com.cn.zenlenix.entity.ResponseEntity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import io.reactivex.rxjava3.core.Observable;

/** The server's reply decides a request's result: data, an empty success, or its error with its code. */
public class RxTransformersTest {
    private static ResponseEntity<String> reply(String json) {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson fills data as a
        // String rather than an untyped value.
        return new Gson().fromJson(json, new TypeToken<ResponseEntity<String>>() {}.getType());
    }

    @Test
    public void afterRequestTurnsRepliesIntoDataOrError() {
        Observable.just(reply("{\"code\":1,\"data\":\"token\"}"))
                .compose(RxTransformers.afterRequest())
                .test().assertValues("token").assertComplete();

        Observable.just(reply("{\"code\":1}"))
                .compose(RxTransformers.afterRequest())
                .test().assertNoValues().assertComplete();

        Observable.just(reply("{\"code\":0,\"msg\":\"wrong password\"}"))
                .compose(RxTransformers.afterRequest())
                .test().assertError(e -> e instanceof ApiException && ((ApiException) e).getCode() == 0
                        && e.getMessage().endsWith("wrong password"));
    }
}
