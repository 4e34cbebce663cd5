/*
 * Wraps the DYN wallet HTTP service in RxJava streams. Each call builds a request map and passes
 * it through RxTransformers.beforeRequest, the service and then afterRequest. Most calls run on
 * the io scheduler and deliver on the main thread, but queryTxPage leaves threading to its caller.
 * importWallet also stores the returned wallet locally through DataCenter. SingletonHolder makes
 * one instance lazily, and the constructor builds the service it uses.
 */
package app.api;

import androidx.annotation.NonNull;

import app.database2.DataCenter;
import app.network.HttpClientBuilder;

import com.cn.telbetec.denglu.entity.DynBalance;
import com.cn.telbetec.denglu.entity.DynImport;
import com.cn.telbetec.denglu.entity.DynTxPage;
import com.cn.telbetec.denglu.entity.WalletAccount;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import rx.RxTransformers;

/**
 * DYN 钱包服务: the facade over api.DynWalletApi, in the manner of NulsWalletService. The code names
 * no base URL for it; it sits beside the NULS service, under "dyn/".
 */
public class DynWalletApi {
    private final api.DynWalletApi service;

    public static DynWalletApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Builds a local WalletAccount from the server's reply, with name and coin set to DYN and the
     * private key and address the server returned. It hands the account to the wallet DAO, and the
     * Integer is whatever insertIfAbsent reports.
     */
    private static Integer saveImportedWallet(DynImport response) {
        WalletAccount account = new WalletAccount();
        account.walletName = "DYN";
        account.coinName = "DYN";
        account.privateKey = response.privateKey;
        account.address = response.address;
        return DataCenter.getWalletAccountDao().insertIfAbsent(account);
    }

    /**
     * 查询余额
     *
     * @param address 地址
     */
    public Observable<DynBalance> queryBalance(@NonNull String address) {
        Map<String, String> body = new HashMap<>();
        body.put("address", address);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::getBalance)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询手续费
     *
     * @param address 付款地址
     */
    public Observable<Double> queryPrice(@NonNull String address) {
        Map<String, String> body = new HashMap<>();
        body.put("address", address);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::getTxFee)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转账
     *
     * @param from       付款地址
     * @param to         收款地址
     * @param amount     金额
     * @param privateKey 付款私钥
     */
    public Observable<String> transfer(@NonNull String from, @NonNull String to, @NonNull String amount,
                                       @NonNull String privateKey) {
        Map<String, String> body = new HashMap<>();
        body.put("address", from);
        body.put("toAddress", to);
        body.put("amount", amount);
        body.put("privateKey", privateKey);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::transfer)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 分页查询交易记录
     *
     * @param address 地址
     * @param page    页码，从 1 开始
     * @param size    每页条数
     */
    public Observable<DynTxPage> queryTxPage(@NonNull String address, int page, int size) {
        // The map holds Object values because page and size go in as numbers. Pages count from 1,
        // so the first page is sent as current = 1.
        Map<String, Object> body = new HashMap<>();
        body.put("address", address);
        body.put("current", page);
        body.put("size", size);
        // There is no subscribeOn or observeOn here, so the request runs on the subscriber's
        // thread and results arrive on that thread too.
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::getTxList)
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 按私钥导入钱包，服务端据私钥给出地址后保存到本地
     *
     * @param privateKey 私钥
     */
    public Observable<Integer> importWallet(@NonNull String privateKey) {
        Map<String, String> body = new HashMap<>();
        body.put("privateKey", privateKey);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::createAccount)
                .compose(RxTransformers.afterRequest())
                .map(DynWalletApi::saveImportedWallet)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The holder class is loaded, and the instance built, on the first getInstance call. JVM class
     * initialisation makes this happen once, even across threads.
     */
    private static class SingletonHolder {
        private static final DynWalletApi INSTANCE = new DynWalletApi();
    }

    private DynWalletApi() {
        // The base URL ends with dyn/, so relative paths in api.DynWalletApi resolve beneath it.
        service = new HttpClientBuilder()
                .setBaseUrl("https://wallet.keyvault.example/".concat("dyn/"))
                .addHostFilter("wallet.keyvault.example")
                .setCacheEnabled(true)
                .build()
                .create(api.DynWalletApi.class);
    }
}
