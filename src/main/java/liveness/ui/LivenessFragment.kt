/*
 * Runs one speech step of a liveness flow. It inflates the step's layout into a
 * DialogButtonsBinding, shows the current step's speech requirement, and records video through the
 * parent fragment's camera. onViewCreated sets the success and skip callbacks, schedules the
 * delayed reveals of the skip button and the listening state, and starts capture at once or when
 * the camera host reports ready. The next and skip buttons both schedule a stop of the recording.
 * VideoSaveCallback then runs onSuccessCallback or onSkippedCallback, which record a status on the
 * view model and invoke its callback.
 */
package liveness.ui

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBindings

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton
import com.brisatra.liveness.R
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.checks.Speech
import com.brisatra.liveness.pub.result.LivenessCheckStatus

class LivenessFragment : BaseLivenessFragment() {
    lateinit var binding: DialogButtonsBinding
    lateinit var viewModel: BaseViewModel

    /**
     * Runs from a delayed post, so it checks isDetached first. It reveals the skip button only
     * when the configuration allows it, which matches the INVISIBLE state set in onCreateView.
     */
    private fun showSkipButton() {
        if (!isDetached && BrisatraLiveness.configuration.showSkipButton) {
            binding.negativeButton.visibility = View.VISIBLE
        }
    }

    /**
     * Posted two seconds after scheduleTimers. Unless the fragment is detached, it hides the
     * listening button and shows the next button in its place.
     */
    private fun showListeningState() {
        if (!isDetached) {
            binding.button.visibility = View.INVISIBLE
            binding.positiveButton.visibility = View.VISIBLE
        }
    }

    /**
     * Stopping the recording completes the check, because the saved-video callback then runs
     * onSuccessCallback.
     */
    private fun onNextClicked(view: View) {
        parentLFragment
            .cameraFragment
            ?.cameraFragment
            ?.scheduleStopRecording()
        parentLFragment.vibrate()
    }

    private fun onSkipClicked(view: View) {
        // The success callback is replaced so that a saved video only invokes the view model
        // callback. Clearing onSkippedCallback means a recording error after a skip invokes
        // nothing, so the Skipped status is not recorded twice.
        onSuccessCallback = { viewModel.invokeCallback() }
        onSkippedCallback = null
        parentLFragment
            .cameraFragment
            ?.cameraFragment
            ?.scheduleStopRecording()
        // The status is recorded here directly, because the replaced onSuccessCallback no longer
        // records one.
        viewModel.recordStatus(LivenessCheckStatus.Skipped)
        parentLFragment.vibrate()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Each required child is looked up with ViewBindings, and a missing one throws
        // NullPointerException naming its resource. imageView8 and textView8 are only checked for
        // presence and are not kept in the binding.
        val view = inflater.inflate(R.layout.liveness_fragment_l4, container, false)
        val id = R.id.imageView8
        (ViewBindings.findChildViewById<ImageView>(view, id) ?: run {
            val resourceName = view.getResources().getResourceName(id)
            throw NullPointerException("Missing required view with ID: ${resourceName}")
        }).let {
            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            val rootView = view as ConstraintLayout
            val id2 = R.id.listening_button
            val listeningButton = ViewBindings.findChildViewById<BrisatraButton>(view, id2) ?: run {
                val resourceName2 = view.getResources().getResourceName(id2)
                throw NullPointerException("Missing required view with ID: ${resourceName2}")
            }
            val id3 = R.id.next_button
            val button = ViewBindings.findChildViewById<BrisatraPositiveButton>(view, id3) ?: run {
                val resourceName3 = view.getResources().getResourceName(id3)
                throw NullPointerException("Missing required view with ID: ${resourceName3}")
            }
            val id4 = R.id.skip_button
            val negativeButton = ViewBindings.findChildViewById<BrisatraNegativeOutlineButton>(view, id4) ?: run {
                val resourceName4 = view.getResources().getResourceName(id4)
                throw NullPointerException("Missing required view with ID: ${resourceName4}")
            }
            val id5 = R.id.speech_requirement
            val title = ViewBindings.findChildViewById<TextView>(view, id5) ?: run {
                val resourceName5 = view.getResources().getResourceName(id5)
                throw NullPointerException("Missing required view with ID: ${resourceName5}")
            }
            val id6 = R.id.textView8
            run {
                ViewBindings.findChildViewById<TextView>(view, id6) ?: run {
                    val resourceName6 = view.getResources().getResourceName(id6)
                    throw NullPointerException("Missing required view with ID: ${resourceName6}")
                }
            }.let {
                binding = DialogButtonsBinding(rootView, listeningButton, button, negativeButton, title)
                // A configured custom title replaces the skip label, while a null title keeps the
                // layout's text.
                BrisatraLiveness.configuration.customSkipButtonTitle?.let {
                    binding.negativeButton.text = it
                }
                if (!BrisatraLiveness.configuration.showSkipButton) {
                    binding.negativeButton.visibility = View.INVISIBLE
                }

                return binding.root
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, BrisatraLiveness.viewModelFactory)
            .get(BaseViewModel::class.java)
        // Hides the parent's status circle and resets its angle, so no earlier angle shows during
        // this step.
        parentLFragment.binding.statusCircle.visibility = View.INVISIBLE
        parentLFragment.binding.statusCircle.invalidate()
        parentLFragment.binding.statusCircle.setAngle(0)
        // The step index is the number of results stored so far. For example, with two finished
        // checks, step is 2 and checks[2] must be a Speech, or the cast throws ClassCastException.
        // An index past the end of checks throws IndexOutOfBoundsException.
        val step: Int = BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.size
        binding.title.text = (ViewModelAccess.getNavigator().checks[step] as Speech)
            .speechRequirement
        scheduleTimers()
        bindClickListeners()

        // These are the default outcomes: a saved video records Success and a recording error
        // records Skipped, and both then invoke the view model callback. onSkipClicked replaces
        // them.
        onSuccessCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Success)
            viewModel.invokeCallback()
        }
        onSkippedCallback = {
            viewModel.recordStatus(LivenessCheckStatus.Skipped)
            viewModel.invokeCallback()
        }

        // The camera is read again at call time, because this can run later through
        // onReadyCallback. It gets a StartRecordingAction as its bind callback, and
        // CallbackInvoker runs with it once the fragment is attached.
        fun startVideoCapture() {
            val camera = parentLFragment
                .cameraFragment
                ?.cameraFragment
            if (camera != null) {
                camera.onBindCallback = StartRecordingAction(this)
            }
            runWhenAttached(CallbackInvoker(camera))
        }

        // Start right away when the camera is ready, otherwise once it reports ready.
        val cameraHost = parentLFragment.cameraFragment
        if (cameraHost?.cameraFragment != null) {
            startVideoCapture()
        } else if (cameraHost != null) {
            // When cameraHost itself is null, no capture is started at all.
            cameraHost.onReadyCallback = ::startVideoCapture
        }
    }

    fun scheduleTimers() {
        // Handler() binds to the calling thread's looper, which is the main thread here.
        Handler().postDelayed(
            { showSkipButton() },
            parentLFragment.delayMillis
        )
        // Both posts keep a reference to this fragment until they run, which is why the show
        // methods check isDetached before touching views.
        Handler().postDelayed(
            { showListeningState() },
            2000L
        )
    }

    fun bindClickListeners() {
        binding.positiveButton.setOnClickListener {
            onNextClicked(it)
        }
        binding.negativeButton.setOnClickListener {
            onSkipClicked(it)
        }
    }
}
