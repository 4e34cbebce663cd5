/*
 * Shows a camera preview that decodes QR codes, under a theme-coloured toolbar with a help menu
 * and next to a round flashlight button. initView builds the CameraScan helper, gives it a decode
 * config limited to QR codes and a central scan area, registers this activity as the result
 * callback and starts the camera. The same helper later drives the torch and is released in
 * onDestroy. Decoded results reach onScanResultCallback, which does not claim them. finish always
 * closes without an exit animation.
 */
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
import com.google.zxing.Result;
import com.king.zxing.CameraScan;
import com.king.zxing.DecodeConfig;
import com.king.zxing.DecodeFormatManager;
import com.king.zxing.DefaultCameraScan;
import com.king.zxing.ViewfinderView;
import com.king.zxing.analyze.MultiFormatAnalyzer;

import app.util.AppContextHolder;
import app.util.ColorUtil;

import dialog.DialogUtils;

import ui.EditTextUtil;

import app.scan.SystemBarHelper;

public class ScanQrActivity extends BaseActivity2 implements CameraScan.OnScanResultCallback {

    private CameraScan captureHelper;
    /**
     * Read through the app-wide context because field initialisers run in the constructor, before
     * the activity has a context of its own; both the toolbar and the flashlight background use
     * this colour.
     */
    private final int themeColor = ContextCompat.getColor(AppContextHolder.getContext(), R.color.button_normal);

    @Override
    public void onSupportContentChanged() {
        SystemBarHelper.apply(this);
    }


    @Override
    protected ToolbarHelper createToolbarHelper() {
        return new ToolbarHelper.Builder()
                .setStyle(0)
                .setBackgroundColor(themeColor)
                .setMenu(R.menu.scan_help, this::handleMenuItem)
                .build();
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.SUPPORT_EYE_CARE, UiConfig.SLIDE_BACK, UiConfig.STATUS_LIGHT);
        addUiFlags(UiConfig.NAVIGATION_TRANSPARENT);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scan;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        toolbarHelper.getToolbar().setTitle(getString(R.string.about_url));
        final AppCompatImageView flashlightButton = findView(R.id.flashlight);
        // circular background tinted with the theme color
        final GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        flashlightButton.setBackgroundDrawable(EditTextUtil.tint(drawable, ColorUtil.toColorStateList(themeColor)));
        final PreviewView previewView = findViewById(R.id.previewView);
        final ViewfinderView finderView = findViewById(R.id.viewfinderView);

        // Created here rather than as a field because it needs the inflated preview view; every
        // later torch call and the release in onDestroy use this assignment.
        captureHelper = new DefaultCameraScan(this, previewView);

        DecodeConfig config = new DecodeConfig();
        // With full-area scanning off, only a centred region sized by ratio 0.8 with zero offsets
        // is analysed, and the hints limit decoding to QR codes.
        config.setHints(DecodeFormatManager.QR_CODE_HINTS) //设置扫码格式
                .setFullAreaScan(false)
                .setAreaRectRatio(0.8f)
                .setAreaRectHorizontalOffset(0)
                .setAreaRectVerticalOffset(0);
        captureHelper
                .setOnScanResultCallback(this)
                .setPlayBeep(true)
                .setVibrate(true)
                .setAnalyzer(new MultiFormatAnalyzer(config))
                .startCamera();
        // Devices without a flash never get the button; otherwise its selected state starts from
        // the helper's current torch state, so the first tap toggles the right way.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            flashlightButton.setVisibility(View.GONE);
        } else {
            flashlightButton.setSelected(captureHelper.isTorchEnabled());
            flashlightButton.setOnClickListener(this::toggleFlash);
        }
    }

    private void toggleFlash(View v) {
        try {
            // The view's selected flag stands for the torch being on; it is flipped only after
            // enableTorch returns, so if that call throws the flag keeps its old value.
            if (v.isSelected()) {
                captureHelper.enableTorch(false);
                v.setSelected(false);
            } else {
                captureHelper.enableTorch(true);
                v.setSelected(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean handleMenuItem(MenuItem item) {
        final int id = item.getItemId();
        // Returns true only for the help item, marking the event consumed; any other item is left
        // to default handling.
        if (id == R.id.help) {
            DialogUtils.showMessage(this, R.string.help_scanqr);
            return true;
        }
        return false;
    }


    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the closing transition runs with no animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onScanResultCallback(Result result) {
        // Returning false leaves the result unclaimed, so CameraScan's own handling of a decoded
        // result goes on.
        return false;
    }

    @Override
    protected void onDestroy() {
        // The camera is released before the superclass tears the activity down.
        captureHelper.release();
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
