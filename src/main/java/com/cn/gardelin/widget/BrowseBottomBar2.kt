/*
 * Inflates a bottom navigation bar with back, forward, home, menu and tab buttons plus a tab count
 * label, and passes each button click to a single MenuClickListener. The constructor inflates the
 * layout, looks up the child views, styles the bar and binds the click handlers, in that order.
 * The host then supplies the listener through setMenuClickListener and switches back and forward
 * availability with setBackEnable and setForwardEnable.
 */
package com.cn.gardelin.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.util.DrawableUtils
import com.cn.zenlenix.widget.DebouncedClickListener
import com.cn.gardelin.R

class BrowseBottomBar2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * A ColorStateList is resolved per view state, so the tinted icons can take a different color
     * when a button is enabled or disabled.
     */
    private val tintColors: ColorStateList

    private val backButton: AppCompatImageButton
    private val forwardButton: AppCompatImageButton
    private val homeButton: AppCompatImageButton
    private val menuButton: AppCompatImageButton
    private val tabButton: AppCompatImageButton
    private val tabCountView: AppCompatTextView

    /**
     * This is set only through setMenuClickListener, and that call must come before any button is
     * clicked, because a click reads this lateinit field and throws while it is still
     * uninitialized.
     */
    private lateinit var mMenuClickListener: MenuClickListener

    init {
        // Inflating with attachToRoot set to true makes the layout's views children of this bar,
        // so the findViewById calls below resolve against it and must come after this line.
        LayoutInflater.from(context).inflate(R.layout.browse_bottom_bar, this, true)
        tintColors = resources.getColorStateList(R.color.browse_color_tint_bottom_button)
        backButton = findViewById(R.id.imb_back_browse)
        forwardButton = findViewById(R.id.imb_forward_browse)
        homeButton = findViewById(R.id.imb_home_browse)
        menuButton = findViewById(R.id.imb_menu_browse)
        tabButton = findViewById(R.id.imb_tab_browse)
        tabCountView = findViewById(R.id.tv_tab_count)
        setBackgroundColor(Color.WHITE)
        // Only back and forward are tinted here, and home, menu and tab keep their drawables as
        // they are.
        setImageViewTint(backButton, forwardButton)
        // The layout's own shadow view is hidden, and the elevation set on the next line casts the
        // shadow instead.
        findViewById<View>(R.id.bottom_bar_shadow_browse).visibility = View.GONE
        ViewCompat.setElevation(this, resources.getDimension(R.dimen.browse_elevation_bottom_bar))
        bindClickListeners()
    }

    /**
     * Exposes the tab count label so callers can set its text directly.
     */
    val tvNum: AppCompatTextView
        get() = tabCountView

    private fun setImageViewTint(vararg imageButtons: AppCompatImageButton) {
        for (imageButton in imageButtons) {
            DrawableUtils.tint(imageButton, tintColors)
        }
    }

    /**
     * Each button gets its own DebouncedClickListener whose onSingleClick calls the matching
     * MenuClickListener method.
     */
    private fun bindClickListeners() {
        backButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                mMenuClickListener.onBackClick()
            }
        })
        forwardButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                mMenuClickListener.onForwardClick()
            }
        })
        homeButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                mMenuClickListener.onHomeClick()
            }
        })
        menuButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                mMenuClickListener.onMenuClick()
            }
        })
        tabButton.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View?) {
                mMenuClickListener.onTabClick()
            }
        })
    }

    /**
     * Disabling the button stops clicks from reaching its listener and lets tintColors show its
     * disabled state.
     */
    fun setBackEnable(enable: Boolean) {
        backButton.isEnabled = enable
    }

    fun setForwardEnable(enable: Boolean) {
        forwardButton.isEnabled = enable
    }

    fun setMenuClickListener(menuClickListener: MenuClickListener) {
        mMenuClickListener = menuClickListener
    }

    interface MenuClickListener {
        fun onBackClick()
        fun onForwardClick()
        fun onHomeClick()
        fun onTabClick()
        fun onMenuClick()
    }
}
