/*
 * CameraX analyzer that sends one frame at a time to ML Kit face detection and shows the other
 * frames in a preview view. analyze sets the processing flag before detection starts, and the
 * detector's success or failure listener clears it. While the flag is set, frames go to
 * processFrame, which rotates them and draws them on the UI thread. Detected faces are posted to
 * the fragment's faceList, and frames sent to detection are not drawn.
 */
package liveness.ui

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.media.Image
import android.widget.ImageView
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.face.FaceDetection
import com.google.mlkit.vision.face.FaceDetectorOptions
import com.brisatra.core.extensions.rotate

class FaceAnalyzer(private val fragment: LivenessFragment3, private val previewView: ImageView?) : ImageAnalysis.Analyzer {

    companion object {
        private fun showFrame(instance: ImageView, bitmap: Bitmap, resultImage: Image, image: ImageProxy) {
            instance.setImageBitmap(bitmap)
            resultImage.close()
            image.close()
        }
    }

    /**
     * Indicates whether ML Kit is already processing an image
     */
    private var processing = false

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(image: ImageProxy) {
        image.image?.let { resultImage ->
            if (processing) {
                processFrame(resultImage, image)
                return
            } else {
                processing = true
            }

            val rotationDegrees = image.imageInfo.rotationDegrees
            // The bitmap is left unrotated, and the rotation goes to ML Kit along with it.
            val inputImage = InputImage.fromBitmap(resultImage.toBitmap(), rotationDegrees)

            detectFaces(inputImage)
            // Detection works from the bitmap, so the frame is closed right away and CameraX can
            // deliver the next one.
            resultImage.close()
            image.close()
        }
    }

    fun processFrame(resultImage: Image, image: ImageProxy) {
        val bitmap = resultImage.toBitmap().rotate(image.imageInfo.rotationDegrees.toFloat(), true)
        // Without a preview view or an activity the frame is closed at once, so the next one comes.
        previewView?.let { view ->
            fragment.activity?.runOnUiThread {
                // The frame stays open until the bitmap is set on the view.
                showFrame(view, bitmap, resultImage, image)
            }
        } ?: run {
            resultImage.close()
            image.close()
        }
    }

    fun detectFaces(image: InputImage) {
        // Fast mode, plus classification for the eye-open probabilities and all landmarks. A new
        // client is built for every detected frame and closed once its detection completes.
        val options = FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_ALL)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .build()
        val faceDetector = FaceDetection.getClient(options)
        faceDetector.process(image)
                .addOnSuccessListener { faces ->
                    fragment.faceList.postValue(faces)
                    processing = false
                }
                .addOnFailureListener { e ->
                    onDetectionFailed(e)
                }
                .addOnCompleteListener { faceDetector.close() }
    }

    private fun onDetectionFailed(e: Exception) {
        // Only the flag is cleared. No list is posted, so observers keep the last one.
        processing = false
    }

}
