/*
 * Draws a straight line through the view's centre, rotated by angle degrees about that centre. Its
 * length can grow from nothing to the full view width. The colour comes from a colour resource
 * resolved through the context.
 */
package com.brisatra.liveness

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * A line through the centre, turned by `angle` degrees, that follows the head's tilt.
 */
class RotationLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 8f }
    /**
     * The fraction of the full width that is drawn: 1 draws the whole line and 0 draws nothing.
     */
    private var lengthFraction = 1f

    /**
     * A colour resource.
     */
    @ColorRes
    var color: Int = R.color.BrisatraPrimaryColor
        set(value) {
            field = value
            // Paint needs the resolved colour value, not the resource id, so the id is resolved
            // here.
            paint.color = ContextCompat.getColor(context, value)
            invalidate()
        }

    /**
     * Setting angle does not call invalidate, so a new angle shows at the next redraw.
     */
    var angle: Float = 0f

    init {
        // A property setter doesn't run for the initial value, so the default colour is applied to
        // the paint here.
        paint.color = ContextCompat.getColor(context, color)
    }

    /**
     * Grows the line from the centre to its full length.
     */
    fun startLengthAnimation() {
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 500
            addUpdateListener {
                lengthFraction = it.animatedValue as Float
                invalidate()
            }
        }.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centreX = width / 2f
        val centreY = height / 2f
        // Half the width times the fraction. For example, a 200 px wide view at fraction 0.5 gets
        // a line of 50 px each side of the centre, 100 px in all.
        val halfLength = width / 2f * lengthFraction
        // save and restore confine the rotation to this line, so later drawing on the canvas isn't
        // turned.
        canvas.save()
        canvas.rotate(angle, centreX, centreY)
        canvas.drawLine(centreX - halfLength, centreY, centreX + halfLength, centreY, paint)
        canvas.restore()
    }
}
