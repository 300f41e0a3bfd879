package liveness.ui

/**
 * Shared callback for places that require an action but have nothing to do.
 */
object NoOpCallback : () -> Unit {
    override fun invoke() {
        // no op callback
    }
}
