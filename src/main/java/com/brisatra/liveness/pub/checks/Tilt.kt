/*
 * A Tilt check whose instruction direction follows the sign of faceAngle.
 */
package com.brisatra.liveness.pub.checks

import android.content.Context
import com.brisatra.liveness.R
import kotlinx.serialization.Serializable

@Serializable
data class Tilt(val faceAngle: Int = DEFAULT_FACE_ANGLE) : LivenessCheck() {
    override fun initializeText(context: Context) {
        // Only negative angles, such as the default -15, pick left; zero and positive angles pick
        // right.
        instruction = if (faceAngle < 0) {
            context.getString(R.string.SCREEN_L_BOTTOM_STATE_LEFT)
        } else {
            context.getString(R.string.SCREEN_L_BOTTOM_STATE_RIGHT)
        }
    }
}
