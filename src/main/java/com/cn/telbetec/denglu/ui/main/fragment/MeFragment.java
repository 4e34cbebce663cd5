/*
 * Builds the "Me" tab. It binds the title and indicator to the theme through ThemeBinder and the
 * activity-scoped PluginViewModel, shows the user header and wires each row to an action. Most
 * rows open an activity, the rate row opens the app market, and the loginToGoogle row runs an
 * upgrade check or shows an upgrade tip. One row hosts a SwitchCompat that mirrors and writes the
 * custom-float-icon flag in the general AppKVs, then asks the host BaseActivity2 to refresh the
 * icon. onResume reloads the header's user each time the tab resumes.
 */
package com.cn.telbetec.denglu.ui.main.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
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
import com.cn.telbetec.denglu.ui.app.AboutActivity;
import com.cn.telbetec.denglu.ui.global.FeedbackActivity;
import com.cn.telbetec.denglu.ui.guide.HelpActivity;
import com.cn.telbetec.denglu.ui.invite.InviteActivity;
import com.cn.telbetec.denglu.ui.main.PluginViewModel;
import com.cn.telbetec.denglu.ui.main.ScrollToTop;
import com.cn.telbetec.denglu.ui.main.ThemeBinder;
import com.cn.telbetec.denglu.ui.member.MemberActivity;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.telbetec.denglu.ui.user.UserInfoActivity;
import com.cn.telbetec.denglu.widget.PersonHeaderView;
import com.cn.telbetec.denglu.widget.RouterItemView;

import app.util.AppContextHolder;

import app.database2.DataCenter;

import app.backup.UpgradeHelper;

/**
 * 我的界面
 */
public class MeFragment extends BaseFragment2 implements ScrollToTop {
    /**
     * Assigned in initView and used in onResume without a null check.
     */
    private PersonHeaderView headerView;
    private NestedScrollView scrollView;

    @Override
    public void onResume() {
        super.onResume();
        // The user is read again on every resume, so the header shows the current DataCenter user
        // after returning from another screen.
        headerView.setUserInfo(DataCenter.getUser());
    }

    @Override
    public void scrollToTop() {
        // Null until initView has run, so a scroll request before then does nothing.
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tab_me;
    }

    @Override
    protected void initView(@NonNull View contentView, Bundle savedInstanceState) {
        final TextView title = findView(R.id.main_text_title);
        // The PluginViewModel is taken from the activity's provider, so this tab shares one
        // instance with whatever else in that activity uses it.
        ThemeBinder.bindTheme(
                title,
                findView(R.id.main_view_indicator),
                new ViewModelProvider(requireActivity()).get(PluginViewModel.class),
                this);
        title.setText(R.string.tab_item_me);
        scrollView = findView(R.id.main_me_scrollView);
        headerView = findView(R.id.main_person_header_view);
        final RouterItemView help = findView(R.id.main_text_help);
        final RouterItemView feedback = findView(R.id.main_text_feedback);
        final RouterItemView settings = findView(R.id.main_text_settings);
        final RouterItemView about = findView(R.id.main_text_about);
        final RouterItemView rate = findView(R.id.main_text_rating);
        final RouterItemView loginGoogle = findView(R.id.main_text_loginToGoogle);
        final RouterItemView customFloatIcon = findView(R.id.main_switch_customFloatIcon);
        final RouterItemView member = findView(R.id.main_text_member);

        // The switch is made in code and placed as the row's action view, rather than coming from
        // the layout.
        final SwitchCompat switchView = new SwitchCompat(requireContext());
        // The negated attribute matches any unchecked state. ColorStateList uses the first
        // matching entry, and the colors line up by index: the gray accent when off, "#5e57e1"
        // when on.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                ContextCompat.getColor(requireContext(), R.color.colorAccentGray),
                Color.parseColor("#5e57e1")
        };
        switchView.setTrackTintList(new ColorStateList(states, colors));
        customFloatIcon.setCustomActionView(switchView);
        // Tapping the row flips the switch, which fires the change listener below, so a row tap
        // and a switch tap share the same save path.
        customFloatIcon.setOnClickListener(v -> toggleSwitch(switchView, v));
        // The saved value is set before the listener is registered, so showing it neither writes
        // the flag back nor refreshes the float icon.
        switchView.setChecked(AppKVs.getGeneralKVs().isCustomFloatIcon());
        switchView.setOnCheckedChangeListener(this::onSwitchChanged);

        loginGoogle.setOnClickListener(this::onLoginClick);
        headerView.setOnClickListener(this::onUserInfoClick);
        help.setOnClickListener(this::onHelpClick);
        feedback.setOnClickListener(this::onFeedbackClick);
        settings.setOnClickListener(this::onSettingsClick);
        about.setOnClickListener(this::onAboutClick);
        rate.setOnClickListener(this::onRateClick);
        member.setOnClickListener(this::onMemberClick);
        findView(R.id.main_text_invite).setOnClickListener(this::onInviteClick);
    }

    private static void toggleSwitch(SwitchCompat switchView, View v) {
        switchView.setChecked(!switchView.isChecked());
    }

    /**
     * The cast needs the host activity to be a BaseActivity2; any other host throws
     * ClassCastException.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        AppKVs.getGeneralKVs().setCustomFloatIcon(isChecked);
        ((BaseActivity2) requireActivity()).refreshFloatIcon();
    }

    private void onInviteClick(View view) {
        InviteActivity.start(requireActivity());
    }

    /**
     * Despite the view id, no sign-in happens here. A build that is not from Google Play runs
     * checkUpgrade, with its subscription kept through addDisposable; otherwise the upgrade tip is
     * shown.
     */
    private void onLoginClick(View v) {
        if (UpgradeHelper.isNotGooglePlay()) {
            addDisposable(UpgradeHelper.checkUpgrade(requireActivity(), true));
        } else {
            AppContextHolder.showUpgradeTip();
        }
    }

    private void onUserInfoClick(View v) {
        startActivity(new Intent(requireActivity(), UserInfoActivity.class));
    }

    private void onHelpClick(View v) {
        startActivity(new Intent(requireActivity(), HelpActivity.class));
    }

    private void onFeedbackClick(View v) {
        startActivity(new Intent(requireActivity(), FeedbackActivity.class));
    }

    private void onSettingsClick(View v) {
        startActivity(new Intent(requireActivity(), SettingsActivity.class));
    }

    private void onAboutClick(View v) {
        startActivity(new Intent(requireActivity(), AboutActivity.class));
    }

    private void onRateClick(View v) {
        // Opens the market page for this app's own package name.
        AppContextHolder.openAppMarket(requireActivity(), requireContext().getPackageName());
    }

    private void onMemberClick(View v) {
        MemberActivity.launch(requireActivity());
    }
}
