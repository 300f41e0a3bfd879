/*
 * Callback interface that receives liveness check results through onResult and failures as a
 * Throwable through onError.
 */
package com.brisatra.liveness.pub

import com.brisatra.liveness.pub.result.LivenessCheckResults

interface LivenessCheckListener {
    fun onResult(results: LivenessCheckResults)

    fun onError(e: Throwable)
}
