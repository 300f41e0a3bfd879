/*
 * Abstract FrameLayout that works out a circle radius from its current height, so the value
 * changes with every layout.
 */
package liveness.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

abstract class CircleProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val padding: Float
        get() = height / 2F * 0.1F

    /**
     * With height 200, padding is 10 and the radius is 100 - 20 = 80.
     */
    val circleRadius: Float
        get() = getHeight() / 2F - (2 * padding)
}
