/*
 * Drives the in-app browser screens under Robolectric through AppSession, which opens activities
 * and closes them all in tearDown. signedIn signs a user up, initialises BrowseSettings and hands
 * the browser WebFillService's binder through the shadowed bindService. Tests enter text with
 * search and tap entries with menu. They read results from the ShadowLoadedWebView shadow: last
 * loaded address, last evaluated script, registered JavaScript interface and download listener.
 * Stored history and bookmarks are read off the main thread through stored. until advances the
 * main looper in 100 ms steps between checks.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cn.gardelin.data.HistoryRepository;
import com.cn.gardelin.data.local.BrowseSettings;
import com.cn.gardelin.entity.HistoryBean;
import com.cn.gardelin.ui.browse.BrowseActivity2;
import com.cn.gardelin.ui.browse.BrowseDownloadListener;
import com.cn.gardelin.ui.historymark.HistoryMarkActivity;
import com.cn.gardelin.ui.historymark.HistoryMarkFragment;
import com.cn.gardelin.ui.settings.BrowseSettingsActivity;
import com.cn.gardelin.widget.BrowseWebView;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.autofill.WebFillService;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.zenlenix.dialog.MaterialBottomDialog;
import com.cn.zenlenix.widget.TitleBar;

import app.database2.DataCenter;
import app.history.MarkHistoryAdapter;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * J25: the in-app browser from Discovery's first tile. Pages "load" through ShadowLoadedWebView,
 * which records the address; the browser's own logic (address bar, search, menu, history and
 * bookmarks in browse.db, web fill through WebFillService) runs around it.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowLoadedWebView.class)
public class BrowserTest {
    private final AppSession session = new AppSession();
    /**
     * Set by each test before page, search or menu is called, since all three read it.
     */
    private BrowseActivity2 browser;

    @Before
    public void signedIn() throws Exception {
        AppSession.signUp("secret123");
        // the ':browse' process binds the browser settings to its own start, as AppDengLu1 does
        BrowseSettings.getInstance().init(RuntimeEnvironment.getApplication());
        // the device binds the app's own WebFillService for the browser, as Android does
        Intent bind = new Intent().setClassName(RuntimeEnvironment.getApplication(), WebFillService.class.getName());
        // Creates the service and takes the binder from onBind. The next line makes any
        // bindService for this intent receive that binder.
        IBinder binder = Robolectric.buildService(WebFillService.class, bind).create().get().onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    @Test
    public void searchBookmarkThenHistoryListsAndDeletes() {
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        RecyclerView tiles = main.findViewById(R.id.rv_fun_center);
        // The first Discovery tile starts the browser; AppSession.nextStarted hands that started
        // intent to the activity that is opened next.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        browser = session.open(BrowseActivity2.class, AppSession.nextStarted()).get();
        assertEquals("file:///android_asset/home.html", shadowOf(page()).getLastLoadedUrl());

        // A plain word becomes a search address with the word in wd. The address bar shows it once
        // the page has loaded, which the until waits for.
        search("kotlin");
        String url = "https://www.baidu.com/s?wd=kotlin";
        assertEquals(url, shadowOf(page()).getLastLoadedUrl());
        until(() -> url.equals(((TextView) browser.findViewById(R.id.placeHolder_searchBar)).getText().toString()));
        // Menu entry 5 bookmarks the page. The second tap on the same page must give the failure
        // toast instead of a second bookmark.
        menu(5);
        Ui.awaitToast(browser.getString(R.string.browse_toast_bookmarked_success));
        menu(5);
        Ui.awaitToast(browser.getString(R.string.browse_toast_bookmarked_failed));

        // Menu entry 0 starts the history and bookmark screen for a result. Its pager page 0 lists
        // visits and page 1 lists bookmarks.
        menu(0);
        HistoryMarkActivity history = session.open(HistoryMarkActivity.class, shadowOf(browser).getNextStartedActivityForResult().intent).get();
        RecyclerView visits = list(history, 0);
        until(() -> shown(visits).contains(url));
        ((ViewPager) history.findViewById(R.id.viewPager_mark_history)).setCurrentItem(1);
        RecyclerView marks = list(history, 1);
        until(() -> shown(marks).contains(url));

        // A long press opens a dialog whose content's first child is the action list. The first
        // action, once confirmed, removes the bookmark.
        marks.getChildAt(0).performLongClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ViewGroup menu = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((RecyclerView) menu.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        Ui.confirm();
        // The bookmark leaves both the list and browse.db, while the visit to the same address
        // stays in history.
        assertTrue(shown(marks).isEmpty());
        until(() -> stored(() -> HistoryRepository.getInstance().queryBookmarks(10)).stream().noneMatch(m -> url.equals(m.getUrl())));
        assertTrue(stored(() -> HistoryRepository.getInstance().queryHistory(10)).stream().anyMatch(h -> url.equals(h.getUrl())));
    }

    @Test
    public void anAddressLoadsAsItIsAndItsLoginFillsThePage() throws Exception {
        LoginAccount login = new LoginAccount();
        login.accountName = "Example";
        login.userName = "bob";
        login.password = "pw-1";
        login.website = "https://example.org";
        assertTrue(DataCenter.getLoginAccountDao().insertNew(login));
        browser = session.open(BrowseActivity2.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class)).get();

        search("www.example.org/login");
        assertEquals("http://www.example.org/login", shadowOf(page()).getLastLoadedUrl());
        // The browser evaluates a form-finding script that reports back through onFindFormResult
        // on the page's JsInterface object.
        until(() -> shadowOf(page()).getLastEvaluatedJavascript().contains("onFindFormResult"));
        // the page's script answers with the login form's fields
        Object bridge = shadowOf(page()).getJavascriptInterface("JsInterface");
        // The bridge's class may not be public, so the method is opened with setAccessible before
        // it is invoked. The answer lists the form's selectors joined by "&&&".
        Method found = bridge.getClass().getMethod("onFindFormResult", String.class);
        found.setAccessible(true);
        found.invoke(bridge, "#name&&&#pass");
        until(() -> shadowOf(page()).getLastEvaluatedJavascript().contains("onFillFormComplete"));
        String script = shadowOf(page()).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("'bob'") && script.contains("'pw\\u002d1'") && script.contains("'\\u0023name'"));
    }

    @Test
    public void theEngineChosenInTheBrowserSettingsSearchesAWord() {
        SettingsActivity settings = session.open(SettingsActivity.class, null).get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("Settings")).findPreference("bl").performClick();
        BrowseSettingsActivity browseSettings = session.open(BrowseSettingsActivity.class, AppSession.nextStarted()).get();
        ((PreferenceFragmentCompat) browseSettings.getSupportFragmentManager().findFragmentByTag("browse_settings")).findPreference("ec").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        browser = session.open(BrowseActivity2.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class)).get();
        search("kotlin");
        // A new browser searches with the engine picked in the dialog, putting the word in its q
        // parameter.
        assertEquals("https://cn.bing.com/search?q=kotlin", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void aSearchWithSignsAndSpacesKeepsAllItsWords() {
        browser = session.open(BrowseActivity2.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class)).get();
        search("a&b c");
        // '&' becomes %26 and the space becomes %20, so the address keeps the whole query as one
        // parameter.
        assertEquals("https://www.baidu.com/s?wd=a%26b%20c", shadowOf(page()).getLastLoadedUrl());
    }

    @Test
    public void aConfirmedDownloadIsHandedToTheDownloadManager() {
        browser = session.open(BrowseActivity2.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class)).get();
        String url = "https://example.org/files/report.pdf";
        // Calls the page's download listener directly, as a page starting a download would. The
        // single until step lets the dialog fragment be added.
        shadowOf(page()).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 10);
        until(() -> true);
        // The dialog is found by the tag that BrowseDownloadListener.md5 derives from the address,
        // so each address gets its own dialog.
        MaterialBottomDialog dialog = (MaterialBottomDialog) browser.getSupportFragmentManager().findFragmentByTag(BrowseDownloadListener.md5(url));
        dialog.requireDialog().findViewById(R.id.bottomDialog_confirm).performClick();
        assertEquals(1, shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void theDownloadQuestionKeepsItsTextWhenTheBrowserIsRecreated() {
        ActivityController<BrowseActivity2> opened = session.open(BrowseActivity2.class, new Intent(RuntimeEnvironment.getApplication(), BrowseActivity2.class));
        browser = opened.get();
        String url = "https://example.org/files/report.pdf";
        shadowOf(page()).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 10);
        until(() -> true);
        // Recreation restores the dialog fragment under the same tag; its title must be filled in
        // again from the restored state.
        browser = opened.recreate().get();
        until(() -> true);
        MaterialBottomDialog dialog = (MaterialBottomDialog) browser.getSupportFragmentManager().findFragmentByTag(BrowseDownloadListener.md5(url));
        assertEquals(browser.getString(R.string.browse_title_download), ((TextView) dialog.requireDialog().findViewById(R.id.bottomDialog_title)).getText().toString());
    }

    /** Android 6 has no streams: the visits of a day still fall under that day's header. */
    @Test
    public void historyGroupsItsVisitsByDayOnAndroid6() {
        // A "Today" header followed by one visit dated "Today"; after grouping, the header must
        // keep view type 0 and the visit type 1.
        HistoryBean visit = new HistoryBean(1, "https://example.org/", "Example", 1, 0L);
        visit.setDate("Today");
        MarkHistoryAdapter adapter = new MarkHistoryAdapter(new ArrayList<>(Arrays.asList(new HistoryBean("Today"), visit)), true);
        int sdk = Build.VERSION.SDK_INT;
        // Pretends to run on API level M for groupByDate only. The finally restores the real level
        // so later code isn't affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            adapter.groupByDate();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getItemViewType(1));
    }

    private BrowseWebView page() {
        return browser.findViewById(R.id.browse_WebView);
    }

    /** Taps the address bar, types into the search page and taps its search button. */
    private void search(String text) {
        Ui.click(browser, R.id.placeHolder_searchBar);
        TitleBar bar = browser.findViewById(R.id.titleBar_search);
        ((EditText) bar.getCenterText()).setText(text);
        bar.getRightButton().performClick();
        // One looper step so the search's load reaches the page before the caller checks it.
        until(() -> true);
    }

    /** Opens the browser's menu and taps entry i. */
    private void menu(int i) {
        Ui.click(browser, R.id.imb_menu_browse);
        RecyclerView items = browser.findViewById(R.id.recyclerView_menu_browse);
        // The menu's entries are laid out only after the looper runs, so this waits until entry i
        // has a view holder.
        until(() -> items.findViewHolderForAdapterPosition(i) != null);
        items.findViewHolderForAdapterPosition(i).itemView.performClick();
        until(() -> true);
    }

    /**
     * Collects HistoryMarkFragment instances in fragment manager order, and page picks one by that
     * order, with 0 for visits and 1 for bookmarks.
     */
    private static RecyclerView list(HistoryMarkActivity activity, int page) {
        List<Fragment> pages = new ArrayList<>();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryMarkFragment) {
                pages.add(f);
            }
        }
        return pages.get(page).requireView().findViewById(R.id.recyclerView_mark_history);
    }

    /** What browse.db holds, read off the main thread as the app reads it. */
    private static <T> T stored(Callable<T> query) {
        try {
            // A background thread runs the query and this one blocks for its result. A failure
            // inside the query surfaces as an AssertionError.
            return Executors.newSingleThreadExecutor().submit(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> shown(RecyclerView list) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows laid out now are read. Rows without tv_url_mark, such as date headers, are
            // skipped.
            TextView url = list.getChildAt(i).findViewById(R.id.tv_url_mark);
            if (url != null) {
                urls.add(url.getText().toString());
            }
        }
        return urls;
    }

    /** Runs the app, its clock moving on, until the condition holds. */
    private static void until(BooleanSupplier condition) {
        // Up to 300 rounds of 100 ms of app time each, about 30 s in all, then it fails with
        // "timed out". The 20 ms real sleep gives background threads time to finish. until(() ->
        // true) therefore means a single 100 ms step.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }
}
