// Stand-in for CameraX's use cases (androidx.camera.core): the served CameraX no longer has the
// VideoCapture that the library calls, and the camera is a device. Only the members the library calls
// are here. A recording writes its file when stopped and a photo is the picture the camera shows
// (ProcessCameraProvider.scene); every callback runs on the executor it was given.
package androidx.camera.core

import android.graphics.Bitmap
import android.media.Image
import android.net.Uri
import android.os.SystemClock
import androidx.camera.lifecycle.ProcessCameraProvider
import java.io.File
import java.io.IOException
import java.util.concurrent.Executor

abstract class UseCase

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_FRONT_CAMERA = CameraSelector()
    }
}

class Preview private constructor() : UseCase() {
    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider = provider
    }

    interface SurfaceProvider

    class Builder {
        fun build() = Preview()
    }
}

interface ImageInfo {
    val rotationDegrees: Int
}

interface ImageProxy : AutoCloseable {
    val image: Image?
    val imageInfo: ImageInfo
    override fun close()
}

class ImageAnalysis private constructor() : UseCase() {
    @Volatile
    internal var executor: Executor? = null
    @Volatile
    internal var analyzer: Analyzer? = null

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
    }

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageAnalysis()
    }
}

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor() : UseCase() {
    /**
     * Writes the picture the camera shows to the options' file as JPEG.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        try {
            options.file.outputStream().use { ProcessCameraProvider.scene.compress(Bitmap.CompressFormat.JPEG, 95, it) }
            executor.execute { callback.onImageSaved(OutputFileResults(Uri.fromFile(options.file))) }
        } catch (e: IOException) {
            executor.execute { callback.onError(ImageCaptureException("The photo could not be saved", e)) }
        }
    }

    class OutputFileOptions(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(output: OutputFileResults)
        fun onError(exc: ImageCaptureException)
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageCapture()
    }
}

class VideoCapture private constructor() : UseCase() {
    private class Recording(val file: File, val executor: Executor, val callback: OnVideoSavedCallback, val startedAt: Long)

    private var recording: Recording? = null

    fun startRecording(options: OutputFileOptions, executor: Executor, callback: OnVideoSavedCallback) {
        recording = Recording(options.file, executor, callback, SystemClock.elapsedRealtime())
    }

    /**
     * Ends the recording: its file is written, then the callback hears of it.
     */
    fun stopRecording() {
        val current = recording ?: return
        recording = null
        try {
            val millis = SystemClock.elapsedRealtime() - current.startedAt
            current.file.writeText("camera stand-in recording, $millis ms\n")
            current.executor.execute { current.callback.onVideoSaved(OutputFileResults(Uri.fromFile(current.file))) }
        } catch (e: IOException) {
            current.executor.execute { current.callback.onError(ERROR_FILE_IO, "The video could not be saved", e) }
        }
    }

    class OutputFileOptions(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnVideoSavedCallback {
        fun onVideoSaved(outputFileResults: OutputFileResults)
        fun onError(videoCaptureError: Int, message: String, cause: Throwable?)
    }

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setCameraSelector(cameraSelector: CameraSelector) = this
        fun build() = VideoCapture()
    }

    companion object {
        const val ERROR_FILE_IO = 1
    }
}
