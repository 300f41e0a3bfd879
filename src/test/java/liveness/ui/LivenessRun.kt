package liveness.ui

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.brisatra.liveness.BrisatraLivenessActivity
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.LivenessCheckListener
import com.brisatra.liveness.pub.LivenessConfiguration
import com.brisatra.liveness.pub.checks.LivenessCheck
import com.brisatra.liveness.pub.result.LivenessCheckResults
import com.google.mlkit.common.sdkinternal.MlKitContext
import com.google.mlkit.vision.face.FaceDetection
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * A liveness run behind the licence check (the licence stand-in always refuses): it does what start
 * does past its checks, then opens the screen, and keeps what the listener receives.
 */
class LivenessRun : LivenessCheckListener {
    val context: Context = ApplicationProvider.getApplicationContext()
    var results: LivenessCheckResults? = null
    var error: Throwable? = null
    private var controller: ActivityController<BrisatraLivenessActivity>? = null

    init {
        // The host's part: ML Kit's content provider does this on a device.
        MlKitContext.initializeIfNeeded(context)
        FaceDetection.shownFace = null
        BrisatraLiveness.configure(LivenessConfiguration())
    }

    override fun onResult(results: LivenessCheckResults) {
        this.results = results
    }

    override fun onError(e: Throwable) {
        error = e
    }

    /**
     * The number of checks with a result so far.
     */
    val saved: Int
        get() = BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.size

    fun begin(vararg checks: LivenessCheck): BrisatraLivenessActivity {
        BrisatraLiveness.clear(context)
        BrisatraLiveness.callingListener = this
        setupChecks(context, checks.toList())
        return Robolectric.buildActivity(BrisatraLivenessActivity::class.java).setup().also { controller = it }.get()
    }

    /**
     * Lets the camera, the timers and the main looper run for the given time.
     */
    fun pump(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
    }

    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            pump(20)
        }
    }

    fun close() {
        controller?.pause()?.stop()?.destroy()
        controller = null
    }

    companion object {
        /**
         * BrisatraLiveness.setupChecks, which start calls behind the licence check.
         */
        fun setupChecks(context: Context, checks: List<LivenessCheck>) {
            val method = BrisatraLiveness::class.java.getDeclaredMethod("setupChecks", Context::class.java, List::class.java)
            method.isAccessible = true
            method.invoke(BrisatraLiveness, context, checks)
        }
    }
}
