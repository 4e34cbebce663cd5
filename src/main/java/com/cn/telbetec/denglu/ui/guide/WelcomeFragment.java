/*
 * Builds one guide page that shows a question, an answer and a tinted icon. The static factory
 * packs all four values into the fragment's arguments, and initView reads them back and pushes
 * them into the views, so the page survives re-creation as long as it was built through
 * newInstance.
 */
package com.cn.telbetec.denglu.ui.guide;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.R;

public class WelcomeFragment extends BaseFragment2 {

    /**
     * The icon colour is stored under the key "tintColor", and initView reads it back under the
     * same key; renaming a key on one side only would silently yield null text or a zero int.
     */
    static Fragment newInstance(String question, String answer, int imgId, int iconColor) {
        Fragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putString("question", question);
        args.putString("answer", answer);
        args.putInt("imgId", imgId);
        args.putInt("tintColor", iconColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return 2131493078;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the views keep whatever the inflated layout already shows.
        if (args == null) {
            return;
        }
        String question = args.getString("question");
        String answer = args.getString("answer");
        int imgId = args.getInt("imgId");
        int iconColor = args.getInt("tintColor");

        TextView questionTextView = findView(R.id.question);
        TextView answerTextView = findView(R.id.answer);
        AppCompatImageView iconView = findView(R.id.guide_icon);

        // Force dark exists only from API 29, so the call is guarded; turning it off keeps the
        // system from recolouring the icon over the explicit tint below.
        if (Build.VERSION.SDK_INT >= 29) {
            iconView.setForceDarkAllowed(false);
        }
        questionTextView.setText(question);
        answerTextView.setText(answer);
        iconView.setImageResource(imgId);
        // ColorStateList.valueOf applies the single colour to every view state, so pressed or
        // disabled states do not change the tint.
        ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor));
    }

}
