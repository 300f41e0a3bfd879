// Stand-in for ML Kit face detection (com.google.mlkit.vision.face), which is not served and is a
// model: the detector reports the face that the person in front of the camera shows, which a test or
// try sets in FaceDetection.shownFace, or no face.
package com.google.mlkit.vision.face

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

class Face(
    val headEulerAngleZ: Float = 0f,
    val leftEyeOpenProbability: Float? = null,
    val rightEyeOpenProbability: Float? = null,
)

class FaceDetectorOptions private constructor() {
    class Builder {
        fun setPerformanceMode(performanceMode: Int) = this
        fun setLandmarkMode(landmarkMode: Int) = this
        fun setClassificationMode(classificationMode: Int) = this
        fun build() = FaceDetectorOptions()
    }

    companion object {
        const val PERFORMANCE_MODE_FAST = 1
        const val LANDMARK_MODE_ALL = 2
        const val CLASSIFICATION_MODE_ALL = 2
    }
}

class FaceDetector internal constructor() : Closeable {
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(listOfNotNull(FaceDetection.shownFace))

    override fun close() {}
}

object FaceDetection {
    /**
     * The face in front of the camera, or null when there is none.
     */
    @Volatile
    @JvmStatic
    var shownFace: Face? = null

    @JvmStatic
    fun getClient(options: FaceDetectorOptions): FaceDetector = FaceDetector()
}
