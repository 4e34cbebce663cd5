/*
 * Shows a website-safety report for one URL: it reads the URL from the launching intent, asks
 * PhishChecker for two lookups, and renders each response as a verdict, three detail summaries and
 * an optional list of fake URLs. The fields needsWarning and roundWarned carry the verdict between
 * responses and the toolbar menu, so a warning from either lookup gates the open-in-browser
 * action. The toolbar menu is disabled while a round is in flight and re-enabled by the observers;
 * the same menu can copy the URL, open it or start a new round.
 */
package com.cn.telbetec.denglu.ui.scan

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.FragmentActivity
import com.cn.zenlenix.app.BaseActivity2
import com.cn.zenlenix.dialog.ContextMenuDialog
import com.cn.zenlenix.widget.ToolbarHelper
import com.cn.gardelin.entity.AXSResponse
import com.cn.gardelin.ui.browse.BrowseActivity2
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.widget.DetailItemView
import dialog.DialogUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlin.jvm.JvmStatic
import observer.ApiObserver
import app.phish.PhishChecker
import app.util.ClipboardUtils

class AXSActivity : BaseActivity2() {
    private lateinit var tvResult: TextView
    private lateinit var imvResult: AppCompatImageView
    private lateinit var divWebsiteName: DetailItemView
    private lateinit var divCredibility: DetailItemView
    private lateinit var divGrade: DetailItemView
    private lateinit var tvFakeUrls: TextView
    private lateinit var divFakeWebsite: DetailItemView

    private lateinit var targetUrl: String
    private var needsWarning: Boolean = false
    private var roundWarned: Boolean = false
    private lateinit var urlClickMenuTitles: Array<String>

    override fun getLayoutId(): Int = 2131492905

    override fun initView(savedInstanceState: Bundle?) {
        toolbarHelper.toolbar.setTitle(getString(2131887268))
        tvResult = findViewById(R.id.tv_result_axs)
        imvResult = findViewById(R.id.imv_result_axs)
        divWebsiteName = findViewById(R.id.div_website_name_axs)
        divCredibility = findViewById(R.id.div_credibility_axs)
        divGrade = findViewById(R.id.div_grade_axs)
        val divUrl: DetailItemView = findViewById(R.id.div_website_axs)
        tvFakeUrls = findViewById(R.id.tv_fake_urls_axs)
        divFakeWebsite = findViewById(R.id.div_fake_website_axs)
        // The placeholder is written before the URL is checked, so it is visible even if the
        // missing extra then throws.
        showStatus(getString(R.string.waiting_for_result_from_server))

        // The intent must carry a non-null "url" extra; start() accepts a null URL, which makes
        // this line throw.
        val url = intent.getStringExtra("url") ?: throw IllegalArgumentException("targetUrl can not be NULL!")
        targetUrl = url
        divUrl.setSummary(url)
        // The order of these titles matches the indices UrlClickSpan handles: 0 copies, 1 opens.
        urlClickMenuTitles = arrayOf(getString(R.string.action_copy_url), getString(R.string.action_open_url))
        requestAxsData(url)
    }

    /**
     * Both lookups run in parallel and each delivers its own result to a separate ResultObserver,
     * so showResponse can run twice and the later response overwrites the earlier one's labels, and
     * its verdict unless an earlier response in the round asked for a warning.
     */
    private fun requestAxsData(targetUrl: String) {
        // Re-enabled by the first observer that reaches onSuccess or onError, so the menu can come
        // back while the other lookup is still pending.
        setMenuEnabled(false)
        // Cleared per round so a warning from an earlier refresh does not pin this round's
        // verdict.
        roundWarned = false
        val searchAxsData =
            PhishChecker.getInstance().searchWebsite(targetUrl)
        val detectAxsData =
            PhishChecker.getInstance().detectWebsite(targetUrl)
        addDisposable(searchAxsData.observeOn(AndroidSchedulers.mainThread()).subscribeWith(ResultObserver(this)))
        addDisposable(detectAxsData.observeOn(AndroidSchedulers.mainThread()).subscribeWith(ResultObserver(this)))
    }

    override fun createToolbarHelper(): ToolbarHelper {
        return ToolbarHelper.Builder()
            .setMenu(2131558405) { onMenuItemClick(it) }
            .setNavigationIcon(2131230938)
            .build()
    }

