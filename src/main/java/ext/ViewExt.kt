/*
 * Adapts a Kotlin lambda to DebouncedClickListener: the lambda runs from onSingleClick and
 * receives the clicked view.
 */
package ext

import android.view.View
import com.cn.zenlenix.widget.DebouncedClickListener

/**
 * Sets a click action that ignores repeated taps in quick succession.
 */
fun View.setOnThrottledClickListener(action: (View) -> Unit) {
    setOnClickListener(object : DebouncedClickListener() {
        override fun onSingleClick(v: View) {
            action(v)
        }
    })
}
