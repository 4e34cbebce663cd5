/*
 * Runs a swipeable intro of five pages, each a WelcomeFragment built from matching question,
 * answer, image and color entries, and blends the root and status bar color between neighbouring
 * pages during a swipe. Each page change relabels the next button and records currentIndex, which
 * is saved into the instance state and used on restore to repaint the background. The next button
 * moves forward one page until the last page, and both it and the skip button leave through
 * finishAndNavigate. A parallax transformer slides and fades each page's title, answer and image
 * during a swipe.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cn.zenlenix.ui.BaseActivity;
import com.cn.zenlenix.utils.DensityUtils;
import com.cn.zenlenix.utils.SystemUiUtils;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.ui.user.LoginActivity;
import com.cn.telbetec.denglu.widget.CircleIndicator;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Fixed at five slots; initData fills slot i from entry i of the questions, answers, imageIds
     * and bgColors arrays, so each of those must hold at least five entries.
     */
    private Fragment[] mFragments = new Fragment[5];

    private ViewPager viewPager;
    @ColorInt
    int[] bgColors;
    private String[] questions;
    /**
     * One drawable per page, in page order.
     */
    private int[] imageIds = {R.drawable.ic_drawer_star_line,
            R.drawable.ic_android_circle_outline,
            R.drawable.ic_security_check_line,
            R.drawable.ic_password_mail_line,
            R.drawable.ic_mind_map_line};
    /**
     * Interpolates ARGB colors for updateBackground; one shared instance is reused on every scroll
     * callback.
     */
    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();
    private View rootView;
    TextView nextButton;
    private TextView skipButton;
    /**
     * Last selected page, written by onPageSelected and kept under the "currentIndex" key across
     * recreation.
     */
    int currentIndex;
    /**
     * Taken from the "isFirst" intent extra, false when absent; decides in finishAndNavigate
     * whether the login screen opens.
     */
    private boolean firstLaunch;

    @Override
    public void onClick(View v) {
        if (v == nextButton) {
            int position = viewPager.getCurrentItem();
            // Compares against the color count, not the page count; with five colors, positions 0
            // to 3 advance with a smooth scroll and position 4 finishes.
            if (position < bgColors.length - 1) {
                viewPager.setCurrentItem(position + 1, true);
            } else {
                finishAndNavigate();
            }
        } else if (v == skipButton) {
            finishAndNavigate();
        }
    }

    private void finishAndNavigate() {
        // On a first launch the login screen replaces this one; otherwise the screen just closes,
        // with no enter animation for the screen below and a fade out for this one.
        if (firstLaunch) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            finish();
            // Must follow finish() directly to replace the default close animation.
            overridePendingTransition(0, android.R.anim.fade_out);
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState, @NonNull PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putInt("currentIndex", currentIndex);
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        Intent intent = getIntent();
        firstLaunch = intent.getBooleanExtra("isFirst", false);
        nextButton = findView(R.id.next);
        skipButton = findView(R.id.skip);
        // The cast requires the skip button's direct parent to be a ConstraintLayout.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) skipButton.getLayoutParams();
        // A 10dp base gap, plus the status bar height on KitKat and later, so the button sits
        // below the status bar area.
        params.topMargin = DensityUtils.dp2px(getBaseContext(), 10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.topMargin += SystemUiUtils.getStatusBarHeight(this);
        }
        skipButton.setLayoutParams(params);
        CircleIndicator indicator = findView(R.id.indicator);
        nextButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        viewPager = findView(R.id.view_pager);
        rootView = findView(R.id.floatRoot);
        bgColors = getResources().getIntArray(R.array.colors);
        questions = getResources().getStringArray(R.array.questions);
        String[] answers = getResources().getStringArray(R.array.answers);
        // All fragments are built up front; the adapter hands out these same instances by index.
        for (int i = 0; i < mFragments.length; i++) {
            mFragments[i] = WelcomeFragment.newInstance(questions[i], answers[i], imageIds[i], bgColors[i]);
        }
        WelcomePagerAdapter adapter = new WelcomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        // false keeps the normal drawing order of pages.
        viewPager.setPageTransformer(false, new ParallaxPageTransformer());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Called repeatedly while a page moves; positionOffset runs from 0 to 1 between
                // page position and position + 1 and drives the color blend.
                updateBackground(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // The last page shows the done label, matching onClick, where that page finishes
                // instead of advancing.
                if (position == mFragments.length - 1) {
                    nextButton.setText(R.string.done_text);
                } else {
                    nextButton.setText(R.string.next_text);
                }
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // On recreation the background is repainted at offset 0, which is the saved page's own
        // color.
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
            updateBackground(currentIndex, 0);
        }
    }

    /**
     * Blends bgColors[position] toward bgColors[position + 1] by positionOffset and applies the
     * result to the root view and the status bar; for example, offset 0.5 gives the midpoint of
     * the two ARGB values.
     */
    final void updateBackground(int position, float positionOffset) {
        // The last page has no following color, so the background is left as it is.
        if (position > bgColors.length - 2) return;
        int color = (int) colorEvaluator.evaluate(positionOffset, bgColors[position], bgColors[position + 1]);
        rootView.setBackgroundColor(color);
        SystemUiUtils.setStatusBarColor(this, color);
    }

    @Override
    public boolean useLightStatusBar() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    public int getStatusBarColor() {
        return 2;
    }

    /**
     * Page count comes from the questions array while getItem indexes the five-slot fragment
     * array, so questions must not have more than five entries.
     */
    private class WelcomePagerAdapter extends FragmentPagerAdapter {

        WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return questions.length;
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments[i];
        }
    }

    /**
     * Creates a parallax effect: the page container is held in place and its title, answer and
     * image move and fade instead; views are looked up again on each call because one transformer
     * serves every page.
     */
    private static class ParallaxPageTransformer implements ViewPager.PageTransformer {
        private View answerView;
        private View titleView;
        private View imageView;
        private int pageWidth;

        @Override
        public void transformPage(@NonNull View page, float position) {
            pageWidth = page.getWidth();
            titleView = page.findViewById(R.id.tv_title);
            answerView = page.findViewById(R.id.tv_answer);
            imageView = page.findViewById(R.id.iv_top);
            // Pages within one page width of the centre use their real position; pages farther
            // away are reset to 0, which means no offset, full alpha and no rotation.
            if (0 < position && position <= 1) {
                applyTransform(page, position);
            } else if (-1 <= position && position < 0) {
                applyTransform(page, position);
            } else {
                applyTransform(page, 0);
            }
        }

        private void applyTransform(View page, float position) {
            // Cancels the pager's own slide so the page stays put, while title and answer shift by
            // the full offset; for example, position 0.5 on a 1080px page gives page -540, title
            // and answer +540 with alpha 0.5, and the image turned 45 degrees about Y.
            page.setTranslationX(-pageWidth * position);
            if (titleView != null) {
                titleView.setTranslationX(pageWidth * position);
                titleView.setAlpha((1 - Math.abs(position)));
            }
            if (answerView != null) {
                answerView.setTranslationX(pageWidth * position);
                answerView.setAlpha(1 - Math.abs(position));
            }
            if (imageView != null) {
                imageView.setRotationY(90 * position);
                imageView.setAlpha(1 - Math.abs(position));
            }
        }
    }
}
