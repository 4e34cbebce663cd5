/*
 * Keeps wallets, balances and transfers in memory and answers wallet-service requests from them:
 * route sends gateway-host requests to the JSON-RPC handler, and nuls/ or dyn/ paths to their
 * switches under the instance lock. keep merges a wallet into the map by address, and owned
 * accepts a private key or 12-plus mnemonic words before transfers, signing or aliases. transfer
 * debits the amount plus a fixed fee and appends a Tx with a rising height, which the nonce and
 * paged history lists read back. The static helpers build addresses, keystores and transaction hex
 * as the handlers parse them.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import stubs.server.StubServer.Fail;
import stubs.server.StubServer.Reply;
import stubs.server.StubServer.Req;

/**
 * Stands in for the wallet services: NULS ({@code api.NulsWalletApi},
 * {@code https://wallet.keyvault.example/nuls/}), DYN ({@code api.DynWalletApi} and
 * {@code api.DynApplyApi}, served under {@code https://wallet.keyvault.example/dyn/}: the code names
 * no base URL for them) and the NULS JSON-RPC gateway ({@code api.NulsSignApi},
 * {@code https://wallet.nuls.io/api/}), a key-value store.
 * <p>
 * Keys are this stand-in's own, not NULS or DYN cryptography: a private key is 32 random bytes
 * (hex), the public key is SHA-256 of it, the address "NULSd" plus 32 (or "D" plus 33) hex digits
 * of SHA-256 of the public key, a signature HMAC-SHA256 of the data under the private key, and a
 * keystore's encryptedPrivateKey the private key XOR SHA-256 of the password; mnemonic words stand
 * for the private key that is SHA-256 of them. Amounts are kept in
 * the smallest unit (1 coin = 10^8); the ledger starts with the genesis wallet's coins
 * ({@link #GENESIS_KEY}), and the host side may credit others.
 */
public final class Wallets {

    static final long UNIT = 100_000_000L;
    static final long NULS_FEE = 100_000L;
    static final long DYN_FEE = 10_000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Wallet> wallets = new LinkedHashMap<>();
    /** address + "/" + chainId + "/" + assetId to balance in the smallest unit. */
    private final Map<String, Long> balances = new HashMap<>();
    private final List<Tx> txs = new ArrayList<>();
    private final Map<String, JsonObject> gateway = new HashMap<>();
    private final List<JsonObject> dynApplications = new ArrayList<>();
    private int height = 1;

    /** As a test chain's genesis: the wallet of this private key starts with 1000 NULS and 1000 DYN. */
    public static final String GENESIS_KEY = "01".repeat(32);

    Wallets() {
        credit(fromPrivateKey("NULS", GENESIS_KEY).address, 1, 1, 1000 * UNIT);
        credit(fromPrivateKey("DYN", GENESIS_KEY).address, 0, 0, 1000 * UNIT);
    }

    /** One wallet the service knows. */
    public static final class Wallet {
        public final String coin;
        public final String address;
        final String priKey;
        public final String pubKey;
        String passwordHash;
        public String alias;

        Wallet(String coin, String address, String priKey, String pubKey) {
            this.coin = coin;
            this.address = address;
            this.priKey = priKey;
            this.pubKey = pubKey;
        }
    }

    /** One transfer on a ledger. */
    public static final class Tx {
        public final String coin;
        public final String hash;
        public final String from;
        public final String to;
        public final long amount;
        public final long fee;
        public final int chainId;
        public final int assetId;
        public final String remark;
        public final long time;
        public final int height;

        Tx(String coin, String hash, String from, String to, long amount, long fee, int chainId, int assetId,
           String remark, long time, int height) {
            this.coin = coin;
            this.hash = hash;
            this.from = from;
            this.to = to;
            this.amount = amount;
            this.fee = fee;
            this.chainId = chainId;
            this.assetId = assetId;
            this.remark = remark;
            this.time = time;
            this.height = height;
        }
    }

    // -- host side ------------------------------------------------------------------------------

    /** Credits an address (coins in the smallest unit), as a transfer from outside would. */
    public synchronized void credit(String address, int chainId, int assetId, long amount) {
        balances.merge(address + "/" + chainId + "/" + assetId, amount, Long::sum);
    }

