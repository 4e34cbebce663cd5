/*
 * Java-callable wrappers over ContextCompat for colour and drawable lookup, plus a helper that
 * installs a debounced click listener on a view.
 */
package theme

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import android.view.View
import com.cn.zenlenix.widget.DebouncedClickListener

/**
 * Colours and drawables resolved for the theme (day or night) of the given context.
 */
object ThemeColors {
    @JvmStatic
    @ColorInt
    fun getColor(context: Context, @ColorRes colorId: Int): Int = ContextCompat.getColor(context, colorId)

    /** A click listener that drops a second click on the same view within a second. */
    @JvmStatic
    fun setOnClick(view: View, onClick: (View) -> Unit) {
        // Each call replaces the view's previous click listener. The lambda runs only for the
        // clicks that DebouncedClickListener passes on as single clicks.
        view.setOnClickListener(object : DebouncedClickListener() {
            override fun onSingleClick(view: View) = onClick(view)
        })
    }

    @JvmStatic
    fun getDrawable(context: Context, @DrawableRes drawableId: Int): Drawable? =
        ContextCompat.getDrawable(context, drawableId)
}
