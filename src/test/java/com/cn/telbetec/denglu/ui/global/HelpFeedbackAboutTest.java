/*
 * Checks the help, feedback and about rows of the Me tab. Each test signs up a new name through
 * me(), opens MainActivity on Me, taps a row and builds the screen from the intent it started.
 * Feedback is checked in the test server's list; the other screens are checked by the intents they
 * start.
 */
package com.cn.telbetec.denglu.ui.global;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static com.cn.telbetec.denglu.Ui.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.gardelin.ui.browse.WebPageActivity;
import com.cn.telbetec.denglu.AppTestRunner;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.Ui;
import com.cn.telbetec.denglu.ui.app.AboutActivity;
import com.cn.telbetec.denglu.ui.guide.HelpActivity;
import com.cn.telbetec.denglu.ui.guide.WelcomeActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

/** J34: Me's help, feedback and about rows, for a signed-up user. */
@RunWith(AppTestRunner.class)
public class HelpFeedbackAboutTest {
    /**
     * A new name for each test instance, used both to sign up and to find the user on the server.
     */
    private final String name = Ui.newName();

    /** The main screen of a signed-up user, on its Me tab. */
    private MainActivity me() {
        Ui.signUp(name, "abc12345");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.navigation_me);
        return main;
    }

    /** Opens the screen that a row of Me starts. */
    private static <T extends Activity> T open(MainActivity main, int row, Class<T> screen) {
        click(main, row);
        // The started intent is awaited, then used to build and set up the screen.
        return Robolectric.buildActivity(screen, Ui.awaitStarted(main, screen)).setup().get();
    }

    @Test
    public void feedbackFromMeReachesTheServer() {
        FeedbackActivity at = open(me(), R.id.main_text_feedback, FeedbackActivity.class);
        type(at, R.id.feedback_content_input, "The backup list is empty");
        type(at, R.id.feedback_contact_input, "13800138000");
        click(at, R.id.feedback_save_button);
        Ui.awaitToast(at.getString(R.string.toast_feedback_success));
        assertTrue(at.isFinishing());
        // The server keeps each feedback as uid|content|contact, so the entry must carry this
        // user's uid.
        assertTrue(SERVER.accounts().feedback().contains(SERVER.accounts().user(name).uid + "|The backup list is empty|13800138000"));
    }

    @Test
    public void emptyFeedbackIsStoppedAndMailStartsMailto() {
        FeedbackActivity at = open(me(), R.id.main_text_feedback, FeedbackActivity.class);
        int before = SERVER.accounts().feedback().size();
        // Only the contact is typed, so the empty description stops the send and the server list
        // keeps its size.
        type(at, R.id.feedback_contact_input, "13800138000");
        click(at, R.id.feedback_save_button);
        Ui.awaitToast(at.getString(R.string.toast_enter_description_and_feedback));
        assertFalse(at.isFinishing());
        assertEquals(before, SERVER.accounts().feedback().size());

        ((Toolbar) at.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_send_email, 0);
        Intent chooser = shadowOf(at).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void helpListsItsQuestionsAndAboutOpensItsPages() throws InterruptedException {
        MainActivity main = me();
        HelpActivity help = open(main, R.id.main_text_help, HelpActivity.class);
        RecyclerView list = help.findViewById(R.id.rv_list);
        // One list item for each entry of the header array.
        assertEquals(help.getResources().getStringArray(R.array.array_item_header).length, list.getAdapter().getItemCount());
        click(help, R.id.btn_user_agreement);
        assertEquals(WebPageActivity.class.getName(), Ui.started(help));

        AboutActivity about = open(main, R.id.main_text_about, AboutActivity.class);
        // The menu handler is called directly with a fake menu item.
        about.onOptionsItemSelected(new RoboMenuItem(R.id.act_open_sa));
        assertEquals(OpenSourceAT.class.getName(), Ui.started(about));
        // The open-source screen is built from the intent the about screen started.
        Robolectric.buildActivity(OpenSourceAT.class, shadowOf(about).getNextStartedActivity()).setup();
        Thread.sleep(1100); // two menu taps within a second count as one
        about.onOptionsItemSelected(new RoboMenuItem(R.id.act_welcome));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        // Seven taps on the logo open SettingsActivity with the Settings_debug flag set.
        for (int i = 0; i < 7; i++) {
            click(about, R.id.logo_view);
        }
        Intent debug = shadowOf(about).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), debug.getComponent().getClassName());
        assertTrue(debug.getBooleanExtra("Settings_debug", false));
    }
}
