/*
 * Drives the safety-check screen and the browser under Robolectric against the server
 * replacement's list of bad hosts. check opens AXSActivity for an address. It waits until the
 * expected verdict is shown and the open action is enabled, then fires that action. Each test then
 * asserts what was started. One AppSession is shared by the methods of a test and closed after it,
 * so no screen carries over into the next test.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cn.gardelin.ui.browse.BrowseActivity2;
import com.cn.telbetec.denglu.ui.scan.AXSActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * J26: AXSActivity asks both phishing lookups (the server replacement, which holds a list of bad
 * hosts) and shows the verdict; "open" opens the browser at the address, after a warning when the
 * site is not clear. The browser asks the same lookup for each page it opens.
 */
@RunWith(AppTestRunner.class)
public class SafetyCheckTest {
    /**
     * Every screen opened through this session is closed by tearDown after each test.
     */
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /**
     * Waits on both the verdict text and the enabled open item, so the action fires only once the
     * lookups have answered and the item can take the tap; the activity is returned so the caller
     * can check what it started.
     */
    private AXSActivity check(String url, int verdict) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AXSActivity.class).putExtra("url", url);
        AXSActivity axs = session.open(AXSActivity.class, intent).get();
        TextView result = axs.findViewById(R.id.tv_result_axs);
        Toolbar toolbar = axs.findViewById(R.id.toolbar);
        Ui.until(() -> axs.getString(verdict).equals(result.getText().toString())
                && toolbar.getMenu().findItem(R.id.action_open_in_safe_browse).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.action_open_in_safe_browse, 0);
        return axs;
    }

    @Test
    public void aHostOnTheBadListIsDangerousAndOpensAfterAWarning() {
        String url = "https://secure-login-verify.example/login";
        // The host is on the bad list, so the dangerous verdict string is the one awaited before
        // open is pressed.
        AXSActivity axs = check(url, R.string.str_7f120362);
        // Nothing may be started yet: the warning has to hold the browser back until the user
        // confirms.
        assertNull(Ui.started(axs));
        Ui.confirm();
        // After confirming, the browser is started with the very address that was checked.
        assertEquals(url, Ui.awaitStarted(axs, BrowseActivity2.class).getStringExtra("url"));
    }

    @Test
    @Config(shadows = ShadowLoadedWebView.class)
    public void theBrowserWarnsOnAHostOnTheBadListAndClosesThePage() {
        // The browser is opened directly at a listed host, without going through AXSActivity, so
        // its own per-page lookup is what raises the warning.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class).putExtra("url", "https://secure-login-verify.example/");
        BrowseActivity2 browser = session.open(BrowseActivity2.class, intent).get();
        assertEquals(browser.getString(R.string.browse_tip_fishing_website), Ui.message(Ui.dialog()));
        Ui.confirm();
        // Confirming the warning sends the WebView to the bundled home page in place of the listed
        // site.
        Ui.until(() -> "file:///android_asset/home.html".equals(Shadows.shadowOf((WebView) browser.findViewById(R.id.browse_WebView)).getLastLoadedUrl()));
    }

    @Test
    public void anotherHostIsSafeAndOpensAtOnce() {
        // An unlisted host gets the safe verdict, and the browser is started with no warning to
        // confirm.
        AXSActivity axs = check("https://www.example.org/", R.string.str_7f120363);
        assertEquals("https://www.example.org/", Ui.awaitStarted(axs, BrowseActivity2.class).getStringExtra("url"));
    }
}
