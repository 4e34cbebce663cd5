/*
 * Bottom dialog asking the user to accept the member agreement before member info is fetched. It
 * tints the top icon red over a faint oval of the same color and builds the description with a
 * clickable agreement link. Disagree closes the dialog and finishes the host activity. Agree
 * stores the acceptance in AppKVs and calls refreshMemberInfo on the host, which must be a
 * MemberActivity. show() skips adding when a fragment with its tag is present and otherwise adds
 * one after a 300 ms delay.
 */
package com.cn.telbetec.denglu.ui.member;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.linktext.TouchableSpanMovement;

import com.cn.zenlenix.config.AppKVs;
import com.cn.zenlenix.dialog.BaseBottomDialog;
import com.cn.telbetec.denglu.R;
import com.cn.telbetec.denglu.util.Click2WebSpan;

public class MemberAgreeDialog extends BaseBottomDialog {


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_member_agree;
    }

    @Override
    protected boolean isCancelOnTouchOutside() {
        return true;
    }

    @Override
    protected void initView(@NonNull View view, Bundle savedInstanceState) {
        AppCompatImageView topImg = view.findViewById(R.id.img_laund);
        GradientDrawable bg = new GradientDrawable();
        int primaryColor = androidx.core.content.ContextCompat.getColor(requireContext(),
                R.color.primary_red);
        ImageViewCompat.setImageTintList(topImg, ColorStateList.valueOf(primaryColor));
        // Alpha 0x24 is 36 of 255, roughly 14% opacity, for the oval behind the icon.
        bg.setColor(ColorUtils.setAlphaComponent(primaryColor, 0x24));
        bg.setShape(GradientDrawable.OVAL);
        topImg.setBackgroundDrawable(bg);
        String fullLink = getString(R.string.member_agreement);
        String showText = getString(R.string.agree_desc2);
        // The link starts where the text before the first %s ends. For "Read %s now", segments[0]
        // is "Read ", so the span covers 5 to 5 plus the link length; a string starting with %s
        // gives an empty first segment and start 0.
        String[] segments = showText.split("%s");
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(String.format(showText, fullLink));
        Click2WebSpan linkClickSpan = new Click2WebSpan("https://www.member-app.example/member_agreement.html", fullLink);
        final int linkStart = segments[0].length();
        builder.setSpan(linkClickSpan, linkStart, linkStart + fullLink.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        TextView linkTxt = view.findViewById(R.id.txt_link2);
        linkTxt.setText(builder);
        // The movement method is needed for taps on the span to reach Click2WebSpan.
        linkTxt.setMovementMethod(TouchableSpanMovement.getSharedInstance());
        Button ignoreBtn = view.findViewById(R.id.btn_ignore);
        BaseBottomDialog.applyRoundedButtonStyle(ignoreBtn);
        ignoreBtn.setOnClickListener(this::onDisagreeClick);
        view.findViewById(R.id.btn_agree).setOnClickListener(this::onAgreeClick);
    }

    private void onDisagreeClick(View v) {
        dismiss();
        requireActivity().finish();
    }

    private void onAgreeClick(View v) {
        dismiss();
        AppKVs.getInstance().setMemberAgreed(true);
        ((MemberActivity) requireActivity()).refreshMemberInfo();
    }

    private static void showDialog(FragmentManager manager) {
        // A destroyed screen's successor shows its own dialog; a stopped one shows it on return.
        if (manager.isDestroyed()) {
            return;
        }
        // commitAllowingStateLoss lets the add go through even if the state was saved during the
        // 300 ms delay.
        manager.beginTransaction().add(new MemberAgreeDialog(), "MemberAgreeDialog").commitAllowingStateLoss();
    }

    public static void show(FragmentActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment old = manager.findFragmentByTag("MemberAgreeDialog");
        if (old instanceof MemberAgreeDialog) {
            // nothing to do
        } else {
            // new Handler() uses the calling thread's looper; the tag check happens before the
            // delay, so calls made within that window are not seen by one another.
            new Handler().postDelayed(() -> showDialog(manager), 300L);
        }
    }
}
