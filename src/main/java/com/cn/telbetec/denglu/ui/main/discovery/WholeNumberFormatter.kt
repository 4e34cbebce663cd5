/*
 * Formats chart values as whole numbers by truncating toward zero, so 3.7 shows as 3.
 */
package com.cn.telbetec.denglu.ui.main.discovery

import com.github.mikephil.charting.formatter.ValueFormatter

/**
 * 整数值格式化器
 */
class WholeNumberFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return value.toInt().toString()
    }

}
