/*
 * Skip step of the liveness flow: it builds its view from a layout whose required children are
 * checked, shows a configurable skip button, and records Success or Skipped through a
 * BaseViewModel. Skipping stops any camera recording, records Skipped and replaces the callbacks.
 * A detected tilt shows a success indicator and stops recording after parentLFragment.delayMillis.
 * The challenge starts once the nested camera fragment exists, either at once or from its ready
 * callback.
 */
package liveness.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.liveness.R
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.result.LivenessCheckStatus

class SkipLivenessFragment: TiltCheckStep() {
    lateinit var binding: NegativeButtonBinding

    lateinit var viewModel: BaseViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = inflater.inflate(R.layout.liveness_fragment_l1, container, false)

        val frameLayoutImage = ViewBindings.findChildViewById<FrameLayout>(rootView, R.id.frameLayoutImage)
        val imageView6 = ViewBindings.findChildViewById<ImageView>(rootView, R.id.imageView6)
        val imageView7 = ViewBindings.findChildViewById<ImageView>(rootView, R.id.imageView7)

        // When several views are missing, only the first in this order is reported, so fixing one
        // can reveal the next.
        if (frameLayoutImage == null || imageView6 == null || imageView7 == null
        ) {
            val missingId: Int
            if (frameLayoutImage == null) {
                missingId = R.id.frameLayoutImage
            } else if (imageView6 == null) {
                missingId = R.id.imageView6
            } else {
                missingId = R.id.imageView7
            }
            throw NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(missingId))
        }


        val negativeButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(rootView, R.id.skip_button)
        val textView7 = ViewBindings.findChildViewById<TextView>(rootView, R.id.textView7)


        if (negativeButton == null || textView7 == null) {
            val missingId: Int
            if (negativeButton == null) {
                missingId = R.id.skip_button
            } else {
                missingId = R.id.textView7
            }
            throw NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(missingId))
        }

        // The layout root must be a ConstraintLayout, or this cast throws ClassCastException.
        binding = NegativeButtonBinding(rootView as ConstraintLayout, negativeButton)

        // Apply the custom skip button title if it is provided in the SDK configuration
        BrisatraLiveness.configuration.customSkipButtonTitle?.let { binding.negativeButton.text = it }

        // INVISIBLE rather than GONE keeps the button's layout space. The delayed reveal below
        // checks this flag too, so the button stays hidden.
        if (!BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.INVISIBLE
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Initialize ViewModel using the provided factory
        viewModel = ViewModelProvider(this, BrisatraLiveness.viewModelFactory).get(BaseViewModel::class.java)

        // Show skip button with a delay
        Handler().postDelayed({
            // Runs after parentLFragment.delayMillis. isDetached skips the reveal if the fragment
            // was detached in the meantime, and the flag is read again when the delay ends.
            if (!isDetached &&
                BrisatraLiveness.configuration.showSkipButton) {
                binding.negativeButton.visibility =
                    View.VISIBLE
            }
        }, parentLFragment.delayMillis)

        // Set up click listener for the skip button
        binding.negativeButton.setOnClickListener {
            // This runs only on click, after the defaults below were set, so it overrides them.
            // Skipped is recorded right here, so the new success callback only invokes the view
            // model callback and the skipped callback is cleared.
            onSuccessCallback = {
                viewModel.invokeCallback()
            }
            onSkippedCallback = null

            // Recording stops only when both the camera fragment and its inner camera fragment
            // exist.
            parentLFragment.cameraFragment?.let {
                it.cameraFragment?.scheduleStopRecording()
            }
            viewModel.recordStatus(LivenessCheckStatus.Skipped)

            parentLFragment.vibrate()
        }

        // Defaults for the normal path: each callback records its status and then invokes the view
        // model callback.
        onSuccessCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Success)
            viewModel.invokeCallback()
        }
        onSkippedCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Skipped)
            viewModel.invokeCallback()
        }

        val challengeStarter = ChallengeStarter(this@SkipLivenessFragment)

        // With no camera fragment the challenge never starts. With one but no inner fragment yet,
        // it starts from onReadyCallback, which replaces any callback set earlier.
        parentLFragment.cameraFragment?.let { cameraFragment ->
            // if we have a camera fragment, check if the camera is ready
            if (cameraFragment.cameraFragment != null) {
                challengeStarter.invoke()
            } else {
                cameraFragment.onReadyCallback = { challengeStarter() }
            }
        }
        // Tilt watching starts whether or not the challenge could start.
        startTiltWatch()
    }

    override fun onTiltDetected() {
        parentLFragment.vibrate()
        parentLFragment.binding.statusCircle.setColor(R.color.BrisatraPositiveColor)
        parentLFragment.binding.statusCircle.showSuccessIndicator()

        // The success indicator stays up for delayMillis before recording is stopped.
        Handler().postDelayed({
            cancelCheck()
        }, parentLFragment.delayMillis)
    }

    // stops the recording of the camera fragment, if there is one
    private fun cancelCheck() {
        // Does nothing when either level of camera fragment is null.
        parentLFragment.cameraFragment?.let {
            it.cameraFragment?.scheduleStopRecording()
        }
    }
}
