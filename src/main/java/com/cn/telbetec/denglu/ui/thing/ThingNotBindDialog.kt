/*
 * Shows a bottom sheet saying nothing is bound, with a tinted hardware icon, a close button and a
 * button that dismisses the sheet and opens ThingPanelAT. Callers use showIfNotShown, which looks
 * for an existing instance under a fixed tag and otherwise schedules the show 300 ms later. It
 * checks saved state both before posting and when the post runs.
 */
package com.cn.telbetec.denglu.ui.thing

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity

import com.cn.zenlenix.dialog.BaseBottomDialog
import com.cn.telbetec.denglu.R

class ThingNotBindDialog : BaseBottomDialog() {

    override fun getLayoutId(): Int = R.layout.dialog_thing_not_bind_new

    override fun initView(view: View, bundle: Bundle?) {
        // 染一下硬件icon的颜色，背景为同色半透明圆形
        val imageView = view.findViewById<AppCompatImageView>(R.id.imv_hardware)
        val drawable = GradientDrawable()
        val color = ContextCompat.getColor(requireContext(), R.color.yellow)
        ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(color))
        // setAlphaComponent replaces only the alpha byte, so 36 of 255 (about 14% opacity) gives a
        // faint circle in the same hue as the icon tint.
        drawable.setColor(ColorUtils.setAlphaComponent(color, 36))
        drawable.shape = GradientDrawable.OVAL
        imageView.background = drawable

        val closeButton = view.findViewById<Button>(R.id.btn_close)
        BaseBottomDialog.applyRoundedButtonStyle(closeButton)
        closeButton.setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.btn_go).setOnClickListener {
            dismiss()
            ThingPanelAT.start(requireActivity())
        }
    }

    override fun isBottomSheetLocked(): Boolean = true

    companion object {

        /**
         * 延迟显示dialog
         */
        fun showIfNotShown(activity: FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            // show() commits a fragment transaction, and a commit after the state is saved throws
            // IllegalStateException, so the call is skipped in that case.
            if (fragmentManager.isStateSaved) {
                return
            }
            val dialogFragment =
                fragmentManager.findFragmentByTag("ThingUnBindDialog") as? ThingNotBindDialog
            if (dialogFragment == null) {
                // Handler() binds to the calling thread's Looper, so this must be called from a
                // thread that has one. The saved-state check is repeated inside because the
                // activity may save state during the 300 ms delay.
                Handler().postDelayed({ if (!fragmentManager.isStateSaved) ThingNotBindDialog().show(fragmentManager, "ThingUnBindDialog") }, 300)
            }
        }
    }
}
