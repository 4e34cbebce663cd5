/*
 * Hosts the open-proxy flow behind a toolbar with a close indicator. It reads the operation, the
 * app name and the package name from the launching Intent. For operation "open" it parses the scan
 * result extra and places an OpenProxyFragment in the layout container. Any other operation leaves
 * the container empty.
 */
package com.cn.telbetec.denglu.ui.open;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.cn.zenlenix.ui.BaseActivity;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.entity.ScanResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class OpenProxyActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_open_proxy;
    }

    @Override
    public void initData(Bundle bundle) {
        Toolbar toolbar = findView(R.id.toolbar);
        setupToolbar(toolbar);
        setHomeIndicator(R.drawable.ic_action_close);
        setTitle(R.string.open_proxy);

        String operate = getIntent().getStringExtra("proxy_operate");
        String appName = getIntent().getStringExtra("app_name");
        String packageName = getIntent().getStringExtra("package_name");

        switch (operate) {
            case "open":
                // The raw extra string is parsed here, so the fragment receives a Parcelable
                // ScanResult in its arguments.
                ScanResult scanResult = ScanResult.parse(getIntent().getStringExtra("scan_result"));
                Fragment openFragment = OpenProxyFragment.newInstance(scanResult, appName, packageName);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.layout, openFragment, "open")
                        .commit();
                break;
        }
    }

    /**
     * With source retention the annotation itself is dropped after compilation, while its two
     * constants stay usable as compile-time strings.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LoginParameter {
        String USERNAME = "un_name";
        String PWD = "pw_name";
    }
}
