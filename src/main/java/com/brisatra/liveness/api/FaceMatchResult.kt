/*
 * Holds a face match outcome where only status is required, while message and result default to
 * null when absent.
 */
package com.brisatra.liveness.api

import kotlinx.serialization.Serializable

@Serializable
data class FaceMatchResult(
  val message: String? = null,
  val status: String,
  val result: MatchResult? = null,
)
