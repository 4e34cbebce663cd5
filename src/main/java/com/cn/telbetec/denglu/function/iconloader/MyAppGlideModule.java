package com.cn.telbetec.denglu.function.iconloader;

import com.bumptech.glide.module.AppGlideModule;

/**
 * Adds nothing; all behaviour is inherited from AppGlideModule.
 */
public class MyAppGlideModule extends AppGlideModule {
}
