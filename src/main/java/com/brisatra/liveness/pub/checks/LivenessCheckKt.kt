@file:JvmName("LivenessCheckKt")

package com.brisatra.liveness.pub.checks

private const val DEFAULT_NUMBER_OF_SECONDS = 3.0
/**
 * Same value as Tilt's default faceAngle; negative selects the left instruction.
 */
private const val DEFAULT_FACE_ANGLE = -15
