package liveness.ui

/**
 * Starts a step's challenge: recording begins once the camera has bound its use cases, and frame
 * analysis starts when the camera fragment is attached.
 */
internal class ChallengeStarter(private val fragment: BaseLivenessFragment) : () -> Unit {
    override fun invoke() {
        val camera = fragment.parentLFragment.cameraFragment?.cameraFragment
        if (camera != null) {
            camera.onBindCallback = StartRecordingAction(fragment)
        }
        fragment.runWhenAttached(CallbackInvoker(camera))
    }
}
