package liveness.ui

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import java.io.File

/**
 * Our custom image capture callback that invokes the corresponding callback of the CameraXFragment.
 */
class CaptureCallback(val fragment: CameraXFragment, private val outputFile: File) : ImageCapture.OnImageSavedCallback {
    override fun onError(exc: ImageCaptureException) {
        fragment.onErrorCallback?.invoke()
    }

    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
        // This reports the file given at construction and ignores output, so it must be the file
        // the capture writes to.
        fragment.onSavedCallback?.invoke(outputFile)
    }
}
