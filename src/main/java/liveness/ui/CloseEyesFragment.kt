/*
 * Runs a close-your-eyes liveness step. The parent fragment's face stream drives a countdown
 * Timer: while both eye-open probabilities are below 0.5, one Timer runs TimeoutTask after the
 * check's duration. An open eye or a lost face cancels the Timer, so the eyes must stay shut for
 * the whole duration without a break. Success and skip each record a status on the view model
 * before invoking its callback. The challenge starts once the camera is ready, and two images
 * slide apart when the view is created.
 */
package liveness.ui

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.mlkit.vision.face.Face
import com.brisatra.liveness.R
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.result.LivenessCheckStatus
import java.util.Timer
import kotlin.math.roundToInt

class CloseEyesFragment : BaseLivenessFragment() {

    /**
     * Takes the check at the index equal to the number of results already recorded, so with two
     * results stored it uses checks[2]; the cast throws if that check is not CloseEyes.
     */
    val closeEyesCheck = ViewModelAccess.getNavigator().checks[BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.size] as CloseEyes
    lateinit var viewModel: BaseViewModel
    lateinit var binding: CloseEyesBinding
    var timer: Timer? = null

    /**
     * Runs after the delay, so it checks again that the fragment is still attached and that the
     * skip button is enabled before showing it.
     */
    private fun revealSkipButtonDelayed() {
        if (!isDetached && BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.VISIBLE
        }
    }

    /**
     * Records Skipped first and then replaces the success callback with one that only invokes the
     * view-model callback, so a later success run cannot overwrite Skipped with Success; the
     * pending countdown is cancelled as well.
     */
    private fun onSkipClicked(view: View?) {
        viewModel.recordStatus(LivenessCheckStatus.Skipped)
        onSuccessCallback = { viewModel.invokeCallback() }
        onSkippedCallback = null
        timer?.cancel()
        parentLFragment.vibrate()
        parentLFragment.cameraFragment?.cameraFragment?.scheduleStopRecording()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CloseEyesBinding.inflate(inflater, container, false)
        
        val customSkipButtonTitle = BrisatraLiveness.configuration.customSkipButtonTitle
        if (customSkipButtonTitle != null) {
            binding.negativeButton.text = customSkipButtonTitle
        }
        
        // INVISIBLE rather than GONE, so the hidden button still takes up its space in the layout.
        if (!BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.INVISIBLE
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, BrisatraLiveness.viewModelFactory).get(BaseViewModel::class.java)

        // This step shows no progress on the parent's status circle, so the circle is hidden and
        // reset to angle 0.
        parentLFragment.binding.statusCircle.visibility = View.INVISIBLE
        parentLFragment.binding.statusCircle.invalidate()
        parentLFragment.binding.statusCircle.setAngle(0)

        val instructionText = binding.instructionText
        // The layout text carries a %f placeholder; turning it into %.0f and rounding shows whole
        // seconds, so 2.6 seconds is shown as "3".
        val text = instructionText.text.toString().replace("%f", "%.0f")
        instructionText.text = String.format(text, closeEyesCheck.numberOfSeconds.roundToInt().toDouble())

        // Run the countdown while both eyes are closed; reset it as soon as they open or the face is lost
        parentLFragment.firstFace.observe(this, Observer<Face?> { face ->
            if (face != null && (face.rightEyeOpenProbability ?: 1F) < 0.5 && (face.leftEyeOpenProbability ?: 1F) < 0.5) {
                // The Timer is created only on the first closed-eyes frame, so later closed frames
                // do not restart the countdown; a null probability counts as 1 (open) and takes
                // the reset branch.
                if (timer == null) {
                    // Converts seconds to a delay in milliseconds: 2.5 seconds gives 2500 ms.
                    val timerDuration = (closeEyesCheck.numberOfSeconds * 1000).toLong()
                    val nextStepTimer = Timer("nextStepTimer", false)
                    // TimeoutTask first runs after timerDuration and then repeats every 1 ms until
                    // the Timer is cancelled.
                    nextStepTimer.scheduleAtFixedRate(TimeoutTask(this), timerDuration, 1L)
                    timer = nextStepTimer
                }
            } else {
                timer?.cancel()
                // Clearing the field lets the next closed-eyes frame start a fresh, full-length
                // countdown.
                timer = null
            }
        })
        
        Handler().postDelayed({ revealSkipButtonDelayed() }, parentLFragment.delayMillis)
        
        binding.negativeButton.setOnClickListener { onSkipClicked(it) }
        startImageAnimations()
        
        // Records Success before invoking the callback; onSkipClicked later replaces this so that
        // a skip is not overwritten.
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
            // If the parent has no camera fragment at all, this safe call does nothing and the
            // challenge is not started.
            camera?.onReadyCallback = { startChallenge() }
        }
    }

    /**
     * Cancels the countdown before the view goes away, so TimeoutTask cannot fire for a destroyed
     * view.
     */
    override fun onDestroyView() {
        timer?.cancel()
        timer = null
        super.onDestroyView()
    }

    /**
     * Animates the images' left margins over 750 ms, with the front image moving to +offset and
     * the back image to -offset; if the fragment has no context, it returns before any animator
     * starts.
     */
    fun startImageAnimations() {
        val duration = 750L
        val frontImage = binding.frontImage
        val backImage = binding.backImage
        val frontLayoutParams = frontImage.layoutParams as FrameLayout.LayoutParams
        val context = context ?: return
        
        val frontAnimator = ValueAnimator.ofInt(
            frontLayoutParams.leftMargin,
            context.resources.getDimension(R.dimen.front_image_left_offset).roundToInt()
        )
        frontAnimator.addUpdateListener { updateFrontImageMargin(frontLayoutParams, frontImage, it) }
        frontAnimator.duration = duration
        frontAnimator.start()
        
        val backLayoutParams = backImage.layoutParams as FrameLayout.LayoutParams
        val backAnimator = ValueAnimator.ofInt(
            frontLayoutParams.leftMargin,
            -context.resources.getDimension(R.dimen.front_image_left_offset).roundToInt()
        )
        backAnimator.addUpdateListener { updateBackImageMargin(backLayoutParams, backImage, it) }
        backAnimator.duration = duration
        backAnimator.start()
    }
    /**
     * Changing layout params alone does not move the view, so each animation frame calls
     * requestLayout after writing the new margin.
     */
    private fun updateFrontImageMargin(layoutParams: FrameLayout.LayoutParams, frontImage: ImageView, animator: ValueAnimator) {
        layoutParams.leftMargin = animator.animatedValue as Int
        frontImage.requestLayout()
    }

    private fun updateBackImageMargin(layoutParams: FrameLayout.LayoutParams, backImage: ImageView, animator: ValueAnimator) {
        layoutParams.leftMargin = animator.animatedValue as Int
        backImage.requestLayout()
    }
}
