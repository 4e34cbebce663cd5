/*
 * Builds the invite screen: an activity card with an entrance button, the user's invite code, a
 * rules tip and a four-column grid of share ways. InviteActivityVM supplies activity info, loading
 * state, errors and the invite code as observable values. initView attaches an observer to each of
 * them before asking the view model to load. Errors become toasts placed below the activity card,
 * using an offset measured after layout. Tapping a share way builds the invite link and message
 * from the current code and sends them by clipboard, WeChat, share chooser or email.
 */
package com.cn.telbetec.denglu.ui.invite

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter.InviteWayAdapter
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.entity.InviteActivityInfo
import com.google.android.material.button.MaterialButton
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import rx.ErrorConsumer3
import invite.InviteWay
import invite.ShareContentProvider
import app.backup.ShareUtils
import app.util.ClipboardUtils
import app.util.DensityUtils
import app.util.DrawableUtils
import app.util.ToastUtils

class InviteActivity : BaseActivity2() {
    private val tag = "InviteActivity"

    /**
     * This stays 0 until updateCardPosition runs in the posted callback. A toast shown earlier
     * uses no vertical offset.
     */
    var toastYOffset: Int = 0
    /**
     * Obtained through ViewModelProvider, so it survives configuration changes and keeps
     * dataLoaded and the loaded values across recreation.
     */
    private lateinit var viewModel: InviteActivityVM

    private lateinit var mInviteActivityCardCl: ConstraintLayout
    private lateinit var mInviteActivityTitleTv: TextView
    private lateinit var mInviteActivityRefreshImv: AppCompatImageView
    private lateinit var mInviteActivityEntranceBtn: MaterialButton
    private lateinit var mInviteCodeCardCl: ConstraintLayout
    private lateinit var mInviteCodeContentTv: TextView
    private lateinit var mInviteRuleBgView: View
    private lateinit var mInviteRuleTipTv: TextView
    private lateinit var mInviteWaysRv: RecyclerView
    private lateinit var mRefreshPb: ProgressBar
    /**
     * Corner radius passed to every rounded white background made in initView.
     */
    private val cornerRadius = 8f

