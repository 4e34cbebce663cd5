package com.cn.telbetec.denglu.ui.global;

/**
 * Subclass that adds nothing, so it runs the same generator screen under a separate activity
 * class.
 */
public class GeneratePassShortCut extends GeneratePassActivity {
}
