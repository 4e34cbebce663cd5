/*
 * Installs a fake package labelled Chat, adds a login and links it to that app from the login's
 * detail screen. The login is then used to open the app from the row's more menu. The link
 * screen's result code and intent are passed back to the detail by the test itself, with the
 * intent that started it as the request.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.AccountScreens.pick;
import static com.cn.telbetec.denglu.AccountScreens.summary;
import static com.cn.telbetec.denglu.AccountScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.account.login.LinkAppActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J10: linking a login to an installed app from its detail, and opening the app from the list. */
@RunWith(AppTestRunner.class)
public class LinkAppTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void linkAnInstalledAppThenOpenItByTheLogin() {
        AccountScreens.install("org.example.chat", "Chat");
        MainActivity main = AccountScreens.main(session);
        AccountScreens.add(session, main, "Chat account", "me", "pw-chat-1", "chat.example");
        RecyclerView list = main.findViewById(R.id.recyclerView_main);
        // Two children: the leading non-login child and the new login row.
        Ui.until(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        AccountDetail_LoginAT detail = session.open(AccountDetail_LoginAT.class, Ui.awaitStarted(main, AccountDetail_LoginAT.class)).get();
        Ui.until(() -> summary(detail, R.id.userNameItem).equals("me"));

        detail.findViewById(R.id.item_link_apps).findViewById(R.id.iv_action).performClick();
        Intent linkIntent = Ui.awaitStarted(detail, LinkAppActivity.class);
        LinkAppActivity link = session.open(LinkAppActivity.class, linkIntent).get();
        RecyclerView apps = link.findViewById(R.id.recyclerView_select_link_app);
        // Only the one installed package is expected in the list of apps to link.
        Ui.until(() -> apps.getChildCount() == 1);
        assertEquals("Chat", text(apps.getChildAt(0), R.id.app_name_text));
        apps.getChildAt(0).performClick();
        Ui.click(link, R.id.confirm_btn);
        Ui.until(link::isFinishing);
        // Delivers the link screen's result to the detail as onActivityResult would, so the detail
        // can show the linked app's name.
        shadowOf(detail).receiveResult(linkIntent, shadowOf(link).getResultCode(), shadowOf(link).getResultIntent());
        assertEquals("Chat", summary(detail, R.id.item_link_apps));

        // Waits until the row shows its second avatar after the link is saved, before using the
        // row's menu.
        Ui.until(() -> list.getChildAt(1).findViewById(R.id.item_login_avatar2).getVisibility() == View.VISIBLE);
        list.getChildAt(1).findViewById(R.id.item_login_more).performClick();
        pick(main, main.getString(R.string.open_by_app));
        Intent launch = shadowOf(main).getNextStartedActivity();
        // The launch targets org.example.chat.Main, the component the install helper is expected
        // to register for the package.
        assertEquals("org.example.chat.Main", launch.getComponent().getClassName());
    }
}
