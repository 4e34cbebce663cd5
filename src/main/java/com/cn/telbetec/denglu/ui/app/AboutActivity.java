/*
 * Hosts the about screen. initData looks up and styles the logo, the device info line and four
 * link texts, and registers this activity as their click listener. onClick then sends each tapped
 * view to a web page, an external app or, after a rapid burst of taps on the logo, the debug
 * settings. The options menu adds open-source notices, a change-log page and the welcome guide.
 * The particle animation runs only between onResume and onPause. openQqService is static so other
 * screens can reuse it.
 */
package com.cn.telbetec.denglu.ui.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.cn.gardelin.ui.browse.WebActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.app.AppDengLu1;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.ui.global.OpenSourceAT;
import com.cn.telbetec.denglu.ui.setting.SettingsActivity;
import com.cn.telbetec.denglu.ui.guide.WelcomeActivity;
import com.cn.telbetec.denglu.widget.GuideHelper;
import com.cn.telbetec.denglu.widget.ParticleAnimView;

import app.util.AppContextHolder;
import app.util.ClipboardUtils;
import app.util.ColorUtil;
import app.util.ToastUtils;
import device.DeviceIdProvider;

public class AboutActivity extends SlideActivity implements View.OnClickListener {

    /**
     * These views are assigned in initData, and onClick compares the clicked view against them by
     * reference, so they must be set before any click arrives.
     */
    private TextView eulaText;
    private TextView qqText;
    private TextView wechatText;
    private TextView privacyText;
    private ImageView logoView;
    private ParticleAnimView particleView;

    @Override
    public int getLayoutId() {
        return R.layout.about_layout;
    }

    /**
     * Consumes only the three menu ids handled here and returns true for them; any other id goes
     * to the base class so its items keep working.
     */
    @Override
    public boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.act_open_sa) {
            startActivity(new Intent(this, OpenSourceAT.class));
            return true;
        }
        if (id == R.id.act_change_log) {
            AppContextHolder.openBrowser(this, getString(R.string.home_url));
            return true;
        }
        if (id == R.id.act_welcome) {
            startActivity(new Intent(this, WelcomeActivity.class));
            return true;
        }
        return super.handleMenuItem(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_menu, menu);
        return true;
    }

    /**
     * The intent carries only a custom-scheme URI and no component, so the system picks the
     * handler from the scheme. NEW_TASK lets it start from whatever Activity is passed in. Any
     * exception from startActivity, such as no app handling the scheme, becomes a toast instead of
     * a crash.
     */
    public static void openQqService(Activity activity) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DQQ_GROUP_KEY"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.show(R.string.hint_join_err);
        }
    }

    private void launchWeChat() {
        try {
            // The text is copied before the launch so the user can paste it into the app's search,
            // and it stays copied even when the launch fails.
            ClipboardUtils.copy("示例应用", null);
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // Names one fixed package and its launcher activity explicitly; if that package is not
            // installed, startActivity throws ActivityNotFoundException, which the catch turns
            // into a toast.
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
            // Reached only when startActivity returned without throwing, so the search hint never
            // shows on failure.
            ToastUtils.showInfo(R.string.hint_search_it);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            ToastUtils.show(R.string.not_installed_wechat);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == eulaText) {
            WebActivity.start(this, getString(R.string.tag_eula), "https://www.app.example/eula/eula.html");
        } else if (v == privacyText) {
            WebActivity.start(this, getString(R.string.privacy_policy), getString(R.string.privacy_url));
        } else if (v == qqText) {
            openQqService(this);
        } else if (v == wechatText) {
            launchWeChat();
        } else if (v == logoView) {
            // Seven taps within one second open the debug settings
            //noinspection SuspiciousSystemArraycopy
            System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
            clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
            // Example: taps at t, t+150, ..., t+900 ms leave clickTimes[0] = t at the seventh tap,
            // and t > (t+900) - 1000, so settings open. Each further tap inside the window opens
            // them again. Unused slots stay 0, so fewer than seven taps fail once uptime passes
            // one second.
            if (clickTimes[0] > SystemClock.uptimeMillis() - 1000L) {
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("Settings_debug", true);
                startActivity(intent);
            }
        }
    }

    /**
     * Sliding window of tap times from SystemClock.uptimeMillis(), all zero at first. Its length
     * sets how many logo taps the debug shortcut needs.
     */
    private long[] clickTimes = new long[7];

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(R.string.about_title);

        logoView = findView(R.id.logo_view);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(Color.parseColor("#4170fa"));
        logoView.setBackground(gradientDrawable);
        ViewCompat.setElevation(logoView, 10F);
        logoView.setOnClickListener(this);

        particleView = findView(R.id.paticle_view);

        TextView systemVersionText = findView(R.id.info_text);
        String deviceId = DeviceIdProvider.getDeviceId();
        String channel = AppDengLu1.getChannel(getApplicationContext());
        // Only the alphaTest and debug channels get the tagged app name; every other channel shows
        // the plain name.
        if (channel.equals("alphaTest") || channel.equals("debug")) {
            systemVersionText.setText(getString(R.string.app_name_tag));
        } else {
            systemVersionText.setText(getString(R.string.app_name));
        }
        systemVersionText.append(" · ");
        // Requires a device id of at least six characters, because substring(0, 6) throws on
        // shorter strings.
        systemVersionText.append(deviceId.substring(0, 6));

        int linkColor = ContextCompat.getColor(this, R.color.calmLinkColor);
        // One tinted state list is shared by all four link texts, so they all change color the
        // same way when pressed.
        ColorStateList colorStateList = ColorUtil.tintColors(linkColor);

        privacyText = findView(R.id.privacy_policy);
        privacyText.setTextColor(colorStateList);
        privacyText.setOnClickListener(this);
        qqText = findView(R.id.qq_group);
        qqText.setTextColor(colorStateList);
        qqText.setOnClickListener(this);
        wechatText = findView(R.id.wechat_text);
        wechatText.setTextColor(colorStateList);
        wechatText.setOnClickListener(this);
        eulaText = findView(R.id.eula_text);
        eulaText.setTextColor(colorStateList);
        eulaText.setOnClickListener(this);

        // The guide is anchored to the logo and is shown every time initData runs.
        GuideHelper guideHelper = new GuideHelper(this);
        guideHelper.setTarget(logoView);
        guideHelper.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the animation while the screen is hidden; onResume restarts it, and both rely on
        // initData having assigned particleView.
        particleView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        particleView.start();
    }
}
