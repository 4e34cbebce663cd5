/*
 * Checks the password security analysis against three stored logins, two of which share the weak
 * password "abc123". The first test reads the repeat summary and the strength segments on the
 * Discovery tab, then opens the detail screen, taps a repeated-password row to open that login and
 * deletes it there, and expects the Discovery counts to follow. The second test marks both stored
 * logins deleted through the DAO, then sends the delete broadcast so the analysis screen reloads
 * and hides its charts. Each test signs up a fresh user first, and tearDown closes every activity
 * the session opened.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.main.IRefreshReceiver;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalysisActivity;
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer;
import com.cn.telbetec.denglu.widget.SegmentView;
import com.github.mikephil.charting.charts.PieChart;

import app.database2.DataCenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * J19: the security analysis over the user's logins: Discovery's segment views, the detail screen's
 * repeat list, a row opening the login, and the counts after that login is deleted.
 */
@RunWith(AppTestRunner.class)
public class SecurityAnalysisTest {
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /**
     * Every login gets the same user name, so only the password tells the logins apart for the
     * analysis.
     */
    private static void login(String name, String password) {
        LoginAccount account = new LoginAccount();
        account.accountName = name;
        account.userName = "me";
        account.password = password;
        assertTrue(DataCenter.getLoginAccountDao().insertNew(account));
    }

    @Test
    public void repeatedWeakPasswordsAreCountedListedAndFollowADelete() {
        // A fresh user keeps the logins of other tests out of the counts; "abc12345" is the app
        // password and is not one of the login passwords.
        Ui.signUp(Ui.newName(), "abc12345");
        login("Mail", "abc123");
        login("Shop", "abc123");
        login("Bank", "Xq7#vLp9!mR2$kTz");
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        SegmentView repeat = main.findViewById(R.id.segmentView_repeat);
        SegmentView score = main.findViewById(R.id.segmentView_score);
        // "2 / 3" means two of the three logins share a password; two score entries follow from
        // the weak pair and the strong bank password falling in different strength groups.
        until(() -> repeat.getMSummeryText().equals("2 / 3") && score.getMDataList().size() == 2);
        int weak = SecurityAnalyzer.strengthOf("abc123");
        // The weak group's label comes from the app's own scoring, so the test holds if the labels
        // change.
        assertTrue(weak <= 1);
        String weakLabel = SecurityAnalyzer.Companion.labelForScore(weak, main);
        // The weak entry's rate is 2 of 3 logins, about 0.667.
        assertTrue(score.getMDataList().stream().anyMatch(e -> e.getLabelText().equals(weakLabel) && e.getRate() == 2f / 3));

        Ui.click(main, R.id.btn_see_details);
        Intent details = Ui.awaitStarted(main, SecurityAnalysisActivity.class);
        SecurityAnalysisActivity analysis = session.open(SecurityAnalysisActivity.class, details).get();
        RecyclerView repeated = analysis.findViewById(R.id.rcv);
        until(() -> repeated.getAdapter().getItemCount() == 2);
        repeated.measure(0, 0);
        // Without a measure and layout pass the list creates no view holders, and position 0 would
        // have nothing to click.
        repeated.layout(0, 0, 480, 800);
        repeated.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = Ui.awaitStarted(analysis, AccountDetail_LoginAT.class);
        AccountDetail_LoginAT at = session.open(AccountDetail_LoginAT.class, detail).get();
        String uid = detail.getStringExtra("accountUId");
        // The opened row must be one of the two logins that share "abc123", so the repeat list
        // holds only repeated passwords.
        assertEquals("abc123", DataCenter.getLoginAccountDao().getAll().stream().filter(a -> a.uid.equals(uid)).findFirst().get().password);

        // The delete item is polled until it is enabled, because invoking it earlier would not
        // start the delete.
        until(() -> ((Toolbar) at.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menuDelete).isEnabled());
        ((Toolbar) at.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menuDelete, 0);
        // The delete waits for a confirmation dialog; confirm accepts it, and the detail screen
        // then finishes.
        Ui.confirm();
        until(at::isFinishing);
        // With one "abc123" login gone, the two left share no password, so the summary reads "0 /
        // 2".
        until(() -> repeat.getMSummeryText().equals("0 / 2"));
        // The deleted login no longer appears in getAll, so two remain.
        assertEquals(2, DataCenter.getLoginAccountDao().getAll().size());
    }

    @Test
    public void deletingTheLastLoginsEmptiesBothCharts() {
        Ui.signUp(Ui.newName(), "abc12345");
        login("Mail", "abc123");
        login("Shop", "abc123");
        SecurityAnalysisActivity analysis = session.open(SecurityAnalysisActivity.class, null).get();
        View bars = analysis.findViewById(R.id.bar_chart);
        PieChart pie = analysis.findViewById(R.id.pie_chart);
        // Both charts must be showing before the deletes, so the later wait proves a change rather
        // than a screen that never loaded.
        until(() -> bars.getVisibility() == View.VISIBLE && !pie.isEmpty());
        // as the detail screen deletes a login, here both of them
        for (LoginAccount account : DataCenter.getLoginAccountDao().getAll()) {
            assertTrue(DataCenter.getLoginAccountDao().markDeletedByUid(account.uid));
        }
        // Changing the DAO alone does not refresh the open screen; the broadcast makes it reload.
        IRefreshReceiver.sendDeleteBroadcast(analysis, 0, 0);
        until(() -> bars.getVisibility() == View.GONE && pie.isEmpty());
        // With no logins left, the repeat list shows its empty view.
        assertEquals(View.VISIBLE, analysis.findViewById(R.id.emptyView_repeat_password).getVisibility());
    }
}
