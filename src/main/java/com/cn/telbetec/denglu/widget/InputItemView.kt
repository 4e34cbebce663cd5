/*
 * Combines a TextInputLayout and an optional leading icon into one form field, configured from XML
 * attributes. The init block inflates R.layout.view_input, gives the three children fresh ids,
 * then reads input type, hint, start icon and icon modes and applies them. For the multiline type,
 * touch dispatch keeps the parent from intercepting while the text can scroll. Saved state packs
 * the frame's and the EditText's states into one Bundle. Callers read trimmed text, set text, swap
 * in a custom end icon, or enable and disable the whole subtree.
 */
package com.cn.telbetec.denglu.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.cn.telbetec.denglu.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.TextInputLayout.END_ICON_CLEAR_TEXT
import com.google.android.material.textfield.TextInputLayout.END_ICON_CUSTOM
import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE
import theme.ThemeColors
import app.util.DensityUtils

class InputItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {
    private val multiline: Boolean

    /**
     * Integer codes of the ii_input_type attribute: 0 (the default) is plain text, 1 password, 2
     * number, 3 multiline. startIconInLayout is the ii_start_icon_mode code 1.
     */
    private val passwordType = 1
    private val startIconInLayout = 1
    private val numberType = 2
    private val multilineType = 3

    /**
     * Codes of ii_end_icon_mode. The default 0 means a clear-text icon.
     */
    private val endIconPassword = 1
    private val endIconCustom = 2
    private val endIconNone = 3

    private var startIconMode = 0

    private var inputType = 0
    private var endIconMode = 0