    public synchronized long balance(String address, int chainId, int assetId) {
        return balances.getOrDefault(address + "/" + chainId + "/" + assetId, 0L);
    }

    public synchronized Wallet wallet(String address) {
        return wallets.get(address);
    }

    public synchronized List<Tx> transactions() {
        return new ArrayList<>(txs);
    }

    /** The hex form of a transaction to sign, as a site's QR code carries it. */
    public static String txHex(String from, String to, long amount, String remark) {
        final JsonObject o = new JsonObject();
        o.addProperty("from", from);
        o.addProperty("to", to);
        o.addProperty("amount", amount);
        o.addProperty("fee", NULS_FEE);
        o.addProperty("remark", remark);
        return hex(o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The address of the wallet of this private key ("NULS" or "DYN"), as the service derives it. */
    public static String addressOf(String coin, String priKey) {
        return fromPrivateKey(coin, priKey).address;
    }

    /** A keystore of the NULS wallet of this private key, as the service exports it. */
    public static String keystore(String priKey, String password) {
        final Wallet w = fromPrivateKey("NULS", priKey);
        final JsonObject o = new JsonObject();
        o.addProperty("address", w.address);
        o.addProperty("pubKey", w.pubKey);
        o.addProperty("encryptedPrivateKey", hex(xor(unhex(w.priKey), sha(password.getBytes(StandardCharsets.UTF_8)))));
        return o.toString();
    }

    /** Stores a gateway record (a JSON object's text) under the key, as a dApp would. */
    public synchronized void gatewayPut(String key, String json) {
        gateway.put(key, JsonParser.parseString(json).getAsJsonObject());
    }

    /** The gateway record under the key as JSON text, or null (text: the host side has its own Gson). */
    public synchronized String gatewayGet(String key) {
        final JsonObject v = gateway.get(key);
        return v == null ? null : v.toString();
    }

    public synchronized List<String> dynApplications() {
        final List<String> out = new ArrayList<>();
        for (JsonObject o : dynApplications) {
            out.add(o.toString());
        }
        return out;
    }

    // -- keys -----------------------------------------------------------------------------------

    private static byte[] sha(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        final StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s == null || s.length() % 2 != 0 || !s.matches("[0-9a-fA-F]*")) {
            throw new Fail(100, "not hex");
        }
        final byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static byte[] xor(byte[] a, byte[] b) {
        final byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = (byte) (a[i] ^ b[i % b.length]);
        }
        return r;
    }

    private static Wallet fromPrivateKey(String coin, String priKey) {
        if (priKey == null || !priKey.matches("[0-9a-fA-F]{64}")) {
            throw new Fail(19, "not a private key");
        }
        final byte[] pri = unhex(priKey);
        final String pub = hex(sha(pri));
        // the app checks NULS addresses for "NULS" and 37 characters, DYN ones for "D" and 34
        final String digest = hex(sha(unhex(pub)));
        final String address = coin.equals("NULS") ? "NULSd" + digest.substring(0, 32) : "D" + digest.substring(0, 33);
        return new Wallet(coin, address, priKey.toLowerCase(), pub);
    }

    /** A private key as given, or the one that mnemonic words (12 or more) stand for. */
    private static String keyOrMnemonic(String given) {
        final String[] words = given.trim().toLowerCase().split("\\s+");
        return words.length < 12 ? given.trim() : hex(sha(String.join(" ", words).getBytes(StandardCharsets.UTF_8)));
    }

    private Wallet newWallet(String coin) {
        final byte[] pri = new byte[32];
        random.nextBytes(pri);
        return fromPrivateKey(coin, hex(pri));
    }

    private Wallet keep(Wallet w, String password) {
        final Wallet known = wallets.get(w.address);
        final Wallet kept = known != null ? known : w;
        if (password != null) {
            kept.passwordHash = Accounts.sha256(kept.address + ":" + password);
        }
        wallets.put(kept.address, kept);
        return kept;
    }

    /**
     * The wallet whose private key is given for this address: a known one, or one the key derives
     * (as a chain checks a key it has not seen); else code 11.
     */
    private Wallet owned(String address, String priKey) {
        final String key = priKey == null ? "" : keyOrMnemonic(priKey);
        Wallet w = wallets.get(address);
        if (w == null && key.matches("[0-9a-fA-F]{64}") && address != null) {
            final Wallet derived = fromPrivateKey(address.startsWith("D") ? "DYN" : "NULS", key);
            w = derived.address.equals(address) ? keep(derived, null) : null;
        }
        if (w == null || !w.priKey.equalsIgnoreCase(key)) {
            throw new Fail(11, "private key does not match the address");
        }
        return w;
    }

    private static String sign(String priKey, String data) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(unhex(priKey), "HmacSHA256"));
            return hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // -- routing --------------------------------------------------------------------------------

