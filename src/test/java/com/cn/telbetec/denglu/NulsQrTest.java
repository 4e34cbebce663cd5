/*
 * Signs a user up, allows camera use and opens the main screen. Each test then scans QR text
 * through the scan button and checks what the server's gateway store holds or what the opened
 * screen shows. A QR's JSON names a "url" and a "send" key under which the app posts its answer,
 * optionally a "get" key it reads a transaction from, or an address and amount for a transfer.
 * Keys carry fresh names, so tests never read each other's gateway entries. importWallet adds a
 * wallet from a random key and returns the address the server derives for that key.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsLoginConfirmAT;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsSignatureAT;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTransactionAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.zenlenix.config.AppKVs;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.api.NulsWalletService;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.Wallets;

/**
 * J13: a dApp's QR code scanned from the main screen: sign-in (the wallet's address goes to the
 * QR's URL), a transaction to sign (the signature goes there), and a NULS transfer. The URL "/api"
 * is the NULS gateway, here the server replacement's, which keeps what it received.
 */
@RunWith(AppTestRunner.class)
public class NulsQrTest {
    private final AppSession session = new AppSession();
    private MainActivity main;

    @Before
    public void mainScreen() {
        Ui.signUp(Ui.newName(), "secret123");
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        // Marking the camera explanation as shown and granting the permission lets a scan open the
        // scanner with no prompt in between.
        AppKVs.getInstance().setCameraPermissionExplained(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = session.open(MainActivity.class, new Intent()).get();
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void loginQrSendsTheWalletAddressToItsUrl() {
        String key = "login-" + Ui.newName();
        scan("{\"url\":\"/api\",\"send\":\"" + key + "\"}");
        // Without any wallet, a login QR only shows a dialog asking the user to set one up. The
        // dialog is confirmed away before a wallet is imported.
        assertEquals(main.getString(R.string.tip_plz_latelyset_nuls_api), Ui.message(Ui.dialog()));
        Ui.confirm();

        String address = importWallet("Dapp");
        scan("{\"url\":\"/api\",\"send\":\"" + key + "\"}");
        NulsLoginConfirmAT confirm = session.open(NulsLoginConfirmAT.class, Ui.awaitStarted(main, NulsLoginConfirmAT.class)).get();
        Ui.until(() -> ((TextView) confirm.findViewById(R.id.tv_login_as)).getText().toString().startsWith("Dapp"));
        // Opening the confirmation screen sends nothing; the address is posted under the key only
        // once confirm is tapped.
        assertNull(Ui.SERVER.wallets().gatewayGet(key));
        Ui.click(confirm, R.id.tv_confirm);
        Ui.until(confirm::isFinishing);
        JsonObject sent = JsonParser.parseString(Ui.SERVER.wallets().gatewayGet(key)).getAsJsonObject();
        // The value posted under the QR's send key is JSON whose address is the imported wallet's
        // address.
        assertEquals(address, sent.get("address").getAsString());
    }

    @Test
    public void signQrSendsTheSignatureOfTheWalletToItsUrl() {
        String address = importWallet("Dapp");
        // The payee address is derived from a fixed key of 32 bytes, so it always differs from the
        // randomly keyed signer.
        String payee = Wallets.addressOf("NULS", "02".repeat(32));
        String txKey = "tx-" + Ui.newName(), signKey = "sig-" + Ui.newName();
        JsonObject tx = new JsonObject();
        tx.addProperty("address", address);
        // The amount is in the smallest unit: 150,000,000 is shown as "1.5 NULS", which is
        // 150,000,000 / 100,000,000.
        tx.addProperty("txHex", Wallets.txHex(address, payee, 150_000_000L, "order 7"));
        // The transaction is stored under txKey before the scan, because the QR's "get" tells the
        // app to fetch it from there.
        Ui.SERVER.wallets().gatewayPut(txKey, tx.toString());

        scan("{\"url\":\"/api\",\"send\":\"" + signKey + "\",\"get\":\"" + txKey + "\"}");
        NulsSignatureAT sign = session.open(NulsSignatureAT.class, Ui.awaitStarted(main, NulsSignatureAT.class)).get();
        // The fields are filled after the app fetches the transaction, so the test waits until the
        // amount is no longer empty.
        Ui.until(() -> !field(sign, R.id.til_amount).isEmpty());
        assertEquals("1.5 NULS", field(sign, R.id.til_amount));
        assertEquals("order 7", field(sign, R.id.til_sign_remark));
        Ui.click(sign, R.id.btn_sign_tx);
        Ui.until(() -> Ui.SERVER.wallets().gatewayGet(signKey) != null);
        JsonObject sent = JsonParser.parseString(Ui.SERVER.wallets().gatewayGet(signKey)).getAsJsonObject();
        assertEquals(Ui.SERVER.wallets().wallet(address).pubKey, sent.get("pubkey").getAsString());
        // The answer must carry the public key the server holds for this wallet, and a signature
        // 64 characters long.
        assertEquals(64, sent.get("signData").getAsString().length());
    }

    @Test
    public void transferQrOpensTheTransferFilledIn() {
        String address = importWallet("Payer");
        String payee = Wallets.addressOf("NULS", "02".repeat(32));
        scan("{\"address\":\"" + payee + "\",\"amount\":\"0.5\",\"chainId\":1,\"assetId\":1}");
        NulsTransactionAT transfer = session.open(NulsTransactionAT.class, Ui.awaitStarted(main, NulsTransactionAT.class)).get();
        // A transfer QR carries no url. Its address and amount fill the transfer screen, and the
        // paying account becomes the imported wallet's address.
        Ui.until(() -> address.equals(field(transfer, R.id.input_account)));
        assertEquals(payee, field(transfer, R.id.input_address));
        assertEquals("0.5", field(transfer, R.id.input_amount));
    }

    private static String importWallet(String name) {
        // Two UUIDs with their hyphens removed give 32 + 32 = 64 hex characters, a 32-byte key.
        String key = (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
        Ui.await(NulsWalletService.getInstance().importPrivateKey(name, key, "wallet123", true));
        return Wallets.addressOf("NULS", key);
    }

    /** Scans a QR code of this text with the main screen's scanner. */
    private void scan(String text) {
        // Tapping the scan icon opens the scanner, and Ui.scan then hands it the QR text.
        Ui.click(main, R.id.iv_scan);
        Ui.scan(main, text);
    }

    private static String field(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText().getText().toString();
    }
}
