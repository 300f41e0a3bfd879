/*
 * Hosts one liveness check at a time: it embeds a camera fragment, puts the current check's child
 * in its own container, and drives a blink animation, an elapsed-time label and a rotation line
 * that follows head roll. The face analyzer posts detected faces to faceList. Its observer
 * republishes the first face to firstFace and sets the line's angle, while faceVisible starts or
 * stops the blink. binding is built in onCreateView and read by the observers, the countdown task
 * and the companion helpers, so none of them may run before the view exists. The timer ends with
 * the view, and the blink ends with the fragment.
 */
package liveness.ui

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.viewbinding.ViewBindings
import com.google.mlkit.vision.face.Face
import com.brisatra.liveness.R
import com.brisatra.liveness.RotationLineView
import com.brisatra.liveness.StatusCircleView
import java.util.Timer

class LivenessFragment3 : ChildFragmentHost() {
    // region Declarations
    companion object {
        /**
         * The helpers take the fragment explicitly and are called from runOnUiThread blocks or a
         * main-looper handler.
         */
        fun runStartBlink(instance: LivenessFragment3) {
            // Loaded once and reused until runStopBlink clears it.
            if (instance.blinkAnimation == null) {
                instance.blinkAnimation = AnimationUtils.loadAnimation(instance.context, R.anim.brisatra_opacity_blink)
            }
            instance.binding.imageView.startAnimation(instance.blinkAnimation)
        }

        fun runShowCircle(instance: LivenessFragment3) {
            instance.binding.rotationLine.visibility = View.VISIBLE
            instance.binding.rotationLine.color = R.color.BrisatraPrimaryColor
            instance.binding.rotationLine.startLengthAnimation()
        }

        fun runStopBlink(instance: LivenessFragment3) {
            // Dropping the reference makes the next start load a fresh animation.
            instance.blinkAnimation?.cancel()
            instance.blinkAnimation = null
        }
    }

    var cameraFragment: CameraFragment? = null

    var blinkAnimation: Animation? = null

    var countdownTimer: Timer? = null

    /**
     * Reading it before onCreateView has run throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ProgressLayoutBinding

    /**
     * The initial false is posted, so it reaches observers later on the main thread, not at
     * construction.
     */
    val faceVisible = MutableLiveData<Boolean>().apply { postValue(false) }
    val faceList = MutableLiveData<List<Face>>()
    val firstFace = MutableLiveData<Face>()
    /**
     * The container where the active check's child fragment is placed.
     */
    override fun getContainerId(): Int = R.id.livenessFragmentAContainer

    // endregion

    // region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The camera fragment reports back through this fragment as its controlInterface.
        cameraFragment = CameraFragment().apply { controlInterface = this@LivenessFragment3 }

        // The camera container is in this fragment's own layout, so its child manager holds the
        // camera fragment.
        childFragmentManager.beginTransaction().apply {
            replace(R.id.camera_container, cameraFragment!!)
            commit()
        }

        // Observers use this fragment's lifecycle, so they get values only once it is started,
        // after onCreateView has set binding.
        faceVisible.observe(this, FunctionObserver {
            // A null or non-Boolean value counts as not visible.
            if (it as? Boolean == true) {
                startBlink()
            } else {
                stopBlink()
            }
        })

        faceList.observe(this, FunctionObserver {
            val facesList = it as List<Face>?
            if (!facesList.isNullOrEmpty()) {
                firstFace.postValue(facesList.first())
                // The line turns opposite to the head roll: a headEulerAngleZ of 12 gives an angle
                // of -12, and no faces resets it to 0.
                binding.rotationLine.angle = -facesList.first().headEulerAngleZ
            } else {
                binding.rotationLine.angle = 0f
            }
            // Forces the view to redraw with the new angle.
            binding.rotationLine.invalidate()
        })
    }

    /**
     * Does nothing while the fragment has no activity.
     */
    fun startBlink() {
        activity?.runOnUiThread {
            runStartBlink(this)
        }
    }

    fun stopBlink() {
        activity?.runOnUiThread {
            runStopBlink(this)
        }
    }

    override fun onStart() {
        super.onStart()
        activity?.title = context?.getString(R.string.SCREEN_L_NAV_TITLE)
    }

    override fun onResume() {
        super.onResume()
        cameraFragment?.onResume()
    }

    override fun onDestroy() {
        stopBlink()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Cancelling the timer stops further CountdownTask runs once the label's view is being
        // torn down.
        countdownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout root must be a FrameLayout, or the cast throws.
        val root = inflater.inflate(R.layout.liveness_fragment_base_l, container, false) as FrameLayout
        // The camera and child containers are checked but not kept in the binding.
        val cameraContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.camera_container)
        val indeterminateBar = ViewBindings.findChildViewById<ProgressBar>(root, R.id.indeterminateBar)
        val childContainer = ViewBindings.findChildViewById<FrameLayout>(root, R.id.livenessFragmentAContainer)
        val timerString = ViewBindings.findChildViewById<TextView>(root, R.id.liveness_timer_string)
        val statusCircleView = ViewBindings.findChildViewById<StatusCircleView>(root, R.id.neutral_status_circle_view)
        val recordingLayout = ViewBindings.findChildViewById<LinearLayout>(root, R.id.recording_layout)
        val recordingLight = ViewBindings.findChildViewById<ImageView>(root, R.id.recording_light)
        val rotationLineView = ViewBindings.findChildViewById<RotationLineView>(root, R.id.rotation_line_view)

        // If only recording_light is missing, the message gives that view's full resource name and
        // nothing is bound.
        if (cameraContainer == null
                || indeterminateBar == null
                || childContainer == null
                || timerString == null
                || statusCircleView == null
                || recordingLayout == null
                || recordingLight == null
                || rotationLineView == null
        ) {
            // Report the first missing view in lookup order
            val missingViewId = when {
                cameraContainer == null -> R.id.camera_container
                indeterminateBar == null -> R.id.indeterminateBar
                childContainer == null -> R.id.livenessFragmentAContainer
                timerString == null -> R.id.liveness_timer_string
                statusCircleView == null -> R.id.neutral_status_circle_view
                recordingLayout == null -> R.id.recording_layout
                recordingLight == null -> R.id.recording_light
                else -> R.id.rotation_line_view
            }
            val missingId = root.resources.getResourceName(missingViewId)
            throw NullPointerException("Missing required view with ID: $missingId")
        }
        binding = ProgressLayoutBinding(
                root,
                indeterminateBar,
                timerString,
                statusCircleView,
                recordingLayout,
                recordingLight,
                rotationLineView
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startBlink()
        // The task ticks every 1000 ms starting at once, and it cancels itself when the label text
        // is null; the timer is cancelled with the view.
        Timer().also { countdownTimer = it }.schedule(
                CountdownTask(this),
                0,
                1000
        )
    }

    // endregion

    // region Interactivity

    fun showCircleDelayed() {
        // runShowCircle runs 300 ms later on the main thread and reads binding then.
        Handler(Looper.getMainLooper()).postDelayed(
                {
                    runShowCircle(this)
                }, 300
        )
    }

    /**
     * Called by the close-eyes step when the eyes stayed closed long enough.
     */
    fun onTimeout() {
        // The step's timeout is signalled here only by vibration.
        vibrate()
    }

    @Suppress("DEPRECATION")
    fun vibrate() {
        val millis: Long = 500
        // If no vibrator can be obtained, both branches below do nothing.
        val vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        // API 26 and up use a one-shot effect at default amplitude. Older versions use the
        // deprecated millisecond call that the suppression covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator?.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator?.vibrate(millis)
        }
    }

    // endregion
}
