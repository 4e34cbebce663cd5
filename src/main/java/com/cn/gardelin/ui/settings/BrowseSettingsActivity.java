/*
 * Settings screen for browsing: it gives its layout to the base activity and, in initView, titles
 * the toolbar and places a BrowseSettingsFragment, tagged "browse_settings", into the content_view
 * container.
 */
package com.cn.gardelin.ui.settings;

import android.os.Bundle;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.gardelin.R;

public class BrowseSettingsActivity extends BaseActivity2 {

    @Override
    public int getLayoutId() {
        return R.layout.browse_activity_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.browse_label_settings));

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_view, new BrowseSettingsFragment(), "browse_settings")
                .commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