    private fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            2131296369 -> {
                // Without a warning from the latest round, the URL opens at once; otherwise it
                // opens only from the confirmation dialog's callback.
                if (!needsWarning) {
                    BrowseActivity2.launcher.launch(this, targetUrl)
                    return true
                }
                DialogUtils.showConfirm(this, 2131887055) { _, _ ->
                    BrowseActivity2.launcher.launch(this, targetUrl)
                }
                return true
            }
            2131296340 -> {
                ClipboardUtils.copy(targetUrl, getString(2131886338))
                return true
            }
            2131296327 -> {
                // Resets the three summaries to the waiting text before the new round replaces
                // them.
                showStatus(getString(R.string.waiting_for_result_from_server))
                requestAxsData(targetUrl)
                return true
            }
        }
        return false
    }

    /**
     * Resolves the colour resource through the application context and wraps it in a single-colour
     * list for image tinting.
     */
    private fun getTintColorList(@ColorRes color: Int): ColorStateList {
        return ColorStateList.valueOf(ContextCompat.getColor(applicationContext, color))
    }

    private fun showResponse(axsData: AXSResponse) {
        // Sticky for the round: if the first response is not clear, roundWarned becomes true, and
        // a later clear response cannot reset it.
        roundWarned = roundWarned || !axsData.isClear
        // Copied to needsWarning so the menu handler sees the merged verdict of every response so
        // far.
        needsWarning = roundWarned
        // These labels always take the latest response's values, even when its verdict is not
        // shown.
        divWebsiteName.setSummary(axsData.websiteName)
        divCredibility.setSummary(axsData.credibility)
        divGrade.setSummary(axsData.grade)
        val url = axsData.fakeUrls
        val sb = StringBuilder()
        if (axsData.isClear && roundWarned) {
            // An earlier response in this round asked for a warning; keep its verdict.
        } else if (axsData.isClear) {
            tvResult.setTextColor(ContextCompat.getColor(baseContext, 2131099784))
            tvResult.setText(2131886947)
            ImageViewCompat.setImageTintList(imvResult, getTintColorList(2131099784))
            imvResult.setImageResource(2131230932)
        } else if (axsData.isFlagged) {
            tvResult.setTextColor(ContextCompat.getColor(baseContext, 2131099773))
            tvResult.setText(2131886946)
            ImageViewCompat.setImageTintList(imvResult, getTintColorList(2131099773))
            imvResult.setImageResource(2131230929)
        } else {
            tvResult.setTextColor(ContextCompat.getColor(baseContext, 2131099805))
            tvResult.setText(2131886945)
            ImageViewCompat.setImageTintList(imvResult, getTintColorList(2131099805))
            imvResult.setImageResource(2131230929)
        }
        // With a null or empty list, the fake-URL views and count are left as an earlier response
        // set them.
        if (url != null && url.size > 0) {
            divFakeWebsite.setVisibility(View.VISIBLE)
            tvFakeUrls.setVisibility(View.VISIBLE)
            // Joins entries with a blank line between them and none after the last, so three
            // entries give "a\n\nb\n\nc" and a count of "3".
            for (i in 0 until url.size - 1) {
                sb.append(url[i]).append("\n\n")
            }
            sb.append(url[url.size - 1])
            divFakeWebsite.setSummary(Integer.toString(url.size))
            tvFakeUrls.setText(sb.toString())
            // Runs only after setText so it can pick up any URLSpans the view attached to the new
            // text.
            linkifyUrls(tvFakeUrls)
        }
    }

    private fun linkifyUrls(view: TextView) {
        val text = view.text
        // Text that is not Spannable carries no URLSpans, so it is left untouched.
        if (text !is Spannable) {
            return
        }
        val spanned = text
        val length = text.length
        // The spans are read from the original text because clearSpans on the copy drops every
        // span, not only the URL ones.
        val spans = spanned.getSpans(0, length, URLSpan::class.java)
        val ssb = SpannableStringBuilder(text)
        ssb.clearSpans() // Remove all spans; the URLSpans are replaced below.
        for (span in spans) {
            val url = span.url
            val urlSpan = UrlClickSpan(url)
            // Each replacement keeps the original span's start and end, so the clickable range
            // stays the same.
            ssb.setSpan(urlSpan, spanned.getSpanStart(span), spanned.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        view.text = ssb

    }

    private fun showStatus(status: String) {
        // The same text goes into all three summaries, for both the waiting placeholder and
        // failure messages.
        divWebsiteName.setSummary(status)
        divCredibility.setSummary(status)
        divGrade.setSummary(status)
    }

    private fun setMenuEnabled(enabled: Boolean) {
        val menu = toolbarHelper.toolbar.menu
        // Toggles every item, including the refresh item, so a new round cannot start while this
        // one is still disabled.
        for (i in 0 until menu.size()) {
            menu.getItem(i).isEnabled = enabled
        }
    }

    inner class ResultObserver(activity: FragmentActivity) : ApiObserver<AXSResponse>(activity) {
        override fun onFailure(msg: String?) {
            // A null message leaves the summaries showing whatever they held before.
            if (msg != null) {
                showStatus(msg)
            }
        }

        override fun onSuccess(axsData: AXSResponse) {
            // Called once per lookup, so each round can render twice.
            showResponse(axsData)
            setMenuEnabled(true)
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            setMenuEnabled(true)
        }

    }

    /**
     * Replaces the view's URLSpans so a tap asks whether to copy or open the URL instead of
     * opening it directly.
     */
    private inner class UrlClickSpan(private val url: String) : ClickableSpan() {
        override fun onClick(widget: View) {
            // handle click menu item
            ContextMenuDialog().setMenuTitles(urlClickMenuTitles).setOnItemClickListener { which ->
                when (which) {
                    0 -> ClipboardUtils.copy(url, getString(2131887301))
                    1 -> BrowseActivity2.launcher.launch(this@AXSActivity, url)
                }
            }.show(supportFragmentManager, "UrlClickMenu")
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?) {
            val intent = Intent(context, AXSActivity::class.java)
            // A null url is stored as is and makes initView throw when the activity starts.
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }
}
