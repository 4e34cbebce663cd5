/*
 * Wraps the wallet HTTP API in RxJava pipelines and, for account operations, mirrors the server
 * result into the local wallet table through DataCenter. Each public method builds a request map
 * and runs it through RxTransformers.beforeRequest. It then calls the API in flatMap and unwraps
 * the reply with RxTransformers.afterRequest. Some methods then map the payload into a
 * WalletAccount insert or update. Most methods subscribe on the IO scheduler and observe on the
 * main thread, while getTransactions and signTransaction leave the result thread to the caller.
 * One lazily built instance owns the API proxy.
 */
package app.api;

import io.reactivex.rxjava3.schedulers.Schedulers;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.database2.DataCenter;
import app.network.HttpClientBuilder;

import api.NulsWalletApi;

import com.cn.zenlenix.entity.ResponseEntity;
import com.cn.telbetec.denglu.entity.NulsBalance;
import com.cn.telbetec.denglu.entity.NulsImport;
import com.cn.telbetec.denglu.entity.NulsKeystore;
import com.cn.telbetec.denglu.entity.NulsSignInfo;
import com.cn.telbetec.denglu.entity.NulsSignResult;
import com.cn.telbetec.denglu.entity.NulsTransfer;
import com.cn.telbetec.denglu.entity.NulsTxPage;
import com.cn.telbetec.denglu.entity.WalletAccount;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.chain.ChainConfig;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import java.util.HashMap;
import java.util.Map;

import rx.RxTransformers;

/**
 * 钱包服务
 */
public class NulsWalletService {
    /**
     * API proxy created in the private constructor and shared by every request this service makes.
     */
    private final NulsWalletApi service;

    public static NulsWalletService getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Updates the stored password for walletId only when the server reported success. A false
     * response leaves the database untouched and yields false.
     */
    private static Boolean changeWalletPassword(String newPassword, String walletId, Boolean response) {
        if (response) {
            return DataCenter.getWalletAccountDao().updateWalletPassword(newPassword, walletId);
        } else {
            return Boolean.valueOf(false);
        }
    }

    /**
     * Builds a new WalletAccount from the keys and address the server generated and inserts it if
     * absent, emitting whatever Integer insertIfAbsent returns. The stored password is the one the
     * caller supplied.
     */
    private static Integer saveImportedWallet(String accountName, String password, NulsImport response) {
        WalletAccount account = new WalletAccount();
        account.walletName = accountName;
        account.password = password;
        account.coinName = "NULS";
        account.privateKey = response.priKey;
        account.publicKey = response.pubKey;
        account.address = response.address;
        return DataCenter.getWalletAccountDao().insertIfAbsent(account);
    }

    /**
     * Parses the keystore JSON, copies its public key and a re-serialized form into the shared
     * account, and sends that form under "keystore" in the request map. Malformed JSON makes Gson
     * throw here, which surfaces as onError from flatMap. This step must run before
     * importWalletWithAlias, which fills the remaining fields of the same account object.
     */
    private ObservableSource<ResponseEntity<NulsImport>> importKeystore(String keystore, WalletAccount account, Map map) {
        Gson gson = new GsonBuilder().create();
        NulsKeystore nulsKeystore = gson.fromJson(keystore, NulsKeystore.class);
        account.publicKey = nulsKeystore.pubKey;
        account.keyStore = gson.toJson(nulsKeystore);
        map.put("keystore", account.keyStore);
        return service.importByKeystore(map);
    }

    /**
     * Completes the account prepared by importKeystore. publicKey and keyStore are kept from the
     * keystore, while alias, private key and address come from the server response.
     */
    private static Integer importWalletWithAlias(WalletAccount account, String accountName, String password, NulsImport response) {
        account.walletName = accountName;
        account.password = password;
        account.coinName = "NULS";
        account.alias = response.alias;
        account.privateKey = response.priKey;
        account.address = response.address;
        return DataCenter.getWalletAccountDao().insertIfAbsent(account);
    }

