/*
 * Shows a scanned text result passed in through the launching Intent and lets the user share it.
 * start() puts the text under the "scanResult" extra, and initData() reads that same key back,
 * displays it, and hands it to the share helper when the floating button is tapped.
 */
package com.cn.telbetec.denglu.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.backup.ShareUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.SlideActivity;

/**
 * 二维码扫描结果
 */
public class UnknownResultActivity extends SlideActivity {
    private String scanResult;

    public static void start(Context context, String result) {
        final Intent intent = new Intent(context, UnknownResultActivity.class);
        intent.putExtra("scanResult", result);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        setHomeIndicator(2131230883);
        setTitle(2131690022);

        final TextView tvResult = findView(R.id.tvResult);
        // When the extra is absent, getStringExtra returns null, so both the field and the text
        // view receive null.
        scanResult = getIntent().getStringExtra("scanResult");
        tvResult.setText(scanResult);
        findView(R.id.fab).setOnClickListener(v -> {
            ShareUtils.shareText(this, scanResult, getString(2131689828));
        });
    }

    @Override
    public int getLayoutId() {
        return 2131492924;
    }

}
