/*
 * Drives login sharing across several sign-ins in one test JVM. Bob signs up, enables sharing and
 * leaves. Alice signs up, enables sharing, shares a Mail login with Bob from its detail screen and
 * leaves. Bob signs back in and adds the shared login to his own list. Alice signs back in and
 * stops the share, after which the server lists none of hers. Between users, leave removes the
 * local user, so each sign-in starts from an empty local store while the server keeps every
 * account. A second test checks that a non-member who tries to share gets a guide dialog instead
 * of the share screen.
 */
package com.cn.telbetec.denglu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cn.telbetec.denglu.data.net.UserAccountApi;
import com.cn.telbetec.denglu.entity.LoginAccount;
import com.cn.telbetec.denglu.ui.account.login.AccountDetail_LoginAT;
import com.cn.telbetec.denglu.ui.main.MainActivity;
import com.cn.telbetec.denglu.ui.share.Share2OthersAT;
import com.cn.telbetec.denglu.ui.share.ShareControllerAT;
import com.cn.telbetec.denglu.ui.share.ShareListFragment;
import com.google.android.material.textfield.TextInputLayout;

import app.database.DbUtils;
import app.database2.DataCenter;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * J23: members share a login through the sharing centre (Discovery's tile) and a login's detail;
 * each user works on an install of their own (the app's local copy of the last user goes before
 * the next signs in).
 */
@RunWith(AppTestRunner.class)
public class ShareTest {
    /**
     * Every activity opened for any of the users goes through this session, so tearDown closes
     * them together.
     */
    private final AppSession session = new AppSession();

    @After
    public void tearDown() {
        session.closeAll();
    }

    /** Leaves this install: the local copy of the user and its accounts go. */
    private static void leave() {
        // The user is read from DataCenter as the argument, before reset is called.
        assertTrue(DbUtils.deleteUser(DataCenter.getUser()));
        DataCenter.reset();
    }

    /** Opens the sharing centre from Discovery's tile; on first use its guide turns sharing on. */
    private ShareControllerAT centre() {
        MainActivity main = session.open(MainActivity.class, null).get();
        Ui.click(main, R.id.navigation_discovery);
        RecyclerView tiles = main.findViewById(R.id.rv_fun_center);
        // Position 4 of Discovery's tile list is taken to be the sharing centre; awaitStarted
        // below fails if another screen starts.
        tiles.findViewHolderForAdapterPosition(4).itemView.performClick();
        ShareControllerAT centre = session.open(ShareControllerAT.class, Ui.awaitStarted(main, ShareControllerAT.class)).get();
        DialogFragment guide = (DialogFragment) centre.getSupportFragmentManager().findFragmentByTag("ShareGuideDialog");
        // The guide is acted on only for a user without a share pair: its enable button is
        // pressed, the follow-up alert is dismissed, and the pair must then exist. A returning
        // user skips this, so centre can be called again after signing back in.
        if (!DataCenter.getUser().hasSharePair()) {
            guide.requireView().findViewById(R.id.btn_share_enable).performClick();
            Ui.dialog().dismiss();
            assertTrue(DataCenter.getUser().hasSharePair());
        }
        return centre;
    }

    /** The centre's list of this type (1: shared with me, first tab; 0: mine) once it shows n rows. */
    private static RecyclerView tab(ShareControllerAT centre, int type, int n) {
        ((ViewPager) centre.findViewById(R.id.viewPager)).setCurrentItem(type == 1 ? 0 : 1);
        // The condition is already true, so this only idles the main looper once, letting the
        // pager attach the page it just switched to before the fragments are searched.
        Ui.until(() -> true);
        RecyclerView list = null;
        // Pages are matched by their ShareListType argument, not by pager position; if none
        // matches, list stays null and the wait below fails.
        for (Fragment page : centre.getSupportFragmentManager().getFragments()) {
            if (page instanceof ShareListFragment && page.requireArguments().getInt("ShareListType") == type) {
                list = page.requireView().findViewById(R.id.list);
            }
        }
        // Copied into an effectively final local so the lambda can capture it.
        RecyclerView shown = list;
        Ui.until(() -> shown.getAdapter().getItemCount() == n);
        return shown;
    }

    /** Picks the entry of the row's menu. */
    private static void rowMenu(ShareControllerAT centre, RecyclerView list, int row) {
        // Opens the row's overflow menu and picks its first entry; the test shows that this adds
        // the login for a share with me and stops the share for one of mine.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.menu_button).performClick();
        Ui.popupItem(0);
        Ui.until(() -> true);
    }

    /** Saves a login, opens its detail and taps share. */
    private AccountDetail_LoginAT shareFromDetail() {
        LoginAccount login = new LoginAccount();
        login.accountName = "Mail";
        login.userName = "me";
        login.password = "secret1";
        assertTrue(DataCenter.getLoginAccountDao().insertNew(login));
        // The detail is opened by the uid read back from the database, taking the first login; at
        // that point in the tests the user holds only this one.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), AccountDetail_LoginAT.class)
                .putExtra("accountUId", DataCenter.getLoginAccountDao().getAll().get(0).uid);
        AccountDetail_LoginAT detail = session.open(AccountDetail_LoginAT.class, show).get();
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Share is tapped only once its menu item is enabled, that is, once the detail has loaded.
        Ui.until(() -> toolbar.getMenu().findItem(R.id.menuShare).isEnabled());
        toolbar.getMenu().performIdentifierAction(R.id.menuShare, 0);
        Ui.until(() -> true);
        return detail;
    }

    @Test
    public void aMemberSharesALoginThatTheRecipientReadsOnHisInstallUntilItIsStopped() {
        String bob = Ui.newName();
        Ui.signUp(bob, "bob12345");
        // Sharing needs membership; the no-member test below shows what happens without it.
        AppSession.becomeMember();
        centre();
        leave();

        String alice = Ui.newName();
        Ui.signUp(alice, "alice123");
        AppSession.becomeMember();
        centre();
        AccountDetail_LoginAT detail = shareFromDetail();
        Share2OthersAT share = session.open(Share2OthersAT.class, Ui.awaitStarted(detail, Share2OthersAT.class)).get();
        AutoCompleteTextView recipient = share.findViewById(R.id.accountNameInput);
        recipient.setText(bob);
        Ui.until(() -> recipient.getAdapter().getCount() == 1 && bob.equals(((TextView) recipient.getAdapter().getView(0, null, null)).getText().toString()));
        // Picks the single suggestion straight through the listener; position 0 is the match
        // checked just above.
        recipient.getOnItemClickListener().onItemClick(null, null, 0, 0);
        AutoCompleteTextView unit = share.findViewById(R.id.permanentTimeSuggestions);
        // Position 2 of the time-unit suggestions, with 7 typed in as the amount; position 1 is
        // then taken for the visible-data choice.
        unit.getOnItemClickListener().onItemClick(null, null, 2, 2);
        ((TextInputLayout) share.findViewById(R.id.permanentTimeInputLayout)).getEditText().setText("7");
        AutoCompleteTextView visible = share.findViewById(R.id.receiveDataSuggestions);
        visible.getOnItemClickListener().onItemClick(null, null, 1, 1);
        Ui.click(share, R.id.submit);
        Ui.until(share::isFinishing);
        assertEquals(share.getString(R.string.share_add_success), Ui.toast());
        // Alice's own list must show the one outgoing share before she leaves.
        tab(centre(), 0, 1);
        leave();

        // Signing Bob back in directly through the API fills DataCenter again after leave emptied
        // it.
        Ui.await(UserAccountApi.getInstance().loginAndFetchUser(bob, "bob12345"));
        ShareControllerAT bobs = centre();
        RecyclerView withMe = tab(bobs, 1, 1);
        assertEquals("Mail", ((TextView) withMe.getChildAt(0).findViewById(R.id.account_name_text)).getText().toString());
        rowMenu(bobs, withMe, 0);
        Ui.awaitToast(bobs.getString(R.string.account_add_success));
        List<LoginAccount> his = DataCenter.getLoginAccountDao().getAll();
        // The added login keeps the sender's name, user name and password, and gets tag 1.
        assertEquals("Mail/me/secret1/1", his.get(0).accountName + "/" + his.get(0).userName + "/" + his.get(0).password + "/" + his.get(0).accountTag);
        leave();

        Ui.await(UserAccountApi.getInstance().loginAndFetchUser(alice, "alice123"));
        ShareControllerAT hers = centre();
        RecyclerView mine = tab(hers, 0, 1);
        rowMenu(hers, mine, 0);
        // Stopping the share empties Alice's list on screen and the server's type-0 list.
        Ui.until(() -> mine.getAdapter().getItemCount() == 0);
        assertTrue(Ui.await(UserAccountApi.getInstance().getShareAccountList(0)).isEmpty());
    }

    @Test
    public void aUserWhoIsNoMemberIsStoppedBeforeSharingALogin() {
        Ui.signUp(Ui.newName(), "abc12345");
        AccountDetail_LoginAT detail = shareFromDetail();
        // Without membership, the detail shows the open guide and starts no share screen.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("OpenGuideDialog"));
        assertNull(Ui.started(detail));
    }
}
