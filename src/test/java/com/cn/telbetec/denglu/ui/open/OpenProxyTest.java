/*
 * Starts, through explicit Intents as a calling app would, the screens that other apps open, and
 * checks them against an account stored through DataCenter. The first test opens a scan session on
 * the server replacement and passes its token to OpenProxyActivity. It then confirms in
 * LoginConfirmActivity and checks that the session received the account's user name and password
 * with path "login". The second test opens OpenHMShareAT by account uid and checks that the title
 * joins account name and user name, and that the password is masked until the eye icon is tapped.
 */
package com.cn.telbetec.denglu.ui.open;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cn.telbetec.denglu.AppTestRunner;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.Ui;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.scan.LoginConfirmActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.database2.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J36: the screens that other apps open, started by an explicit Intent as a calling app would. */
@RunWith(AppTestRunner.class)
public class OpenProxyTest {

    /**
     * Inserts a fixed account with the given website and asserts that the DAO accepted it. It then
     * reads back the first account that findByDomain returns for "shop.example", so the returned
     * object carries what the database holds, such as the uid. Both tests pass a website on that
     * domain.
     */
    private static LoginAccount stored(String website) {
        LoginAccount account = new LoginAccount();
        account.accountName = "Shop";
        account.userName = "alice";
        account.password = "shop-pass-1";
        account.website = website;
        assertTrue(DataCenter.getLoginAccountDao().insertNew(account));
        return DataCenter.getLoginAccountDao().findByDomain("shop.example").get(0);
    }

    @Test
    public void anotherAppsSignInIsConfirmedWithTheStoredAccount() {
        Ui.signUp(Ui.newName(), "abc12345");
        stored("https://shop.example/");
        // The returned token names the session whose received messages are read at the end of the
        // test.
        String token = SERVER.extensions().openScanSession("scan", "open", "shop.example", "https://shop.example/login", "Shop");
        // The extras imitate a calling app: the operation, its label and package, and a
        // scan_result built from the session token with a fixed suffix.
        Intent call = new Intent().setClassName(RuntimeEnvironment.getApplication(), OpenProxyActivity.class.getName())
                .putExtra("proxy_operate", "open").putExtra("app_name", "Shop").putExtra("package_name", "com.shop.example")
                .putExtra("scan_result", token + ":login:open:1");
        OpenProxyActivity proxy = Robolectric.buildActivity(OpenProxyActivity.class, call).setup().get();
        TextView text = proxy.findViewById(R.id.proxy_text_view);
        // The prompt is formatted from open_proxy_text with the calling app's name and the
        // confirm_login string.
        assertEquals(proxy.getString(R.string.open_proxy_text, "Shop", proxy.getString(R.string.confirm_login)), text.getText().toString());

        // The button starts LoginConfirmActivity and finishes the proxy with RESULT_OK for the
        // caller.
        click(proxy, R.id.proxy_btn);
        Intent confirm = Ui.awaitStarted(proxy, LoginConfirmActivity.class);
        assertTrue(proxy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).getResultCode());
        LoginConfirmActivity at = Robolectric.buildActivity(LoginConfirmActivity.class, confirm).setup().get();
        // The confirm screen fills check_log_in after an asynchronous lookup, so the test waits
        // until the stored user name appears.
        until(() -> ((TextView) at.findViewById(R.id.check_log_in)).getText().toString().contains("alice"));
        click(at, R.id.confirm);
        // The screen finishes once the confirm click has been handled, and only then is the
        // session's received list read.
        until(at::isFinishing);

        // The first message the session received is parsed as JSON. Path, user name and password
        // travel as plain string fields.
        Object sent = SERVER.extensions().session(token).received.get(0);
        JsonObject received = JsonParser.parseString(sent.toString()).getAsJsonObject();
        assertEquals("login", received.get("path").getAsString());
        assertEquals("alice", received.get("userName").getAsString());
        assertEquals("shop-pass-1", received.get("password").getAsString());
    }

    @Test
    public void sharedAccountShowsByUidWithItsPasswordMasked() {
        Ui.signUp(Ui.newName(), "abc12345");
        LoginAccount account = stored("https://shop.example/");
        Intent call = new Intent().setClassName(RuntimeEnvironment.getApplication(), OpenHMShareAT.class.getName())
                .putExtra("accountUid", account.uid);
        OpenHMShareAT at = Robolectric.buildActivity(OpenHMShareAT.class, call).setup().get();
        // The title loads asynchronously and reads as account name, " : ", then user name.
        until(() -> "Shop : alice".equals(at.infoTitle.getText().toString()));
        // The view holds the real password text. It is hidden only by
        // PasswordTransformationMethod.
        assertEquals("shop-pass-1", at.infoSummary.getText().toString());
        assertTrue(at.infoSummary.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        // The visibility icon switches the transformation to HideReturnsTransformationMethod,
        // which shows the password.
        click(at, R.id.imv_visible);
        assertTrue(at.infoSummary.getTransformationMethod() instanceof android.text.method.HideReturnsTransformationMethod);
    }
}
