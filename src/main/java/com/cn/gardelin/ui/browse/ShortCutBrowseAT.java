/*
 * A browse screen that keeps BrowseActivity's behaviour and adds nothing in onSetupExtras.
 */
package com.cn.gardelin.ui.browse;

public class ShortCutBrowseAT extends BrowseActivity {

  @Override
  public void onSetupExtras() {

  }
}
