/*
 * Maps a labelled action pair to its label string, leaving the action unused.
 */
package liveness.ui

import kotlin.Pair

internal object StackLabelSelector : (Pair<String, () -> Unit>) -> CharSequence {
    override fun invoke(it: Pair<String, () -> Unit>): CharSequence {
        return it.first
    }
}
