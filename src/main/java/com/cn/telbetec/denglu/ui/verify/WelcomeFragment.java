/*
 * Shows a single welcome page: newInstance stores the question, answer, image resource and tint
 * color as arguments, and initView reads them back to set the title, the answer and a tinted top
 * image in the card layout.
 */
package com.cn.telbetec.denglu.ui.verify;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.cn.zenlenix.ui.BaseFragment;
import com.cn.telbetec.denglu.R;

public class WelcomeFragment extends BaseFragment {

    @Override
    protected void initView(View parentView, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Without arguments, for example when the fragment was not built through newInstance, the
        // views keep their layout defaults.
        if (bundle == null) return;
        String question = bundle.getString("question");
        String answer = bundle.getString("answer");
        // Absent values default to 0 for both the image id and the tint.
        int imgId = bundle.getInt("imgId", 0);
        int tintColor = bundle.getInt("tintColor", 0);
        TextView tvQuestion = findView(parentView, R.id.tv_title);
        TextView tvAnswer = findView(parentView, R.id.tv_answer);
        AppCompatImageView ivTop = findView(parentView, R.id.iv_top);
        tvQuestion.setText(question);
        tvAnswer.setText(answer);
        ivTop.setImageResource(imgId);
        // Tints the image with the page's own background color, which is passed in as tintColor.
        ImageViewCompat.setImageTintList(ivTop, ColorStateList.valueOf(tintColor));
    }

    /**
     * The argument keys written here must match the keys read in initView.
     */
    static Fragment newInstance(String question, String answer, int imgId, @ColorInt int tintColor) {
        Fragment fragment = new WelcomeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("question", question);
        bundle.putString("answer", answer);
        bundle.putInt("imgId", imgId);
        bundle.putInt("tintColor", tintColor);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_view_bottom_arc;
    }
}
