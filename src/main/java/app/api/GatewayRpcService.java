package app.api;

import com.cn.telbetec.denglu.entity.NulsSignHex;
import com.google.gson.JsonObject;

import api.NulsSignApi;

import app.network.HttpClientBuilder;

import app.util.JsonRequestBodies;

import fa.d_2;
import fa.e_2;

import ha.a_2;

import java.util.Random;

import app.rx.RxTransformers;

import okhttp3.RequestBody;

public class GatewayRpcService {

    private final NulsSignApi api = new HttpClientBuilder()
            .setBaseUrl("https://wallet.nuls.io/")
            .setModernTlsOnly(true)
            .build()
            .b(NulsSignApi.class);

    private GatewayRpcService() {
    }

    private RequestBody buildRpcRequest(String method, JsonObject params) {
        Random random = new Random();
        JsonObject object = new JsonObject();
        object.addProperty("jsonrpc", "2.0");
        object.addProperty("method", method);
        object.addProperty("id", random.nextInt(10000));
        object.add("params", params);
        return JsonRequestBodies.createJsonRequestBody(object.toString());
    }

    private String resolveBaseUrl(String url) {
        if (url.equals("/api")) {
            return "https://wallet.nuls.io/".concat("api/");
        }
        return url;
    }

    private static class RpcHolder {
        private static final GatewayRpcService INSTANCE = new GatewayRpcService();
    }

    public static GatewayRpcService getInstance() {
        return RpcHolder.INSTANCE;
    }

    private e_2 getData(JsonObject params, String url) {
        return api.signHex(url, buildRpcRequest("getData", params));
    }

    private e_2 postData(JsonObject params, String url) {
        return api.submitTransaction(url, buildRpcRequest("commitData", params));
    }

    private e_2 commitData(JsonObject params, String url) {
        return api.submitRawData(url, buildRpcRequest("commitData", params));
    }

    private static Boolean acceptGet(String originalId) {
        return Boolean.valueOf(true);
    }

    private static Boolean acceptCommit(String input) {
        return Boolean.valueOf(true);
    }

    public d_2<NulsSignHex> getSignHex(String gateWayUrl, String originalId) {
        JsonObject params = new JsonObject();
        params.addProperty("key", originalId);
        return d_2.z(resolveBaseUrl(gateWayUrl))
                .c(RxTransformers.requireNetwork())
                .s(url -> getData(params, url))
                .c(RxTransformers.unwrapRpcResponse())
                .C(a_2.a());
    }

    public d_2<Boolean> setKeyValue(String gateWayUrl, String originalId, String address) {
        JsonObject params = new JsonObject();
        params.addProperty("address", address);
        params.addProperty("terminal", "KeyVault");
        JsonObject finalParams = new JsonObject();
        finalParams.addProperty("key", originalId);
        finalParams.add("value", params);
        return d_2.z(resolveBaseUrl(gateWayUrl))
                .c(RxTransformers.requireNetwork())
                .s(url -> postData(finalParams, url))
                .c(RxTransformers.unwrapRpcResponse())
                .A(response -> acceptGet(response))
                .C(a_2.a());
    }

    public d_2<Boolean> setKeyValueSigned(String gateWayUrl, String tx, String pubKey, String signHex) {
        JsonObject params = new JsonObject();
        JsonObject value = new JsonObject();
        value.addProperty("pubkey", pubKey);
        value.addProperty("signData", signHex);
        params.addProperty("key", tx);
        params.add("value", value);
        return d_2.z(resolveBaseUrl(gateWayUrl))
                .c(RxTransformers.requireNetwork())
                .s(url -> commitData(params, url))
                .c(RxTransformers.unwrapRpcResponse())
                .A(response -> acceptCommit(response))
                .C(a_2.a());
    }
}
