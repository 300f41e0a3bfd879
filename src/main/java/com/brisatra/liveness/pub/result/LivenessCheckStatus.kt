/*
 * Outcome states a single liveness check result can report.
 */
package com.brisatra.liveness.pub.result

enum class LivenessCheckStatus {

    Success,
    Undetermined,
    Skipped,
    Failed
}
