/*
 * Base for coin-specific speed-dial styling. AccountDetail_WalletAT calls setupOverlay after
 * adding the action items. setMainFabColors gives the main button one background colour, open or
 * closed, plus a logo for the closed state.
 */
package com.cn.telbetec.denglu.ui.account.wallet;

import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;

import com.leinardi.android.speeddial.SpeedDialOverlayLayout;
import com.leinardi.android.speeddial.SpeedDialView;

abstract class SpeedDialHelper {

    protected void setMainFabColors(final SpeedDialView speedDialView, @ColorInt int backgroundColor, Drawable logo) {
        speedDialView.setMainFabOpenedBackgroundColor(backgroundColor);
        speedDialView.setMainFabClosedDrawable(logo);
        speedDialView.setMainFabClosedBackgroundColor(backgroundColor);
    }

    abstract void setupOverlay(SpeedDialView speedDialView, SpeedDialOverlayLayout overlayLayout);
}
