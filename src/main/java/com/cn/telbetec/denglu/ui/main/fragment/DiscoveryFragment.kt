/*
 * Builds a discovery screen with four parts: a four-column grid of feature tiles that open other
 * screens, a device summary board, two WeChat mini program buttons, and two segment charts fed by
 * a security analysis view model. initView wires everything up once the layout exists and then
 * calls observeAnalysisData, which starts an analysis and binds the LiveData results to the
 * charts. Every account sync callback starts the analysis again, so the charts follow changes to
 * the account data. The kernel version is read on an IO thread and posted back to the main thread
 * through a subscription handed to addDisposable.
 */
package com.cn.telbetec.denglu.ui.main.fragment

import adapter.FunTileAdapter
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseIntArray
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cn.zenlenix.app.BaseFragment2
import com.cn.gardelin.ui.browse.BrowseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.backup.BackupCloudAT2
import com.cn.telbetec.denglu.ui.backup.BackupLocalActivity2
import com.cn.telbetec.denglu.ui.backup.WebDavPanelAT
import com.cn.telbetec.denglu.ui.global.GeneratePassActivity
import com.cn.telbetec.denglu.ui.main.AccountSyncCallback
import com.cn.telbetec.denglu.ui.main.PluginViewModel
import com.cn.telbetec.denglu.ui.main.ScrollToTop
import com.cn.telbetec.denglu.ui.main.ThemeBinder
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalysisActivity
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalysisVM
import com.cn.telbetec.denglu.ui.privacy.PrivacyManagerAT
import com.cn.telbetec.denglu.ui.share.ShareControllerAT
import com.cn.telbetec.denglu.ui.thing.ThingPanelAT
import com.cn.telbetec.denglu.widget.SegmentView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import dialog.DialogUtils
import ext.setOnThrottledClickListener
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import rx.ErrorConsumer3
import app.util.AppContextHolder
import java.io.ByteArrayOutputStream
import java.util.Locale

/**
 * 发现Fragment
 */
class DiscoveryFragment : BaseFragment2(), ScrollToTop, AccountSyncCallback {

    /**
     * Reset by scrollToTop; as a lateinit it must be assigned in initView before that call.
     */
    private lateinit var scrollView: NestedScrollView
    /**
     * Obtained from the activity's ViewModelProvider, so the instance is shared with the activity
     * scope and outlives this fragment's view.
     */
    private lateinit var analysisVM: SecurityAnalysisVM

    private lateinit var segmentViewScore: SegmentView
    private lateinit var segmentViewRepeat: SegmentView

    /**
     * Enabled only while the analysis reports a nonzero account count, and rechecked on each
     * repeat-segment emission.
     */
    private lateinit var btnSeeDetailOfAnalysis: View

    /**
     * These three arrays are parallel: one index describes one tile's title, icon and color, and
     * onFeatureItemClick maps that same index to a destination, so reordering one array means
     * reordering the other two and the when branches.
     */
    private val featureTitleIds = intArrayOf(
        R.string.function_start_browser,
        R.string.function_generate_pass,
        R.string.backup_excel,
        R.string.backup_cloud2,
        R.string.sharing_controller,
        R.string.webdav_panel,
        R.string.function_smart_panel,
        R.string.privacy_manager_title
    )
    private val featureIconIds = intArrayOf(
        R.drawable.ic_language,
        R.drawable.ic_vpn_key,
        R.drawable.ic_backup_fun,
        R.drawable.ic_backup_cloud,
        R.drawable.ic_micro_share,
        R.drawable.ic_web,
        R.drawable.ic_smart_panel,
        R.drawable.ic_privacy
    )
    private val featureColorIds = intArrayOf(
        R.color.blueTranslucent,
        R.color.greenTranslucent,
        R.color.yellowTranslucent,
        R.color.pinkTranslucent,
        R.color.cyanTranslucent,
        R.color.orangeTranslucent,
        R.color.purpleTranslucent,
        R.color.blueTranslucent
    )

    /**
     * Each tile is a SparseIntArray keyed 0, 1 and 2. The loop bound, not the array length,
     * decides how many tiles appear, although each array holds eight entries.
     */
    private fun buildFeatureItems(): List<SparseIntArray> {
        val list = ArrayList<SparseIntArray>()
        // 只显示前7项
        for (i in 0 until 7) {
            val item = SparseIntArray()
            // 0: 图标, 1: 标题, 2: 颜色
            item.put(0, featureIconIds[i])
            item.put(1, featureTitleIds[i])
            // The color resource is resolved to an ARGB int here, so the adapter receives a final
            // color rather than a resource id; requireContext throws if the fragment is not
            // attached.
            item.put(2, ContextCompat.getColor(requireContext(), featureColorIds[i]))
            list += item
        }
        return list
    }

