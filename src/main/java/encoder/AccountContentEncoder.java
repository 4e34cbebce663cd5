/*
 * Seals an account for one receiver and opens sealed accounts for the current user. encode makes a
 * new random content key per call, wraps it with RSA and encrypts the account's JSON under it.
 * decode reverses these steps with the user's private sharing key and stores the result through
 * the login account DAO. A single shared instance holds a Gson that reads and writes only @Expose
 * fields, so both directions agree on which fields travel.
 */
package encoder;

import androidx.annotation.NonNull;

import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.main.AccountType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import app.backup.CryptoUtils;
import app.backup.KeyPairUtils;
import app.database2.DataCenter;

/**
 * The content of a shared account: a JSON object whose "a" is the account name in clear (lists
 * show it before import), "t" the account tag (1 editable, 2 read-only), "k" a fresh content key
 * encrypted with the receiver's public sharing key, and "d" the account's exposed fields encrypted
 * under that content key. Only the receiver's private sharing key opens it. The imported account
 * carries the tag, so it shows as shared (its password hidden under tag 1).
 */
public final class AccountContentEncoder {

    private final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    private AccountContentEncoder() {
    }

    public static AccountContentEncoder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /** The content that shares account, of the given account type, with the holder of sharePubKey. */
    public String encode(@NonNull LoginAccount account, int accountType, @NonNull String sharePubKey) {
        // A new 256-bit key is made per call, so each shared content is opened by its own key.
        final String contentKey = CryptoUtils.encodeKey(CryptoUtils.generateAesKey(256));
        final JsonObject content = new JsonObject();
        content.addProperty("a", account.accountName);
        content.addProperty("t", account.accountTag);
        content.addProperty("k", KeyPairUtils.rsaEncrypt(contentKey, KeyPairUtils.parsePublicKey(sharePubKey)));
        // The bulk data goes under the content key, and RSA only wraps the short key string in
        // "k".
        content.addProperty("d", CryptoUtils.encrypt(contentKey, gson.toJson(account)));
        return content.toString();
    }

    /**
     * Opens a content shared with the current user and adds the account to the user's accounts:
     * 1 added, -1 not saved (invalid or already there), -2 the content could not be read. A
     * sharing key that does not fit throws IllegalArgumentException("Bad Key").
     */
    public Integer decode(@NonNull String accountContent, int accountType) {
        if (accountType != AccountType.LOGIN) {
            return -2;
        }
        final JsonObject content;
        try {
            // Malformed text throws JsonSyntaxException. Valid JSON that is not an object, such as
            // an array, throws IllegalStateException from getAsJsonObject.
            content = JsonParser.parseString(accountContent).getAsJsonObject();
        } catch (JsonSyntaxException | IllegalStateException e) {
            return -2;
        }
        // "a" and "t" may be absent, but without both the key and the data nothing can be opened.
        if (!content.has("k") || !content.has("d")) {
            return -2;
        }
        final String contentKey = KeyPairUtils.rsaDecrypt(content.get("k").getAsString(),
                KeyPairUtils.parsePrivateKey(DataCenter.getUser().sharePriKey));
        final String json = CryptoUtils.decrypt(contentKey, content.get("d").getAsString());
        if (json == null) {
            return -2;
        }
        final LoginAccount account;
        try {
            account = gson.fromJson(json, LoginAccount.class);
        } catch (JsonSyntaxException e) {
            return -2;
        }
        if (account == null) {
            return -2;
        }
        // The tag from "t" replaces whatever the decrypted data held, and a content without "t"
        // gets 0.
        account.accountTag = content.has("t") ? content.get("t").getAsInt() : 0;
        // insertIfAbsent answering 1 means the row was added; any other answer is reported as -1.
        return DataCenter.getLoginAccountDao().insertIfAbsent(account) == 1 ? 1 : -1;
    }

    private static final class InstanceHolder {
        /**
         * Built when getInstance first loads InstanceHolder; class initialization makes this lazy
         * and thread-safe without locking.
         */
        private static final AccountContentEncoder INSTANCE = new AccountContentEncoder();
    }
}
