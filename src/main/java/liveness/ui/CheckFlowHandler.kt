/*
 * Steps through the controller's liveness checks and ends the flow once each has a result. The
 * number of stored results is the cursor: saveCheckResult pairs the check and status at that
 * index, and advance reads it to choose the next check, so checks, statuses and mediaFiles must
 * stay index-aligned. At the end, media files are attached to or dropped from results, the
 * listener gets them and the activity closes. Otherwise the next check's fragment goes into a host
 * fragment.
 */
package liveness.ui

import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.liveness.BrisatraLivenessActivity
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.FaceMatching
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.result.LivenessCheckResult
import com.brisatra.liveness.pub.result.LivenessCheckResultBase
import com.brisatra.liveness.pub.result.LivenessCheckResults
import com.brisatra.liveness.pub.result.LivenessCheckStatus

internal class CheckFlowHandler(val flowController: FragmentNavigator) {
    // region Declarations

    private val results = LivenessCheckResults()

    // endregion Declarations
    fun getResults(): LivenessCheckResults = results

    /**
     * Saves the result of the current check with the status its step recorded, then moves on.
     */
    fun saveCheckResult() {
        val index = results.resultList.size
        // Once every check has a result, further calls add nothing and don't advance.
        if (flowController.checks.size > index) {
            results.resultList.add(LivenessCheckResult(flowController.checks[index], flowController.statuses[index]))
            advance()
        }
    }

    fun advance() {
        val nextCheckIndex = results.resultList.size
        if (nextCheckIndex >= flowController.checks.size) {
            // Results past the end of mediaFiles keep their path. For an index with a file, an
            // Undetermined status deletes both the file and any earlier path and sets both to
            // null. Any other status takes the file as its result path.
            results.resultList.forEachIndexed { i, checkResult ->
                if (i < flowController.mediaFiles.size) {
                    val result = (checkResult as LivenessCheckResultBase)
                    if (result.status != LivenessCheckStatus.Undetermined) {
                        result.resultPath = flowController.mediaFiles[i]
                    } else {
                        flowController.mediaFiles[i]?.delete()
                        flowController.mediaFiles[i] = null
                        result.resultPath?.delete()
                        result.resultPath = null
                    }
                }
            }
            // The files now belong to the results or are gone, so the controller gets a fresh
            // empty list.
            flowController.mediaFiles = arrayListOf()
            BrisatraLiveness.callingListener.onResult(results)
            // The listener hears first. Only a BrisatraLivenessActivity is finished, after its
            // cancel stack is cleared.
            flowController.activity?.let { activity ->
                if (activity is BrisatraLivenessActivity) {
                    flowController.cancelStack.clear()
                    activity.finish()
                }
            }
            return
        }
        val next = flowController.checks[nextCheckIndex]
        val level: LivenessLevel
        // A Tilt with faceAngle -10 gives L1 and one with 10 gives L2. A Tilt with faceAngle 0,
        // like any type not listed, falls to the error branch.
        when {
            next is Tilt && next.faceAngle < 0 -> {
                level = LivenessLevel.L1
            }
            next is Tilt && next.faceAngle > 0 -> {
                level = LivenessLevel.L2
            }
            next is CloseEyes -> {
                level = LivenessLevel.L3
            }
            next is FaceMatching -> {
                level = LivenessLevel.L5
            }
            else -> {
                // The flow stops here without reporting results.
                BrisatraLiveness.callingListener.onError(IllegalStateException("Unknown Liveness Check type"))
                flowController.activity?.let { activity ->
                    if (activity is BrisatraLivenessActivity) {
                        flowController.cancelStack.clear()
                        activity.finish()
                    }
                }
                return
            }
        }
        // newInstance needs a public no-argument constructor on the level's fragment class.
        val transaction = BrisatraFragmentTransaction(level.fragmentClass.java.newInstance(), null, level.name, AnimationDirection.LEFT)
        val hostClass = transaction.childFragment.getHostClass()
        val host = flowController.flowFragment
        var isNewParent = false
        // The child names the host class it needs. A host of another class, or no host, is
        // replaced and shown with the transaction's animation.
        if (host == null || host::class != hostClass) {
            val newHostFragment = hostClass.java.newInstance()
            flowController.showFragment(newHostFragment, transaction.animation)
            flowController.flowFragment = newHostFragment
            isNewParent = true
        }
        flowController.flowFragment?.let {
            if (it.isAdded) {
                val childFragmentTransaction = it.childFragmentManager.beginTransaction()
                // A new host has already animated in, so the child is swapped in without a second
                // animation.
                if (!isNewParent) {
                    FragmentAnimations.applyAnimations(childFragmentTransaction, transaction.animation)
                }
                val childFragment = transaction.childFragment
                childFragmentTransaction.replace(it.getContainerId(), childFragment)
                childFragmentTransaction.commit()
            } else {
                // The host isn't added yet, so the child can't be committed now and the
                // transaction is kept on the host as pending.
                it.pendingTransaction = transaction
            }
        }
    }
}