    /**
     * Of the four fields, only the OS version needs a background read; the patch date, model label
     * and Android version come from constants and resources synchronously.
     */
    private fun initSummaryBoard() {
        // 操作系统版本
        val osVersionTextView = findView<TextView>(R.id.tv_os_version)
        // 设备模式
        val deviceModelTextView = findView<TextView>(R.id.tv_model)
        // 安卓版本
        val androidVersionTextView = findView<TextView>(R.id.tv_android_version)
        // 安全补丁
        val patchDateTextView = findView<TextView>(R.id.tv_patch_date)
        // 获取系统版本
        addDisposable(
            Observable.just(0)
                .map {
                    // The seed value from just(0) is ignored; it only gives map a point from which
                    // to call readOsVersion on the IO scheduler.
                    readOsVersion()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Runs on the main thread; any error goes to ErrorConsumer3(false) instead of
                    // reaching the subscriber.
                    osVersionTextView.text = it
                }, ErrorConsumer3(false))
        )

        // 获取更多系统信息
        val apiVersion = Build.VERSION.SDK_INT
        // 获取安全补丁
        patchDateTextView.text = Build.VERSION.SECURITY_PATCH

        // The model field shows one of two fixed strings chosen by isSpecialDevice; Build.MODEL is
        // not read.
        if (AppContextHolder.isSpecialDevice()) {
            deviceModelTextView.setText(R.string.device_model2)
        } else {
            deviceModelTextView.setText(R.string.device_model)
        }
        // For example, release "13" with SDK 33 gives "Android 13 ( API 33 )".
        androidVersionTextView.text =
            String.format(Locale.getDefault(), "Android %s ( API %d )", Build.VERSION.RELEASE, apiVersion)
    }

    /**
     * pos is the adapter position and v is unused; a position outside 0..7 matches no branch and
     * does nothing.
     */
    private fun onFeatureItemClick(v: View, pos: Int) {
        when (pos) {
            0 -> {
                BrowseActivity2.launch(requireActivity(), null)
            }
            1 -> {
                GeneratePassActivity.start(requireActivity())
            }
            2 -> {
                val intent = Intent(requireActivity(), BackupLocalActivity2::class.java)
                startActivity(intent)
            }
            3 -> {
                startActivity(Intent(requireActivity(), BackupCloudAT2::class.java))
            }
            4 -> {
                ShareControllerAT.launch(requireActivity())
            }
            5 -> {
                WebDavPanelAT.start(requireActivity())
            }
            6 -> {
                ThingPanelAT.start(requireActivity())
            }
            7 -> {
                PrivacyManagerAT.start(requireActivity())
            }
        }
    }


    /**
     * Refresh, network error and auth error all rerun the analysis with true, whereas
     * observeAnalysisData calls analyze with its default argument.
     */
    override fun onRefreshRequested() {
        analysisVM.analyze(true)
    }

    override fun onNetworkError() {
        analysisVM.analyze(true)
    }

    override fun onAuthError(error: Int) {
        analysisVM.analyze(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_discovery
    }

    /**
     * Jumps to the top without animation.
     */
    override fun scrollToTop() {
        scrollView.scrollTo(0, 0)
    }


    override fun initView(view: View, bundle: Bundle?) {
        // Must be assigned first, because observeAnalysisData and the sync callbacks both
        // dereference it.
        analysisVM = ViewModelProvider(requireActivity()).get(SecurityAnalysisVM::class.java)

        val tvTitle = findView<TextView>(R.id.tv_title)
        scrollView = findView(R.id.scrollView_func_board)
        val previewBg = findView<View>(R.id.view_bg)
        val mainVM = ViewModelProvider(requireActivity()).get(PluginViewModel::class.java)
        ThemeBinder.bindTheme(tvTitle, previewBg, mainVM, this)
        tvTitle.setText(R.string.menu_discovery)

        // 功能列表
        val rvFunCenter = findView<RecyclerView>(R.id.rv_fun_center)
        // The grid sits inside the NestedScrollView, so turning off its own nested scrolling
        // leaves scroll gestures to the outer view.
        rvFunCenter.overScrollMode = View.OVER_SCROLL_NEVER
        rvFunCenter.isNestedScrollingEnabled = false
        // With four columns, the seven built tiles lay out as a row of four and a row of three.
        rvFunCenter.layoutManager = GridLayoutManager(requireContext(), 4)
        val adapter = FunTileAdapter(buildFeatureItems())
        rvFunCenter.adapter = adapter
        adapter.setOnItemClickListener { v, position ->
            onFeatureItemClick(v, position)
        }

        // 摘要面板
        initSummaryBoard()

        // 启动微信小程序
        findView<TextView>(R.id.tv_open_mini_program).setOnThrottledClickListener {
            launchMiniProgram()
        }

        findView<TextView>(R.id.tv_share_mini_program).setOnThrottledClickListener {
            shareMiniProgram()
        }

        // 评分
        segmentViewScore = view.findViewById(R.id.segmentView_score)
        // 密码重复
        segmentViewRepeat = view.findViewById(R.id.segmentView_repeat)

        btnSeeDetailOfAnalysis = view.findViewById(R.id.btn_see_details)
        btnSeeDetailOfAnalysis.setOnThrottledClickListener {
            startActivity(Intent(requireActivity(), SecurityAnalysisActivity::class.java))
        }

        observeAnalysisData()
    }

    private fun observeAnalysisData() {
        // The analysis starts before the observers attach; LiveData gives a newly attached
        // observer its latest value, so a result that arrives early is not lost.
        analysisVM.analyze()

        // Both observers are tied to the fragment's own lifecycle, and they read the counts from
        // the view model each time a value is emitted.
        analysisVM.repeatSegments.observe(this) { entries ->
            btnSeeDetailOfAnalysis.isEnabled = analysisVM.accountCount != 0
            segmentViewRepeat.mDataList = entries
            // For example, 3 repeated accounts out of 20 shows "3 / 20".
            segmentViewRepeat.mSummeryText = "${analysisVM.repeatAccountCount} / ${analysisVM.accountCount}"
        }

        analysisVM.scoreSegments.observe(this) { entries ->
            segmentViewScore.mDataList = entries
            segmentViewScore.mSummeryText = analysisVM.scoreSummary
        }
    }

    // ==========================================
    // 微信小程序逻辑
    // ==========================================
    private val mainHandler2 = Handler(Looper.getMainLooper())
    /**
     * Created lazily on the first tap of either WeChat button, so it needs an attached context at
     * that moment; registerApp runs once, at creation.
     */
    private val iWXAPI: IWXAPI by lazy {
        val iwxapi = WXAPIFactory.createWXAPI(requireContext(), "YOUR_WECHAT_APP_ID")
        iwxapi.registerApp("YOUR_WECHAT_APP_ID")
        iwxapi
    }

    private fun shareMiniProgram() {
        // The request is built only when WeChat is installed; otherwise the wx_not_install dialog
        // appears.
        if (iWXAPI.isWXAppInstalled) {
            val miniProgramObj = WXMiniProgramObject()
            miniProgramObj.webpageUrl = "http://www.qq.com" // 兼容低版本的网页链接
            miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
            miniProgramObj.userName = "YOUR_MINI_PROGRAM_ID"     // 小程序原始id
            val msg = WXMediaMessage(miniProgramObj)
            msg.title = "快来检测自己的账号有没有发生过泄露吧"
            msg.description = "快来检测自己的账号有没有发生过泄露吧！"
            val thumbBmp = BitmapFactory.decodeResource(resources, R.drawable.ic_launcher_round_png)
            val baos = ByteArrayOutputStream()
            // The launcher icon is PNG-encoded into memory to become the message thumbnail; PNG is
            // lossless, so the quality argument of 100 has no effect.
            thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, baos)
            val req = SendMessageToWX.Req()
            msg.thumbData = baos.toByteArray()
            // The timestamp suffix gives each share request its own transaction tag.
            req.transaction = "miniProgram" + System.currentTimeMillis()
            req.message = msg
            // WXSceneSession sends the card to a chat session.
            req.scene = SendMessageToWX.Req.WXSceneSession // 发送场景
            iWXAPI.sendReq(req)
            return
        }
        DialogUtils.showMessage(requireActivity(), R.string.wx_not_install)
    }

    private fun launchMiniProgram() {


        // Same install check as sharing; the request names the mini program and the release build
        // type.
        if (iWXAPI.isWXAppInstalled) {
            val req = WXLaunchMiniProgram.Req()
            req.userName = "YOUR_MINI_PROGRAM_ID" // 小程序原始id
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE// 正式版:0，测试版:1，体验版:2
            iWXAPI.sendReq(req)
            return
        }
        DialogUtils.showMessage(requireActivity(), R.string.wx_not_install)

    }

    companion object {
        /**
         * For example, "4.19.157-perf+" is cut at the first dash to give "4.19.157". A missing
         * property makes the String cast throw, and the catch returns "Get Failed".
         */
        private fun readOsVersion(): String {
            var result: String
            try {
                result = System.getProperty("os.version") as String
                if (result.contains("-")) {
                    result = result.split("-")[0]
                }
            } catch (e: Exception) {
                e.printStackTrace()
                result = "Get Failed"
            }
            return result
        }
    }
}
