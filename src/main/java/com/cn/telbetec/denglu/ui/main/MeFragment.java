/*
 * Builds the profile tab: a title bar, a user header, and a column of rows that each open a screen
 * or run an account action. initView finds every row and attaches one click handler to each. It
 * also sets up a night mode switch whose state is stored in AppKVs and applied through the host
 * activity. The header's user info is refreshed from LockManager in d1, which relies on headerView
 * already being set by initView.
 */
package com.cn.telbetec.denglu.ui.main;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.ViewModelProvider;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.global.AboutActivity;
import com.cn.telbetec.denglu.ui.global.FeedbackActivity;
import com.cn.telbetec.denglu.ui.guide.HelpActivity;
import com.cn.telbetec.denglu.ui.invite.InviteActivity;
import com.cn.telbetec.denglu.ui.member.MemberActivity;
import com.cn.telbetec.denglu.ui.other.SettingsActivity;
import com.cn.telbetec.denglu.ui.user.UserInfoActivity;
import com.cn.telbetec.denglu.widget.PersonHeaderView;
import com.cn.telbetec.denglu.widget.RouterItemView;

import account.AccountHelper;
import user.LockManager;
import utils.AppContext;

public class MeFragment extends BaseFragment2 implements Refreshable {

    private NestedScrollView nestedScrollView;
    private PersonHeaderView headerView;

    @Override
    public int getLayoutId() {
        return R.layout.hb;
    }

    @Override
    public void scrollToTop() {
        // Does nothing until initView has stored the scroll view.
        if (nestedScrollView != null) {
            nestedScrollView.P(0, 0);
        }
    }

    @Override
    public void d1() {
        super.d1();
        // Runs after the base d1 so the header shows the user info current at that point.
        headerView.setUserInfo(LockManager.getUserInfo());
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        TextView titleTv = findView(R.id.g1);
        ThemeHelper.bindTitleBar(titleTv, findView(R.id.g7),
                new ViewModelProvider(I1()).get(ThemeViewModel.class), this);
        titleTv.setText(R.string.ga);

        nestedScrollView = findView(R.id.er);
        headerView = findView(R.id.d8);
        RelativeLayout helpView = findView(R.id.a0l);
        RelativeLayout feedbackView = findView(R.id.a0j);
        RelativeLayout settingView = findView(R.id.a0o);
        RelativeLayout aboutView = findView(R.id.a0f);
        RelativeLayout shareApp = findView(R.id.a0k);
        RelativeLayout accountView = findView(R.id.a0p);
        RouterItemView nightModeView = findView(R.id.a0i);
        RelativeLayout memberView = findView(R.id.a0n);
        // The switch is built in code and placed as the row's action view, then tinted by the
        // state list below.
        SwitchCompat compat = new SwitchCompat(J1());
        // States are matched in order: unchecked uses R.color.cm and checked uses the fixed
        // purple.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                ContextCompat.getColor(J1(), R.color.cm),
                Color.parseColor("#5e57e1")
        };
        compat.setTrackTintList(new ColorStateList(states, colors));
        nightModeView.setCustomActionView(compat);
        // Tapping anywhere on the row flips the switch, which then fires the checked-change
        // listener just as a direct tap would.
        nightModeView.setOnClickListener((v) -> toggleSwitch(compat, v));
        // The stored value is applied before the listener is attached, so setting the initial
        // state neither stores it again nor calls applyNightMode.
        compat.setChecked(AppKVs.getInstance().isNightMode());
        compat.setOnCheckedChangeListener(this::onNightModeChanged);

        accountView.setOnClickListener(this::onAccountClick);
        headerView.setOnClickListener(this::openUserInfo);
        helpView.setOnClickListener(this::openHelp);
        feedbackView.setOnClickListener(this::openFeedback);
        settingView.setOnClickListener(this::openSettings);
        aboutView.setOnClickListener(this::openAbout);
        shareApp.setOnClickListener(this::openAppMarket);
        memberView.setOnClickListener(this::openMember);
        findView(R.id.a0m).setOnClickListener(this::openInvite);
    }

    /**
     * Static and independent of the fragment: it only inverts the switch, leaving the storing and
     * applying of the setting to onNightModeChanged.
     */
    private static void toggleSwitch(SwitchCompat compat, View v) {
        compat.setChecked(!compat.isChecked());
    }

    private void onNightModeChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is stored before applyNightMode is called; the cast requires the object
        // returned by I1() to be a BaseActivity2, otherwise it throws ClassCastException.
        AppKVs.getInstance().setNightMode(isChecked);
        ((BaseActivity2) I1()).applyNightMode();
    }

    private void onAccountClick(View v) {
        // The same row logs in when signed out and signs out when signed in; the sign-out
        // subscription is handed to addDisposable.
        if (!AccountHelper.isLoggedIn()) {
            AppContext.startLogin();
        } else {
            addDisposable(AccountHelper.signOut(I1(), true));
        }
    }

    private void openInvite(View v) {
        InviteActivity.start(I1());
    }

    private void openUserInfo(View v) {
        startActivity(new Intent(I1(), UserInfoActivity.class));
    }

    private void openHelp(View v) {
        startActivity(new Intent(I1(), HelpActivity.class));
    }

    private void openFeedback(View v) {
        startActivity(new Intent(I1(), FeedbackActivity.class));
    }

    private void openSettings(View v) {
        startActivity(new Intent(I1(), SettingsActivity.class));
    }

    private void openAbout(View v) {
        startActivity(new Intent(I1(), AboutActivity.class));
    }

    private void openAppMarket(View v) {
        // The target is this app's own package name, read at click time.
        AppContext.openAppMarket(I1(), J1().getPackageName());
    }

    private void openMember(View v) {
        MemberActivity.start(I1());
    }
}
