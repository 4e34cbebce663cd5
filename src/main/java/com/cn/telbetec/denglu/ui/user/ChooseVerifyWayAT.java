/*
 * Lets the user choose phone or email verification for the flow named by the "target" extra, which
 * is either "register" or "resetPass". initData styles the system bars according to API level,
 * sets the title and button texts for the target, and wires both choice views to onClick. During
 * registration, a choice opens RegisterActivity with "phone" or "email"; during a reset, either
 * choice closes this screen. The particle animation runs between onResume and onPause.
 */
package com.cn.telbetec.denglu.ui.user;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.SlideActivity;
import com.cn.telbetec.denglu.widget.ParticleAnimView;

public class ChooseVerifyWayAT extends SlideActivity implements View.OnClickListener {

    private String target;
    private ParticleAnimView particleView;

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // API 26 and above adds the light navigation-bar flag; 23 to 25 set only the light status
        // bar; below 23 nothing changes.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        } else if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView()
                    .setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(
                    ContextCompat.getColor(getBaseContext(), R.color.colorPrimary));
        }
        TextView btn1 = findView(R.id.choose_verify_way_btn_1);
        TextView btn2 = findView(R.id.choose_verify_way_btn_2);
        // Read without a default value; any value other than the two known ones leaves the title
        // and button texts as they are in the layout.
        target = getIntent().getStringExtra("target");

        if (target.equals("register")) {
            setTitle(R.string.action_register);
            btn1.setText(R.string.choose_verify_register_btn_1_text);
            btn2.setText(R.string.choose_verify_register_btn_2_text);
        } else if (target.equals("resetPass")) {
            setTitle(R.string.action_reset_password);
            btn1.setText(R.string.choose_verify_reset_btn_1_text);
            btn2.setText(R.string.choose_verify_reset_btn_2_text);
        }

        findView(R.id.choose_verify_way_phone).setOnClickListener(this);
        findView(R.id.choose_verify_way_email).setOnClickListener(this);

        particleView = findView(R.id.choose_verify_anim);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returns RESULT_OK for request code 110 closes this screen too; any other
        // code or result leaves it open.
        if (requestCode == 110) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public boolean useLightNavigationBar() {
        // Reports false for the light navigation bar option; the navigation bar colour is set
        // directly in initData.
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_verify_way;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.choose_verify_way_email) {
            if (target.equals("register")) {
                RegisterActivity.start(this, "email");
            } else if (target.equals("resetPass")) {
                finish();
            }
        } else if (v.getId() == R.id.choose_verify_way_phone) {
            if (target.equals("register")) {
                RegisterActivity.start(this, "phone");
            } else if (target.equals("resetPass")) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped here and restarted in onResume, so the animation runs only while the screen is
        // in the foreground.
        particleView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        particleView.start();
    }
}
