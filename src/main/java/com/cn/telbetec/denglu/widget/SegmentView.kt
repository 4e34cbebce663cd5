/*
 * Draws a horizontal stacked bar with a title, an optional right-aligned summary text, a rounded
 * background bar, coloured segments sized as fractions of the content width, and a single row of
 * legend dots and labels under the bar. Assigning mDataList or a size change runs layoutSegments,
 * which stores each segment's rectangle, legend positions and corner radii in its SegmentEntry.
 * onDraw only reads those stored values. When animation is enabled, one ValueAnimator per index
 * grows each segment's right edge, and all of them play together through one shared AnimatorSet.
 * With an empty list, only the background bar and a loading label are drawn.
 */
package com.cn.telbetec.denglu.widget

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import app.util.DensityUtils
import theme.ThemeColors
import com.cn.telbetec.denglu.R
import com.cn.telbetec.denglu.ui.main.discovery.SecurityAnalyzer
import kotlin.jvm.JvmOverloads

/**
 * Styling comes from R.styleable.SegmentView attributes read in the init block at the end of the
 * class. Because that block runs after every property initializer above it, values read there
 * replace the inline defaults. Title and summary sizes are always set to 15sp, whatever the
 * attributes say.
 */
class SegmentView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    // 条形图的固定高度（dp 转换为像素）
    private val barHeight: Float = DensityUtils.dp2px(context, 20f).toFloat()

    // 标签距离条形图的间距
    private val labelSpacing: Int = DensityUtils.dp2px(context, 10f)

    // 颜色块与标签之间的间距
    private val labelTextOffset: Int = DensityUtils.dp2px(context, 6f)

    // 不同标签之间的间距
    private val segmentGap: Int = DensityUtils.dp2px(context, 10f)

    // 标题高度偏移量
    private val headerOffset: Int = DensityUtils.dp2px(context, 15f)

    // 内容区域宽度和高度
    private var contentWidth = 0f
    private var contentHeight = 0f

    // 主标题的文字颜色
    @ColorInt
    var mTitleTextColor = Color.BLACK

    // 标题文字大小
    var mTitleTextSize = 15f

    // 标题文本内容
    var mTitleText = "Title"

    // 右上角标题文本颜色
    @ColorInt
    var mSummeryTextColor = Color.GRAY

    // 右上角标题文字大小
    var mSummeryTextSize = 15f

    // 右上角标题文本内容（默认为空）
    var mSummeryText = ""

    // 标签文字颜色
    @ColorInt
    var mLabelTextColor = Color.BLACK

    // 标签文字大小
    var mLabelTextSize = 13f

    // 标签颜色点半径
    var mLabelPointRadius = 5f

    // 扇形段圆角半径
    var mSegmentRadius = 4f

    // 加载中时的默认数据扇形段
    private val loadingEntry = SegmentEntry(
        context.getString(R.string.loading),
        0f,
        ContextCompat.getColor(context, R.color.default_bar_background)
    )

    // 扇形段数据列表，每次更新数据时重新布局
    var mDataList: List<SegmentEntry> = emptyList()
        set(value) {
            // The setter lays out again immediately. Before the first onSizeChanged, contentWidth
            // is 0, so every segment gets zero width until the size change runs layoutSegments
            // again.
            field = value
            layoutSegments()
        }

    // 是否启用动画
    private var animationEnabled = false

    // 复用填充画笔
    private val fillPaint = Paint()

    // 文本画笔
    private val textPaint = TextPaint()

    // 填充路径
    private val segmentPath = Path()

    // 临时复用的矩形对象
    private val tempRect = RectF()

    // 延迟初始化的 AnimatorSet
    private val animatorSetLazy = lazy { AnimatorSet() }
    /**
     * The set is created on first access. onDetachedFromWindow reaches it, so it is created there
     * even if no animation ever ran.
     */
    private val animatorSet: AnimatorSet get() = animatorSetLazy.value

    // 动画时长
    private val animationDuration = 500L
    // 动画列表
    private val animators = mutableListOf<ValueAnimator>()

    /**
     * 表示单个扇形段信息的实体类
     */
    class SegmentEntry(
        // 标签文字
        val labelText: String,
        // 当前扇形段占总宽度的比率（0.0 - 1.0 之间）
        val rate: Float,
        // 颜色值
        @ColorInt val color: Int
    ) {
        // 扇形段的左边界在画布上的 X 坐标
        var left = 0f

        // 扇形段的顶部在画布上的 Y 坐标
        var top = 0f

        // 扇形段的右边界在画布上的 X 坐标
        var right = 0f

        // 扇形段的底部在画布上的 Y 坐标
        var bottom = 0f

        // 标签颜色点的中心点坐标（PointF 类用于浮点坐标点）
        var labelColorPoint = PointF()
            // The PointF instance itself never changes; layoutSegments moves it in place with
            // set().
            private set

        // 标签文字的绘制起点坐标（PointF 类用于浮点坐标点）
        var labelTextPoint = PointF()
            private set

        // 扇形段的圆角半径数组（左上、右上、右下、左下顺序）
        var cornerRadii: FloatArray = floatArrayOf()

        override fun toString(): String {
            return "Entry(labelText='$labelText', rate=$rate, color=$color, left=$left, top=$top, right=$right, bottom=$bottom, labelColorPoint=$labelColorPoint, labelTextPoint=$labelTextPoint)"
        }
    }

    /**
     * Edit-mode preview data. Assigning mDataList fires the setter, which calls layoutSegments
     * again. That nested call sees a non-empty list and returns here without recursing further.
     * The rates add up to 0.8, so the last fifth of the bar shows the background colour.
     */
    private fun populateSampleData() {
        if (mDataList.isEmpty()) {
            mDataList = listOf(
                SegmentEntry(
                    SecurityAnalyzer.labelForScore(4, context), 0.4f,
                    SecurityAnalyzer.colorForScore(4, context)
                ),
                SegmentEntry(
                    SecurityAnalyzer.labelForScore(3, context), 0.1f,
                    SecurityAnalyzer.colorForScore(3, context)
                ),
                SegmentEntry(
                    SecurityAnalyzer.labelForScore(2, context), 0.1f,
                    SecurityAnalyzer.colorForScore(2, context)
                ),
                SegmentEntry(
                    SecurityAnalyzer.labelForScore(1, context), 0.1f,
                    SecurityAnalyzer.colorForScore(1, context)
                ),
                SegmentEntry(
                    SecurityAnalyzer.labelForScore(0, context), 0.1f,
                    SecurityAnalyzer.colorForScore(0, context)
                )
            )
        }
    }

    /**
     * 通过索引获取或创建对应的动画器
     * 如果动画器已存在则返回，否则新建并缓存
     *
     * @param index 动画器索引
     * @return 对应的 ValueAnimator 实例
     */
    private fun getOrCreateAnimator(index: Int): ValueAnimator {
        // Animators are cached by segment position and reused across data updates. The list only
        // ever grows; it never shrinks.
        return if (index < animators.size) {
            animators[index]
        } else {
            ValueAnimator().also {
                animators.add(it)
            }
        }
    }

    /**
     * 将给定颜色加深，亮度降低为原来的 80%
     *
     * @param color 原始颜色
     * @return 加深后的颜色
     */
    @ColorInt
    private fun darkenColor(@ColorInt color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv) // 将颜色转换为 HSV
        // Only the value (brightness) channel of HSV changes, so hue and saturation stay the same.
        // For example, V = 1.0 becomes 0.8.
        hsv[2] *= 0.8f // 调整亮度为原来的 80%
        return Color.HSVToColor(hsv) // 返回新颜色
    }

    /**
     * 获取文字的高度（ascent 到 descent）
     *
     * @param textSize 文字大小
     * @return 文字高度
     */

    private fun getTextHeight(textSize: Float): Float {
        textPaint.textSize = textSize
        // ascent() is negative (above the baseline), so negating it and adding descent gives the
        // full line height.
        return -textPaint.ascent() + textPaint.descent()
    }

    /**
     * 测量指定文字的宽度
     *
     * @param text 要测量的文字
     * @param textSize 文字大小
     * @return 文字宽度
     */
    private fun measureTextWidth(text: String, textSize: Float): Float {
        textPaint.textSize = textSize
        return textPaint.measureText(text)
    }

    /**
     * 判断当前是否是夜间模式
     * 通过获取系统配置的 UI 模式判断
     *
     * @return 当前是否为夜间模式
     */
    private fun isNightMode(): Boolean {
        // Reads the view's own resource configuration, not the AppCompatDelegate default mode.
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * 检查是否应该执行动画效果
     */
    private fun shouldAnimate(): Boolean {
        // Edit mode is excluded so layout previews show final widths. A lone zero-rate entry is
        // excluded because its animation would run from 0 to 0.
        return animationEnabled && mDataList.size > 0 && !isInEditMode &&
                !(mDataList.size == 1 && mDataList[0].rate == 0f)
    }


    /**
     * 布局扇形段
     * 在数据更新后重新计算每个扇形段的坐标和标签位置
     */
    private fun layoutSegments() {
        if (isInEditMode) populateSampleData()

        // The bar starts below the title's text height plus headerOffset. onDraw repeats this same
        // formula for the background bar, so the two must stay in step.
        val titleTextHeight = getTextHeight(mTitleTextSize) + headerOffset
        val barTop = titleTextHeight
        val barBottom = titleTextHeight + barHeight
        // The dot's centre sits halfway down a band 1.3 times the label height below the bar. The
        // label baseline sits one full label height below labelSpacing, so dot and text line up
        // roughly.
        val labelColorPointY = barBottom + labelSpacing + (getTextHeight(mLabelTextSize) * 1.3f) / 2
        val labelTextY = barBottom + labelSpacing + getTextHeight(mLabelTextSize)

        // 无数据时的默认条
        if (mDataList.isEmpty()) {
            // x equals the radius, so the dot's left edge touches the view's left edge.
            loadingEntry.labelColorPoint.set(mLabelPointRadius + 0, labelColorPointY)
            loadingEntry.labelTextPoint.set(
                loadingEntry.labelColorPoint.x + mLabelPointRadius + labelTextOffset,
                labelTextY
            )
            return
        }

        // 基础圆角半径
        val r = mSegmentRadius
        // 左圆角
        val cornerLeft = floatArrayOf(r, r, 0f, 0f, 0f, 0f, r, r)
        // 无圆角
        val cornerNone = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        // 右圆角
        val cornerRight = floatArrayOf(0f, 0f, r, r, r, r, 0f, 0f)
        // 全圆角
        val cornerAll = floatArrayOf(r, r, r, r, r, r, r, r)

        // Each left edge is the previous entry's right edge, so segments are packed with no gaps.
        // With contentWidth 300 and rates 0.4 and 0.1, they span 0–120 and 120–150. Rates are not
        // normalised, so a sum above 1 runs past the right edge.
        mDataList.forEachIndexed { index, entry ->
            entry.left = if (index == 0) 0f else mDataList[index - 1].right
            entry.top = barTop
            // 计算当前段的右边界 = 左边界 + 当前比率 × 总宽度
            entry.right = entry.left + entry.rate * contentWidth
            entry.bottom = barBottom

            // Legend items are placed one after another on a single row with no wrapping. Each dot
            // sits after the previous label's measured right edge, plus segmentGap and one radius.
            // This works only because the previous entry's labelTextPoint was set earlier in this
            // same pass.
            val labelColorPointX = if (index == 0) {
                mLabelPointRadius
            } else {
                val prevEntry = mDataList[index - 1]
                // 获取上一段的标签文字
                val prevText = prevEntry.labelText
                // 获取上一段标签文字右边
                val prevTextRight = prevEntry.labelTextPoint.x + measureTextWidth(
                    prevText, mLabelTextSize
                )
                prevTextRight + segmentGap + mLabelPointRadius
            }
            entry.labelColorPoint.set(labelColorPointX, labelColorPointY)

            val textOffset = mLabelPointRadius + labelTextOffset
            entry.labelTextPoint.set(entry.labelColorPoint.x + textOffset, labelTextY)

            // Each array holds four x/y radius pairs. They are allocated fresh on every layout,
            // and entries with the same position type share one array instance.
            entry.cornerRadii = when {
                mDataList.size == 1 -> cornerAll
                index == 0 -> cornerLeft
                index == mDataList.size - 1 -> cornerRight
                else -> cornerNone
            }

            if (shouldAnimate()) {
                val animator = getOrCreateAnimator(index)
                // Animates from the left edge to the computed right edge. The listener writes into
                // entry.right, so when the animation ends it holds the same value that layout
                // computed.
                animator.setFloatValues(entry.left, entry.right)
                animator.duration = animationDuration
                // Clears listeners left from an earlier layout, which may point at entries of an
                // older list and would otherwise keep writing into them.
                animator.removeAllUpdateListeners()
                animator.addUpdateListener {
                    entry.right = (it.animatedValue as Float)
                    postInvalidate()
                }
            }
        }

        // Either the animation drives redraws through postInvalidate, or a single invalidate shows
        // the new layout at once.
        if (shouldAnimate()) {
            startAnimation()
        } else {
            invalidate()
        }
    }

    /**
     * 开启动画
     */
    fun startAnimation() {
        if (shouldAnimate()) {
            // Only the first mDataList.size animators are played; cached ones left over from a
            // longer earlier list are ignored. This method is public, so it can be called to
            // replay the grow-in animation.
            animatorSet.playTogether(animators.subList(0, mDataList.size).toList())
            animatorSet.start()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops running animators so their listeners no longer write positions or post redraws
        // after detach.
        animatorSet.cancel()
    }

    /**
     * 核心绘制方法
     * 绘制标题、扇形段、标签颜色点和标签文本
     *
     * @param canvas 绘制画布
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 绘制主标题
        textPaint.color = mTitleTextColor
        textPaint.textSize = mTitleTextSize
        // The baseline is placed at the full text height, which keeps the title's ascent inside
        // the top of the view.
        canvas.drawText(mTitleText, 0f, getTextHeight(mTitleTextSize), textPaint)
        // 绘制右上角标题
        if (mSummeryText.isNotEmpty()) {
            textPaint.color = mSummeryTextColor
            textPaint.textSize = mSummeryTextSize
            // Right-aligned by subtracting the measured text width from contentWidth.
            canvas.drawText(
                mSummeryText,
                contentWidth - measureTextWidth(
                    mSummeryText,
                    mSummeryTextSize
                ),
                getTextHeight(mSummeryTextSize),
                textPaint
            )
        }

        // 绘制默认背景条
        val isDark = isNightMode()
        // The full-width background bar is always drawn first. Segments cover it from the left, so
        // any width not covered by rates, or not yet grown during animation, shows this colour.
        fillPaint.color = ThemeColors.getColor(
            context,
            if (isDark) R.color.default_bar_background_dark
            else R.color.default_bar_background
        )
        val titleTextHeight = getTextHeight(mTitleTextSize) + headerOffset
        tempRect.set(0f, titleTextHeight, contentWidth, titleTextHeight + barHeight)
        canvas.drawRoundRect(tempRect, mSegmentRadius, mSegmentRadius, fillPaint)
        // The loading dot reuses fillPaint, which still holds the background-bar colour.
        if (mDataList.isEmpty()) {

            // 绘制默认标签点
            canvas.drawCircle(
                loadingEntry.labelColorPoint.x,
                loadingEntry.labelColorPoint.y,
                mLabelPointRadius,
                fillPaint
            )

            // 绘制默认标签文字
            textPaint.color = mLabelTextColor
            textPaint.textSize = mLabelTextSize
            canvas.drawText(
                loadingEntry.labelText,
                loadingEntry.labelTextPoint.x,
                loadingEntry.labelTextPoint.y,
                textPaint
            )
            return
        }

        // All labels share one text style, so it is set once. fillPaint changes for each entry.
        textPaint.color = mLabelTextColor
        textPaint.textSize = mLabelTextSize

        mDataList.forEach { entry ->
            segmentPath.reset()
            tempRect.set(entry.left, entry.top, entry.right, entry.bottom)
            segmentPath.addRoundRect(tempRect, entry.cornerRadii, Path.Direction.CW)

            // 更新填充颜色
            fillPaint.color = if (isDark) darkenColor(entry.color) else entry.color

            // 绘制扇形段
            canvas.drawPath(segmentPath, fillPaint)

            // 绘制标签颜色点
            canvas.drawCircle(
                entry.labelColorPoint.x, entry.labelColorPoint.y, mLabelPointRadius, fillPaint
            )

            // 绘制标签文字
            canvas.drawText(
                entry.labelText, entry.labelTextPoint.x, entry.labelTextPoint.y, textPaint
            )
        }
        AppCompatDelegate.getDefaultNightMode()
    }

    /**
     * 监听尺寸变化，计算内容区域大小并重新布局
     *
     * @param w 新宽度
     * @param h 新高度
     * @param oldw 旧宽度
     * @param oldh 旧高度
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Padding is subtracted so layout uses the inner width. This width is the 100% reference
        // that segment rates are multiplied by.
        contentWidth = (w - paddingStart - paddingEnd).toFloat()
        contentHeight = (h - paddingTop - paddingBottom).toFloat()
        layoutSegments()
    }

    init {
        // Attributes with no value fall back to the dp/sp defaults given here.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentView)
        mSegmentRadius = typedArray.getDimension(R.styleable.SegmentView_segmentRadius, DensityUtils.dp2px(context, 4f).toFloat())
        animationEnabled = typedArray.getBoolean(R.styleable.SegmentView_animationEnabled, false)
        mLabelTextColor = typedArray.getColor(R.styleable.SegmentView_labelTextColor, Color.parseColor("#333333"))
        mLabelPointRadius = typedArray.getDimension(R.styleable.SegmentView_segmentRadius, DensityUtils.dp2px(context, 5f).toFloat())
        mLabelTextSize = typedArray.getDimension(R.styleable.SegmentView_labelTextSize, DensityUtils.sp(context, 14f).toFloat())
        mLabelPointRadius = typedArray.getDimension(R.styleable.SegmentView_labelPointRadius, DensityUtils.dp2px(context, 5f).toFloat())
        typedArray.getString(R.styleable.SegmentView_titleText)?.let{
            mTitleText = it
        }
        mTitleTextSize = DensityUtils.sp(context, 15f).toFloat()
        mSummeryTextSize = DensityUtils.sp(context, 15f).toFloat()
        typedArray.recycle()
        // 初始化填充画笔（样式固定为 FILL）
        fillPaint.style = Paint.Style.FILL
        // 初始化文字画笔
        textPaint.apply {
            isAntiAlias = true                // 开启抗锯齿
            textAlign = Paint.Align.LEFT      // 设置文字对齐方式为左对齐
        }
        // 设置最小高度（标题高度 + 条形图高度 + 标签文字高度 + 各种间距）无颜色点多余高度
        minimumHeight = (getTextHeight(mLabelTextSize) * 1.5 + barHeight + labelSpacing + headerOffset + getTextHeight(
            mTitleTextSize
        ) * 1.5).toInt()
    }
}
