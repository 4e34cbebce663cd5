/*
 * The contract the main screen calls to make one of its pages reload its data.
 */
package com.cn.telbetec.denglu.ui.main;

/**
 * A main-screen page that can reload what it shows.
 */
public interface Refreshable {
    void refresh();
}
