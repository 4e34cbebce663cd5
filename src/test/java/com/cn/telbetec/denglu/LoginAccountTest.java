/*
 * Drives login accounts and login templates through AccountScreens helpers, starting from the
 * Accounts tab of a new user. The first test adds a login and copies its password and website from
 * the row's more menu. It then copies the user name from the detail screen, edits the password and
 * deletes the login. The second test orders two logins by time added and by update time, and shows
 * that resetting a password stops a non-member at the member sheet. The third adds a template on
 * the server, waits until the loader has saved it to a file, and picks it to prefill the edit
 * screen.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.AccountScreens.clipboard;
import static com.cn.telbetec.denglu.AccountScreens.dial;
import static com.cn.telbetec.denglu.AccountScreens.input;
import static com.cn.telbetec.denglu.AccountScreens.inputText;
import static com.cn.telbetec.denglu.AccountScreens.menu;
import static com.cn.telbetec.denglu.AccountScreens.pick;
import static com.cn.telbetec.denglu.AccountScreens.summary;
import static com.cn.telbetec.denglu.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.function.assetloader.BaseAssetLoader;
import com.cn.telbetec.denglu.function.assetloader.LoginTemplateLoader;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.account.login.EditAccountLoginAT;
import com.cn.telbetec.denglu.ui.account.login.LoginTemplateAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.member.MemberInterceptDialog;
import com.cn.telbetec.denglu.widget.InputItemView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J7 login accounts and J8 login templates, from the Accounts tab of a new user. */
@RunWith(AppTestRunner.class)
public class LoginAccountTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /**
     * Starts at child 1 because child 0 is not a login row. Only rows currently attached to the
     * list are read.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.item_login_name));
        }
        return names;
    }

    @Test
    public void addCopyOpenEditDelete() {
        MainActivity main = AccountScreens.main(session);
        AccountScreens.add(session, main, "Mail", "me@mail.example", "s3cret-Pass", "mail.example");
        RecyclerView list = main.findViewById(R.id.recyclerView_main);
        Ui.until(() -> list.getChildCount() == 2);
        View row = list.getChildAt(1);
        assertEquals("Mail", text(row, R.id.item_login_name));
        row.findViewById(R.id.item_login_more).performClick();
        pick(main, main.getString(R.string.password_item));
        assertEquals("s3cret-Pass", clipboard());
        row.findViewById(R.id.item_login_more).performClick();
        pick(main, main.getString(R.string.account_website_item));
        assertEquals("https://mail.example", clipboard());

        row.performClick();
        AccountDetail_LoginAT detail = session.open(AccountDetail_LoginAT.class, Ui.awaitStarted(main, AccountDetail_LoginAT.class)).get();
        Ui.until(() -> summary(detail, R.id.userNameItem).equals("me@mail.example"));
        // Long-pressing the user name row opens a menu with a copy entry.
        detail.findViewById(R.id.userNameItem).performLongClick();
        pick(detail, detail.getString(R.string.txt_copy_content));
        assertEquals("me@mail.example", clipboard());

        menu(detail, R.id.menuEdit);
        Intent editIntent = Ui.awaitStarted(detail, EditAccountLoginAT.class);
        EditAccountLoginAT edit = session.open(EditAccountLoginAT.class, editIntent).get();
        Ui.until(() -> inputText(edit, R.id.inputItem_username).equals("me@mail.example"));
        assertTrue("the password field is masked", ((InputItemView) edit.findViewById(R.id.inputItem_password)).getEditText()
                .getTransformationMethod() instanceof PasswordTransformationMethod);
        ((InputItemView) edit.findViewById(R.id.inputItem_password)).getInputLayout()
                .findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        // The end icon of the password field fills in a 16-character random password, which the
        // test then overwrites.
        assertEquals("the random-password button fills the field", 16, inputText(edit, R.id.inputItem_password).length());
        input(edit, R.id.inputItem_password, "n3w-Pass-word");
        menu(edit, R.id.menu_confirm);
        Ui.until(edit::isFinishing);
        // Hands the edit screen's result code back to the detail, which then shows the new
        // password.
        shadowOf(detail).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        Ui.until(() -> summary(detail, R.id.passwordItem).equals("n3w-Pass-word"));

        menu(detail, R.id.menuDelete);
        Ui.confirm();
        Ui.until(detail::isFinishing);
        // One child left, the leading non-login row, so the login is gone.
        Ui.until(() -> list.getChildCount() == 1);
    }

    @Test
    public void sortPopupOrdersTheListAndResetAsksANonMemberToJoin() throws InterruptedException {
        MainActivity main = AccountScreens.main(session);
        AccountScreens.add(session, main, "Bank", "me", "pw-bank-1", "bank.example");
        // Waiting over a second gives Art a strictly later time, so ordering by update time has a
        // single answer.
        Thread.sleep(1100);     // the update time counts in seconds
        AccountScreens.add(session, main, "Art", "me", "pw-art-1", "art.example");
        RecyclerView list = main.findViewById(R.id.recyclerView_main);
        Ui.until(() -> list.getChildCount() == 3);
        main.findViewById(R.id.btnSort).performClick();
        pick(main, main.getString(R.string.sort_by_added));
        // Added order puts Bank first. Update-time order puts the later-saved Art first.
        Ui.until(() -> names(list).equals(Arrays.asList("Bank", "Art")));
        main.findViewById(R.id.btnSort).performClick();
        pick(main, main.getString(R.string.sort_by_update_time));
        Ui.until(() -> names(list).equals(Arrays.asList("Art", "Bank")));

        list.getChildAt(1).performClick();
        AccountDetail_LoginAT detail = session.open(AccountDetail_LoginAT.class, Ui.awaitStarted(main, AccountDetail_LoginAT.class)).get();
        Ui.until(() -> summary(detail, R.id.accountNameItem).equals("Art"));
        menu(detail, R.id.menuResetPassword);
        // For a non-member, confirming the reset shows MemberInterceptDialog and leaves the stored
        // password unchanged.
        Ui.confirm();
        Ui.until(() -> detail.getSupportFragmentManager().findFragmentByTag("OpenGuideDialog") instanceof MemberInterceptDialog);
        assertEquals("pw-art-1", summary(detail, R.id.passwordItem));
    }

    @Test
    public void pickATemplateFromTheServersList() throws Exception {
        Ui.SERVER.accounts().addLoginTemplate(2, "Example Chat", "https://chat.example.com", "org.example.chat");
        MainActivity main = AccountScreens.main(session);
        // Gives the template fetch that main starts one second of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The loader is process-wide: under Robolectric it keeps the context of the first test that used it.
        Field context = BaseAssetLoader.class.getDeclaredField("context");
        context.setAccessible(true);
        // Reads the loader's context field by reflection to find the files directory where a.json
        // is actually written.
        File saved = new File(((Context) context.get(LoginTemplateLoader.Companion.getInstance())).getFilesDir(), "a.json");
        // Waits until the saved file holds the new template. A read error yields no bytes, so the
        // wait simply goes on.
        Ui.until(() -> saved.exists() && new String(readAll(saved)).contains("Example Chat"));

        dial(main, R.id.fab_account_template);
        LoginTemplateAT templates = session.open(LoginTemplateAT.class, Ui.awaitStarted(main, LoginTemplateAT.class)).get();
        RecyclerView grid = templates.findViewById(R.id.recyclerView);
        // Needs at least three cells. The loop then picks the Example Chat cell by name, keeping
        // the last match.
        Ui.until(() -> grid.getChildCount() >= 3);
        View chat = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (text(grid.getChildAt(i), R.id.item_template_name_view).equals("Example Chat")) {
                chat = grid.getChildAt(i);
            }
        }
        assertNotNull(chat);
        chat.performClick();
        EditAccountLoginAT edit = session.open(EditAccountLoginAT.class, Ui.awaitStarted(templates, EditAccountLoginAT.class)).get();
        // Picking a template finishes the template screen and prefills the alias, the URL without
        // its scheme, and the linked app's name.
        assertTrue(templates.isFinishing());
        assertEquals("Example Chat", inputText(edit, R.id.inputItem_alias));
        assertEquals("chat.example.com", inputText(edit, R.id.inputItem_url));
        assertEquals("Example Chat", inputText(edit, R.id.inputItem_link_app));
    }

    /**
     * Returns an empty array instead of throwing, so a missing or half-written file only fails the
     * current wait check.
     */
    private static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            return new byte[0];
        }
    }
}
