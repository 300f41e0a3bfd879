/*
 * Tests the public liveness API under Robolectric. It covers how setupChecks turns the caller's
 * checks into the navigator's list with instructions, what clear wipes, how results are scored,
 * and that results and configuration survive a JSON round trip. Tests that read the navigator call
 * setUp first, which clears state left by earlier tests.
 */
package com.brisatra.liveness.pub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.test.core.app.ApplicationProvider
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.FaceMatching
import com.brisatra.liveness.pub.checks.Speech
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.result.FaceMatchingCheckResult
import com.brisatra.liveness.pub.result.LivenessCheckResult
import com.brisatra.liveness.pub.result.LivenessCheckResults
import com.brisatra.liveness.pub.result.LivenessCheckStatus
import com.brisatra.liveness.pub.result.LivenessCheckStatus.Failed
import com.brisatra.liveness.pub.result.LivenessCheckStatus.Skipped
import com.brisatra.liveness.pub.result.LivenessCheckStatus.Success
import com.brisatra.liveness.pub.result.LivenessCheckStatus.Undetermined
import java.io.File
import java.util.Locale
import kotlinx.serialization.json.Json
import liveness.ui.LivenessRun
import liveness.ui.ViewModelAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublicApiTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * One reference is kept for the whole test. The assertions rely on setUp refilling this same
     * list rather than handing out a new one.
     */
    private val checks = ViewModelAccess.getNavigator().checks

    private fun setUp(vararg given: com.brisatra.liveness.pub.checks.LivenessCheck) {
        BrisatraLiveness.clear(context)
        // setupChecks is private in BrisatraLiveness, so LivenessRun reaches it by reflection.
        LivenessRun.setupChecks(context, given.toList())
    }

    @Test
    fun setupChecksDropsSpeechAndFillsInstructions() {
        // Speech is dropped. CloseEyes(2.5) becomes a 3-second instruction, a negative tilt reads
        // as left, and a tilt of 0 reads as right.
        setUp(Speech("one two", Locale("en")), CloseEyes(2.5), Tilt(-10), Tilt(0))
        assertEquals(listOf(CloseEyes(2.5), Tilt(-10), Tilt(0)), checks)
        assertEquals(
            listOf("Close your eyes for 3 seconds", "Tilt your head to the left", "Tilt your head to the right"),
            checks.map { it.instruction },
        )
        // Both 2.5 and 3.4 show as 3 seconds, consistent with rounding to the nearest second with
        // halves going up.
        setUp(CloseEyes(3.4))
        assertEquals("Close your eyes for 3 seconds", checks.single().instruction)
    }

    @Test
    fun noChecksOrOnlySpeechGiveTheDefaults() {
        val defaults = listOf(CloseEyes(), Tilt(-25), Tilt(25))
        setUp()
        assertEquals(defaults, checks)
        assertEquals("Tilt your head to the right", checks[2].instruction)
        // A list holding only Speech is empty once Speech is dropped, so it also falls back to the
        // defaults.
        setUp(Speech("", Locale("en")))
        assertEquals(defaults, checks)
    }

    @Test
    fun speechKeepsCallerWordsAndFillsEmptyOnes() {
        // initializeText keeps a caller's non-empty words and fills empty ones with the resource
        // words and an instruction.
        val own = Speech("my words", Locale("en")).apply { initializeText(context) }
        val empty = Speech("", Locale("en")).apply { initializeText(context) }
        assertEquals("my words", own.speechRequirement)
        assertEquals("seven, river, yellow", empty.speechRequirement)
        assertEquals("Say these words out loud", empty.instruction)
    }

    @Test
    fun livenessChecksAreNotSupportedWithoutPlayServices() {
        // Under Robolectric the check reports liveness as unsupported.
        assertFalse(BrisatraLiveness.isLivenessCheckSupported(context))
    }

    @Test
    fun clearWipesTheState() {
        val model = ViewModelAccess.getNavigator()
        setUp(Tilt(-25))
        // Fills each kind of state that clear must wipe: statuses, media files, stored results and
        // a video in the cache folder liveness.
        model.statuses.add(Success)
        model.mediaFiles.add(null)
        BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.add(LivenessCheckResult(Tilt(-25), Success))
        val folder = File(context.cacheDir, "liveness").apply { mkdirs() }
        File(folder, "VID.mp4").writeText("video")

        BrisatraLiveness.clear(context)

        assertTrue(model.checks.isEmpty() && model.mediaFiles.isEmpty() && model.statuses.isEmpty())
        assertTrue(BrisatraLiveness.viewModelFactory.flowHolder.getResults().resultList.isEmpty())
        assertNull(model.activity)
        // clear deletes the folder itself, not only its files.
        assertFalse(folder.exists())
    }

    /**
     * One Tilt result per status, in the order given.
     */
    private fun results(vararg statuses: LivenessCheckStatus) = LivenessCheckResults().apply {
        statuses.forEach { resultList.add(LivenessCheckResult(Tilt(), it)) }
    }

    @Test
    fun passingAndSuccessRatio() {
        // An empty list counts as all passed, but its ratio is 0 rather than a division by zero.
        assertTrue(results().getAllChecksPassed())
        assertEquals(0f, results().getSuccessRatio())
        // Undetermined doesn't fail the run, but it doesn't count as a success either: 1 success
        // out of 2 gives 0.5.
        assertTrue(results(Success, Undetermined).getAllChecksPassed())
        assertEquals(0.5f, results(Success, Undetermined).getSuccessRatio())
        // Skipped and Failed each make getAllChecksPassed false. The ratio is successes over all
        // results, so 3 of 4 gives 0.75.
        assertFalse(results(Success, Skipped, Success, Success).getAllChecksPassed())
        assertFalse(results(Success, Failed).getAllChecksPassed())
        assertEquals(0.75f, results(Success, Skipped, Success, Success).getSuccessRatio())
    }

    @Test
    fun resultsAndConfigurationRoundTripThroughJson() {
        // A 4x3 bitmap with one red pixel shows whether both the pixels and the size survive
        // encoding.
        val image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { setPixel(1, 2, Color.RED) }
        val video = File(context.cacheDir, "VID.mp4")
        val results = LivenessCheckResults().apply {
            resultList.add(LivenessCheckResult(CloseEyes(2.0), Success).apply { resultPath = video })
            resultList.add(LivenessCheckResult(Tilt(-20), Skipped))
            resultList.add(LivenessCheckResult(Speech("one two", Locale("de")), Failed))
            resultList.add(FaceMatchingCheckResult(FaceMatching(image), Success, 0.93f, true))
        }
        val decoded = Json.decodeFromString<LivenessCheckResults>(Json.encodeToString(results)).resultList

        assertEquals(results.resultList.map { it.status }, decoded.map { it.status })
        assertEquals(listOf(CloseEyes(2.0), Tilt(-20)), decoded.take(2).map { it.check })
        // Decoding yields the canonical form of the path, so the expected file is canonicalised
        // too.
        assertEquals(video.canonicalFile, decoded[0].resultPath)
        val speech = decoded[2].check as Speech
        assertEquals("one two" to Locale("de"), speech.speechRequirement to speech.locale)
        val match = decoded[3] as FaceMatchingCheckResult
        assertEquals(0.93f to true, match.confidence to match.match)
        val decodedImage = (match.check as FaceMatching).documentImage
        assertEquals(Color.RED, decodedImage.getPixel(1, 2))
        assertEquals(4 to 3, decodedImage.width to decodedImage.height)

        val configuration = LivenessConfiguration(showDismissButton = false, customSkipButtonTitle = "Later")
        // Equality here compares values, so every configuration field must come back unchanged.
        assertEquals(configuration, Json.decodeFromString<LivenessConfiguration>(Json.encodeToString(configuration)))
    }
}
