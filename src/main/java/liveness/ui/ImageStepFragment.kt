/*
 * Runs a tilt-based liveness step on top of TiltCheckStep, with a delayed, configurable skip
 * button. Success and skip callbacks record a status on the view model and then invoke its
 * callback. Once the camera is ready the challenge starts, followed by the tilt watch. A detected
 * tilt shows positive feedback and, after delayMillis, schedules the recording to stop.
 */
package liveness.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.brisatra.liveness.R
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.result.LivenessCheckStatus

class ImageStepFragment : TiltCheckStep() {

    lateinit var viewModel: BaseViewModel
    lateinit var binding: NegativeButtonPanelBinding
    
    /**
     * Re-checks attachment and configuration because it runs only after
     * parentLFragment.delayMillis.
     */
    private fun revealSkipButtonDelayed() {
        if (!isDetached && BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces the success callback with one that skips recording Success, so Skipped stays as the
     * recorded status.
     */
    fun onSkipClicked(view: View?) {
        onSuccessCallback = { viewModel.invokeCallback() }
        onSkippedCallback = null
        parentLFragment.cameraFragment?.cameraFragment?.scheduleStopRecording()
        viewModel.recordStatus(LivenessCheckStatus.Skipped)
        parentLFragment.vibrate()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = NegativeButtonPanelBinding.inflate(inflater, container, false)
        
        val customSkipButtonTitle = BrisatraLiveness.configuration.customSkipButtonTitle
        if (customSkipButtonTitle != null) {
            binding.negativeButton.text = customSkipButtonTitle
        }
        
        // INVISIBLE keeps the button's space in the layout.
        if (!BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.INVISIBLE
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, BrisatraLiveness.viewModelFactory).get(BaseViewModel::class.java)
        
        Handler().postDelayed({ revealSkipButtonDelayed() }, parentLFragment.delayMillis)
        binding.negativeButton.setOnClickListener { onSkipClicked(it) }
        
        // Inherited callback slots; onSkipClicked overwrites both of them.
        onSuccessCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Success)
            viewModel.invokeCallback()
        }
        onSkippedCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Skipped)
            viewModel.invokeCallback()
        }

        // Start right away if the camera is ready, otherwise once it becomes ready
        val startChallenge = ChallengeStarter(this)
        val camera = parentLFragment.cameraFragment
        if (camera?.cameraFragment != null) {
            startChallenge()
        } else {
            camera?.onReadyCallback = { startChallenge() }
        }
        
        // The tilt watch starts only after the callbacks are set, so any reaction to a tilt
        // already has them in place.
        startTiltWatch()
    }
    
    /**
     * Overrides the TiltCheckStep hook by giving haptic and colour feedback immediately.
     */
    override fun onTiltDetected() {
        parentLFragment.vibrate()
        parentLFragment.binding.statusCircle.setColor(R.color.BrisatraPositiveColor)
        parentLFragment.binding.statusCircle.showSuccessIndicator()
        // Waiting delayMillis keeps the success indicator visible before the stop of recording is
        // scheduled.
        Handler().postDelayed({ cancelFaceCheck() }, parentLFragment.delayMillis)
    }
    
    private fun cancelFaceCheck() {
        parentLFragment.cameraFragment?.cameraFragment?.scheduleStopRecording()
    }
}
