/*
 * Shows the result of a transfer: the payee, the amount with a NULS or TOKEN suffix, and a success
 * or failure status. startFragment packs the values into the fragment's arguments under the keys
 * that setupView reads back. setupView then colours the status icon, the status text and the close
 * button with a single success or error colour.
 */
package com.cn.telbetec.denglu.ui.nuls;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cn.zenlenix.app.BaseFragment2;
import com.cn.zenlenix.utils.AddressUtils;
import com.cn.telbetec.denglu.R;
import com.google.android.material.button.MaterialButton;

public class TransResultFragment extends BaseFragment2 {

    @Override
    public int getLayoutRes() {
        return R.layout.layout_fragment_transaction_result;
    }

    @Override
    protected void setupView(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final TextView payeeText = findChildView(R.id.tv_payee);
        final TextView amountText = findChildView(R.id.tv_amount);
        final TextView statusText = findChildView(R.id.tv_result);
        final AppCompatImageView statusImage = findChildView(R.id.iv_result);
        final MaterialButton closeButton = findChildView(R.id.btn_close);

        // 获取参数
        final Bundle bundle = getArguments();
        // Arguments exist only when the fragment was built by startFragment. Without them there is
        // nothing to show, so it throws.
        if (bundle == null) {
            throw new IllegalArgumentException("getArguments == null! Use TransactionResultFragment#startFragment method.");
        }
        final String payee = bundle.getString("payee");
        final String amount = bundle.getString("amount");
        // Missing flags default to success and to a plain NULS transfer.
        final boolean isSuccess = bundle.getBoolean("isSuccess", true);
        final String resultTip = bundle.getString("resultTip");
        final boolean isContract = bundle.getBoolean("isContract", false);

        // 设置GradientDrawable
        final GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        int textColor;
        // Success and failure each pick an icon, a status string and one colour. That colour is
        // reused below for the icon's oval background, the status text and the close button.
        if (isSuccess) {
            statusText.setText(R.string.transaction_success);
            statusImage.setImageResource(R.drawable.ic_check_circle);
            textColor = ContextCompat.getColor(x1(), R.color.success);
        } else {
            statusImage.setImageResource(R.drawable.ic_cancel_circle);
            statusText.setText(R.string.transaction_failure);
            textColor = ContextCompat.getColor(x1(), R.color.error);
        }
        // 如果有返回额外提示，则使用额外提示消息
        if (!TextUtils.isEmpty(resultTip)) {
            statusText.setText(resultTip);
        }
        gradientDrawable.setColor(textColor);
        statusImage.setBackgroundDrawable(gradientDrawable);
        statusText.setTextColor(textColor);
        // isContract changes only the unit label. For example, an amount of "1.5" shows as "1.5
        // TOKEN" for a contract and "1.5 NULS" otherwise. A null amount leaves the view's layout
        // text in place.
        final String amountSuffix = isContract ? " TOKEN" : " NULS";
        if (amount != null) {
            amountText.setText(amount.concat(amountSuffix));
        }
        payeeText.setText(AddressUtils.formatAddress(payee));
        closeButton.setTextColor(textColor);
        closeButton.setStrokeColor(ColorStateList.valueOf(textColor));
        closeButton.setOnClickListener(v -> w1().finish());
    }

    /**
     * setupView reads these arguments back under the same keys. resultTip may be null, in which
     * case the default status string stays.
     */
    public static void startFragment(String payee,
                                     String amount,
                                     boolean isContract,
                                     String resultTip,
                                     boolean isSuccess,
                                     FragmentManager manager) {
        final TransResultFragment fragment = new TransResultFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isSuccess", isSuccess);
        bundle.putString("payee", payee);
        bundle.putString("amount", amount);
        bundle.putBoolean("isContract", isContract);
        bundle.putString("resultTip", resultTip);
        fragment.setArguments(bundle);
        final FragmentTransaction transaction = manager.i();
        transaction.b(android.R.id.content, fragment);
        transaction.z(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.j();
    }

    /**
     * Shortcut that passes a null resultTip, so the status text is the default success or failure
     * string.
     */
    public static void startFragmentWithoutTip(String payee, String amount,
                                               boolean isContract, boolean isSuccess, FragmentManager manager){
        startFragment(payee, amount, isContract, null, isSuccess, manager);
    }

}
