/*
 * Sealed serializable base; subclasses set instruction from string resources in initializeText.
 */
package com.brisatra.liveness.pub.checks

import android.content.Context
import kotlinx.serialization.Serializable

@Serializable
sealed class LivenessCheck {
    var instruction: String = ""

    internal abstract fun initializeText(context: Context)
}
