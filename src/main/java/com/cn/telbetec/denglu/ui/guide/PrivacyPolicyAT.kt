/*
 * Shows the privacy policy text with two tappable links, a list of permission titles and
 * summaries, and back and agree buttons. initView builds everything: it formats the policy text,
 * works out where the agreement and privacy names land in it, and attaches web spans there.
 * Agreeing starts push initialization, records consent in AppKVs and hands off to the first-open
 * or normal launch flow, chosen by the flag passed to start.
 */
package com.cn.telbetec.denglu.ui.guide

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import adapter.PermissionAdapter
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.config.AppKVs
import com.cn.zenlenix.utils.SystemUiUtils
import com.cn.zenlenix.widget.BaseRecyclerView
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.push.UPushManager
import com.cn.telbetec.denglu.util.Click2WebSpan
import launch.LaunchNavigator
import app.linktext.TouchableSpanMovement

class PrivacyPolicyAT : BaseActivity2() {

    /**
     * Read from the start intent in initView, this flag selects which launch flow follows
     * agreement.
     */
    private var firstOpenFlag: Boolean = false

    override fun configureWindow() {
        addUiFlags(UiConfig.SLIDE_BACK)
        addUiFlags(UiConfig.WHITE_NAVIGATION)
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy_policy

    override fun initView(savedInstanceState: Bundle?) {
        firstOpenFlag = intent.getBooleanExtra("firstOpenFlag", false)
        val toolbar = findViewById<View>(R.id.layout_app_bar)
        toolbar.setBackgroundColor(Color.TRANSPARENT)
        SystemUiUtils.bindInsetHeight(toolbar, this)
        val strAgreement = getString(R.string.user_agreement)
        val strPrivacy = getString(R.string.privacy_policy)
        val policyDesc = getString(R.string.tip_privacy_policy, strAgreement, strPrivacy)
        val spannable = android.text.SpannableStringBuilder(policyDesc)
        // the text around the two %s placeholders locates the link ranges
        val segments = getString(R.string.tip_privacy_policy).split("%s")
        // s1 is used only as the index of the first segment, and that segment's length is where
        // the agreement link starts.
        val s1 = 0
        // Example: a template "Read %s and %s." splits into "Read ", " and " and ".". With names
        // of lengths 4 and 7, the agreement span runs from 5 to 9, then s2 = 9 + 5 = 14 and e2 =
        // 14 + 7 = 21.
        val e1 = strAgreement.length + segments[s1].length
        val s2 = e1 + segments[1].length
        val e2 = s2 + strPrivacy.length

        spannable.setSpan(Click2WebSpan("https://www.vendor.example/eula/eula.html", strAgreement), segments[s1].length, e1, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(Click2WebSpan("https://www.vendor.example/privacy_policy.html", strPrivacy), s2, e2, Spannable.SPAN_INCLUSIVE_INCLUSIVE)


        val descTv = findViewById<TextView>(R.id.tv_policy_desc)
        descTv.text = spannable
        // Spans in a TextView only react to touches when a movement method handles them.
        descTv.movementMethod = TouchableSpanMovement.getSharedInstance()

        val permissionRv = findViewById<BaseRecyclerView>(R.id.rv_permissions)
        permissionRv.layoutManager = LinearLayoutManager(this)

        val permissions = resources.getStringArray(R.array.privacy_permission_title)
        val summaryArray = resources.getStringArray(R.array.privacy_permission_summary)


        val data = ArrayList<Pair<String, String>>()
        // Titles and summaries are paired by index, so the summary array must be at least as long
        // as the title array.
        permissions.forEachIndexed { index, title ->
            data.add(title to summaryArray[index])
        }
        val adapter = PermissionAdapter(data)

        permissionRv.adapter = adapter

        adapter.setOnItemClickListener { _, _ ->


        }

        val backBt = findViewById<Button>(R.id.bt_back)
        val agreeBt = findViewById<Button>(R.id.bt_agree)

        backBt.setOnClickListener {

            finish()
        }

        // Both branches store the agreement before navigating; only the launch route differs.
        agreeBt.setOnClickListener {
            UPushManager.initUmengAsync(applicationContext)
            if (firstOpenFlag) {
                AppKVs.getInstance().setPrivacyPolicyAgreed(true)
                LaunchNavigator.startFirstOpen(this)
            } else {
                AppKVs.getInstance().setPrivacyPolicyAgreed(true)
                LaunchNavigator.startNormal(this)
            }
        }

    }


    /**
     * This override is empty and does not call super, so the system back action does not close the
     * screen and only the two buttons leave it.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {

    }

    companion object {

        @JvmStatic
        fun start(context: Activity, firstOpenFlag: Boolean) {
            val intent = Intent(context, PrivacyPolicyAT::class.java)
            intent.putExtra("firstOpenFlag", firstOpenFlag)
            context.startActivity(intent)
        }

    }

}
