/*
 * Receives CameraX video-save results and turns them into the owner fragment's outcome. Both paths
 * move to the main looper and post false to faceVisible. A successful save first adds the file to
 * the navigator's media list and then runs onSuccessCallback, while an error runs
 * onSkippedCallback.
 */
package liveness.ui

import android.os.Handler
import android.os.Looper

import androidx.camera.core.VideoCapture

import java.io.File

class VideoSaveCallback(
    val file: File?,
    val owner: BaseLivenessFragment,
) : VideoCapture.OnVideoSavedCallback {
    override fun onVideoSaved(outputFileResults: VideoCapture.OutputFileResults) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            ViewModelAccess.getNavigator().mediaFiles.add(file)
            owner.parentLFragment.faceVisible.postValue(false)
            owner.onSuccessCallback?.invoke()
        }
    }

    override fun onError(videoCaptureError: Int, message: String, cause: Throwable?) {
        val handler = Handler(Looper.getMainLooper())
        handler.post {
            owner.parentLFragment.faceVisible.postValue(false)
            owner.onSkippedCallback?.invoke()
        }
    }
}
