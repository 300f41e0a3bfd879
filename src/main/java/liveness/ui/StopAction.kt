/*
 * When invoked, switches the nested camera fragment back to preview, if present.
 */
package liveness.ui

internal class StopAction(private val fragment: BaseLivenessFragment) : () -> Unit {
    override operator fun invoke() {
        fragment.parentLFragment?.cameraFragment?.cameraFragment?.startPreview()
    }
}
