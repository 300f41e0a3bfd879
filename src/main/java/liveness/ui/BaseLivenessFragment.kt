/*
 * Base for fragments nested inside a LivenessFragment3: it captures that parent once the view
 * exists and holds optional success and skip callbacks. runWhenAttached runs a function now, or
 * defers it until the parent's camera fragment attaches.
 */
package liveness.ui

import android.os.Bundle
import android.view.View

abstract class BaseLivenessFragment : LivenessBaseFragment() {
    lateinit var parentLFragment: LivenessFragment3
    val hostFragmentClass = LivenessFragment3::class

    override fun getHostClass() = this.hostFragmentClass


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the parent is not a LivenessFragment3, and
        // parentLFragment cannot be read before this line runs.
        parentLFragment = parentFragment as LivenessFragment3
    }

    var onSuccessCallback: (() -> Unit)? = null
    var onSkippedCallback: (() -> Unit)? = null

    override fun onStop() {
        super.onStop()
    }

    /**
     * A deferred function replaces any earlier onAttachCallback. If either level of camera
     * fragment is null, the function is silently dropped.
     */
    internal fun runWhenAttached(function: () -> Unit) {
        val cameraFragment = parentLFragment.cameraFragment?.cameraFragment
        when {
            cameraFragment?.context != null -> { // camera fragment is attached
                function()
            }
            cameraFragment != null -> { // run once the camera fragment is attached
                cameraFragment.onAttachCallback = {
                    function()
                }
            }
        }
    }

}
