package com.brisatra.liveness.pub.result

import com.brisatra.liveness.pub.checks.LivenessCheck
import kotlinx.serialization.Serializable

/**
 * Represents result of a single liveness check.
 */
@Serializable
public open class LivenessCheckResult(
    override val check: LivenessCheck,
    override var status: LivenessCheckStatus
) : LivenessCheckResultBase()
