/*
 * Gives the label of a labelled action pair and ignores the action.
 */
package liveness.ui

import kotlin.Pair

internal object PairLabelSelector : (Pair<String, () -> Unit>) -> CharSequence {
    override fun invoke(it: Pair<String, () -> Unit>): CharSequence {
        return it.first
    }
}