    /**
     * Stores the private key the caller passed in, not one taken from the response, together with
     * the alias, public key and address the server returned.
     */
    private static Integer importPrivateKeyWallet(String accountName, String password, String key, NulsImport response) {
        WalletAccount account = new WalletAccount();
        account.walletName = accountName;
        account.password = password;
        account.coinName = "NULS";
        account.privateKey = key;
        account.alias = response.alias;
        account.publicKey = response.pubKey;
        account.address = response.address;
        return DataCenter.getWalletAccountDao().insertIfAbsent(account);
    }

    private static Boolean validatePassword(String alias, String password, String response) {
        return DataCenter.getWalletAccountDao().updateWalletAlias(alias, password);
    }

    /**
     * 钱包密码修改
     * @param oldPassword 原密码
     * @param newPassword 新密码
     * @param address 地址
     * @return 修改是否成功
     */
    public Observable<Boolean> changePassword(@NonNull String oldPassword, @NonNull String newPassword, @NonNull String address, @NonNull String walletId) {
        // Old password, new password and address go to the server; walletId is used only for the
        // local update that follows.
        Map<String, String> body = new HashMap<>();
        body.put("password", oldPassword);
        body.put("newPassword", newPassword);
        body.put("address", address);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::updatePassword)
                .compose(RxTransformers.afterRequest())
                .map(response -> changeWalletPassword(newPassword, walletId, response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 创建一个新账户
     *
     * @param password 密码
     */
    public Observable<Integer> importNulsAccount(@NonNull String password, @NonNull String accountName) {
        // Only the password is sent. The server creates the account and returns its keys, which
        // saveImportedWallet stores under accountName.
        Map<String, String> body = new HashMap<>();
        body.put("password", password);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::createNulsAccount)
                .compose(RxTransformers.afterRequest())
                .map(d -> saveImportedWallet(accountName, password, d))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取默认余额
     *
     * @param address 地址
     * @return 余额
     */
    public Observable<NulsBalance> getBalance(@NonNull String address) {
        // Uses the current chain id from ChainConfig and asset id 1.
        return getAssetBalance(address, ChainConfig.getChainId(), 1);
    }

    /**
     * 获取余额
     *
     * @param address 地址
     * @return 余额
     */
    public Observable<NulsBalance> getAssetBalance(@NonNull String address, int chainId, int assetId) {
        // The chainId parameter is sent under the key "assetChainId", not "chainId".
        Map<String, Object> body = new HashMap<>();
        body.put("address", address);
        body.put("assetChainId", chainId);
        body.put("assetId", assetId);

        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::getNulsBalance)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取交易列表
     *
     * @param address 地址
     * @return 响应
     */
    @WorkerThread
    public Observable<NulsTxPage> getTransactions(String address, int pageNumber, int pageSize) {
        // The chain id always comes from ChainConfig, and pageNumber and pageSize are sent as
        // given without range checks.
        Map<String, Object> body = new HashMap<>();
        body.put("address", address);
        body.put("chainId", ChainConfig.getChainId());
        body.put("pageNumber", pageNumber);
        body.put("pageSize", pageSize);

        // No subscribeOn or observeOn is applied, so the request runs on whichever thread
        // subscribes, consistent with the @WorkerThread mark.
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::getAccountTxs)
                .compose(RxTransformers.afterRequest());
    }

    public Observable<Integer> importKeystoreWallet(
            @NonNull String accountName,
            @NonNull String keystore,
            @NonNull String password
    ) {
        Map<String, String> body = new HashMap<>();
        body.put("password", password);
        // Created once per call and captured by both lambdas below, so the keystore fields set in
        // importKeystore are still present when the account is inserted. Re-subscribing reuses
        // this same object.
        WalletAccount account = new WalletAccount();

        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(d -> importKeystore(keystore, account, d))
                .compose(RxTransformers.afterRequest())
                .map(d -> importWalletWithAlias(account, accountName, password, d))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 导入账户
     *
     * @param key      私钥
     * @param password 密码
     */
    public Observable<Integer> importPrivateKey(
            @NonNull String accountName,
            @NonNull String key,
            @NonNull String password,
            boolean isOverwrite
    ) {
        // overwrite is sent as a Boolean, and the key sent here is also the one stored locally
        // afterwards.
        Map<String, Object> body = new HashMap<>();
        body.put("priKey", key);
        body.put("password", password);
        body.put("overwrite", isOverwrite);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::importByPrivateKey)
                .compose(RxTransformers.afterRequest())
                .map(d -> importPrivateKeyWallet(accountName, password, key, d))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取交易签名信息
     *
     * @param txHex 交易hex
     */
    public Observable<NulsSignInfo> getSignInfo(@NonNull String txHex) {

        Map<String, String> body = new HashMap<>();
        body.put("txHex", txHex);
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::deserializeTxHex)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 对交易进行签名
     *
     * @param addr 账户地址
     * @param key  私钥
     * @param txHex 交易hex
     * @param password 交易密码
     */
    public Observable<NulsSignResult> signTransaction(
            @NonNull String addr,
            @NonNull String key,
            @NonNull String txHex,
            @Nullable String password
    ) {
        // txHex, address and priKey are always sent. password is added only when non-null, so
        // otherwise the map has no "password" entry at all.
        Map<String, String> body = new HashMap<>();
        body.put("txHex", txHex);
        body.put("address", addr);
        body.put("priKey", key);
        if (password != null) {
            body.put("password", password);
        }
        // subscribeOn moves the request to the IO scheduler, but unlike most methods here no
        // observeOn is applied.
        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::signByPrivateKey)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformers.afterRequest());
    }

