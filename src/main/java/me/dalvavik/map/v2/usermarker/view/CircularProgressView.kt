/*
 * Draws an anti-aliased ring arc whose length and gradient colour follow progress on a 0 to 60
 * scale. onMeasure makes the view square using the smaller measured side, sets arcBounds inside it
 * and rebuilds the sweep gradient. Setting progress to a new value rebuilds the gradient again and
 * redraws. onDraw turns the canvas -90 degrees so the arc starts at twelve o'clock and runs
 * clockwise.
 */
package me.dalvavik.map.v2.usermarker.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import kotlin.math.min
import mapplugin.ColorRes

class CircularProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val strokeWidth = STROKE_WIDTH

    private val startAngle = -90F

    private val arcBounds = RectF()

    private val gradientColors = intArrayOf(
        ContextCompat.getColor(context, ColorRes.progressStart),
        ContextCompat.getColor(context, ColorRes.progressEnd)
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        shader = getGradient()
        style = Paint.Style.STROKE
        strokeWidth = STROKE_WIDTH
    }

    var progress: Float = 0F
        set(value) {
            if (field != value) {
                field = value
                paint.shader = getGradient()
                invalidate()
            }
        }

    /**
     * The colour stops sit at 0 and progress/60, so the colour runs from start to end across the
     * drawn part only; with progress 30 the end colour is reached after half a turn.
     */
    private fun getGradient() =
        SweepGradient(
            arcBounds.width() / 2,
            arcBounds.height() / 2,
            gradientColors,
            floatArrayOf(0f, progress / MAX_VALUE)
        )

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A progress of zero or less draws nothing.
        if (progress > 0) {
            canvas.save()
            canvas.rotate(startAngle, width / 2f, height / 2f)

            // Progress 15 gives 360 * 15 / 60 = 90 degrees, a quarter ring.
            val sweep = 360 * progress / MAX_VALUE
            canvas.drawArc(arcBounds, 0F, sweep, false, paint)
            canvas.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val defaultHeight = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)

        val defaultWidth = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)

        val min = min(defaultWidth, defaultHeight)
        setMeasuredDimension(min, min)

        val offset = 0F

        // Insetting by half the stroke keeps the stroke inside the view: a 100-px view gets bounds
        // from 5 to 95.
        arcBounds.set(
            offset + strokeWidth / 2,
            offset + strokeWidth / 2,
            min.toFloat() - strokeWidth / 2,
            min.toFloat() - strokeWidth / 2
        )
        paint.shader = getGradient()
    }

    companion object {
        private const val STROKE_WIDTH = 10F
        private const val MAX_VALUE = 60f
    }
}