    val iconView: AppCompatImageView
    val inputLayout: TextInputLayout
    val editText: EditText

    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.view_input, this, true)
        iconView = findViewById(R.id.imv_icon)
        inputLayout= findViewById(R.id.input_layout)
        editText = findViewById<TextInputEditText>(R.id.et_input)
        // Fresh ids mean several InputItemViews in one layout do not share child ids, which would
        // make their saved view states collide.
        iconView.id = View.generateViewId()
        inputLayout.id = View.generateViewId()
        editText.id = View.generateViewId()
        val attrsArray = context.obtainStyledAttributes(attrs, R.styleable.InputItemView)
        inputType = attrsArray.getInt(R.styleable.InputItemView_ii_input_type, inputType)
        val hintRes = attrsArray.getString(R.styleable.InputItemView_ii_hint)
        // Int.MIN_VALUE marks an absent start icon attribute.
        val resourceId =
            attrsArray.getResourceId(R.styleable.InputItemView_ii_start_icon, Int.MIN_VALUE)
        startIconMode = attrsArray.getInt(R.styleable.InputItemView_ii_start_icon_mode, startIconMode)
        endIconMode = attrsArray.getInt(R.styleable.InputItemView_ii_end_icon_mode, endIconMode)
        attrsArray.recycle()
        if (hintRes != null) {
            inputLayout.hint = hintRes
        }
        if (resourceId != Int.MIN_VALUE) {
            // Mode 0 shows the icon in the separate image view. Mode 1 hides that view and puts a
            // primary-tinted icon inside the TextInputLayout, with a 16dp start margin. Any other
            // mode leaves iconView visible with no image set.
            if (startIconMode == 0) {
                iconView.setImageResource(resourceId)
            } else if (startIconMode == startIconInLayout) {
                iconView.visibility = View.GONE
                val layoutParams = inputLayout.layoutParams as LayoutParams
                layoutParams.marginStart = DensityUtils.dp2px(context, 16F)
                val newDrawable = createIconDrawable(resourceId)
                inputLayout.startIconDrawable = newDrawable
            }
        } else {
            iconView.visibility = View.GONE
        }
        // Kept for dispatchTouchEvent, which only changes touch handling for multiline fields.
        multiline = inputType == multilineType
        if (inputType == 0) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        } else if (inputType == passwordType) {
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        } else if (inputType == numberType) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER)
        } else if (inputType == multilineType) {
            // Adding these flags gives the same value as OR-ing them, because they share no bits
            // and VARIATION_NORMAL is 0.
            editText.setInputType(
                InputType.TYPE_CLASS_TEXT +
                        InputType.TYPE_TEXT_VARIATION_NORMAL +
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
            )
            // After 6 lines the text scrolls inside the field, which is why touch interception is
            // managed for this type.
            editText.maxLines = 6
            editText.isVerticalScrollBarEnabled = true
            editText.setHorizontallyScrolling(true)
            editText.setGravity(Gravity.TOP or Gravity.LEFT)
        }
        // An unrecognised end icon code leaves the layout's own end icon mode untouched.
        if (endIconMode == 0) {
            inputLayout.endIconMode = END_ICON_CLEAR_TEXT
            val newDrawable = ThemeColors.getDrawable(context, R.drawable.ic_clear)
            inputLayout.endIconDrawable = newDrawable
        } else if (endIconMode == endIconPassword) {
            inputLayout.endIconMode = END_ICON_PASSWORD_TOGGLE
        } else if (endIconMode == endIconCustom) {
            inputLayout.endIconMode = END_ICON_CUSTOM
        } else if (endIconMode == endIconNone) {
            inputLayout.endIconMode = END_ICON_NONE
        }
    }

    /**
     * Visible height is the view height minus the compound top and bottom padding. scrollRange is
     * how far the laid-out text exceeds it. For example, a 300px text layout in a 200px box gives
     * range 100, and the check returns true at scrollY 0 and at scrollY 100 alike. Text shorter
     * than the box gives a negative range, and at scrollY 0 the check returns false.
     */
    private fun canScrollText(): Boolean {
        val scrollY = editText.scrollY
        val compoundTop = editText.compoundPaddingTop
        val compoundBottom = editText.compoundPaddingBottom
        val height = editText.height - compoundTop - compoundBottom
        val textLayout = editText.layout
        val scrollRange = textLayout.height - height
        if (scrollRange == 0) {
            return false
        }
        return (scrollY > 0 || scrollY < scrollRange - 1)
    }

    /**
     * The !! requires the resource to resolve. The drawable is tinted with colorPrimary and used
     * both for the in-layout start icon and for custom end icons.
     */
    private fun createIconDrawable(@DrawableRes resource: Int): Drawable {
        val drawable = ThemeColors.getDrawable(context, resource)!!
        val color = ThemeColors.getColor(context, R.color.colorPrimary)
        DrawableCompat.setTint(drawable, color)
        return drawable
    }

    /**
     * Recurses into nested groups, so every descendant, not just direct children, gets the same
     * enabled state.
     */
    private fun setChildrenEnabled(root: ViewGroup, enabled: Boolean) {
        val childCount = root.childCount
        for (i in 0 until childCount) {
            val child = root.getChildAt(i)
            child.isEnabled = enabled
            if (child is ViewGroup) {
                setChildrenEnabled(child, enabled)
            }
        }
    }

    /**
     * Forces END_ICON_CUSTOM so the tinted drawable and the listener replace whatever end icon
     * mode init chose.
     */
    private fun applyEndIcon(v: InputItemView, @DrawableRes endIcon: Int, listener: View.OnClickListener?) {
        val inputLayout = v.inputLayout
        inputLayout.endIconMode = END_ICON_CUSTOM
        val newDrawable = v.createIconDrawable(endIcon)
        inputLayout.endIconDrawable = newDrawable
        inputLayout.setEndIconOnClickListener(listener)
    }

    /**
     * For multiline fields, DOWN stops the parent from intercepting the gesture, and each MOVE
     * hands interception back once canScrollText returns false. Single-line fields dispatch
     * unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (multiline) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    if (!canScrollText()) {
                        parent.requestDisallowInterceptTouchEvent(false)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Expects the Bundle built by onSaveInstanceState: the EditText state is restored first,
        // then the frame's own. Any other state goes straight to the superclass.
        if (state is Bundle) {
            val parcelable = state.getParcelable<Parcelable>("editText")
            editText.onRestoreInstanceState(parcelable)
            val parcelable2 = state.getParcelable<Parcelable>("super")
            super.onRestoreInstanceState(parcelable2)
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable {
        val bundle = Bundle()
        // The keys "super" and "editText" must match the ones read in onRestoreInstanceState.
        bundle.putParcelable("super", super.onSaveInstanceState())
        bundle.putParcelable("editText", editText.onSaveInstanceState())
        return bundle
    }

    fun getInputString(): String {
        // Null text yields an empty string, and surrounding whitespace is removed.
        return editText.text?.toString()?.trim() ?: ""
    }

    fun setText(text: String?) {
        // Null or empty text is ignored, so this never clears the field. Otherwise the cursor
        // moves to the end of the new text.
        text?.let {
            if (it.isNotEmpty()) {
                editText.setText(it)
                editText.setSelection(it.length)
            }
        }
    }

    fun setCustomEndIcon(@DrawableRes endIcon: Int, listener: OnClickListener?) {
        // Posted to the view's message queue, so the custom icon is applied later and overrides
        // the end icon mode set in init.
        post { applyEndIcon(this, endIcon, listener) }
    }

    override fun setEnabled(enabled: Boolean) {
        // Descendants are toggled first, so the icon, layout and EditText all follow the field's
        // enabled state.
        setChildrenEnabled(this, enabled)
        super.setEnabled(enabled)
    }
}
