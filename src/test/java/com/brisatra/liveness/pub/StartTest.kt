/*
 * Checks that a start refused for lack of a valid licence reports only to the listener passed in
 * that call. The earlier stored listener, the navigator's checks and the activity stack all stay
 * as they were.
 */
package com.brisatra.liveness.pub

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.brisatra.core.pub.exceptions.LicenseNotValidException
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.result.LivenessCheckResults
import liveness.ui.ViewModelAccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private class Listener : LivenessCheckListener {
        val errors = mutableListOf<Throwable>()
        override fun onResult(results: LivenessCheckResults) {}
        override fun onError(e: Throwable) {
            errors += e
        }
    }

    @Test
    fun unlicensedStartReportsToThePassedListenerAndKeepsEarlierState() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val earlier = Listener()
        BrisatraLiveness.callingListener = earlier
        // The navigator already holds one check, which the refused start must leave in place.
        val checks = ViewModelAccess.getNavigator().checks.apply { clear(); add(CloseEyes()) }

        val listener = Listener()
        // Started from the application context; nextStartedActivity below would catch any activity
        // the call launched.
        BrisatraLiveness.start(context, listener, listOf(Tilt(-25)))

        // Exactly one error is expected, and it must be a LicenseNotValidException.
        assertTrue(listener.errors.single() is LicenseNotValidException)
        assertSame(earlier, BrisatraLiveness.callingListener)
        assertTrue(earlier.errors.isEmpty())
        assertEquals(listOf(CloseEyes()), checks)
        assertNull(shadowOf(context).nextStartedActivity)
    }
}
