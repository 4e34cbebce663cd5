/*
 * Turns passwords into zxcvbn strength scores from 0 to 4, and turns those scores into localized
 * labels and theme colors for the security charts. One lazily created Zxcvbn instance is shared by
 * all calls, and warmUp forces its creation. Methods without a context argument use the
 * application context from AppContextHolder. Scores outside 0..4 raise IllegalArgumentException in
 * labelForScore and scoreColor.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import android.content.Context
import androidx.core.graphics.ColorUtils
import com.cn.telbetec.denglu.R
import com.nulabinc.zxcvbn.Zxcvbn
import theme.ThemeColors
import app.util.AppContextHolder

class SecurityAnalyzer {

    companion object {

        /**
         * Created on the first measure call and reused afterwards.
         */
        private val operator: Zxcvbn by lazy { Zxcvbn() }

        @JvmStatic
        fun strengthOf(password: String): Int {
            return operator.measure(password).score
        }

        @JvmStatic
        fun formatLabel(prefix: String, score: Int, context: Context): String {
            val passwordStrengthLevels = context.resources.getStringArray(R.array.password_strength)
            return "$prefix ( ${passwordStrengthLevels[score]} )"
        }

        /**
         * Alpha 140 of 255 makes chart colors about 55% opaque.
         */
        fun colorForScore(score: Int, context: Context = AppContextHolder.getContext()) =
                ColorUtils.setAlphaComponent(scoreColor(score, context), 140)

        fun labelForScore(score: Int, context: Context = AppContextHolder.getContext()): String {
            val passwordStrengthLevels = context.resources.getStringArray(R.array.password_strength)
            // The range check runs after the string array has already been loaded.
            if (score !in 0..4) throw IllegalArgumentException("unknown score = $score")
            return passwordStrengthLevels[score]
        }

        @JvmStatic
        fun scoreColor(score: Int, context: Context = AppContextHolder.getContext()): Int {
            val colorId = when (score) {
                0 -> R.color.colorPasswordStrengthLevel0
                1 -> R.color.colorPasswordStrengthLevel1
                2 -> R.color.colorPasswordStrengthLevel2
                3 -> R.color.colorPasswordStrengthLevel3
                4 -> R.color.colorPasswordStrengthLevel4
                else -> throw IllegalArgumentException("unknown score = $score")
            }
            // Resolves the color through the theme for the given context.
            return ThemeColors.getColor(context, colorId)
        }

        fun getNoDataText(): String = AppContextHolder.getContext().getString(R.string.no_data)

        fun getRepeatCountLabel(): String = AppContextHolder.getContext().getString(R.string.label_repeat_count)

        fun getNeutralColor(): Int = ThemeColors.getColor(AppContextHolder.getContext(), R.color.colorNoData)

        fun getRepeatColor(): Int = ThemeColors.getColor(AppContextHolder.getContext(), R.color.colorRepeatCount)

        // Runs one evaluation so the checker is created ahead of use
        fun warmUp() {
            operator.measure("admin")
        }
    }
}
