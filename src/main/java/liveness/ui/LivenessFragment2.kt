/*
 * Runs the capture step of a liveness check, with a shutter button and an optional, delayed skip
 * button over the parent fragment's camera preview. A shutter tap asks the parent's nested camera
 * fragment to take a photo. The saved file is then rotated by its EXIF orientation and passed to
 * FaceMatchViewModel for face matching. The livenessCheckStatus LiveData feeds onStateChanged,
 * which records a LivenessCheckStatus for each state and then calls invokeCallback, while skips
 * and camera errors record Skipped directly.
 */
package liveness.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.viewModels
import com.brisatra.core.extensions.rotate
import com.brisatra.core.pub.Brisatra
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.result.LivenessCheckStatus

class LivenessFragment2 : BaseLivenessFragment() {

    /**
     * The factory comes from ViewModelFactoryLookup, which reads BrisatraLiveness.viewModelFactory
     * when the view model is first created.
     */
    private val viewModel by viewModels<FaceMatchViewModel>(factoryProducer = ViewModelFactoryLookup)

    lateinit var binding: CameraControlsBinding

    private fun showSkipButtonIfAllowed() {
        // isDetached guards this delayed call, which can run after the fragment has left its
        // activity.
        if (!isDetached && BrisatraLiveness.configuration.showSkipButton) {
            binding.cancelButton.visibility = View.VISIBLE
        }
    }

    private fun onSkipClicked(view: View) {
        onSkippedCallback = null
        viewModel.recordStatus(
            LivenessCheckStatus.Skipped
        )
        parentLFragment.vibrate()
        viewModel.invokeCallback()
    }

    private fun onCaptureClicked(view: View) {
        val fragment = parentLFragment.cameraFragment?.cameraFragment
        // Both buttons are disabled before capture, so neither a second shutter tap nor a skip can
        // start while the photo is pending.
        binding.cancelButton.isEnabled = false
        view.isEnabled = false
        // When the photo is saved, the camera is unbound and the file is added to the navigator's
        // media list. The bitmap is then decoded and rotated by the EXIF rotationDegrees, for
        // example 90 for a photo stored sideways, before face matching starts.
        fragment?.onSavedCallback = {
            fragment?.cameraProvider?.unbindAll()
            ViewModelAccess.getNavigator().mediaFiles.add(it)
            val exifInterface = it.inputStream().use { stream -> ExifInterface(stream) }
            val bitmap = BitmapFactory.decodeFile(it.path)
            val rotated = bitmap.rotate(exifInterface.rotationDegrees)
            viewModel.executeFaceMatch(rotated)
        }
        // A capture error is recorded as Skipped, not Failed, and ends the check through
        // invokeCallback.
        fragment?.onErrorCallback = {
            viewModel.recordStatus(
                LivenessCheckStatus.Skipped
            )
            viewModel.invokeCallback()
        }
        fragment?.captureTakePhoto()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = CameraControlsBinding.inflate(inflater, container, false)
        val customSkipButtonTitle = BrisatraLiveness.configuration.customSkipButtonTitle
        if (customSkipButtonTitle != null) {
            binding.cancelButton.text = customSkipButtonTitle
        }
        if (!BrisatraLiveness.configuration.showSkipButton) {
            binding.cancelButton.visibility = View.INVISIBLE
        }
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        parentLFragment.binding.statusCircle.visibility = View.INVISIBLE
        // show the skip button after a delay
        Handler().postDelayed(
            { showSkipButtonIfAllowed() },
            parentLFragment.delayMillis
        )
        binding.cancelButton.setOnClickListener(this::onSkipClicked)

        //observe state
        observeState()

        // Inside with, binding resolves to the parent fragment's binding, so this hides the
        // parent's rotation line and not a view in CameraControlsBinding.
        with(parentLFragment) {
            binding.rotationLine.visibility = View.INVISIBLE
            binding.rotationLine.invalidate()
        }
        parentLFragment.binding.statusCircle.setAngle(0)
        binding.shutterButton.setOnClickListener(this::onCaptureClicked)

        // StepResetAction runs at once if the nested camera fragment already exists; otherwise it
        // waits for that fragment's onReadyCallback.
        val runnable = StepResetAction(this)
        parentLFragment.cameraFragment?.apply {
            if (cameraFragment != null) {
                runnable()
            } else {
                onReadyCallback = { runnable() }
            }
        }
    }

    /**
     * A null or unlisted state does nothing.
     */
    private fun onStateChanged(state: FaceMatchViewModel.FaceMatchState?) {
        when (state) {
            FaceMatchViewModel.FaceMatchState.STARTED -> {
                parentLFragment.binding.progressBar.visibility = View.VISIBLE
            }
            // Records Success without hiding the loading view, unlike COMPLETED and FAILED.
            FaceMatchViewModel.FaceMatchState.SUCCEEDED -> {
                viewModel.recordStatus(
                    LivenessCheckStatus.Success
                )
                viewModel.invokeCallback()
            }
            FaceMatchViewModel.FaceMatchState.COMPLETED -> {
                parentLFragment.binding.progressBar.visibility = View.GONE
                val faceMatchResult = viewModel.faceMatchResult
                // Success needs both a result object and a non-null result inside it. For example,
                // a result carrying only a message has that message logged and is recorded as
                // Failed.
                if (faceMatchResult != null && faceMatchResult.result != null) {
                    viewModel.recordStatus(
                        LivenessCheckStatus.Success
                    )
                } else {
                    viewModel.faceMatchResult?.message?.let {
                        Brisatra.logger?.log(
                            it
                        )
                    }
                    viewModel.recordStatus(
                        LivenessCheckStatus.Failed
                    )
                }
                viewModel.invokeCallback()
            }
            FaceMatchViewModel.FaceMatchState.FAILED -> {
                parentLFragment.binding.progressBar.visibility = View.GONE
                viewModel.recordStatus(
                    LivenessCheckStatus.Failed
                )
                viewModel.invokeCallback()
            }
            else -> {}
        }
    }

    /**
     * Because the observer is tied to viewLifecycleOwner, LiveData stops delivering states to it
     * once the view is destroyed.
     */
    private fun observeState() = viewModel.livenessCheckStatus.observe(
        viewLifecycleOwner,
        this::onStateChanged
    )

}
