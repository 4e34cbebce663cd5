/*
 * Hosts the settings screen. initData picks the fragment from the boolean "Settings_debug" extra:
 * TestFragment with tag "test" when it is true, and SettingsFragment with tag "Settings"
 * otherwise. Either one goes into the settings container, and the matching title is set.
 */
package com.cn.telbetec.denglu.ui.seter;

import android.os.Bundle;

import com.cn.zenlenix.utils.LogUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.SlideActivity;

public class SettingsActivity extends SlideActivity {

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setTitle(2131689753);

        final boolean test = getIntent().getBooleanExtra("Settings_debug", false);
        if (test) {
            // In the debug case this overwrites the title set just above.
            setTitle(2131689917);
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new TestFragment(), "test").commit();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.settings, new SettingsFragment(), "Settings").commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.log("LGU", "SettingsActivity->onCreate");
    }

    @Override
    public int getLayoutId() {
        return 2131492921;
    }
}
