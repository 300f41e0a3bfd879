@file:JvmName("LivenessCheckKt")

package com.brisatra.liveness.pub.checks

internal const val DEFAULT_NUMBER_OF_SECONDS = 3.0
/**
 * Tilt's default faceAngle; negative selects the left instruction.
 */
internal const val DEFAULT_FACE_ANGLE = -15
