/*
 * Holds two image identifiers for a face match request, serialized under the keys image_id_1 and
 * image_id_2.
 */
package com.brisatra.liveness.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FaceMatchRequestData(
  @SerialName("image_id_1")
  val imageId1: String,
  @SerialName("image_id_2")
  val imageId2: String,
)
