/*
 * When invoked, starts analysis on the camera fragment if one was given.
 */
package liveness.ui

internal class CallbackInvoker(private val fragment: CameraXFragment?) : () -> Unit {
    override operator fun invoke() {
        fragment?.startAnalysis()
    }
}
