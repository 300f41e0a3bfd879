/*
 * Holds a list of check results and reduces it to a pass verdict and a success ratio.
 */
package com.brisatra.liveness.pub.result

import kotlinx.serialization.Serializable

@Serializable
class LivenessCheckResults {

    var resultList: MutableList<LivenessCheckResultBase> = ArrayList()


    /**
     * Undetermined counts as passing, so only Skipped or Failed makes this false; an empty list
     * returns true.
     */
    fun getAllChecksPassed(): Boolean {
        return resultList.all {
            it.status == LivenessCheckStatus.Success || it.status == LivenessCheckStatus.Undetermined
        }
    }


    fun getSuccessRatio(): Float {
        val successCount = resultList.filter {
            it.status == LivenessCheckStatus.Success
        }.size.toFloat()

        // An empty list returns 0 instead of dividing by zero; 3 Success out of 4 results gives
        // 0.75.
        return if (resultList.isNotEmpty()) successCount / resultList.size else 0f
    }
}
