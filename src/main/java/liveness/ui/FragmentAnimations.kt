/*
 * Sets the four custom animations of a fragment transaction from an animation direction. LEFT and
 * RIGHT are mirrored horizontal slides, UP and DOWN use vertical slide resources, and any other
 * direction leaves the transaction unchanged.
 */
package liveness.ui

import androidx.fragment.app.FragmentTransaction
import com.brisatra.core.R
import com.brisatra.core.flow.controller.AnimationDirection

internal object FragmentAnimations {
    private val enterFromLeft = R.anim.enter_from_left
    private val exitToLeft = R.anim.exit_to_left
    private val enterFromRight = R.anim.enter_from_right
    private val exitToRight = R.anim.exit_to_right
    private val slideInUp = R.anim.slide_in_up
    private val slideInDown = R.anim.slide_in_down
    private val slideOutDown = R.anim.slide_out_down

    /**
     * Must run before replace or add on the same transaction, because custom animations apply only
     * to operations added after them.
     */
    fun applyAnimations(transaction: FragmentTransaction, direction: AnimationDirection) {
        when (direction) {
            // The arguments are enter, exit, pop enter and pop exit: the new fragment comes in
            // from the right, and popping back reverses the motion.
            AnimationDirection.LEFT -> transaction.setCustomAnimations(
                enterFromRight,
                exitToLeft,
                enterFromLeft,
                exitToRight
            )
            AnimationDirection.RIGHT -> transaction.setCustomAnimations(
                enterFromLeft,
                exitToRight,
                enterFromRight,
                exitToLeft
            )
            AnimationDirection.UP -> transaction.setCustomAnimations(
                slideInUp,
                slideInDown,
                slideOutDown,
                slideInDown
            )
            AnimationDirection.DOWN -> transaction.setCustomAnimations(
                slideOutDown,
                slideInDown,
                slideInUp,
                slideInDown
            )
            else -> {}
        }
    }
}