    Reply route(Req r) {
        if (r.host.equals(StubServer.GATEWAY_HOST)) {
            return Reply.json(rpc(r));
        }
        final String p = r.path;
        synchronized (this) {
            if (p.startsWith("nuls/")) {
                return Reply.ok(nuls(p.substring(5), r));
            }
            if (p.startsWith("dyn/")) {
                return Reply.ok(dyn(p.substring(4), r));
            }
        }
        return Reply.raw(404, "text/plain", ("no path " + p).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject importJson(Wallet w, boolean withPriKey) {
        final JsonObject o = new JsonObject();
        o.addProperty("address", w.address);
        o.addProperty("pubKey", w.pubKey);
        o.addProperty("alias", w.alias);
        if (withPriKey) {
            o.addProperty("priKey", w.priKey);
        }
        return o;
    }

    private long toUnits(double amount) {
        return new BigDecimal(String.valueOf(amount)).multiply(BigDecimal.valueOf(UNIT)).longValueExact();
    }

    /** An amount in whole coins, as the app shows balances and amounts to sign. */
    private static String coins(long v) {
        return BigDecimal.valueOf(v, 8).stripTrailingZeros().toPlainString();
    }

    private Tx transfer(String coin, String from, String to, long amount, long fee, int chainId, int assetId, String remark) {
        if (amount <= 0) {
            throw new Fail(12, "amount must be positive");
        }
        final String fromKey = from + "/" + chainId + "/" + assetId;
        if (balances.getOrDefault(fromKey, 0L) < amount + fee) {
            throw new Fail(13, "balance too low");
        }
        balances.merge(fromKey, -(amount + fee), Long::sum);
        balances.merge(to + "/" + chainId + "/" + assetId, amount, Long::sum);
        final long now = System.currentTimeMillis();
        final String hash = hex(sha((from + to + amount + now + txs.size()).getBytes(StandardCharsets.UTF_8)));
        final Tx tx = new Tx(coin, hash, from, to, amount, fee, chainId, assetId, remark, now, height++);
        txs.add(tx);
        return tx;
    }

    private Object nuls(String p, Req r) {
        switch (p) {
            case "createAccount":
                return importJson(keep(newWallet("NULS"), r.str("password")), true);
            case "getBalance": {
                final String address = r.str("address");
                final int chain = (int) r.num("assetChainId");
                final int asset = (int) r.num("assetId");
                final long total = balances.getOrDefault(address + "/" + chain + "/" + asset, 0L);
                long nonce = 0;
                for (Tx tx : txs) {
                    if (tx.from.equals(address)) {
                        nonce++;
                    }
                }
                final JsonObject o = new JsonObject();
                o.addProperty("total", coins(total));
                o.addProperty("available", coins(total));
                o.addProperty("freeze", "0");
                o.addProperty("timeLock", "0");
                o.addProperty("consensusLock", "0");
                o.addProperty("nonce", Long.toHexString(nonce));
                o.addProperty("nonceType", 1);
                return o;
            }
            case "transfer": {
                final Wallet w = owned(r.str("address"), r.str("priKey"));
                return transfer("NULS", w.address, r.str("toAddress"), toUnits(r.dbl("amount")), NULS_FEE,
                        (int) r.num("chainId"), (int) r.num("assetId"), r.opt("remark")).hash;
            }
            case "txHexDeserialize": {
                final JsonElement tx;
                try {
                    tx = JsonParser.parseString(new String(unhex(r.str("txHex")), StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    throw new Fail(14, "not a transaction");
                }
                if (!tx.isJsonObject() || !tx.getAsJsonObject().has("to")) {
                    throw new Fail(14, "not a transaction");
                }
                final JsonObject t = tx.getAsJsonObject();
                final JsonObject o = new JsonObject();
                o.addProperty("toAddress", t.get("to").getAsString());
                o.addProperty("amount", coins(t.get("amount").getAsLong()));
                o.addProperty("fee", coins(t.has("fee") ? t.get("fee").getAsLong() : NULS_FEE));
                o.add("remark", t.get("remark"));
                return o;
            }
            case "setAlias_2": {
                final Wallet w = owned(r.str("address"), r.str("priKey"));
                final String alias = r.str("alias");
                for (Wallet other : wallets.values()) {
                    if (alias.equals(other.alias) && other != w) {
                        throw new Fail(15, "alias taken");
                    }
                }
                if (w.alias != null) {
                    throw new Fail(16, "the address has an alias already");
                }
                w.alias = alias;
                return hex(sha((w.address + alias).getBytes(StandardCharsets.UTF_8)));
            }
            case "getAccountTxs": {
                final String address = r.str("address");
                final int page = Math.max(1, (int) r.num("pageNumber"));
                final int size = Math.max(1, (int) r.num("pageSize"));
                final List<Tx> mine = new ArrayList<>();
                for (int i = txs.size() - 1; i >= 0; i--) {
                    final Tx tx = txs.get(i);
                    if (tx.coin.equals("NULS") && (tx.from.equals(address) || tx.to.equals(address))) {
                        mine.add(tx);
                    }
                }
                final JsonArray list = new JsonArray();
                for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
                    final Tx tx = mine.get(i);
                    final JsonObject o = new JsonObject();
                    o.addProperty("type", 2);
                    o.addProperty("txHash", tx.hash);
                    o.addProperty("address", address);
                    o.addProperty("createTime", tx.time);
                    o.addProperty("height", tx.height);
                    o.addProperty("symbol", "NULS");
                    o.addProperty("values", tx.amount);
                    o.addProperty("transferType", tx.to.equals(address) ? 1 : -1);
                    o.addProperty("status", 1);
                    final JsonObject fee = new JsonObject();
                    fee.addProperty("value", tx.fee);
                    fee.addProperty("symbol", "NULS");
                    o.add("fee", fee);
                    list.add(o);
                }
                final JsonObject o = new JsonObject();
                o.add("list", list);
                o.addProperty("totalCount", mine.size());
                o.addProperty("pageSize", size);
                o.addProperty("pageNumber", page);
                return o;
            }
            case "priKeySign": {
                final Wallet w = owned(r.str("address"), r.str("priKey"));
                if (r.has("password") && w.passwordHash != null
                        && !w.passwordHash.equals(Accounts.sha256(w.address + ":" + r.str("password")))) {
                    throw new Fail(17, "wrong wallet password");
                }
                final JsonObject o = new JsonObject();
                o.addProperty("signData", sign(w.priKey, r.str("txHex")));
                o.addProperty("pubKey", w.pubKey);
                return o;
            }
            case "importByPriKey_2": {
                final Wallet w = fromPrivateKey("NULS", keyOrMnemonic(r.str("priKey")));
                if (wallets.containsKey(w.address) && !r.bool("overwrite", false)) {
                    throw new Fail(18, "wallet exists");
                }
                return importJson(keep(w, r.str("password")), false);
            }
            case "importByKeystore": {
                final JsonObject ks = JsonParser.parseString(r.str("keystore")).getAsJsonObject();
                final String password = r.str("password");
                final String pri = ks.has("priKey") && !ks.get("priKey").isJsonNull() ? ks.get("priKey").getAsString()
                        : hex(xor(unhex(ks.get("encryptedPrivateKey").getAsString()), sha(password.getBytes(StandardCharsets.UTF_8))));
                final Wallet w = fromPrivateKey("NULS", pri);
                if (ks.has("address") && !w.address.equals(ks.get("address").getAsString())) {
                    throw new Fail(17, "wrong keystore password");
                }
                return importJson(keep(w, password), true);
            }
            case "updatePassword": {
                final Wallet w = wallets.get(r.str("address"));
                if (w == null || w.passwordHash == null
                        || !w.passwordHash.equals(Accounts.sha256(w.address + ":" + r.str("password")))) {
                    return false;
                }
                w.passwordHash = Accounts.sha256(w.address + ":" + r.str("newPassword"));
                return true;
            }
            default:
                throw new Fail(100, "no path nuls/" + p);
        }
    }

    private Object dyn(String p, Req r) {
        switch (p) {
            case "createAccount": {
                // with a private key this imports it: the address follows from the key
                final Wallet w = keep(r.has("privateKey") ? fromPrivateKey("DYN", r.str("privateKey")) : newWallet("DYN"),
                        r.opt("password"));
                final JsonObject o = new JsonObject();
                o.addProperty("address", w.address);
                o.addProperty("privateKey", w.priKey);
                return o;
            }
            case "getBalance_2": {
                final JsonObject o = new JsonObject();
                o.addProperty("balance", (double) balances.getOrDefault(r.str("address") + "/0/0", 0L) / UNIT);
                o.addProperty("isLocked", false);
                return o;
            }
            case "getTxList": {
                final String address = r.str("address");
                final int current = r.has("current") ? Math.max(1, (int) r.num("current")) : 1;
                final int size = r.has("size") ? Math.max(1, (int) r.num("size")) : 20;
                final List<Tx> mine = new ArrayList<>();
                for (int i = txs.size() - 1; i >= 0; i--) {
                    final Tx tx = txs.get(i);
                    if (tx.coin.equals("DYN") && (tx.from.equals(address) || tx.to.equals(address))) {
                        mine.add(tx);
                    }
                }
                final JsonArray records = new JsonArray();
                for (int i = (current - 1) * size; i < Math.min(mine.size(), current * size); i++) {
                    final Tx tx = mine.get(i);
                    final JsonObject o = new JsonObject();
                    o.addProperty("id", txs.indexOf(tx) + 1);
                    o.addProperty("txId", tx.hash);
                    o.addProperty("payerAddress", tx.from);
                    o.addProperty("payeeAddress", tx.to);
                    o.addProperty("amount", (double) tx.amount / UNIT);
                    o.addProperty("transferTime", tx.time);
                    records.add(o);
                }
                final JsonObject o = new JsonObject();
                o.addProperty("current", current);
                o.addProperty("size", size);
                o.addProperty("total", mine.size());
                o.addProperty("pages", (mine.size() + size - 1) / size);
                o.add("records", records);
                return o;
            }
            case "transfer": {
                final Wallet w = owned(r.str("address"), r.str("privateKey"));
                return transfer("DYN", w.address, r.str("toAddress"), toUnits(r.dbl("amount")), DYN_FEE, 0, 0, r.opt("remark")).hash;
            }
            case "getTxFee":
                return (double) DYN_FEE / UNIT;
            case "apply":
                dynApplications.add(r.params.deepCopy());
                return null;
            default:
                throw new Fail(100, "no path dyn/" + p);
        }
    }

    /** JSON-RPC 2.0: getData reads the record under params.key, commitData stores params.value there. */
    private synchronized JsonObject rpc(Req r) {
        final JsonObject out = new JsonObject();
        out.addProperty("jsonrpc", "2.0");
        out.add("id", r.params.get("id"));
        final String method = r.params.has("method") ? r.params.get("method").getAsString() : "";
        final JsonObject params = r.params.has("params") && r.params.get("params").isJsonObject()
                ? r.params.getAsJsonObject("params") : new JsonObject();
        final String key = params.has("key") ? params.get("key").getAsString() : null;
        if (key != null && method.equals("getData") && gateway.containsKey(key)) {
            out.add("result", gateway.get(key).deepCopy());
        } else if (key != null && method.equals("commitData") && params.has("value") && params.get("value").isJsonObject()) {
            gateway.put(key, params.getAsJsonObject("value").deepCopy());
            out.addProperty("result", key);
        } else {
            final JsonObject error = new JsonObject();
            error.addProperty("code", key == null ? -32602 : -32601);
            error.addProperty("message", key == null ? "missing key" : method.equals("getData") ? "no data for key" : "unknown method");
            out.add("error", error);
        }
        return out;
    }
}
