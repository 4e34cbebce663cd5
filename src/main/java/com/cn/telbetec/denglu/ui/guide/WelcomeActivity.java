/*
 * Onboarding pager with one WelcomeFragment per welcome_colors entry, built from parallel arrays
 * of titles, descriptions, images and colours. During swipes the background and navigation bar
 * colours blend between neighbouring page colours, and a parallax transformer moves and fades each
 * page's title, description and icon. The next button advances, reads as the start label on the
 * last page and there, like skip, ends onboarding: on first launch it opens LoginRegisterAT,
 * otherwise it fades out. currentIndex survives recreation through saved state.
 */
package com.cn.telbetec.denglu.ui.guide;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.app.BaseActivity2;
import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.user.LoginRegisterAT;
import com.cn.telbetec.denglu.widget.CircleIndicator;

import app.util.DensityUtils;

public class WelcomeActivity extends BaseActivity2 implements View.OnClickListener {
    private Fragment[] fragments;
    private boolean isFirstLaunch;
    private int currentIndex;  // 当前
    private int[] bgColors;  // 背景颜色
    private View backgroundView;
    private TextView nextButton;
    private TextView skipButton;
    private ViewPager viewPager;
    /**
     * One evaluator reused across all scroll callbacks.
     */
    private ArgbEvaluator argbEvaluator = new ArgbEvaluator();
    private String[] titles;
    /**
     * Seven images, indexed by page, so welcome_colors may have at most seven entries, and the
     * titles and descriptions arrays need at least as many as the colours.
     */
    private int[] pageImages = new int[]{R.drawable.ic_pig, R.drawable.ic_teaching_material, R.drawable.ic_computer, R.drawable.ic_user, R.drawable.ic_live, R.drawable.ic_cartoon, R.drawable.ic_amusement};

