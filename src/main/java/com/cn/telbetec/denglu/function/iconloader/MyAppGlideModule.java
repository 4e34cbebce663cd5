package com.cn.telbetec.denglu.function.iconloader;

import module.BaseGlideModule;

/**
 * Adds nothing; all behaviour is inherited from BaseGlideModule.
 */
public class MyAppGlideModule extends BaseGlideModule {
}
