/*
 * Exercises the signed-in profile screen and the screens its rows open, checking both what the UI
 * shows and SERVER's account record. profile() signs a fresh user up and in, then builds
 * UserInfoActivity. open() taps a row's action icon, takes the intent the profile started and
 * builds that activity by hand with Robolectric, so results have to be fed back with
 * receiveResult. Codes the app asks SERVER to send are read back with SERVER.lastCodeFor, and
 * waits use Ui.until rather than fixed sleeps.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.type;
import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.telbetec.denglu.ui.user.DeviceManageAT;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.ui.user.TwoFAEnableAT;
import com.cn.telbetec.denglu.ui.user.UserInfoActivity;
import com.cn.telbetec.denglu.ui.user.info.BindEmailAT;
import com.cn.telbetec.denglu.ui.user.info.ChangePswActivity;

import app.util.TextFormat;
import app.database2.DataCenter;
import app.database2.UserDao;
import device.DeviceIdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J6: the profile screen and the screens it opens, for a signed-in user, against the server replacement. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
    /**
     * JUnit builds a new instance per test, so each test gets a fresh name; it keys both the
     * sign-up and every SERVER.accounts().user lookup.
     */
    private final String name = Ui.newName();

    /** Signs up and in (the sign-in records this phone), then opens the profile screen. */
    private UserInfoActivity profile() {
        Ui.signUp(name, "abc12345");
        return signedIn();
    }

    private UserInfoActivity signedIn() {
        // Ui.await blocks on the API call, so the user is signed in before the profile screen is
        // created.
        Ui.await(UserAccountApi.getInstance().loginAndFetchUser(name, "abc12345"));
        // setup() runs create, start and resume, so the views are laid out and ready for clicks.
        return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
    }

    /** Taps the action icon of a profile row and opens the screen it starts. */
    private static <T extends Activity> T open(UserInfoActivity info, int row, Class<T> screen) {
        // Each row has its own iv_action, so the lookup is scoped to the row id first.
        info.findViewById(row).findViewById(R.id.iv_action).performClick();
        Intent intent = Ui.awaitStarted(info, screen);
        // Built from the started intent, so the screen gets the same extras the profile put in it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void bindEmailWithTheCodeTheServerSent() {
        // The address derives from the unique name, so SERVER.lastCodeFor cannot pick up a code
        // sent to another test's user.
        String email = name + "@mail.example";
        UserInfoActivity info = profile();
        BindEmailAT at = open(info, R.id.detail_email, BindEmailAT.class);
        type(at, R.id.input_email_number, email);
        click(at, R.id.btn_send_verify_code_email);
        // The code is sent asynchronously; wait until SERVER has recorded one for this address.
        until(() -> SERVER.lastCodeFor(email) != null);
        type(at, R.id.verify_email_number, SERVER.lastCodeFor(email));
        click(at, R.id.bt_send_bind_email);
        until(at::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        // SERVER's record proves the binding reached it, beyond the screen finishing.
        assertEquals(email, SERVER.accounts().user(name).email);
        // Hands RESULT_OK back to the profile so it refreshes the email row.
        shadowOf(info).receiveResult(new Intent(info, BindEmailAT.class), Activity.RESULT_OK, null);
        TextView summary = info.findViewById(R.id.detail_email).findViewById(R.id.tv_item_summary);
        // The row shows the address as TextFormat.maskEmail formats it, not in full.
        assertEquals(TextFormat.maskEmail(email), summary.getText().toString());
    }

    @Test
    public void changePasswordThenSignInWithTheNewOne() {
        ChangePswActivity at = open(profile(), R.id.detail_change_password, ChangePswActivity.class);
        // The screen has steps: btn_step_1 leads to the old-password field, btn_step_2 to the
        // new-password fields.
        click(at, R.id.btn_step_1);
        type(at, R.id.et_old_user_psw, "abc12345");
        click(at, R.id.btn_step_2);
        type(at, R.id.et_new_user_psw, "xyz67890");
        type(at, R.id.et_confirm_user_psw, "xyz67890");
        // The tip must arrive on SERVER as passwordTip, which is checked below.
        type(at, R.id.et_pass_tip, "seaside");
        click(at, R.id.btn_save_user_psw);
        until(at::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
        assertEquals("seaside", SERVER.accounts().user(name).passwordTip);
        // Proves the new password works through the real login screen, not only through the API.
        signInOnTheLoginScreen("xyz67890");
    }

    private void signInOnTheLoginScreen(String password) {
        LoginRegisterAT login = Robolectric.buildActivity(LoginRegisterAT.class).setup().get();
        // cb_read is ticked before signing in, as a user would.
        login.<CheckBox>findViewById(R.id.cb_read).setChecked(true);
        type(login, R.id.input_account, name);
        type(login, R.id.input_password, password);
        click(login, R.id.login_btn_login);
        // Success is judged by the login screen starting EditPatternAT.
        Ui.awaitStarted(login, EditPatternAT.class);
    }

    @Test
    public void listDevicesAndRemoveOne() throws Exception {
        UserInfoActivity info = profile();
        // Adds a second device, so the list holds this phone and "other-phone".
        Ui.signInElsewhere(name, "abc12345", "other-phone");
        DeviceManageAT at = open(info, R.id.button_device_manage, DeviceManageAT.class);
        RecyclerView list = at.findViewById(R.id.recycler_view);
        // Waits for both the adapter count and the laid-out children, because getChildAt below
        // needs both rows bound.
        until(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        // Row order is not fixed, so pick index 0 or 1 by which row shows "other-phone".
        int other = ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText()
                .toString().equals("other-phone") ? 0 : 1;
        list.getChildAt(other).findViewById(R.id.imv_option).performClick();
        PopupWindow popup = shadowOf(at.getApplication()).getLatestPopupWindow();
        // The row's option popup holds a ListView; firstIn finds it inside the content view.
        ListView items = AccountScreens.firstIn(popup.getContentView(), ListView.class);
        items.performItemClick(null, 1, 0);    // logout, deny, edit: deny
        // Ui.dialog waits for the confirmation dialog; confirming it removes the device.
        Ui.dialog();
        Ui.confirm();
        until(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, SERVER.accounts().user(name).devices.size());
        // Only this phone's id remains on SERVER, so the removed device was the other one.
        assertEquals(DeviceIdProvider.getDeviceId(), SERVER.accounts().user(name).devices.get(0).udid);
    }

    @Test
    public void enableTwoFactorTrustsThisPhone() {
        // Unlike profile(), this sign-up also gives an email address.
        Ui.signUp(name, "abc12345", name + "@mail.example");
        TwoFAEnableAT at = open(signedIn(), R.id.detail_two_factor, TwoFAEnableAT.class);
        // One tap of the screen's button per entry in tips_enable_2fa; the count comes from the
        // resource, so the loop follows its length.
        for (int step = 0; step < at.getResources().getStringArray(R.array.tips_enable_2fa).length; step++) {
            click(at, R.id.button);
        }
        Ui.dialog();
        Ui.confirm();
        until(at::isFinishing);
        // Enabling also marks this phone as a trusted device on SERVER.
        assertTrue(SERVER.accounts().user(name).twoFAEnabled);
        assertTrue(SERVER.accounts().user(name).device(DeviceIdProvider.getDeviceId()).trusted);
    }

    @Test
    public void signOutReturnsToLoginRegisterAndTheSameUserSignsInAgain() {
        UserInfoActivity info = profile();
        // button_exit asks for confirmation first, hence the dialog.
        click(info, R.id.button_exit);
        Ui.dialog();
        Ui.confirm();
        Ui.awaitStarted(info, LoginRegisterAT.class);
        // No current user remains locally, and SERVER shows the only device offline.
        assertTrue(UserDao.isNoCurrentUser());
        assertFalse(SERVER.accounts().user(name).devices.get(0).online);

        // Signing in again with the same password restores DataCenter's user.
        signInOnTheLoginScreen("abc12345");
        assertEquals(name, DataCenter.getUser().userName);
    }
}
