/*
 * Sealed, serializable base for one check result; each subclass supplies its check and status, and
 * all share an optional result file.
 */
package com.brisatra.liveness.pub.result

import com.brisatra.liveness.pub.checks.LivenessCheck
import com.brisatra.liveness.utils.FileSerializer
import java.io.File
import kotlinx.serialization.Serializable

/***
 * Base class for Liveness check results
 */
@Serializable
sealed class LivenessCheckResultBase {

    abstract val check: LivenessCheck
    /**
     * Declared var so the status can be changed after the result is built.
     */
    abstract var status: LivenessCheckStatus

    @Serializable(FileSerializer::class)
    var resultPath: File? = null
}
