/*
 * Bottom dialog that offers to open the NFC tag screen. It tints a hardware icon over a faint
 * oval. One button just dismisses, and the bind button dismisses and launches ThingManagerAT from
 * the hosting activity. The companion's show posts a delayed task that adds the dialog under a
 * fixed tag, unless a dialog is already registered under that tag.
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
import androidx.fragment.app.FragmentManager
import com.cn.zenlenix.dialog.BaseBottomDialog
import com.cn.telbetec.denglu.R

class ThingUnBindDialog: BaseBottomDialog() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_bind_thing_layout
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val hardwareImage: AppCompatImageView = view.findViewById(R.id.imv_hardware)
        val tintColor = ContextCompat.getColor(requireContext(), R.color.colorHardwareTint)
        ImageViewCompat.setImageTintList(hardwareImage, ColorStateList.valueOf(tintColor))
        val background = GradientDrawable().also {
            // An alpha of 36 out of 255 gives the oval behind the icon about 14% of the tint's
            // opacity.
            it.setColor(ColorUtils.setAlphaComponent(tintColor, 36))
            it.shape = GradientDrawable.OVAL
        }
        hardwareImage.background = background
        val dismissBtn = view.findViewById<Button>(R.id.btn_ignore)
        BaseBottomDialog.applyRoundedButtonStyle(dismissBtn)
        dismissBtn.setOnClickListener {
            this.dismiss()
        }
        view.findViewById<Button>(R.id.btn_bind).setOnClickListener {
            this.dismiss()
            // requireActivity still resolves here because dismiss only schedules removal of the
            // fragment.
            requireActivity().also {
                ThingManagerAT.launch(it)
            }
        }
    }

    override fun isBottomSheetLocked(): Boolean = true

    companion object DialogLauncher {

        /**
         * Captures the fragment manager at post time so the show can happen after the delay.
         */
        private class ShowDialogTask : Runnable {
            private val fragmentManager: FragmentManager

            constructor(manager: FragmentManager) {
                this.fragmentManager = manager
            }

            override fun run() {
                // Checked when the task runs rather than when it is posted, because the activity
                // may save state or be destroyed during the 300 ms delay.
                if (fragmentManager.isStateSaved || fragmentManager.isDestroyed) return
                ThingUnBindDialog().show(fragmentManager, "ThingUnBindDialog")
            }
        }

        fun show(activity: FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            if (fragmentManager.findFragmentByTag("ThingUnBindDialog") !is ThingUnBindDialog) {
                // Handler() binds to the calling thread's Looper, so show must be called from a
                // thread that has one, such as the main thread.
                Handler().postDelayed(DialogLauncher.ShowDialogTask(fragmentManager), 300)
            }
        }
    }
}
