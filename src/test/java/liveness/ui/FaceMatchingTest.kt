/*
 * Runs the face-matching step end to end against a processing hub served on this machine. The
 * document image and the camera scene are the same half-red picture, the shutter button takes the
 * photo, and the result arrives through the LivenessRun listener. Licence data decides whether the
 * match succeeds. The skip button yields Skipped without a match.
 */
package liveness.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import androidx.camera.lifecycle.ProcessCameraProvider
import com.brisatra.core.api.processingHub.ProcessingHubApi
import com.brisatra.core.domain.brisatraLicense.BrisatraLicense
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.liveness.pub.checks.FaceMatching
import com.brisatra.liveness.pub.result.FaceMatchingCheckResult
import com.brisatra.liveness.pub.result.LivenessCheckStatus
import hub.ProcessingHubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceMatchingTest {
    private val run = LivenessRun()
    /**
     * Each test gets its own hub on a free loopback port. Its url becomes the API property before
     * every test, and the hub is closed after.
     */
    private val hub = ProcessingHubServer.start()

    @Before
    fun setUp() {
        System.setProperty(ProcessingHubApi.API_URL_PROPERTY, hub.url)
        // Cleared before every test, so only a test that sets licence data has it.
        BrisatraLicenseHelper.brisatraLicense = null
    }

    @After
    fun tearDown() {
        run.close()
        hub.close()
    }

    /**
     * An 80x60 picture whose left 40 columns are red and the rest white. It serves as both the
     * document and the camera scene, so the hub compares a picture with itself.
     */
    private fun picture(): Bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).apply {
        eraseColor(Color.WHITE)
        for (x in 0 until 40) for (y in 0 until 60) setPixel(x, y, Color.rgb(200, 30, 30))
    }

    private fun takePhoto(): FaceMatchingCheckResult {
        val activity = run.begin(FaceMatching(picture()))
        // Gives the camera and the step 200 ms to come up before the shutter is pressed.
        run.pump(200)
        activity.findViewById<View>(com.brisatra.liveness.R.id.shutter_button).performClick()
        // Waits for the listener's result; waitUntil fails with "timed out" after 15 seconds.
        run.waitUntil { run.results != null }
        return run.results!!.resultList.single() as FaceMatchingCheckResult
    }

    @Test
    fun photoOfTheDocumentsFaceMatchesAtTheHub() {
        BrisatraLicenseHelper.brisatraLicense = BrisatraLicense("uuid", "token")
        ProcessCameraProvider.scene = picture()
        val result = takePhoto()
        assertEquals(LivenessCheckStatus.Success, result.status)
        assertEquals(true, result.match)
        // The photo shows the same picture as the document, so the confidence must exceed 0.9.
        assertTrue(result.confidence!! > 0.9f)
        assertTrue(result.resultPath!!.exists())
    }

    @Test
    fun skipButtonRecordsSkipped() {
        val activity = run.begin(FaceMatching(picture()))
        val skip = activity.findViewById<View>(com.brisatra.liveness.R.id.skip_button)
        run.waitUntil { skip.visibility == View.VISIBLE }
        skip.performClick()
        run.waitUntil { run.results != null }
        val result = run.results!!.resultList.single() as FaceMatchingCheckResult
        assertEquals(LivenessCheckStatus.Skipped, result.status)
        // Nothing was compared, so match stays null.
        assertNull(result.match)
    }

    @Test
    fun withoutLicenceDataTheMatchFails() {
        ProcessCameraProvider.scene = picture()
        val result = takePhoto()
        assertEquals(LivenessCheckStatus.Failed, result.status)
        // Without licence data the match doesn't happen: the status is Failed and no confidence is
        // set.
        assertNull(result.confidence)
    }
}
