/*
 * Shows an invite activity as a dialog-styled activity. launch puts the InviteActivityInfo into
 * the intent, and initView reads it back, shows its title and wires two buttons. Either button
 * saves the activity's serial to AppKVs before finishing with a fade, and only the entrance button
 * also opens InviteWebAT. Back presses are ignored, so the dialog closes only through these
 * buttons.
 */
package com.cn.telbetec.denglu.ui.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import com.google.android.material.button.MaterialButton

/**
 * 邀请活动入口
 */
class InviteDialogAT : BaseActivity2() {
    private lateinit var mTitleTv: TextView
    private lateinit var mEntranceBtn: MaterialButton
    private lateinit var mCloseBtn: AppCompatImageView

    override fun configureWindow() {
        setupDialogWindow(16, 64)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_dialog_invite
    }

    override fun onBackPressed() {
        // Disable back button
    }

    override fun initView(savedInstanceState: Bundle?) {
        mTitleTv = findViewById(R.id.tv_title_activity_invite)
        mEntranceBtn = findViewById(R.id.btn_entrance_invite_activity)
        mCloseBtn = findViewById(R.id.btn_close_invite_activity)

        // A missing extra throws during startup, so the activity must be started through launch,
        // which stores the info under KEY_INFO.
        val inviteInfo = intent.getParcelableExtra<InviteActivityInfo>(KEY_INFO)
            ?: throw IllegalArgumentException("Lack necessary parameter, InviteActivityInfo is null")

        mTitleTv.text = inviteInfo.title

        mEntranceBtn.setOnClickListener {
            InviteWebAT.launch(this, inviteInfo)
            // The serial is saved on both paths, so it is stored whichever way the dialog is left.
            AppKVs.getInstance().saveInviteActivitySerial(inviteInfo.serial)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
        mCloseBtn.setOnClickListener {
            AppKVs.getInstance().saveInviteActivitySerial(inviteInfo.serial)
            finish()
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    companion object DialogLauncher {
        /**
         * Must match the key read in initView; InviteWebAT declares its own key with the same
         * value.
         */
        private const val KEY_INFO = "InviteActivityInfo"

        fun launch(context: Context, inviteInfo: InviteActivityInfo) {
            val intent = Intent(context, InviteDialogAT::class.java)
            intent.putExtra(KEY_INFO, inviteInfo)
            context.startActivity(intent)
        }
    }
}
