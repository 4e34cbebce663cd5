package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cn.gardelin.widget.PageWebView;
import com.cn.telbetec.denglu.ui.account.wallet.AccountDetail_WalletAT;
import com.cn.telbetec.denglu.ui.account.wallet.AddAccount_WalletAT;
import com.cn.telbetec.denglu.ui.account.wallet.dyn.DynInviteWebAT;
import com.cn.telbetec.denglu.ui.account.wallet.dyn.DynTransactionAT;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTransactionAT;
import com.cn.telbetec.denglu.ui.account.wallet.nuls.NulsTxRecordsAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.zenlenix.config.AppKVs;
import com.google.android.material.textfield.TextInputLayout;
import com.leinardi.android.speeddial.SpeedDialView;

import app.api.NulsWalletService;
import app.database2.DataCenter;
import app.util.TextFormat;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Wallets;

/**
 * J12: the Wallet page of the accounts tab (its speed dial, the import dialogs, the list), the
 * wallet detail with its speed dial, and the NULS and DYN transfer screens, against the wallet
 * services of the server replacement.
 */
@RunWith(AppTestRunner.class)
public class WalletTest {
    /**
     * Base units per coin: 1.5 coins is 150_000_000 units.
     */
    private static final long COIN = 100_000_000L;
    private final AppSession session = new AppSession();
    private MainActivity main;

