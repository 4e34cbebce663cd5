package com.cn.zenlenix.ui;

import androidx.fragment.app.Fragment;

/**
 * 懒加载Fragment
 */
public class LazyFragment extends Fragment {
}
