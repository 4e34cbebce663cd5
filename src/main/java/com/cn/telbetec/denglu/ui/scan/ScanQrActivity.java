package com.cn.telbetec.denglu.ui.scan;

import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.widget.ToolbarHelper;
import com.cn.telbetec.denglu.R;
import com.king.zxing.ViewfinderView;
import com.king.zxing.a_2;
import com.king.zxing.b_2;

import app.util.AppContextHolder;
import app.util.ColorUtil;

import app.decode.ScanResult;

import app.dialog.DialogUtils;

import app.drawable.EditTextUtil;

import app.scan.CaptureConfig;
import app.scan.ScanFormats;
import app.scan.SystemBarHelper;

import app.analyze.CaptureConfigWrapper;

public class ScanQrActivity extends BaseActivity2 implements a_2.a_3 {

    private a_2 captureHelper;
    private final int themeColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.button_normal);

    @Override
    public void B() {
        SystemBarHelper.apply(this);
    }


    @Override
    protected ToolbarHelper createToolbarConfig() {
        return new ToolbarHelper.Builder()
                .setStyle(0)
                .setBackgroundColor(themeColor)
                .setMenu(R.menu.scan_help, this::handleMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        setBarFlags(64, 16, 2);
        setWindowFlags(32);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.setTitle(getString(R.string.about_url));
        final AppCompatImageView flashlightButton = findView(R.id.flashlight);
        // circular background tinted with the theme color
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        flashlightButton.setBackgroundDrawable(EditTextUtil.tintDrawable(drawable, ColorUtil.getColorStateList(themeColor)));
        final PreviewView previewView = findViewById(R.id.previewView);
        final ViewfinderView finderView = findViewById(R.id.viewfinderView);

        captureHelper = new b_2(this, previewView);

        CaptureConfig config = new CaptureConfig();
        config.setFormats(ScanFormats.QR) //设置扫码格式
                .setBeepEnabled(false)
                .setScale(0.8f)
                .setOffsetX(0)
                .setOffsetY(0);
        captureHelper
                .j(this)
                .k(true)
                .i(true)
                .h(new CaptureConfigWrapper(config))
                .c();
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashlightButton.setVisibility(View.GONE);
        } else {
            flashlightButton.setSelected(captureHelper.d());
            flashlightButton.setOnClickListener(this::toggleFlash);
        }
    }

    private void toggleFlash(View v) {
        try {
            if (v.isSelected()) {
                captureHelper.b(false);
                v.setSelected(false);
            } else {
                captureHelper.b(true);
                v.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.help) {
            DialogUtils.showHelp(this, R.string.help_scanqr);
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean I(ScanResult result) {
        return false;
    }

    @Override
    protected void onDestroy() {
        captureHelper.a();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
