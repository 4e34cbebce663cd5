/*
 * Sends JSON-RPC 2.0 calls to a wallet gateway and returns the results as RxJava Observables
 * delivered on the Android main thread. Each public method builds a params object and resolves the
 * gateway URL. It passes that URL through RxTransformers.beforeRequest, issues the call inside
 * flatMap, and then unwraps the reply with RxTransformers.unwrapRpcResponse. One API proxy serves
 * every call, and the holder class makes the service itself a single shared instance.
 */
package app.api;

import io.reactivex.rxjava3.schedulers.Schedulers;
import com.cn.telbetec.denglu.entity.NulsResponse;
import com.cn.telbetec.denglu.entity.NulsSignHex;
import com.google.gson.JsonObject;

import api.NulsSignApi;

import app.network.HttpClientBuilder;

import app.util.JsonRequestBodies;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.Random;

import rx.RxTransformers;

import okhttp3.RequestBody;

public class GatewayRpcService {

    /**
     * Built once when the singleton is constructed, with a fixed base host and
     * setModernTlsOnly(true); each call still passes its own URL to the API method.
     */
    private final NulsSignApi api = new HttpClientBuilder()
            .setBaseUrl("https://wallet.nuls.io/")
            .setModernTlsOnly(true)
            .build()
            .create(NulsSignApi.class);

    private GatewayRpcService() {
    }

    /**
     * Wraps params in a JSON-RPC 2.0 envelope whose id is a fresh random integer from 0 to 9999,
     * so ids can repeat across calls. For example, method "getData" with params {"key":"abc"}
     * becomes {"jsonrpc":"2.0","method":"getData","id":<0..9999>,"params":{"key":"abc"}}.
     */
    private RequestBody buildRpcRequest(String method, JsonObject params) {
        Random random = new Random();
        JsonObject object = new JsonObject();
        object.addProperty("jsonrpc", "2.0");
        object.addProperty("method", method);
        object.addProperty("id", random.nextInt(10000));
        object.add("params", params);
        return JsonRequestBodies.createJsonRequestBody(object.toString());
    }

    /**
     * Only the exact string "/api" is rewritten, to what HttpClientBuilder.serverUrl returns for
     * the fixed host plus "api/". Any other value, including "/api/", is returned unchanged, and a
     * null url throws NullPointerException from equals.
     */
    private String resolveBaseUrl(String url) {
        if (url.equals("/api")) {
            return HttpClientBuilder.serverUrl("https://wallet.nuls.io/".concat("api/"));
        }
        return url;
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, and JVM class
     * initialization guarantees this happens once even under concurrent calls.
     */
    private static class RpcHolder {
        private static final GatewayRpcService INSTANCE = new GatewayRpcService();
    }

    public static GatewayRpcService getInstance() {
        return RpcHolder.INSTANCE;
    }

    private ObservableSource<NulsResponse<NulsSignHex>> getData(JsonObject params, String url) {
        return api.signHex(url, buildRpcRequest("getData", params));
    }

    private ObservableSource<NulsResponse<String>> postData(JsonObject params, String url) {
        return api.submitTransaction(url, buildRpcRequest("commitData", params));
    }

    private ObservableSource<NulsResponse<String>> commitData(JsonObject params, String url) {
        return api.submitRawData(url, buildRpcRequest("commitData", params));
    }

    private static Boolean acceptGet(String originalId) {
        return Boolean.valueOf(true);
    }

    private static Boolean acceptCommit(String input) {
        return Boolean.valueOf(true);
    }

    /**
     * Asks the gateway for the sign data stored under originalId by sending {"key": originalId}.
     */
    public Observable<NulsSignHex> getSignHex(String gateWayUrl, String originalId) {
        JsonObject params = new JsonObject();
        params.addProperty("key", originalId);
        return Observable.just(resolveBaseUrl(gateWayUrl))
                .compose(RxTransformers.beforeRequest())
                .flatMap(url -> getData(params, url))
                .compose(RxTransformers.unwrapRpcResponse())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Stores address under originalId as {"key": originalId, "value": {"address": address,
     * "terminal": fixed tag}}, and maps the unwrapped reply to a Boolean.
     */
    public Observable<Boolean> setKeyValue(String gateWayUrl, String originalId, String address) {
        JsonObject params = new JsonObject();
        params.addProperty("address", address);
        params.addProperty("terminal", "KeyVault");
        JsonObject finalParams = new JsonObject();
        finalParams.addProperty("key", originalId);
        finalParams.add("value", params);
        return Observable.just(resolveBaseUrl(gateWayUrl))
                .compose(RxTransformers.beforeRequest())
                .flatMap(url -> postData(finalParams, url))
                .compose(RxTransformers.unwrapRpcResponse())
                .map(response -> acceptGet(response))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends tx as the key, with the public key and signature hex nested under "value". This method
     * goes through submitRawData rather than submitTransaction.
     */
    public Observable<Boolean> setKeyValueSigned(String gateWayUrl, String tx, String pubKey, String signHex) {
        JsonObject params = new JsonObject();
        JsonObject value = new JsonObject();
        value.addProperty("pubkey", pubKey);
        value.addProperty("signData", signHex);
        params.addProperty("key", tx);
        params.add("value", value);
        return Observable.just(resolveBaseUrl(gateWayUrl))
                .compose(RxTransformers.beforeRequest())
                .flatMap(url -> commitData(params, url))
                .compose(RxTransformers.unwrapRpcResponse())
                .map(response -> acceptCommit(response))
                .observeOn(AndroidSchedulers.mainThread());
    }
}
