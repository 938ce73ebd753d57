/*
 * Wraps a drawable so that it reports a chosen intrinsic size while still drawing stretched to
 * whatever bounds it is given; alpha, colour filter and opacity pass through to the wrapped
 * drawable.
 */
package graphics

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.drawable.Drawable
import android.util.Size

/**
 * Draws [drawable] in its own bounds and reports [size] as its intrinsic size.
 */
class ResizedDrawable(private val size: Size, private val drawable: Drawable) : Drawable() {
    override fun draw(canvas: Canvas) {
        // The bounds are copied on every draw, so the wrapped drawable always fills this
        // drawable's current bounds.
        drawable.bounds = bounds
        drawable.draw(canvas)
    }

    override fun getIntrinsicWidth(): Int = size.width

    override fun getIntrinsicHeight(): Int = size.height

    override fun setAlpha(alpha: Int) {
        drawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        drawable.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = drawable.opacity
}
