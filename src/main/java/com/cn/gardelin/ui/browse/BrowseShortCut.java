/*
 * BrowseActivity2 variant that keeps the parent's window setup and adds the eye-care flag.
 */
package com.cn.gardelin.ui.browse;

public class BrowseShortCut extends BrowseActivity2 {

    @Override
    protected void configureWindow() {
        super.configureWindow();
        addUiFlags(UiConfig.SUPPORT_EYE_CARE);
    }
}