    private void updateBackgroundColor(int position, float positionOffset) {
        // There is no next colour after the last page. With 4 colours, position 3 exceeds 2 and
        // returns; with position 1 and offset 0.5, the colour is halfway between colours 1 and 2.
        if (position > bgColors.length - 2) {
            return;
        }
        final Object object = argbEvaluator.evaluate(positionOffset, bgColors[position], bgColors[position + 1]);
        final int curColor = (int) object;
        backgroundView.setBackgroundColor(curColor);
        SystemUiUtils.setNavigationBarColor2(this, curColor);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        isFirstLaunch = intent.getBooleanExtra("isFirst", false);
        if (isFirstLaunch) {
            // Written as soon as the screen opens, before the user finishes or skips, so leaving
            // early still counts as having launched.
            AppKVs.getInstance().setFirstLaunch(false);
            AppKVs.getInstance().setFirstLaunchTime(System.currentTimeMillis());
        }
        nextButton = findView(R.id.btn_welcome_next);
        skipButton = findView(R.id.btn_welcome_skip);
        // The cast expects the skip button's parent to be a ConstraintLayout. The top margin
        // becomes 10 dp plus the status bar height, which keeps the button below the status bar.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dp2px(getBaseContext(), 10);
        layoutParams.topMargin += SystemUiUtils.getStatusBarHeight(this);
        skipButton.setLayoutParams(layoutParams);
        // 初始化指示器
        final CircleIndicator circleIndicator = findView(R.id.circle_indicator);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        viewPager = findView(R.id.vp_welcome);
        backgroundView = findView(R.id.view_welcome_bg);
        bgColors = getResources().getIntArray(R.array.welcome_colors);
        titles = getResources().getStringArray(R.array.welcome_titles);
        fragments = new Fragment[bgColors.length];
        final String[] descriptions = getResources().getStringArray(R.array.welcome_descriptions);
        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = WelcomeFragment.newInstance(titles[i], descriptions[i], pageImages[i], bgColors[i]);
        }
        // With N pages, a limit of N-1 keeps every page's fragment attached while swiping.
        viewPager.setOffscreenPageLimit(bgColors.length - 1);
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        circleIndicator.setViewPager(viewPager);
        viewPager.setPageTransformer(false, new ParallaxPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                updateBackgroundColor(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                currentIndex = position;
                // The last index, bgColors.length - 1, switches the button label to the start
                // text.
                if (position == bgColors.length - 1) {
                    nextButton.setText(R.string.start_use);
                } else {
                    nextButton.setText(R.string.next_page);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The pager brings back its own page; this re-applies the matching background, which is
        // otherwise set only by scroll callbacks.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
            updateBackgroundColor(currentIndex, 0);
        }
    }

    public static void start(Context context, boolean isFirstLaunch) {
        final Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtra("isFirst", isFirstLaunch);
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            activity.startActivity(intent);
            // The fade transition is used only for repeat visits; the first launch uses the
            // default transition.
            if (!isFirstLaunch) {
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } else {
            // A context that is not an activity needs NEW_TASK to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void configureWindow() {
        addUiFlags(UiConfig.NAVIGATION_LIGHT, UiConfig.SLIDE_BACK, UiConfig.STATUS_LIGHT);
    }

    @Override
    public void onBackPressed() {
        // Back on first launch just closes, without opening LoginRegisterAT as skip does.
        if (isFirstLaunch) {
            finish();
        } else {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            goToNextPage();
        } else if (v == skipButton) {
            finishWelcome();
        }
    }

    private void finishWelcome() {
        if (isFirstLaunch) {
            startActivity(new Intent(WelcomeActivity.this, LoginRegisterAT.class));
            finish();
        } else {
            finish();
            overridePendingTransition(0, android.R.anim.fade_out);
        }
    }

    private void goToNextPage() {
        final int currentItem = viewPager.getCurrentItem();
        // Before the last index this advances with animation; on the last page it ends onboarding.
        if (currentItem < bgColors.length - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);
        } else {
            finishWelcome();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentIndex", currentIndex);
    }

    private static class ParallaxPageTransformer implements ViewPager.PageTransformer {
        private View layerOne;
        private View layerTwo;
        private View layerThree;
        /**
         * Refreshed on every transformPage call from the page being transformed.
         */
        private int pageWidth;  // Fragment的Content宽度

        private void applyTransform(View page, float position) {
            // The page's counter-translation cancels the pager's slide, so the page stays in place
            // while the title and description move by position times width and fade. At position
            // 0.5 the page shifts back by half a width, the text moves forward by half a width at
            // alpha 0.5, and the icon turns 45 degrees.
            page.setTranslationX(pageWidth * -position);
            if (layerOne != null) {
                layerOne.setTranslationX(pageWidth * position);
                layerOne.setAlpha(1.0f - Math.abs(position));
            }
            if (layerTwo != null) {
                layerTwo.setTranslationX(pageWidth * position);
                layerTwo.setAlpha(1.0f - Math.abs(position));
            }
            if (layerThree != null) {
                layerThree.setRotationY(90.0f * position);
                layerThree.setAlpha(1.0f - Math.abs(position));
            }
        }

        @Override
        public void transformPage(@NonNull View page, float position) {
            pageWidth = page.getWidth();
            layerOne = page.findViewById(R.id.tv_welcome_title);
            layerTwo = page.findViewById(R.id.tv_welcome_desc);
            layerThree = page.findViewById(R.id.iv_welcome_icon);
            // Both in-range branches apply the same transform. Pages outside -1 to 1 are reset to
            // no offset, full alpha and no rotation.
            if (0.0f < position && position <= 1.0f) {
                applyTransform(page, position);
            } else if (-1.0f <= position && position < 0.0f) {
                applyTransform(page, position);
            } else {
                applyTransform(page, 0.0f);
            }
        }
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is the fragments array length, which equals the number of welcome
            // colours.
            return fragments.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances built in initView rather than creating new ones.
            return fragments[position];
        }
    }
}
