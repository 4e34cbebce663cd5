/*
 * Drives a newly signed-up user from the splash screen to pattern setup. It checks that a
 * confirmed pattern is stored and opens the main screen. It also checks that each bottom-bar item
 * shows exactly one tab fragment while the others are absent or hidden. The setup keeps the
 * pattern screen and its lock view for the tests that draw on it, while the rebuild test opens the
 * main screen by itself. After each test every activity the session opened is closed, so the next
 * test starts with none.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bright.lockview.PatternLockView;
import com.cn.telbetec.denglu.ui.guide.SplashActivity;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.main.fragment.AccountsFragment2;
import com.cn.telbetec.denglu.ui.main.fragment.DiscoveryFragment;
import com.cn.telbetec.denglu.ui.main.fragment.MeFragment;
import com.cn.telbetec.denglu.ui.main.fragment.OtpAuthFragment;
import com.cn.telbetec.denglu.ui.setting.EditPatternAT;
import com.cn.zenlenix.config.AppKVs;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.database2.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * J3: a signed-in user without a pattern sets one and reaches MainActivity, whose bottom bar
 * switches the four tabs. The user is signed up through UserAccountApi against AppTestRunner.SERVER.
 */
@RunWith(AppTestRunner.class)
public class MainScreenTest {
    private final AppSession session = new AppSession();
    private EditPatternAT editPattern;
    private PatternLockView lock;

    @Before
    public void signedInWithoutPattern() throws Exception {
        // The account exists and the privacy flag is set before the splash opens, so the splash's
        // next start must be the pattern screen, as the assertion below requires.
        AppSession.signUp("secret123");
        AppKVs.getInstance().setPrivacyPolicyAgreed(true);
        session.open(SplashActivity.class, null);
        Intent next = AppSession.nextStarted();
        assertEquals(EditPatternAT.class.getName(), next.getComponent().getClassName());
        // The pattern screen is opened with the very intent the splash started, so it receives
        // whatever extras the splash put there.
        editPattern = session.open(EditPatternAT.class, next).get();
        lock = editPattern.findViewById(R.id.patternLockView);
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void patternTwiceOpensMainAndTabsSwitch() {
        // Drawing the same five cells twice sets and confirms the pattern. The stored pin is the
        // cell indexes joined in drawing order: 0, 3, 6, 7, 8 gives "03678".
        AppSession.draw(lock, 0, 3, 6, 7, 8);
        AppSession.draw(lock, 0, 3, 6, 7, 8);
        assertEquals("03678", DataCenter.getUser().pin);
        assertTrue(editPattern.isFinishing());
        Intent main = AppSession.nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = session.open(MainActivity.class, main).get();
        BottomNavigationView nav = activity.findViewById(R.id.main_nav_view);
        int[] items = {R.id.navigation_accounts, R.id.navigation_discovery, R.id.navigation_authenticator, R.id.navigation_me};
        String[] tags = {"Accounts", "Dashboard", "AuthCode", "Person"};
        Class<?>[] pages = {AccountsFragment2.class, DiscoveryFragment.class, OtpAuthFragment.class, MeFragment.class};
        // Items are clicked from the last one back to the first, so every click selects a
        // different tab from the one just checked.
        for (int i = items.length - 1; i >= 0; i--) {
            nav.findViewById(items[i]).performClick();
            // The click commits a fragment transaction on the main looper, so the looper is idled
            // before the fragments are looked up by tag.
            ShadowLooper.idleMainLooper();
            for (int j = 0; j < tags.length; j++) {
                Fragment page = activity.getSupportFragmentManager().findFragmentByTag(tags[j]);
                if (j == i) {
                    assertTrue(pages[j].isInstance(page));
                    assertTrue(tags[j], page.isVisible());
                } else {
                    // A tab that has never been selected has no fragment under its tag, so null
                    // counts as not shown, just as hidden does.
                    assertTrue(tags[j], page == null || page.isHidden());
                }
            }
        }
    }

    @Test
    public void accountsPagesSurviveTheTabViewBeingRebuilt() {
        // the bottom bar only hides and shows the tab, so its view is rebuilt through the fragment manager
        MainActivity activity = session.open(MainActivity.class, null).get();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment accounts = fm.findFragmentByTag("Accounts");
        // commitNow runs each transaction at once. Detaching and then attaching destroys the tab's
        // view and builds a new one while keeping the same fragment instance.
        fm.beginTransaction().detach(accounts).commitNow();
        fm.beginTransaction().attach(accounts).commitNow();
        ShadowLooper.idleMainLooper();
        ViewPager pager = accounts.requireView().findViewById(R.id.viewPager_accounts);
        // After the rebuild, the new pager must have an adapter with three pages. Each page must
        // be added and its view must sit inside this new pager rather than the discarded one.
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertTrue(page.isAdded() && page.getView() != null && page.getView().getParent() == pager);
        }
    }

    @Test
    public void shortOrDifferentSecondPatternIsNotSaved() {
        TextView status = editPattern.findViewById(R.id.statusText);
        // The three-cell draw is the short case. The five-cell draw comes next, and the four-cell
        // draw then differs from it. The status ends on the mismatch text, no pin is stored and
        // nothing is started.
        AppSession.draw(lock, 0, 1, 2);
        AppSession.draw(lock, 0, 3, 6, 7, 8);
        AppSession.draw(lock, 2, 4, 6, 7);
        assertEquals(editPattern.getString(R.string.pins_not_same), status.getText().toString());
        assertNull(DataCenter.getUser().pin);
        assertFalse(editPattern.isFinishing());
        // nextStarted gives null here because the pattern screen started no activity during this
        // test.
        assertNull(AppSession.nextStarted());
    }
}
