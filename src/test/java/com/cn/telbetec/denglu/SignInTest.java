/*
 * Exercises sign-in and sign-up on LoginRegisterAT: creating an account through the registration
 * guide, refusing a wrong password or a blank name, the two-factor code step, and the
 * forgotten-password tip. Each test takes a fresh name from Ui.newName because the server keeps
 * accounts for the whole JVM. Success is judged by the app starting EditPatternAT and DataCenter
 * holding the user.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.type;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.ui.user.TwoFAPerformAT;

import app.database2.DataCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** J4 sign-in and J5 sign-up, through LoginRegisterAT and its nav graph against the server replacement. */
@RunWith(AppTestRunner.class)
public class SignInTest {

    private static LoginRegisterAT loginScreen() {
        // The screen is built outside AppSession, and its read box is ticked on every screen so
        // that the agreement does not stop the flows under test.
        LoginRegisterAT at = Robolectric.buildActivity(LoginRegisterAT.class).setup().get();
        ((CheckBox) at.findViewById(R.id.cb_read)).setChecked(true);
        return at;
    }

    private static void signIn(Activity at, String name, String password) {
        type(at, R.id.input_account, name);
        type(at, R.id.input_password, password);
        click(at, R.id.login_btn_login);
    }

    @Test
    public void signUpThroughTheGuideThenSignIn() {
        String name = Ui.newName();
        LoginRegisterAT at = loginScreen();
        click(at, R.id.login_btn_register);
        assertFalse(at.findViewById(R.id.btn_detail).isEnabled());
        // The guide's detail button starts disabled; idling the main looper through 12 seconds of
        // looper time passes whatever delay enables it.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        click(at, R.id.btn_detail);

        type(at, R.id.inputUsername, name);
        type(at, R.id.inputPassword, "abc12345");
        type(at, R.id.inputConfirm, "abc12345");
        // Code "0", the same one Ui.signUp sends when no email is given.
        type(at, R.id.inputVerifyCode, "0");
        ((CheckBox) at.findViewById(R.id.cb_agreement)).setChecked(true);
        click(at, R.id.btn_submit);
        Ui.awaitStarted(at, EditPatternAT.class);
        // The server and the local store must both know the new user.
        assertNotNull(Ui.SERVER.accounts().user(name));
        assertEquals(name, DataCenter.getUser().userName);

        LoginRegisterAT again = loginScreen();
        signIn(again, name, "abc12345");
        Ui.awaitStarted(again, EditPatternAT.class);
        // A successful sign-in both starts EditPatternAT and finishes the login screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheAppsMessage() {
        String name = Ui.newName();
        Ui.signUp(name, "abc12345");
        LoginRegisterAT at = loginScreen();
        signIn(at, name, "abc99999");
        Ui.awaitToast(at.getString(R.string.string_7f12021c));
        // A refusal means the toast shows, nothing is started and the screen stays open.
        assertNull(Ui.started(at));
        assertFalse(at.isFinishing());
    }

    @Test
    public void emptyUserNameIsStoppedBeforeAnyRequest() {
        LoginRegisterAT at = loginScreen();
        // A single space counts as an empty name, so the hint toast shows at once and no request
        // and no loading dialog are made.
        signIn(at, " ", "abc12345");
        assertEquals(at.getString(R.string.msg_hint_login_account), Ui.toast());
        assertNull("no request, so no loading dialog", ShadowDialog.getLatestDialog());
        assertNull(Ui.started(at));
    }

    @Test
    public void twoFactorSignInAsksForTheCodeAndAcceptsTheRightOne() {
        String name = Ui.newName();
        String email = name + "@mail.example";
        Ui.signUp(name, "abc12345", email);
        // Two-factor is switched on at the server after sign-up, so the next sign-in asks for the
        // code.
        Ui.SERVER.accounts().user(name).twoFAEnabled = true;

        LoginRegisterAT at = loginScreen();
        signIn(at, name, "abc12345");
        Intent asked = Ui.awaitStarted(at, TwoFAPerformAT.class);
        TwoFAPerformAT twoFa = Robolectric.buildActivity(TwoFAPerformAT.class, asked).setup().get();
        type(twoFa, R.id.et_email_2fa, email);
        click(twoFa, R.id.btn_send_verify_code_email);
        until(() -> Ui.SERVER.lastCodeFor(email) != null);

        String code = Ui.SERVER.lastCodeFor(email);
        // Types a code that always differs from the real one: if the sent code happens to be
        // 000000, 111111 is used instead.
        type(twoFa, R.id.et_verify_code, code.equals("000000") ? "111111" : "000000");
        click(twoFa, R.id.bt_2fa_untrusted);
        Ui.awaitToast(twoFa.getString(R.string.string_7f12046d));
        // The wrong code leaves the user on the code screen.
        assertNull(Ui.started(twoFa));

        type(twoFa, R.id.et_verify_code, code);
        click(twoFa, R.id.bt_2fa_untrusted);
        Ui.awaitStarted(twoFa, EditPatternAT.class);
        assertEquals(name, DataCenter.getUser().userName);
    }

    @Test
    public void forgotPasswordShowsTheTipThatWasSet() {
        String name = Ui.newName();
        Ui.signUp(name, "abc12345");
        // The tip is set while the signed-up user is still current in the app.
        Ui.await(UserAccountApi.getInstance().updatePasswordTip("my first cat"));
        LoginRegisterAT at = loginScreen();
        type(at, R.id.input_account, name);
        click(at, R.id.login_btn_forgot);
        // The forgot link needs only the account name typed; the tip comes back as an alert's
        // message.
        assertEquals("my first cat", Ui.message(Ui.dialog()));
    }
}
