/*
 * A WebView that carries its own thin loading bar as a child view along the top edge, hides both
 * scrollbars, and applies shared settings once at construction.
 */
package com.cn.gardelin.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.AbsoluteLayout
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import com.cn.gardelin.R
import app.util.DensityUtils
import app.util2.WebViewUtils

class BrowseWebView2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.webViewStyle
) : LollipopFixedWebView(context, attrs, defStyleAttr) {

    private var progressBar: ProgressBar = ProgressBar(
        context,
        null,
        android.R.attr.progressBarStyleHorizontal
    )

    init {
        // Full-width, 3dp-high loading bar pinned to the top of the page
        val params = AbsoluteLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            DensityUtils.dp2px(context, 3f),
            0,
            0
        )
        progressBar.progressDrawable =
            ContextCompat.getDrawable(context, R.drawable.browse_top_progress_drawable)
        // The bar becomes a child of the WebView itself, placed at position 0,0.
        addView(progressBar, params)
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        // Settings are applied only at runtime, never in the layout editor preview.
        if (!isInEditMode) {
            WebViewUtils.setupSettings(this)
        }
    }
}
