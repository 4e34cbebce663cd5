/*
 * Shows the outcome of a transfer as a full-screen overlay. Launcher.start packs the payee,
 * amount, optional tip and success flag into the fragment's arguments and adds it over the
 * activity's content view, and initView reads the same keys back. The success flag picks one color
 * that tints the icon's oval background, the tip text and the close button, so the screen turns
 * wholly green or red. Pressing close finishes the hosting activity instead of removing the
 * fragment.
 */
package com.cn.telbetec.denglu.ui.account.wallet.dyn

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.cn.zenlenix.app.BaseFragment2
import com.cn.telbetec.denglu.R
import com.google.android.material.button.MaterialButton
import app.util.TextFormat

class TransResultFragment : BaseFragment2() {

    companion object Launcher {
        /**
         * The argument keys written here must match the ones initView reads; resultTip may be null
         * and is only shown when isSuccess is false.
         */
        fun start(payeeAddress: String, amount: String, resultTip: String?, isSuccess: Boolean, fragmentManager: FragmentManager) {
            val fragment: Fragment = TransResultFragment()
            val args = Bundle()
            args.putBoolean("isSuccess", isSuccess)
            args.putString("payeeAddress", payeeAddress)
            args.putString("amount", amount)
            args.putString("resultTip", resultTip)
            fragment.arguments = args
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, fragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_trans_result
    }

    @SuppressLint("SetTextI18n")
    override fun initView(view: View, savedInstanceState: Bundle?) {
        val addressView = findView(R.id.addr_tv) as TextView
        val amountView = findView(R.id.gift_tip_tv) as TextView
        val tipView = findView(R.id.tip_tv) as TextView
        val iconView = findView(R.id.icon) as AppCompatImageView
        val closeBtn = findView(R.id.close_btn) as MaterialButton

        // Without the arguments from Launcher.start the screen has nothing to show, so this throws
        // instead of leaving fields blank.
        val args = arguments ?: throw IllegalArgumentException("getArguments == null! Use TransactionResultFragment#startFragment method.")
        val address = args.getString("payeeAddress")
        val amount = args.getString("amount")
        // A missing flag is treated as success.
        val success = args.getBoolean("isSuccess", true)
        val resultTip = args.getString("resultTip")

        val dra = GradientDrawable()
        dra.shape = GradientDrawable.OVAL

        val color = if (success) {
            tipView.setText(R.string.give_success)
            iconView.setImageResource(R.drawable.ic_success)
            ContextCompat.getColor(requireContext(), R.color.green)
        } else {
            iconView.setImageResource(R.drawable.ic_failed)
            // On failure a non-empty caller tip is shown; a null or empty tip falls back to the
            // generic failure string.
            if (!TextUtils.isEmpty(resultTip)) {
                tipView.text = resultTip
            } else {
                tipView.setText(R.string.give_failed)
            }
            ContextCompat.getColor(requireContext(), R.color.red)
        }

        dra.setColor(color)
        iconView.setBackgroundDrawable(dra)
        tipView.setTextColor(color)
        addressView.text = TextFormat.maskAddress(address)
        closeBtn.setTextColor(color)
        closeBtn.strokeColor = ColorStateList.valueOf(color)
        closeBtn.setOnClickListener(this::onCloseClicked)

        // With no amount the view keeps its layout text; otherwise an amount of "12.5" is shown as
        // "12.5 DYN".
        if (amount != null) {
            amountView.text = "$amount DYN"
        }
    }

    private fun onCloseClicked(v: View) {
        requireActivity().finish()
    }
}
