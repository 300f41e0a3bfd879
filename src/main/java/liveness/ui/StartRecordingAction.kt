/*
 * When invoked, creates a video file and records into it through the nested camera fragment's
 * VideoCapture. VideoSaveCallback receives the outcome on the main executor. If no file was
 * created or no video capture is set, the fragment's skipped callback runs instead.
 */
package liveness.ui

import androidx.camera.core.VideoCapture
import androidx.core.content.ContextCompat

internal class StartRecordingAction(private val fragment: BaseLivenessFragment) : () -> Unit {
    override operator fun invoke() {
        val mediaFile = LivenessMediaFiles.createMediaFile(fragment.requireContext(), MediaType.VIDEO)
        val callback = VideoSaveCallback(mediaFile, fragment)
        // If any fragment in this chain is null, nothing happens, not even the skipped callback.
        fragment.parentLFragment?.cameraFragment?.cameraFragment?.run {
            val onSkipped = fragment.onSkippedCallback
            if (mediaFile != null) {
                val options = VideoCapture.OutputFileOptions.Builder(mediaFile).build()
                controlInterface?.faceVisible?.postValue(true)
                val videoCapture = videoCapture
                if (videoCapture != null) {
                    videoCapture.startRecording(
                        options,
                        ContextCompat.getMainExecutor(requireContext()),
                        callback
                    )
                    // Returning here keeps the skipped callback from running once recording has
                    // started.
                    return
                }
            }
            // No file or no video capture: recording is skipped
            onSkipped?.invoke()
        }
    }
}
