/*
 * Draws on top of a circle progress view. It draws a stroked ring of circleRadius in the current
 * colour. While the set angle isn't 0, it also draws a diameter rotated by the negative of that
 * angle. After showSuccessIndicator it adds a translucent fill. setAngle clears the fill, so each
 * new angle starts without it.
 */
package com.brisatra.liveness

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import liveness.ui.CircleProgressView

/**
 * The circle around the face: its colour tells the step's state, a mark shows the tilt to reach
 * (`setAngle`, none at 0), and the success indicator fills it.
 */
class StatusCircleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CircleProgressView(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
    }
    /**
     * In degrees; 0 means no mark is drawn.
     */
    private var angle = 0
    private var success = false

    init {
        // Makes sure onDraw is called, since the ring and marks are drawn there.
        setWillNotDraw(false)
        setColor(R.color.BrisatraPrimaryColor)
    }

    fun setColor(@ColorRes color: Int) {
        paint.color = ContextCompat.getColor(context, color)
        invalidate()
    }

    fun setAngle(angle: Int) {
        this.angle = angle
        success = false
        invalidate()
    }

    fun showSuccessIndicator() {
        success = true
        visibility = VISIBLE
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val centreX = width / 2f
        val centreY = height / 2f
        canvas.drawCircle(centreX, centreY, circleRadius, paint)
        if (angle != 0) {
            canvas.save()
            // The angle is negated, and canvas.rotate turns clockwise for positive values. So
            // setAngle(25) turns the mark 25 degrees counter-clockwise on screen.
            canvas.rotate(-angle.toFloat(), centreX, centreY)
            canvas.drawLine(centreX - circleRadius, centreY, centreX + circleRadius, centreY, paint)
            canvas.restore()
        }
        if (success) {
            // The one paint is switched to a fill at alpha 0x60 (96 of 255) for the overlay. It is
            // then put back to stroke at full alpha, so the next frame's ring and mark are strokes
            // again.
            paint.style = Paint.Style.FILL
            paint.alpha = 0x60
            canvas.drawCircle(centreX, centreY, circleRadius, paint)
            paint.style = Paint.Style.STROKE
            paint.alpha = 0xFF
        }
    }
}