    /**
     * 添加别名
     *
     * @param addr     账户地址
     * @param key      私钥
     * @param password 密码
     */
    public Observable<Boolean> updateAlias(
            @NonNull String addr,
            @NonNull String key,
            @NonNull String alias,
            @NonNull String password
    ) {
        // chainId comes from ChainConfig and assetId is fixed at 1. The password is not sent to
        // the server; it is handed to the local step after the call.
        Map<String, Object> body = new HashMap<>();
        body.put("address", addr);
        body.put("chainId", ChainConfig.getChainId());
        body.put("assetId", 1);
        body.put("alias", alias);
        body.put("priKey", key);

        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::setAlias)
                .compose(RxTransformers.afterRequest())
                .map((r) -> validatePassword(alias, password, r))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转账
     *
     * @param transfer {@link NulsTransfer}
     * @param key      主私钥
     * @param remark   备注
     */
    public Observable<String> transfer(
            @NonNull NulsTransfer transfer,
            @NonNull String key,
            @Nullable String remark
    ) {
        // The payer is sent as "address" and the recipient as "toAddress". The amount is converted
        // with Double.valueOf so it is serialized as a number.
        Map<String, Object> body = new HashMap<>();
        body.put("address", transfer.payer);
        body.put("toAddress", transfer.address);
        body.put("priKey", key);
        body.put("amount", Double.valueOf(transfer.amount));
        body.put("chainId", transfer.chainId);
        body.put("assetId", transfer.assetId);

        // TextUtils.isEmpty treats null and "" alike, so "contractAddress" is included only for a
        // non-empty value; the same rule applies to remark below.
        if (!TextUtils.isEmpty(transfer.contractAddress)) {
            body.put("contractAddress", transfer.contractAddress);
        }

        if (!TextUtils.isEmpty(remark)) {
            body.put("remark", remark);
        }

        return Observable.just(body)
                .compose(RxTransformers.beforeRequest())
                .flatMap(service::transferNuls)
                .compose(RxTransformers.afterRequest())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Holder idiom: the service is built the first time getInstance runs, and JVM class
     * initialization ensures this happens once.
     */
    private static class SingletonHolder {
        private static NulsWalletService INSTANCE = new NulsWalletService();
    }

    private NulsWalletService() {
        // The base URL is the wallet host with a fixed path segment appended, and the host filter
        // names the same host. The builder's cache is switched on and its RxJava option switched
        // off.
        service = new HttpClientBuilder()
                .setBaseUrl("https://wallet.keyvault.example/".concat("nuls/"))
                .addHostFilter("wallet.keyvault.example")
                .setRxJavaEnabled(false)
                .setCacheEnabled(true)
                .build()
                .create(NulsWalletApi.class);
    }
}
