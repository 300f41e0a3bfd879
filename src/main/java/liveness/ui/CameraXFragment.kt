package liveness.ui

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.core.VideoCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.google.common.util.concurrent.ListenableFuture
import com.brisatra.liveness.R
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@SuppressLint("ValidFragment")
class CameraXFragment(val controlInterface: LivenessFragment3?) : BaseFragment() {

    /**
     * The framework recreates fragments through this no-argument constructor. An instance built
     * this way has a null controlInterface, and startAnalysis then throws at the non-null
     * assertion.
     */
    constructor() : this(null)

    lateinit var viewFinder: ImageView
    lateinit var cameraXPreview: PreviewView

    var videoCapture: VideoCapture? = null
    var imageCapture: ImageCapture? = null
    lateinit var cameraExecutor: ExecutorService
    lateinit var cameraProvider: ProcessCameraProvider
    var onBindCallback: (() -> Unit)? = null
    var onAttachCallback: (() -> Unit)? = null
    var onSavedCallback: ((outputFile: File) -> Unit)? = null
    var onErrorCallback: (() -> Unit)? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.camerax_connection_fragment_tracking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewFinder = view.findViewById(R.id.fallback_preview_view)
        cameraXPreview = view.findViewById(R.id.preview_view)
        // Each new view gets a new single-thread executor, so the analyzer handles frames one at a
        // time; it is shut down with the view.
        cameraExecutor = Executors.newSingleThreadExecutor()
        viewFinder.visibility = View.INVISIBLE
        cameraXPreview.visibility = View.INVISIBLE
    }

    override fun onDestroyView() {
        cameraExecutor.shutdown()
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        onAttachCallback?.invoke()
    }

    /**
     * Starts the analysis use-case.
     */
    fun startAnalysis() {
        // The listener runs on the main executor, so binding and visibility changes happen on the
        // main thread. requireContext throws if the fragment is not attached.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener(Runnable {
            bindAnalysisUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    /**
     * Starts the preview use-case.
     */
    fun startPreview() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(requireContext())
        cameraProviderFuture.addListener({
            bindPreviewUseCases(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(requireContext()))
    }

    companion object {
        /**
         * Selects the front facing camera.
         */
        @JvmField
        val frontCameraSelector: CameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    }

    /**
     * This method is called as soon as the cameraProvider instance is ready. Now, we choose the camera
     * and bind the use cases (analysis with video capturing).
     */
    private fun bindAnalysisUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // The listener fires only once the future is complete, so get() returns without blocking.
        cameraProvider = cameraProviderFuture.get()

        val videoCaptureBuilder = VideoCapture.Builder().apply {
            // viewFinder must be attached to a window here, because its display is null otherwise.
            setTargetRotation(viewFinder.display.rotation)
            // Just use the default resolution
        }
        videoCaptureBuilder.setCameraSelector(frontCameraSelector)
        videoCapture = videoCaptureBuilder.build()


        val imageAnalysis = ImageAnalysis.Builder()
            .setTargetRotation(viewFinder.display.rotation)
            .build()
            .also { it.setAnalyzer(cameraExecutor, FaceAnalyzer(controlInterface!!, viewFinder)) }

        try {
            // Turn on the viewfinder so that the camera can render some image in it.
            viewFinder.visibility = View.VISIBLE
            cameraXPreview.visibility = View.INVISIBLE
            // Unbind all previous use cases before setting up the new ones.
            cameraProvider.unbindAll()

            // Bind the new use cases.
            cameraProvider.bindToLifecycle(this, frontCameraSelector, videoCapture, imageAnalysis)

            // This runs only after a successful bind. A failure is only logged, so the caller gets
            // no signal.
            onBindCallback?.invoke()
        } catch (e: Exception) {
            Log.e("CameraX", "Use case binding failed", e)
        }
    }

    /**
     * This method is called as soon as the cameraProvider instance is ready. Now, we choose the camera
     * and bind the use cases.
     */
    private fun bindPreviewUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        cameraProvider = cameraProviderFuture.get()

        val preview = Preview.Builder().build()
        preview.setSurfaceProvider(cameraXPreview.surfaceProvider)
        // Capture takes its rotation from the hidden viewFinder, which is on the same display as
        // the preview.
        imageCapture = ImageCapture.Builder().setTargetRotation(viewFinder.display.rotation).build()

        try {
            // Show the preview view instead of the viewfinder.
            viewFinder.visibility = View.INVISIBLE
            cameraXPreview.visibility = View.VISIBLE
            // Unbind all previous use cases before setting up the new ones.
            cameraProvider.unbindAll()

            // Bind the new use cases.
            cameraProvider.bindToLifecycle(this, frontCameraSelector, preview, imageCapture)

            onBindCallback?.invoke()
        } catch (e: Exception) {
            Log.e("CameraX", "Use case binding failed", e)
        }
    }

    /**
     * Takes a photo into a new image file; CaptureCallback hands it to onSavedCallback, or calls
     * onErrorCallback.
     */
    fun captureTakePhoto() {
        val mediaFile = LivenessMediaFiles.createMediaFile(requireContext(), MediaType.IMAGE)
        val capture = imageCapture
        if (mediaFile == null || capture == null) {
            onErrorCallback?.invoke()
            return
        }
        val options = ImageCapture.OutputFileOptions.Builder(mediaFile).build()
        capture.takePicture(options, ContextCompat.getMainExecutor(requireContext()), CaptureCallback(this, mediaFile))
    }

    /**
     * Used to invoke the stop recording in the main executor.
     */
    fun scheduleStopRecording() {
        // This may be called off the main thread, for example from the analyzer executor. The stop
        // and unbind are posted to the main looper, where CameraX binding calls belong.
        Handler(Looper.getMainLooper()).post {
            stopVideoRecording()
        }
    }

    /**
     * This method stops the video recording.
     */
    private fun stopVideoRecording() {
        videoCapture?.stopRecording()
        cameraProvider.unbind(videoCapture)
        videoCapture = null
    }

}
