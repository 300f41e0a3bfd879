package com.brisatra.liveness.pub.result

import com.brisatra.liveness.pub.checks.LivenessCheck
import kotlinx.serialization.Serializable

/**
 * Represents result of the face matching.
 *
 * @property status overall status of the check.
 * @property confidence confidence of the face match.
 * @property match indicates if the faces match.
 */
@Serializable
public class FaceMatchingCheckResult(
    override val check: LivenessCheck,
    override var status: LivenessCheckStatus,
    public val confidence: Float?,
    public val match: Boolean?
) : LivenessCheckResultBase()
