/*
 * Drives the whole liveness screen through LivenessRun with a scripted face detector. Each test
 * sets FaceDetection.shownFace to what the camera sees, then pumps the main looper until the
 * listener reports. The tests cover the three default steps, the skip and dismiss controls and
 * their configuration, how close-eyes and tilt steps count, and the camera's ownership by the step
 * host. They also cover frames arriving without a preview, the error for a check with no step, and
 * the lost file of an undetermined result.
 */
package liveness.ui

import android.view.View
import android.widget.TextView
import androidx.camera.core.ImageAnalysis
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.brisatra.liveness.R
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.LivenessConfiguration
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.result.LivenessCheckResult
import com.brisatra.liveness.pub.result.LivenessCheckStatus
import com.google.mlkit.vision.face.Face
import com.google.mlkit.vision.face.FaceDetection
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class LivenessFlowTest {
    private val run = LivenessRun()
    /**
     * The first value is the head tilt and the other two are eye openness: here 0.1 passes as
     * closed and 0.9 as open.
     */
    private val eyesClosed = Face(0f, 0.1f, 0.1f)
    private val eyesOpen = Face(0f, 0.9f, 0.9f)

    @After
    fun tearDown() = run.close()

    private fun statuses() = run.results!!.resultList.map { it.status }

    @Test
    fun defaultChecksRunToTheEndWithARecordingEach() {
        val activity = run.begin()
        FaceDetection.shownFace = eyesClosed
        // saved counts stored results, so 1 means the close-eyes step is done and the next face
        // serves the -25 tilt.
        run.waitUntil { run.saved == 1 }
        // -30 goes past -25 in the same direction, which is enough for the left tilt.
        FaceDetection.shownFace = Face(-30f, 0.9f, 0.9f)
        run.waitUntil { run.saved == 2 }
        FaceDetection.shownFace = Face(30f, 0.9f, 0.9f)
        run.waitUntil { run.results != null }

        val results = run.results!!.resultList
        assertEquals(listOf(CloseEyes(), Tilt(-25), Tilt(25)), results.map { it.check })
        assertEquals(List(3) { LivenessCheckStatus.Success }, statuses())
        assertTrue(results.all { it.resultPath!!.exists() })
        // Three distinct paths, so each step recorded its own video.
        assertEquals(3, results.map { it.resultPath }.toSet().size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipButtonRecordsSkipped() {
        val activity = run.begin(Tilt(-25))
        val skip = activity.findViewById<View>(R.id.skip_button)
        // The skip button isn't visible straight away, so the test waits for it before clicking.
        run.waitUntil { skip.visibility == View.VISIBLE }
        skip.performClick()
        run.waitUntil { run.results != null }
        assertEquals(listOf(LivenessCheckStatus.Skipped), statuses())
        // A skipped step still leaves a recording file.
        assertTrue(run.results!!.resultList.single().resultPath!!.exists())
    }

    @Test
    fun dismissCancelsTheFlow() {
        val activity = run.begin(CloseEyes())
        // RoboMenu lets the test build and query the options menu without an action bar.
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.dismiss)))
        assertTrue(activity.isFinishing)
        assertTrue(ViewModelAccess.getNavigator().checks.isEmpty())
        // Pumping after dismiss shows that no result is delivered later.
        run.pump(200)
        assertNull(run.results)
    }

    @Test
    fun dismissControlFollowsTheConfiguration() {
        BrisatraLiveness.configure(LivenessConfiguration(showDismissButton = false))
        val activity = run.begin(CloseEyes())
        val menu = RoboMenu(activity).also { activity.onCreateOptionsMenu(it) }
        assertNull(menu.findItem(R.id.dismiss))
    }

    @Test
    fun openingTheEyesRestartsTheCount() {
        run.begin(CloseEyes(2.0))
        FaceDetection.shownFace = eyesClosed
        // The eyes close for 800 ms, then open for 800 ms. Had the open phase not reset the count,
        // 2.0 s would be reached 1.2 s after the eyes close again. The at-least-2000 ms check
        // shows that the count started over.
        run.pump(800)
        FaceDetection.shownFace = eyesOpen
        run.pump(800)
        FaceDetection.shownFace = eyesClosed
        val closedAt = System.currentTimeMillis()
        run.waitUntil { run.results != null }
        assertTrue(System.currentTimeMillis() - closedAt >= 2000)
        assertEquals(listOf(LivenessCheckStatus.Success), statuses())
    }

    @Test
    fun tiltCountsOnlyInTheChecksDirection() {
        run.begin(Tilt(25))
        // -40 exceeds 25 in size but points the wrong way, and 20 points the right way but falls
        // short. Neither gives a result within 1.5 s, while 40 does.
        FaceDetection.shownFace = Face(-40f, 0.9f, 0.9f)
        run.pump(1500)
        assertEquals(0, run.saved)
        FaceDetection.shownFace = Face(20f, 0.9f, 0.9f)
        run.pump(1500)
        assertEquals(0, run.saved)
        FaceDetection.shownFace = Face(40f, 0.9f, 0.9f)
        run.waitUntil { run.results != null }
        assertEquals(listOf(LivenessCheckStatus.Success), statuses())
    }

    @Test
    fun skipButtonFollowsTheConfiguration() {
        BrisatraLiveness.configure(LivenessConfiguration(showSkipButton = false))
        val hidden = run.begin(CloseEyes()).findViewById<View>(R.id.skip_button)
        run.pump(1500)
        // INVISIBLE, not GONE, so the button still takes its place in the layout.
        assertEquals(View.INVISIBLE, hidden.visibility)
        // Closing here tears down the first screen before the second one opens.
        run.close()

        BrisatraLiveness.configure(LivenessConfiguration(customSkipButtonTitle = "Later"))
        val renamed = run.begin(Tilt(25)).findViewById<TextView>(R.id.skip_button)
        assertEquals("Later", renamed.text.toString())
    }

    @Test
    fun cameraBelongsToTheStepHostAndIsReleasedWithIt() {
        val activity = run.begin(CloseEyes())
        // The camera fragment is a child of the LivenessFragment3 step host, so destroying the
        // screen takes the camera with it.
        val host = activity.supportFragmentManager.fragments.filterIsInstance<LivenessFragment3>().single()
        val camera = host.cameraFragment!!
        assertSame(host, camera.parentFragment)
        // The inner camera fragment is added later, so its executor is read only once it is
        // attached.
        run.waitUntil { camera.cameraFragment?.isAdded == true }
        val analyzerThread = camera.cameraFragment!!.cameraExecutor
        run.close()
        // Destroying the screen must shut down the executor that runs the analyzer.
        assertTrue(analyzerThread.isShutdown)
    }

    @Test
    fun framesKeepComingWhileNoPreviewShowsThem() {
        // A fresh fragment that is never shown, so the analyzer runs with no screen at all.
        val analyzer = FaceAnalyzer(LivenessFragment3(), null)
        val frames = AtomicInteger()
        val analysis = ImageAnalysis.Builder().build()
        // The executor runs the analysis inline on the camera's thread, and the counter records
        // each frame handed over.
        analysis.setAnalyzer({ it.run() }) { frames.incrementAndGet(); analyzer.analyze(it) }
        val owner = object : LifecycleOwner { override val lifecycle = LifecycleRegistry(this) }
        val camera = ProcessCameraProvider.getInstance(run.context).get()
        camera.bindToLifecycle(owner, CameraXFragment.frontCameraSelector, analysis)
        // The main looper stays idle, so the first detection stays in flight and later frames go
        // to the preview path.
        Thread.sleep(1000)
        camera.unbindAll()
        // More than two frames means later frames kept arriving while the first detection was
        // still unfinished.
        assertTrue(frames.get() > 2)
    }

    @Test
    fun checkWithoutAStepEndsInAnError() {
        // Tilt(0) passes setupChecks, but no step exists for it, so the flow reports this error
        // and finishes the screen.
        val activity = run.begin(Tilt(0))
        assertEquals("Unknown Liveness Check type", run.error!!.message)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun undeterminedResultLosesItsFile() {
        // The state is built by hand without a screen: one check, its video and an Undetermined
        // result. advance then runs with that result already stored, and the listener gets the
        // results at once.
        BrisatraLiveness.clear(run.context)
        BrisatraLiveness.callingListener = run
        val navigator = ViewModelAccess.getNavigator()
        val check = Tilt(-25)
        navigator.checks.add(check)
        val video = File(run.context.cacheDir, "video.mp4").apply { writeText("video") }
        navigator.mediaFiles.add(video)
        val flow = BrisatraLiveness.viewModelFactory.flowHolder
        flow.getResults().resultList.add(LivenessCheckResult(check, LivenessCheckStatus.Undetermined))
        flow.advance()
        // For an Undetermined result the video is deleted and resultPath is null.
        assertNull(run.results!!.resultList.single().resultPath)
        assertFalse(video.exists())
    }
}
