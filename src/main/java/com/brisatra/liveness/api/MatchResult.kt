/*
 * Serializable value type pairing a float confidence score with a boolean match verdict.
 */
package com.brisatra.liveness.api

import kotlinx.serialization.Serializable

@Serializable
data class MatchResult(
    val confidence: Float,
    val matches: Boolean,
) {
    companion object
}
