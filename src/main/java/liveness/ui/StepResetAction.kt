/*
 * Disables the nested camera's bind callback if there is one, then passes a StopAction to
 * runWhenAttached.
 */
package liveness.ui

class StepResetAction(private val fragment: BaseLivenessFragment) : () -> Unit {
    override fun invoke() {
        val camera = fragment.parentLFragment.cameraFragment?.cameraFragment
        if (camera != null) {
            camera.onBindCallback = NoOpCallback
        }
        fragment.runWhenAttached(StopAction(fragment))
    }
}
