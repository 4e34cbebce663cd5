/*
 * Each test signs up a user under its own name, opens the member centre and works its buttons and
 * dialogs. It then checks the account record on the test server together with the local user's
 * membership flag. Server state such as expiry date, points and issued redeem codes is set and
 * read directly through SERVER.accounts(). tapWhere and redeem wrap the touch and dialog steps
 * that more than one test needs.
 */
package com.cn.telbetec.denglu;

import static com.cn.telbetec.denglu.Ui.SERVER;
import static com.cn.telbetec.denglu.Ui.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cn.telbetec.denglu.ui.member.CouponActivity;
import com.cn.telbetec.denglu.ui.member.MemberActivity;
import com.cn.telbetec.denglu.ui.member.PayActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputLayout;

import app.database2.DataCenter;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** J29: the member centre, its plans and coupons, checkout through the payment stand-in, redeem codes, points. */
@RunWith(AppTestRunner.class)
public class MemberTest {
    /**
     * JUnit creates a new instance for each test, so every test signs up a distinct user.
     */
    private final String name = Ui.newName();

    @Test
    public void cancelledPaymentGivesNothingAndAPaidPlanMakesAMember() {
        Ui.signUp(name, "abc12345");
        MemberActivity member = AppSession.memberCentre();
        RecyclerView plans = member.findViewById(R.id.recycler_order);
        assertEquals(3, plans.getAdapter().getItemCount());
        // The coupon title is tapped by position, so the coupon screen opens only if the coupon
        // title is what takes a touch at that point.
        tapWhere(member.findViewById(R.id.coupon_title_view));
        // awaitStarted returns the intent that the member centre started for the coupon screen,
        // and the coupon screen is built and set up from it.
        CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, Ui.awaitStarted(member, CouponActivity.class)).setup().get();
        assertEquals(3, ((TabLayout) coupons.findViewById(R.id.tabLayout_coupon)).getTabCount());
        PayActivity pay = AppSession.checkout(member);
        // Cancelling on the pay screen only shows the cancel toast: the screen stays open, the
        // server records no membership and the local user stays expired.
        click(pay, R.id.des_tv);
        Ui.awaitToast(pay.getString(R.string.pay_cancel));
        assertFalse(pay.isFinishing());
        assertFalse(SERVER.accounts().user(name).isMember());
        assertTrue(DataCenter.getUser().isMemberExpired());

        AppSession.becomeMember();
        // The paid plan adds one month counted from today to the server's expiry date.
        assertEquals(LocalDate.now().plusMonths(1), SERVER.accounts().user(name).expireDate);
    }

    @Test
    public void aRedeemCodeCountsOnce() {
        Ui.signUp(name, "abc12345");
        String code = SERVER.accounts().issueExchangeCode(3);
        MemberActivity member = AppSession.memberCentre();
        // Text that is not a code fails in the dialog with an error on the input field. The dialog
        // stays open, so it is dismissed before the next redeem.
        redeem(member, "not a code");
        TextInputLayout input = Ui.dialog().findViewById(R.id.input_exchange_code);
        assertEquals(member.getString(R.string.err_empty_redeem_code), input.getError().toString());
        Ui.dialog().dismiss();

        redeem(member, code);
        Ui.awaitToast(member.getString(R.string.operate_success));
        // The code was issued with 3, and redeeming it moves expiry to three months from today.
        assertEquals(LocalDate.now().plusMonths(3), SERVER.accounts().user(name).expireDate);
        assertFalse(DataCenter.getUser().isMemberExpired());

        redeem(member, code);
        Ui.awaitToast(member.getString(R.string.string_7f1202c6)); // the app's text for code 109
        // The second use of the same code is refused with the app's message, and expiry stays at
        // three months, so the code counts only once.
        assertEquals(LocalDate.now().plusMonths(3), SERVER.accounts().user(name).expireDate);
    }

    @Test
    public void monthsBoughtWithPoints() {
        Ui.signUp(name, "abc12345");
        // The user starts with 250 points. Buying one month leaves 150, so in this setup a month
        // costs 250 − 150 = 100 points.
        SERVER.accounts().user(name).points = 250;
        MemberActivity member = AppSession.memberCentre();
        click(member, R.id.text_month_picker);
        AlertDialog dialog = Ui.dialog();
        AutoCompleteTextView months = dialog.findViewById(R.id.useAsSuggestTil);
        // The month list fills in after a load, so the test waits for its two entries before
        // pressing the positive button.
        Ui.until(() -> months.getAdapter().getCount() == 2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.awaitToast(member.getString(R.string.operate_success));
        assertEquals(150, SERVER.accounts().user(name).points);
        assertEquals(LocalDate.now().plusMonths(1), SERVER.accounts().user(name).expireDate);
        assertFalse(DataCenter.getUser().isMemberExpired());
    }

    /** Taps the screen where the view shows, as a finger does: what lies on top there takes the tap. */
    private static void tapWhere(View shown) {
        int[] at = new int[2];
        shown.getLocationInWindow(at);
        // x and y are the view's centre in window coordinates. For a view at (100, 40) that is 200
        // by 60, the tap lands at (200, 70).
        float x = at[0] + shown.getWidth() / 2f, y = at[1] + shown.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up are dispatched to the root view 50 ms apart, so normal hit-testing decides
        // which view takes the tap. Idling then runs any click work the tap posted.
        shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shown.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Opens the redeem dialog, types the code and presses the positive button. It waits for no
     * result, so callers check the toast or the field error themselves.
     */
    private static void redeem(MemberActivity member, String code) {
        click(member, R.id.text_redeem_code);
        AlertDialog dialog = Ui.dialog();
        ((TextInputLayout) dialog.findViewById(R.id.input_exchange_code)).getEditText().setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
