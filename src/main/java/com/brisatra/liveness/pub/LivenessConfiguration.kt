package com.brisatra.liveness.pub

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so LivenessConfiguration() shows both buttons, and all fields stay
 * mutable.
 */
@Serializable
data class LivenessConfiguration(
    /**
     * Show a dismiss button in the UI
     */
    var showDismissButton: Boolean = true,

    /**
     * Show a skip button in the UI, for skipping a challenge
     */
    var showSkipButton: Boolean = true,

    /**
     * A custom title to show on the "skip current challenge"-button
     */
    var customSkipButtonTitle: String? = null,
) {
    companion object
}
