/*
 * Runs the invite flow against the test server SERVER. A user is signed up through Ui, and a
 * campaign is published on the server before the main screen opens. Me's invite row opens the
 * invite screen, and its three share ways are tried in turn. Advancing the main looper then lets
 * the campaign dialog appear, and its button opens the campaign page. tearDown closes the
 * session's activities and withdraws the campaign, since SERVER keeps its state between tests.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.gardelin.widget.PageWebView;
import com.cn.telbetec.denglu.ui.invite.InviteActivity;
import com.cn.telbetec.denglu.ui.invite.InviteDialogAT;
import com.cn.telbetec.denglu.ui.invite.InviteWebAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.zenlenix.config.AppKVs;

import app.database2.DataCenter;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

/**
 * J30: Me's invite row shows the user's invite code and shares it; a campaign that the server
 * publishes pops up once after the main screen starts and opens its page with the user's id.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLoadedWebView.class)
public class InviteTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
        // the server replacement outlives the test: the campaign ends with it
        SERVER.accounts().setActivity(true, 0, null, null, null);
    }

    @Test
    public void theInviteScreenShowsTheCodeAndACampaignPopsUpOnce() {
        String name = Ui.newName();
        Ui.signUp(name, "abc12345");
        // The code the server issued at sign-up; the invite screen and every share way must show
        // this same value.
        String code = SERVER.accounts().user(name).inviteCode;
        // Campaign with serial 7 and its page at the server's "invite" path. After it is shown,
        // the app must store serial 7 as seen.
        SERVER.accounts().setActivity(true, 7, "Invite friends", "Points for both", SERVER.baseUrl() + "invite");
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_me);
        Ui.click(main, R.id.main_text_invite);
        InviteActivity invite = session.open(InviteActivity.class, Ui.awaitStarted(main, InviteActivity.class)).get();
        assertEquals(code, ((TextView) invite.findViewById(R.id.tv_content_invite_code)).getText().toString());
        RecyclerView ways = invite.findViewById(R.id.recyclerView_invite_ways);
        // Share way 0 copies a link carrying inviteCode=<code> to the clipboard.
        ways.findViewHolderForAdapterPosition(0).itemView.performClick();
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("inviteCode=" + code));
        // Share way 1 needs a share app that isn't installed, so it only shows the toast for its
        // absence.
        ways.findViewHolderForAdapterPosition(1).itemView.performClick();
        Ui.awaitToast(invite.getString(R.string.share_utils_no_wechat));
        // Share way 2 opens the system chooser, and the wrapped intent's text contains the code.
        ways.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains(code));

        // Three seconds of main-looper time let the delayed campaign check start the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        InviteDialogAT dialog = session.open(InviteDialogAT.class, Ui.awaitStarted(main, InviteDialogAT.class)).get();
        assertEquals("Invite friends", ((TextView) dialog.findViewById(R.id.tv_title_activity_invite)).getText().toString());
        Ui.click(dialog, R.id.btn_entrance_invite_activity);
        InviteWebAT web = session.open(InviteWebAT.class, Ui.awaitStarted(dialog, InviteWebAT.class)).get();
        PageWebView page = web.findViewById(R.id.webView_web);
        // The campaign page opens with the current user's uid appended as userId.
        assertEquals(SERVER.baseUrl() + "invite?userId=" + DataCenter.getUser().uid, shadowOf(page.webView).getLastLoadedUrl());
        assertNotNull("the first page finds the share bridge", ((ShadowLoadedWebView) Shadow.extract(page.webView)).getBridgeAtLoad());
        assertEquals("seen, so it won't pop up again", 7, AppKVs.getGeneralKVs().getInviteSerial());
    }
}
