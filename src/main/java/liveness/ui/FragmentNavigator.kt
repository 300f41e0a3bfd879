/*
 * Holds navigation state shared by the liveness screens: the host activity, a stack of labelled
 * cancel actions, and lists of checks, media files and statuses. Cancelling makes sure a default
 * action is on the stack and then runs whichever action is on top. Showing a fragment replaces the
 * container content and runs the transaction at once.
 */
package liveness.ui

import androidx.fragment.app.FragmentActivity
import com.brisatra.core.R
import com.brisatra.core.flow.controller.AnimationDirection
import com.brisatra.liveness.BrisatraLivenessActivity
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.LivenessCheck
import com.brisatra.liveness.pub.result.LivenessCheckStatus
import java.io.File
import java.util.Stack

internal class FragmentNavigator {

    var activity: FragmentActivity? = null
    var flowFragment: ChildFragmentHost? = null
    val cancelStack = Stack<Pair<String, () -> Unit>>()
    val checks = arrayListOf<LivenessCheck>()
    var mediaFiles = arrayListOf<File?>()
    val statuses = arrayListOf<LivenessCheckStatus>()

    fun cancel() {
        // The action only works when the activity is a BrisatraLivenessActivity. Other hosts are
        // left as they are.
        val action: () -> Unit = {
            val current = activity
            if (current is BrisatraLivenessActivity) {
                BrisatraLiveness.clear(current)
                cancelStack.clear()
                current.finish()
            }
        }
        // The default action is not pushed again if it is already on top. If an action with
        // another label is on top, that action runs instead.
        if (cancelStack.isEmpty() || cancelStack.peek()?.first != "cancelBrisatra") {
            cancelStack.push(Pair("cancelBrisatra", action))
        }
        requestCancel()
    }

    /**
     * Runs the cancel action on top of the stack.
     */
    fun requestCancel() {
        // An action must already be on the stack, because peek on an empty Stack throws
        // EmptyStackException.
        cancelStack.peek().second()
    }

    fun showFragment(
        flowFragment: ChildFragmentHost,
        direction: AnimationDirection,
    ) {

        val transaction = activity?.supportFragmentManager?.beginTransaction()
        transaction?.apply {
            FragmentAnimations.applyAnimations(this, direction)
            replace(R.id.fragmentContainer, flowFragment)
            commit()
        }
        // Applies the replace right away instead of waiting. With a null activity, nothing
        // happens.
        activity?.supportFragmentManager?.executePendingTransactions()
    }
}
