package com.brisatra.liveness.pub.critical

import com.brisatra.core.pub.exceptions.CriticalException

/**
 * Indicates that liveness checks are not available on the device.
 */
public class LivenessChecksNotAvailableException : CriticalException() {
    /**
     * Fixed text, the same for every instance; names both device requirements.
     */
    override val message: String =
        "Liveness Checks not available. Google Play services and Android 4.3 or newer are required."
}