    /**
     * Order matters: onWaysItemClick picks its action by position in this list.
     */
    private lateinit var inviteWaysList: List<InviteWay>

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
                .setTransparent(true)
                .setIconColor(Color.WHITE)
                .setTitleColor(Color.WHITE)
                .build()
    }

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun initView(savedInstanceState: Bundle?) {
        mInviteActivityCardCl = findViewById(R.id.card_activity_invite)
        mInviteActivityTitleTv = findViewById(R.id.tv_title_activity_invite)
        mInviteActivityRefreshImv = findViewById(R.id.imv_refresh_invite_activity)
        mInviteActivityEntranceBtn = findViewById(R.id.btn_entrance_invite_activity)
        mInviteCodeCardCl = findViewById(R.id.card_invite_code)
        mInviteCodeContentTv = findViewById(R.id.tv_content_invite_code)
        mInviteRuleBgView = findViewById(R.id.view_bg_invite_rule)
        mInviteRuleTipTv = findViewById(R.id.tv_tip_invite_rule)
        mInviteWaysRv = findViewById(R.id.recyclerView_invite_ways)
        mRefreshPb = findViewById(R.id.progressbar_refresh)

        viewModel = ViewModelProvider(this).get(InviteActivityVM::class.java)

        toolbarHelper.setTitle(getString(R.string.title_parent_invite))

        window.navigationBarColor = ContextCompat.getColor(applicationContext, R.color.colorPrimary)
        SystemUiUtils.setSystemUiMode(this, 0)

        // init views
        mInviteRuleBgView.background = DrawableUtils.createRoundedDrawable(cornerRadius, Color.WHITE)
        mInviteCodeCardCl.background = DrawableUtils.createRoundedDrawable(cornerRadius, Color.WHITE)
        mInviteWaysRv.background = DrawableUtils.createRoundedDrawable(cornerRadius, Color.WHITE)
        mInviteActivityCardCl.background = DrawableUtils.createRoundedDrawable(cornerRadius, Color.WHITE)

        mInviteRuleTipTv.text = (ShareUtils.fromHtml(getString(R.string.invite_main_tips)))

        val context = mInviteWaysRv.context
        // Four columns match the four entries of inviteWaysList, so the share ways sit in one row.
        val layoutManager = GridLayoutManager(context, 4)
        mInviteWaysRv.layoutManager = layoutManager
        mInviteWaysRv.overScrollMode = View.OVER_SCROLL_NEVER
        mInviteWaysRv.isNestedScrollingEnabled = false

        inviteWaysList = arrayListOf(
                InviteWay(getString(R.string.sub_copy), R.drawable.ic_invite_copy, R.color.colorShareFriendsAccent),
                InviteWay(getString(R.string.sub_wx_friend), R.drawable.ic_invite_wx_friend, R.color.colorShareWechatFriendsAccent),
                InviteWay(getString(R.string.sub_wx_circle), R.drawable.ic_invite_wx_circle, R.color.colorPrimary),
                InviteWay(getString(R.string.sub_mail), R.drawable.ic_invite_email, R.color.colorShareMailAccent)
        )
        val waysAdapter = InviteWayAdapter(inviteWaysList)

        waysAdapter.setOnItemClickListener { view, position -> onWaysItemClick(view, position) }

        mInviteWaysRv.adapter = waysAdapter


        // get card position on screen
        val location = IntArray(2)
        // Posting defers the measurement until the card has been laid out, when its screen
        // position is known.
        mInviteActivityCardCl.post { updateCardPosition(location) }

        mInviteActivityRefreshImv.setOnClickListener {
            onRefreshClick(it)
        }

        viewModel.activityInfo.observe(this) { activityInfo ->
            if (activityInfo == null || activityInfo.isEmpty()) {
                mInviteActivityEntranceBtn.isEnabled = (false)
                mInviteActivityEntranceBtn.setOnClickListener(null)
            } else {
                mInviteActivityEntranceBtn.isEnabled = (true)
                mInviteActivityTitleTv.setText(activityInfo.title)
                mInviteActivityEntranceBtn.setOnClickListener { view -> onEntranceClick(activityInfo, view) }
            }
        }

        viewModel.loading.observe(this) { loading -> onRefreshingChanged(loading) }

        // Errors are turned into toasts through showToast, so each one uses whatever toastYOffset
        // holds at that moment.
        val errorConsumer = ErrorConsumer3(true, { value -> showToast(value) })

        viewModel.error.observe(this) { throwable -> onError(errorConsumer, throwable) }

        viewModel.inviteCode.observe(this) { code -> showInviteCode(code) }
        // The invite code is requested on every creation. The activity info is fetched only if the
        // view model has not loaded it yet, so recreation after a configuration change does not
        // fetch it again.
        viewModel.loadInviteCode()
        if (!viewModel.dataLoaded) {
            viewModel.refreshInviteActivityInfo()
        }
    }

    private fun showInviteCode(code: String?) {
        mInviteCodeContentTv.setText(code)
    }

    private fun onError(errorConsumer: ErrorConsumer3, throwable: Throwable) {
        errorConsumer.accept(throwable)
    }

    private fun showToast(message: String?) {
        ToastUtils.show(message, Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, toastYOffset)
    }

    private fun onRefreshingChanged(loading: Boolean?) {
        // Expects a non-null value. While loading, the refresh icon is hidden but keeps its space,
        // so the progress bar takes its place.
        if (loading!!) {
            mInviteActivityRefreshImv.visibility = View.INVISIBLE
            mRefreshPb.visibility = View.VISIBLE
        } else {
            mInviteActivityRefreshImv.visibility = View.VISIBLE
            mRefreshPb.visibility = View.GONE
        }
    }

    private fun onEntranceClick(activityInfo: InviteActivityInfo, view: View) {
        val activity = this
        InviteWebAT.launch(activity, activityInfo)
    }

    private fun onRefreshClick(view: View) {
        viewModel.refreshInviteActivityInfo()
    }

    private fun updateCardPosition(location: IntArray) {
        mInviteActivityCardCl.getLocationOnScreen(location)
        val topOffsetPx = DensityUtils.dp2px(applicationContext, 64f)
        // Example: if dp2px gives 192 px for 64 dp, a card whose top is at 300 px on screen yields
        // an offset of 492 px for toasts.
        toastYOffset = location[1] + topOffsetPx
    }

    private fun onWaysItemClick(v: View, position: Int) {
        val inviteCode = viewModel.inviteCode.value
        // Until the view model delivers an invite code, every share way does nothing.
        if (inviteCode == null) {
            return
        }
        // The link and message are rebuilt from the code on each tap, and the message is built
        // from both the code and the link.
        val imageUrl = ShareContentProvider.buildInviteUrl(inviteCode)
        val description = ShareContentProvider.buildInviteMessage(inviteCode, imageUrl)
        // Positions follow inviteWaysList, and any position outside 0 to 3 does nothing.
        when (position) {
            0 -> {
                // copy
                ClipboardUtils.copy(description, getString(R.string.desc_copy_to_clipboard))
            }
            1 -> {
                // 微信朋友
                ShareUtils.shareWebPageToWechat(applicationContext, api, imageUrl,
                        "\u586b\u5199\u9080\u8bf7\u7801\u6ce8\u518c\uff0c\u4e00\u8d77\u8d5a\u79ef\u5206",
                        "\u7b80\u6d01\u6613\u7528\u7684\u8d26\u53f7\u5bc6\u7801\u7ba1\u7406\u5668")
            }
            2 -> {
                // Position 2 passes the text message to a share chooser titled by
                // share_chooser_title.
                ShareUtils.shareText(this, description, getString(R.string.share_chooser_title))
            }
            3 -> {
                // share to mail
                val shareIntent = ShareUtils.buildEmailIntent(this, imageUrl,
                        getString(R.string.invite_email_subject),
                        getString(R.string.invite_email_content))
                startActivitySafely(shareIntent)
            }
        }
    }


    /**
     * Created on first use, which is the first WeChat share, so the screen builds it only when
     * needed.
     */
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any toast still shown through ToastUtils once the screen is destroyed.
        ToastUtils.cancel()
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, InviteActivity::class.java))
        }
    }
}
