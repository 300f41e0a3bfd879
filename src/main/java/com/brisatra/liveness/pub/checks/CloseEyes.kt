/*
 * Defines a serializable close-eyes liveness check whose instruction text is built from a
 * localized template and its seconds value.
 */
package com.brisatra.liveness.pub.checks

import android.content.Context
import com.brisatra.liveness.R
import kotlinx.serialization.Serializable
import kotlin.math.roundToInt

@Serializable
public data class CloseEyes(
    val numberOfSeconds: Double = DEFAULT_NUMBER_OF_SECONDS,
) : LivenessCheck() {

    /**
     * Initializes the check with suitable instructions.
     **/
    override fun initializeText(context: Context) {
        val template = context.getString(R.string.SCREEN_L_BOTTOM_STATE_CLOSE_EYES)
        // Turns a %f placeholder into %.0f so the seconds print without decimals.
        val countdown = template.replace("%f", "%.0f")
        // Rounds first, so 2.6 seconds shows as 3.
        instruction = String.format(countdown, numberOfSeconds.roundToInt().toDouble())
    }
}
