/*
 * Contract for pages that can scroll their list to the top.
 */
package com.cn.telbetec.denglu.ui.main;

public interface ScrollToTop {
    void scrollToTop();
}
