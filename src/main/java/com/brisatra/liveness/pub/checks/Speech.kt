/*
 * A Speech check pairs the words to be spoken with their locale; initializeText sets the spoken
 * prompt and supplies default words when none were given.
 */
package com.brisatra.liveness.pub.checks

import android.content.Context
import com.brisatra.liveness.R
import java.util.Locale
import kotlinx.serialization.Serializable

@Serializable
class Speech(
    var speechRequirement: String,
    @Serializable(with = LocaleSerializer::class)
    val locale: Locale
) : LivenessCheck() {
    override fun initializeText(context: Context) {
        instruction = context.getString(R.string.SCREEN_L_BOTTOM_STATE_SPEECH)
        // Only an empty requirement is replaced by the resource's default words; a supplied
        // requirement is kept as is.
        if (speechRequirement.isEmpty()) {
            speechRequirement = context.getString(R.string.SCREEN_L_BOTTOM_BODY_SPEECH_WORDS)
        }
    }
}
