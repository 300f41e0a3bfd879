/*
 * Base for steps that wait for a head tilt. It finds the current check and, for a Tilt, prepares
 * the status circle and calls onTiltDetected when the face roll passes the target.
 */
package liveness.ui

import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.Tilt
import kotlin.math.roundToInt

abstract class TiltCheckStep : BaseLivenessFragment() {
    abstract fun onTiltDetected()

    fun startTiltWatch() {
        var triggered = false
        // The current check's index equals the number of recorded results, so two results select
        // checks[2].
        val stepIndex = BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.size

        var tiltValue = 0
        val currentCheck = ViewModelAccess.getNavigator().checks[stepIndex]
        if (currentCheck is Tilt) {
            tiltValue = currentCheck.faceAngle
            parentLFragment.binding.statusCircle.setAngle(tiltValue)
            parentLFragment.showCircleDelayed()
        }

        parentLFragment.firstFace.observe(this) { face ->
            if (currentCheck is Tilt) {
                // A missing face or angle counts as 0, which never passes a nonzero target.
                val z = face?.headEulerAngleZ?.roundToInt() ?: 0
                // Fires only once, when the head passes the target angle in its direction
                if (!triggered && tiltValue > 0 && -z < -tiltValue) {
                    triggered = true
                    onTiltDetected()
                } else if (!triggered && tiltValue < 0 && z < tiltValue) {
                    triggered = true
                    onTiltDetected()
                }
            }
        }
    }
}
