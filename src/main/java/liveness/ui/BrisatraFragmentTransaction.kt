/*
 * Holds one child fragment with an optional callback, a string tag and an animation direction as a
 * value type.
 */
package liveness.ui

import com.brisatra.core.flow.controller.AnimationDirection

internal data class BrisatraFragmentTransaction(
    val childFragment: LivenessBaseFragment,
    val flowFinishedAction: (() -> Unit)?,
    val tag: String,
    val animation: AnimationDirection
)
