/*
 * Reusable RxJava steps that request chains pass to compose: a connectivity gate, unwrapping of
 * the two reply envelopes into their data, a minimum-duration hold and scheduler placement. Each
 * method builds a fresh transformer that keeps no state beyond the values captured when it is
 * created. The gate acts at subscription time. The unwrapping steps turn a failed reply into an
 * error signal. The thread steps decide where the upstream subscribes and where items arrive.
 */
package rx;

import com.cn.telbetec.denglu.data.api.ApiException;
import com.cn.telbetec.denglu.data.api.NetErrorException;
import com.cn.telbetec.denglu.data.api.NulsApiException;
import com.cn.telbetec.denglu.entity.NulsResponse;
import com.cn.zenlenix.entity.ResponseEntity;

import java.util.concurrent.TimeUnit;

import app.util.NetworkUtils;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableTransformer;
import io.reactivex.rxjava3.schedulers.Schedulers;

/** Steps shared by the request chains. */
public class RxTransformers {

    /** Fails the chain with NetErrorException, at subscription, when the device is offline. */
    public static <T> ObservableTransformer<T, T> beforeRequest() {
        // defer re-reads the connection state on every subscription, so a retried or re-subscribed
        // chain checks again rather than reusing the answer from when the transformer was built.
        return upstream -> Observable.defer(() -> NetworkUtils.isNetworkConnected()
                ? upstream : Observable.<T>error(new NetErrorException()));
    }

    /**
     * Turns the server's reply into its data: a reply that is not a success fails the chain with
     * an ApiException carrying the server's code and message; a success without data completes empty.
     */
    public static <T> ObservableTransformer<ResponseEntity<T>, T> afterRequest() {
        return upstream -> upstream.flatMap(entity -> {
            if (!entity.isSuccess()) {
                return Observable.error(new ApiException(entity));
            }
            T data = entity.getData();
            // RxJava 3 rejects null items, so a success without data completes empty and
            // downstream onNext is never called.
            return data == null ? Observable.<T>empty() : Observable.just(data);
        });
    }

    /**
     * Holds each item back until at least minMillis have passed since startMillis, so a quick
     * reply does not flash the loading dialog.
     */
    public static <T> ObservableTransformer<T, T> minDuration(long startMillis, long minMillis) {
        return upstream -> upstream.concatMap(item -> {
            // Example: startMillis 1000, minMillis 500 and an item at 1200 give a wait of 300, so
            // the item arrives at 1500. An item at 1600 gives -100 and passes at once.
            long wait = startMillis + minMillis - System.currentTimeMillis();
            // concatMap waits for each delayed item before taking the next, so order is kept.
            // delay without a scheduler emits on RxJava's computation scheduler, so a later
            // observeOn decides the delivery thread.
            return wait > 0 ? Observable.just(item).delay(wait, TimeUnit.MILLISECONDS)
                    : Observable.just(item);
        });
    }

    /** Runs the chain on the I/O scheduler and delivers its results on the main thread. */
    public static <T> ObservableTransformer<T, T> ioMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Starts the chain, at subscription, on the I/O scheduler. */
    public static <T> ObservableTransformer<T, T> onStart() {
        // Unlike ioMain, this leaves delivery on the I/O thread unless a later observeOn moves it.
        return upstream -> upstream.subscribeOn(Schedulers.io());
    }

    /**
     * Turns a JSON-RPC reply into its result: a reply with an error or without a result fails the
     * chain with a NulsApiException carrying it.
     */
    public static <T> ObservableTransformer<NulsResponse<T>, T> unwrapRpcResponse() {
        return upstream -> upstream.flatMap(response -> response.isSuccess()
                ? Observable.just(response.result) : Observable.<T>error(new NulsApiException(response)));
    }
}