    @Before
    public void walletPage() {
        // Each test signs up a fresh user, so wallets from other tests never appear in its list.
        Ui.signUp(Ui.newName(), "secret123");
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        // The camera permission is granted before the main screen opens; the scanned-keystore
        // import starts from the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = session.open(MainActivity.class, new Intent()).get();
        ((ViewPager) main.findViewById(R.id.viewPager_accounts)).setCurrentItem(2);
        // Runs the page change so the Wallet page's views exist before a test looks them up.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void walletAddedByHandNeedsANameAndIsAddedOnce() {
        AddAccount_WalletAT add = addByHand("");
        // An empty wallet name is refused with a toast, and the add screen stays open.
        assertEquals(add.getString(R.string.input_wallet_account_title), Ui.toast());
        assertFalse(add.isFinishing());

        Ui.type(add, R.id.walletNameInput, "Savings");
        Ui.click(add, R.id.menu_save);
        assertTrue(add.isFinishing());
        // The saved wallet appears as row 0 with the coin name typed into the form.
        assertEquals("Savings", row(0, R.id.item_login_name));
        assertEquals("BTC", row(0, R.id.item_wallet_coin));

        add = addByHand("Savings again");
        // The second wallet has a new name but the same coin, address and key, yet it is refused
        // as already present, so the duplicate check does not rest on the name alone.
        assertEquals(add.getString(R.string.exist_same_account_wallet), Ui.toast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void nulsWalletImportedByPrivateKeyShowsTheDerivedAddress() {
        String key = newKey();
        importNuls(key, "Main");
        Ui.awaitToast(main.getString(R.string.tip_import_success));
        String address = Wallets.addressOf("NULS", key);
        // A NULS row shows the address the server derives from the key, masked the way TextFormat
        // does it.
        assertEquals(TextFormat.maskNulsAddress(address), row(0, R.id.item_login_time));
        assertEquals("Main", row(0, R.id.item_login_name));

        // a key the service can't read is refused, and nothing is listed
        importNuls("not a key", "Broken");
        Ui.until(() -> String.valueOf(Ui.toast()).endsWith("not a private key"));
        // The failed import leaves exactly the one wallet imported before it.
        assertEquals(1, DataCenter.getWalletAccountDao().getNulsAccounts(false).size());
    }

    @Test
    public void transferBetweenTwoWalletsMovesBothBalancesAndShowsTheRecord() {
        // Both wallets are imported through the service directly, skipping the dialogs, since this
        // test is about the transfer.
        String payer = Wallets.addressOf("NULS", importedByService(newKey()));
        String payee = Wallets.addressOf("NULS", importedByService(newKey()));
        Ui.SERVER.wallets().credit(payer, 1, 1, 5 * COIN);
        AccountDetail_WalletAT detail = openDetail(payer);
        NulsTransactionAT transfer = openTransfer(detail);
        type(transfer, R.id.input_address, payee);
        type(transfer, R.id.input_amount, "1.5");
        Ui.click(transfer, R.id.nuls_send);
        Ui.until(() -> transfer.findViewById(R.id.tv_result) != null);
        assertEquals(transfer.getString(R.string.transactionSubmitted), text(transfer, R.id.tv_result));
        assertEquals(TextFormat.maskNulsAddress(payee), text(transfer, R.id.tv_payee));
        // Worked numbers: 500_000_000 − 150_000_000 sent − 100_000 fee leaves 349_900_000 units,
        // which is 3.499 coins.
        assertEquals(5 * COIN - 150_000_000L - 100_000L, Ui.SERVER.wallets().balance(payer, 1, 1));
        assertEquals(150_000_000L, Ui.SERVER.wallets().balance(payee, 1, 1));

        // A freshly opened transfer screen must show the new balance of 3.499 coins from the
        // server.
        assertEquals(transfer.getString(R.string.balance_label, "3.499"), text(openTransfer(detail), R.id.tv_balance));
        dial(detail, R.id.speedDial, R.id.sd_wallet_btn_records);
        NulsTxRecordsAT records = session.open(NulsTxRecordsAT.class, Ui.awaitStarted(detail, NulsTxRecordsAT.class)).get();
        Ui.until(() -> records.findViewById(R.id.tv_amount) != null);
        // The records list shows the sent amount as negative, in coins.
        assertEquals("-1.5 NULS", text(records, R.id.tv_amount));
    }

    @Test
    public void transferAboveTheBalanceIsRefused() {
        String payer = Wallets.addressOf("NULS", importedByService(newKey()));
        Ui.SERVER.wallets().credit(payer, 1, 1, 2 * COIN);
        NulsTransactionAT transfer = openTransfer(openDetail(payer));
        type(transfer, R.id.input_address, Wallets.addressOf("NULS", newKey()));
        type(transfer, R.id.input_amount, "2");
        Ui.click(transfer, R.id.nuls_send);
        assertEquals(transfer.getString(R.string.insufficientBalance), Ui.toast());
        // An amount equal to the whole balance is refused with a toast, and the unchanged server
        // balance shows that nothing was sent.
        assertEquals(2 * COIN, Ui.SERVER.wallets().balance(payer, 1, 1));
    }

    @Test
    public void keystoreTypedOrScannedNeedsItsPassword() {
        String key = newKey();
        String keystore = Wallets.keystore(key, "keystore1");
        importKeystore(keystore, "keystore2", false);
        // A keystore typed with the wrong password fails with the server's message, and no wallet
        // is stored.
        Ui.until(() -> String.valueOf(Ui.toast()).endsWith("wrong keystore password"));
        assertTrue(DataCenter.getWalletAccountDao().getNulsAccounts(false).isEmpty());

        // The second try goes through the scan path with the right password, so both ways of
        // entering a keystore are covered.
        importKeystore(keystore, "keystore1", true);
        Ui.awaitToast(main.getString(R.string.tip_import_success));
        assertEquals(Wallets.addressOf("NULS", key), DataCenter.getWalletAccountDao().getNulsAccounts(false).get(0).address);
    }

    @Test
    public void dynWalletImportedByPrivateKeyTransfersAndInvites() throws Exception {
        String key = newKey();
        dial(main, R.id.speed_dial, R.id.fab_import_dyn_dsuKey);
        field(R.id.layout_private_key, key);
        Ui.confirm();
        Ui.awaitToast(main.getString(R.string.tip_import_success));
        String payer = Wallets.addressOf("DYN", key), payee = Wallets.addressOf("DYN", newKey());
        // Unlike a NULS row, the DYN row shows the full address.
        assertEquals(payer, row(0, R.id.item_login_time));
        Ui.SERVER.wallets().credit(payer, 0, 0, 3 * COIN);

        AccountDetail_WalletAT detail = openDetail(payer);
        dial(detail, R.id.speedDial, R.id.sd_wallet_btn_receipt);
        DynTransactionAT transfer = session.open(DynTransactionAT.class, Ui.awaitStarted(detail, DynTransactionAT.class)).get();
        Ui.type(transfer, R.id.et_payee_transfer, payee);
        Ui.type(transfer, R.id.et_amount_transfer, "1");
        Ui.click(transfer, R.id.btn_submit);
        // The transfer is polled on the payee's balance, since the screen gives nothing to wait
        // for; one coin arrives in full.
        Ui.until(() -> Ui.SERVER.wallets().balance(payee, 0, 0) == COIN);
        // Worked numbers: 300_000_000 − 100_000_000 − 10_000 fee = 199_990_000 units.
        assertEquals(2 * COIN - 10_000L, Ui.SERVER.wallets().balance(payer, 0, 0));

        // the invite page gets the wallet's address while a campaign runs
        Ui.SERVER.accounts().setActivity(false, 1, "Invite", "DYN for both", Ui.SERVER.baseUrl() + "invite");
        dial(detail, R.id.speedDial, R.id.sd_wallet_btn_invite);
        Intent page = Ui.awaitStarted(detail, DynInviteWebAT.class);
        assertEquals(payer, page.getStringExtra("address"));
        PageWebView web = session.open(DynInviteWebAT.class, page).get().findViewById(R.id.webView_web);
        Object bridge = shadowOf(web.webView).getJavascriptInterface("android");
        // The bridge's token method is called by reflection, since its class is not visible here.
        assertEquals("the campaign's page gets the user's token", DataCenter.getUser().token, bridge.getClass().getMethod("onJsGetUserToken").invoke(bridge));
        // Resets the campaign so later tests start without one.
        Ui.SERVER.accounts().setActivity(false, 0, null, null, null);
    }

    /** Fills the add screen of the speed dial's create item with one wallet and saves it. */
    private AddAccount_WalletAT addByHand(String name) {
        // The create item opens the add screen; the same address and key are typed on every call,
        // which is what makes the second call a duplicate.
        dial(main, R.id.speed_dial, R.id.fab_wallet_create);
        AddAccount_WalletAT add = session.open(AddAccount_WalletAT.class, Ui.awaitStarted(main, AddAccount_WalletAT.class)).get();
        Ui.type(add, R.id.walletNameInput, name);
        Ui.type(add, R.id.coinNameInput, "BTC");
        Ui.type(add, R.id.addressInput, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        Ui.type(add, R.id.privateKeyInput, "5HqlKDQ3eQqjKJhwTyI0CJuo9PuYohUmb3qU2rmiKQumzUDbxHY");
        Ui.click(add, R.id.menu_save);
        return add;
    }

    private static String newKey() {
        // Two UUIDs without their dashes give 64 hex characters, a fresh key for every call.
        return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "");
    }

    /** Imports through the service call that the private-key dialog makes; returns the key. */
    private String importedByService(String key) {
        // The service result must be 1 for the import to count; the dialog's import goes through
        // this same call.
        assertEquals(Integer.valueOf(1), Ui.await(NulsWalletService.getInstance().importPrivateKey("W", key, "wallet123", true)));
        return key;
    }

    private void importNuls(String key, String name) {
        // Option 1 of the import menu opens the dialog with the mnemonic field used here for the
        // key.
        chooseImport(1);
        field(R.id.layout_mnemonic, key);
        // The wallet name goes into the field with id layout_confirm_password, and the wallet
        // password into layout_password.
        field(R.id.layout_confirm_password, name);
        field(R.id.layout_password, "wallet123");
        Ui.confirm();
    }

    private void importKeystore(String keystore, String password, boolean scanned) {
        // Option 2 opens the keystore dialog, taken below as the latest dialog.
        chooseImport(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (scanned) {
            // the scan icon at the end of the keystore field
            EditText edit = ((TextInputLayout) dialog.findViewById(R.id.layout_keystore)).getEditText();
            long now = SystemClock.uptimeMillis();
            // An ACTION_UP at x = width − 1, y = 1 lands on the icon at the field's end, which
            // starts the scan that Ui.scan then answers with the keystore text.
            edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, edit.getWidth() - 1, 1, 0));
            Ui.scan(main, keystore);
        } else {
            field(dialog, R.id.layout_keystore, keystore);
        }
        // "Kept" goes into the field with id layout_confirm_password, as the wallet name in
        // importNuls does.
        field(dialog, R.id.layout_confirm_password, "Kept");
        field(dialog, R.id.layout_password, password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the NULS import menu of the speed dial and picks one of its options. */
    private void chooseImport(int option) {
        dial(main, R.id.speed_dial, R.id.fab_import_privateKey);
        // The options menu is a fragment found by its tag anywhere in the fragment tree.
        RecyclerView menu = (RecyclerView) find(main.getSupportFragmentManager(), "ImportNulsOptions").getView();
        menu.measure(800, 800);
        // Laying out at 800 by 800 makes the menu's rows exist, so getChildAt(option) returns the
        // row to tap.
        menu.layout(0, 0, 800, 800);
        menu.getChildAt(option).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Fragment find(FragmentManager manager, String tag) {
        for (Fragment f : manager.getFragments()) {
            // A depth-first search: a fragment's own tag is checked before its child fragments,
            // and the first match wins.
            Fragment found = tag.equals(f.getTag()) ? f : find(f.getChildFragmentManager(), tag);
            if (found != null) {
                return found;
            }
        }
        // Null when no fragment in this manager or below carries the tag.
        return null;
    }

    /** Opens the speed dial and taps one of its items. */
    private static void dial(Activity activity, int dialId, int itemId) {
        SpeedDialView dial = activity.findViewById(dialId);
        // The items exist only once the main button has opened the dial, so the looper is run
        // before the item is looked up.
        dial.getMainFab().performClick();
        ShadowLooper.idleMainLooper();
        // The tap goes to the item's inner sd_fab button, which carries the item's click.
        dial.findViewById(itemId).findViewById(R.id.sd_fab).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void field(int layoutId, String text) {
        // Fills a field of the newest dialog, which is the one the last speed dial tap opened.
        field(ShadowDialog.getLatestDialog(), layoutId, text);
    }

    private static void field(Dialog dialog, int layoutId, String text) {
        ((TextInputLayout) dialog.findViewById(layoutId)).getEditText().setText(text);
    }

    /** A text of a row of the wallet list, once the list has that row. */
    private String row(int position, int viewId) {
        RecyclerView list = main.findViewById(R.id.rv);
        // Waits for the adapter to hold the row, then lays out the list so that row has a view to
        // read.
        Ui.until(() -> list.getAdapter().getItemCount() > position);
        list.measure(800, 1600);
        list.layout(0, 0, 800, 1600);
        return ((TextView) list.getChildAt(position).findViewById(viewId)).getText().toString();
    }

    /** Opens the detail of the wallet at this address, as its row in the wallet list does. */
    private AccountDetail_WalletAT openDetail(String address) {
        // Starts the detail screen the way a list row does, found by the wallet's uid for this
        // address.
        AccountDetail_WalletAT.start(main, DataCenter.getWalletAccountDao().getAccountByAddress(address).uid, 0);
        return session.open(AccountDetail_WalletAT.class, Ui.awaitStarted(main, AccountDetail_WalletAT.class)).get();
    }

    /** Opens the transfer screen from the detail's speed dial, once it shows the balance. */
    private NulsTransactionAT openTransfer(AccountDetail_WalletAT detail) {
        // The receipt item is tapped only after the dial holds more than two items.
        Ui.until(() -> ((SpeedDialView) detail.findViewById(R.id.speedDial)).getActionItems().size() > 2);
        dial(detail, R.id.speedDial, R.id.sd_wallet_btn_receipt);
        NulsTransactionAT transfer = session.open(NulsTransactionAT.class, Ui.awaitStarted(detail, NulsTransactionAT.class)).get();
        // "..." is what the balance shows before it loads, so a transfer screen is returned only
        // once the balance has loaded.
        Ui.until(() -> !text(transfer, R.id.tv_balance).contains("..."));
        return transfer;
    }

    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // A missing view fails here with an assertion instead of a NullPointerException from the
        // cast.
        assertNotNull(v);
        return ((TextView) v).getText().toString();
    }
}
