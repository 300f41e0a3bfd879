// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): the camera is a device.
// While an ImageAnalysis is bound, plain grey YUV frames reach its analyzer on its executor, a new one
// once the last is closed, none once that executor is shut down; `scene` is the picture in front of
// the camera that a photo shows, which a test or try may set. Use cases are unbound when their
// lifecycle owner is destroyed.
package androidx.camera.lifecycle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import android.os.SystemClock
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.core.UseCase
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.RejectedExecutionException
import kotlin.concurrent.thread

class ProcessCameraProvider private constructor() {
    private val bound = CopyOnWriteArrayList<UseCase>()

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?) {
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbindAll()
        })
        for (useCase in useCases.filterNotNull()) {
            bound.add(useCase)
            if (useCase is ImageAnalysis) {
                thread(isDaemon = true, name = "camera stand-in frames") { deliverFrames(useCase) }
            }
        }
    }

    fun unbind(vararg useCases: UseCase?) {
        useCases.forEach { bound.remove(it) }
    }

    fun unbindAll() {
        bound.clear()
    }

    private fun deliverFrames(analysis: ImageAnalysis) {
        var last: Frame? = null
        while (analysis in bound) {
            val executor = analysis.executor
            val analyzer = analysis.analyzer
            if (executor != null && analyzer != null && last?.closed != false) {
                val frame = Frame()
                last = frame
                try {
                    executor.execute { analyzer.analyze(frame) }
                } catch (e: RejectedExecutionException) {
                    return // the analyzer's executor is shut down: no more frames for it
                }
            }
            Thread.sleep(FRAME_MILLIS)
        }
    }

    private class Frame : ImageProxy {
        @Volatile
        var closed = false
        override val image: Image = GreyImage()
        override val imageInfo = object : ImageInfo {
            override val rotationDegrees = 0
        }

        override fun close() {
            closed = true
        }
    }

    private class GreyImage : Image() {
        private val planes = arrayOf(plane(WIDTH * HEIGHT, WIDTH), plane(WIDTH * HEIGHT / 4, WIDTH / 2), plane(WIDTH * HEIGHT / 4, WIDTH / 2))
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = WIDTH
        override fun getHeight() = HEIGHT
        override fun getTimestamp() = SystemClock.elapsedRealtimeNanos()
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes(): Array<Plane> = planes
        override fun close() {}

        private fun plane(size: Int, rowStride: Int): Plane = object : Plane() {
            override fun getRowStride() = rowStride
            override fun getPixelStride() = 1
            override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(ByteArray(size) { 128.toByte() })
        }
    }

    companion object {
        private const val WIDTH = 64
        private const val HEIGHT = 48
        private const val FRAME_MILLIS = 50L
        private val instance = ProcessCameraProvider()

        /**
         * The picture in front of the camera: what a photo shows. Plain grey unless set.
         */
        @Volatile
        @JvmStatic
        var scene: Bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
