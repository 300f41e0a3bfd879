// Stand-in for the core SDK's exceptions (com.brisatra.core.pub.exceptions), which are not served.
package com.brisatra.core.pub.exceptions

/**
 * An error that stops the flow.
 */
open class CriticalException : Exception()

/**
 * The SDK has no valid licence.
 */
class LicenseNotValidException : CriticalException() {
    override val message: String = "The licence is not valid, so the liveness check cannot start."
}
