/*
 * Runs the account search through real screens: the setup stores one login and one custom account
 * whose names both contain "Harbor", taps the Accounts tab's search button and keeps the search
 * activity and its result list. Each test types a query into the first EditText of the title bar,
 * then polls with Ui.until until the list settles. The tag-chip test waits between taps because
 * the app ignores a repeated tap on one view within a second. The last test opens the older
 * one-type search screen directly and checks that a cleared box leaves its list empty.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.entity.CustomAccount;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.SearchAccountActivity;
import com.cn.telbetec.denglu.ui.account.custom.AccountDetail_CustomAT;
import com.cn.telbetec.denglu.ui.account.search.SearchAccountAT2;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.widget.ClearEditText;

import app.database2.DataCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** J14: searching all accounts from the Accounts tab's search button. */
@RunWith(AppTestRunner.class)
public class SearchAccountTest {
    /**
     * Tracks every activity a test opens; tearDown closes them all so no screen outlives its test.
     */
    private final AppSession session = new AppSession();
    private MainActivity main;
    private SearchAccountAT2 search;
    private RecyclerView results;

    @Before
    public void openSearchWithALoginAndACustomAccount() {
        main = AccountScreens.main(session);
        LoginAccount login = new LoginAccount();
        login.accountName = "Harbor Mail";
        login.userName = "alice@example.com";
        login.password = "pw-mail-1";
        // insertNew reports success as true; the login must be stored before the search screen
        // opens, or the queries below would find nothing.
        assertTrue(DataCenter.getLoginAccountDao().insertNew(login));
        CustomAccount custom = new CustomAccount();
        custom.title = "Harbor locker";
        custom.content = "code 1234";
        // insertIfAbsent returns how many rows it stored, so 1 proves the custom account was new.
        assertEquals(1, DataCenter.getCustomAccountDao().insertIfAbsent(custom));
        Ui.click(main, R.id.btnSearch);
        // The click only starts the search activity; open turns the intent caught by awaitStarted
        // into a created activity, and get returns it.
        search = session.open(SearchAccountAT2.class, Ui.awaitStarted(main, SearchAccountAT2.class)).get();
        results = search.findViewById(R.id.recyclerView_search);
    }

    @After
    public void tearDown() {
        session.closeAll();
    }

    /**
     * Only the text is set; the search screen runs the query from the text change itself.
     */
    private void type(String query) {
        AccountScreens.firstIn(search.findViewById(R.id.title_bar), EditText.class).setText(query);
    }

    /** Taps a tag chip; a rebound chip may be the view tapped last, and the app drops a second tap on a view within a second. */
    private void tag(int position) throws InterruptedException {
        RecyclerView tags = search.findViewById(R.id.recyclerView_search_tag);
        // 1100 ms is just past the one-second window, so a chip tapped right after another one
        // still counts.
        Thread.sleep(1100);
        tags.getChildAt(position).findViewById(R.id.chip_search_tag).performClick();
        // Runs the work the tap posted, so the filtered list starts loading before the caller
        // polls it.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void findsALoginAndACustomAccountByNameAndNothingForAnotherWord() {
        type("harbor");
        // The child count rises only after the rows are laid out, so both rows can be read below;
        // row 0 is the login and row 1 the custom account.
        Ui.until(() -> results.getChildCount() == 2);
        assertEquals("Harbor Mail", AccountScreens.text(results.getChildAt(0), R.id.item_login_name));
        assertEquals("an e-mail user name is masked as one", "al****e@example.com", AccountScreens.text(results.getChildAt(0), R.id.item_login_time));
        // Row 1 is the custom account, so its tap must start the custom account detail screen.
        results.getChildAt(1).performClick();
        Ui.awaitStarted(search, AccountDetail_CustomAT.class);

        type("zebra");
        // A word matching neither name must both empty the adapter and show the placeholder
        // layout.
        Ui.until(() -> results.getAdapter().getItemCount() == 0 && search.findViewById(R.id.place_holder_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void tagChipsNarrowTheResultsToTheirTypes() throws InterruptedException {
        type("harbor");
        Ui.until(() -> results.getAdapter().getItemCount() == 2);
        // Chip 2 leaves only the custom account, as the title checked below shows.
        tag(2);
        // Waiting on both counts makes sure the old login row has been removed from the view, so
        // child 0 is the remaining row.
        Ui.until(() -> results.getAdapter().getItemCount() == 1 && results.getChildCount() == 1);
        assertEquals("Harbor locker", AccountScreens.text(results.getChildAt(0), R.id.tv_title_cus_account));
        tag(1);
        // Tapping chip 1 brings both results back for the same query.
        Ui.until(() -> results.getAdapter().getItemCount() == 2);
    }

    /** The older one-type search screen: clearing the box drops the search that the text before it started. */
    @Test
    public void clearingTheOneTypeSearchBoxDropsTheSearchStillWaiting() throws InterruptedException {
        // This screen is started by an intent built here, not from a button.
        SearchAccountActivity logins = session.open(SearchAccountActivity.class, new Intent(main, SearchAccountActivity.class)).get();
        EditText box = AccountScreens.firstIn(logins.findViewById(R.id.title_bar), ClearEditText.class);
        box.setText("harbor");
        box.setText("");
        // 20 rounds of 100 ms give about two seconds of real time, with the main looper run each
        // round, so any search still waiting from the text "harbor" would have run and filled the
        // list with the stored login.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, ((RecyclerView) logins.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
