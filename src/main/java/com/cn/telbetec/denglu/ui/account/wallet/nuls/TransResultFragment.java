/*
 * Shows the outcome of a submitted NULS transfer over the whole activity: the payee, the amount
 * and a success or failure message, colored green or red. show is the entry point: it packs the
 * values into arguments and adds the fragment to android.R.id.content. initView reads them back
 * and throws if arguments are missing. Closing finishes the hosting activity rather than only
 * removing the fragment.
 */
package com.cn.telbetec.denglu.ui.account.wallet.nuls;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.telbetec.denglu.R;
import com.google.android.material.button.MaterialButton;

import app.util.TextFormat;

public class TransResultFragment extends BaseFragment2 {

    /**
     * Ends the whole transfer screen, not just this overlay.
     */
    private void onCloseClick(View view) {
        requireActivity().finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_trans_result;
    }

    @Override
    protected void initView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TextView payeeTv = findView(R.id.tv_payee);
        TextView amountTv = findView(R.id.tv_amount);
        TextView resultTv = findView(R.id.tv_result);
        AppCompatImageView resultIcon = findView(R.id.ivResult);
        MaterialButton closeButton = findView(R.id.btnClose);

        final Bundle bundle = getArguments();
        if (bundle == null) {
            throw new IllegalArgumentException("getArguments == null! Use TransactionResultFragment#startFragment method.");
        }
        String payee = bundle.getString("payee");
        String amount = bundle.getString("amount");
        // Missing flags default to success and a plain NULS amount.
        boolean isSuccess = bundle.getBoolean("isSuccess", true);
        String tip = bundle.getString("resultTip");
        boolean isContract = bundle.getBoolean("isContract", false);
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        int color;
        if (isSuccess) {
            resultTv.setText(R.string.transactionSubmitted);
            resultIcon.setImageResource(R.drawable.ic_round_check_circle_24);
            color = ContextCompat.getColor(requireContext(), R.color.green);
        } else {
            resultIcon.setImageResource(R.drawable.ic_error_black_24dp);
            resultTv.setText(R.string.transactionSubmitFailed);
            color = ContextCompat.getColor(requireContext(), R.color.red);
        }
        // A non-empty tip replaces the default text for either outcome; showWithDefaultTip passes
        // null to keep the default.
        if (!TextUtils.isEmpty(tip)) {
            resultTv.setText(tip);
        }
        d.setColor(color);
        // The icon sits on an oval in the outcome color.
        resultIcon.setBackgroundDrawable(d);
        resultTv.setTextColor(color);
        // An amount of "1.5" shows "1.5 NULS", or "1.5 TOKEN" for a contract transfer; a null
        // amount leaves the field as the layout has it.
        String currency = isContract ? " TOKEN" : " NULS";
        if (amount != null) {
            amountTv.setText(amount.concat(currency));
        }
        payeeTv.setText(TextFormat.maskNulsAddress(payee));
        closeButton.setTextColor(color);
        closeButton.setStrokeColor(ColorStateList.valueOf(color));
        closeButton.setOnClickListener(this::onCloseClick);
    }

    public static void show(String payee,
                            String amount,
                            boolean isContract,
                            String resultTip,
                            boolean isSuccess,
                            FragmentManager manager) {
        final Fragment fragment = new TransResultFragment();
        final Bundle args = new Bundle();
        args.putBoolean("isSuccess", isSuccess);
        args.putString("payee", payee);
        args.putString("amount", amount);
        args.putBoolean("isContract", isContract);
        args.putString("resultTip", resultTip);
        fragment.setArguments(args);
        // The fragment is added rather than replacing anything, so the result covers the form
        // beneath it in the content view.
        manager.beginTransaction().add(android.R.id.content, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).commit();
    }

    public static void showWithDefaultTip(String payee,
                                          String amount,
                                          boolean isContract,
                                          boolean isSuccess,
                                          FragmentManager manager) {
        show(payee, amount, isContract, null,
                isSuccess, manager);
    }
}
