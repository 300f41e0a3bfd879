// The example host: what an app does to run the liveness check, under Robolectric.
// Run it with: mvn -q test -Dtest=ExampleHost
package example

import android.app.Activity
import com.brisatra.liveness.pub.BrisatraLiveness
import com.brisatra.liveness.pub.LivenessCheckListener
import com.brisatra.liveness.pub.LivenessConfiguration
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.result.LivenessCheckResults
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android framework on the JVM, so a host activity can be built without a
 * device.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * onResult gets the results once the flow ends, and onError gets whatever stopped it.
     */
    private val listener = object : LivenessCheckListener {
        override fun onResult(results: LivenessCheckResults) {
            println("Liveness check done: all passed ${results.getAllChecksPassed()}, success ratio ${results.getSuccessRatio()}")
            results.resultList.forEach { println("  ${it.check}: ${it.status}, video ${it.resultPath}") }
        }

        override fun onError(e: Throwable) {
            println("Liveness check failed: ${e.javaClass.simpleName}: ${e.message}")
        }
    }

    @Test
    fun run() {
        // setup() takes the activity through create, start and resume, so start gets a running
        // activity to work from.
        val hostActivity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // configure is called before start so that the screen reads these settings, for example
        // when it builds its menu.
        BrisatraLiveness.configure(LivenessConfiguration(showDismissButton = true, customSkipButtonTitle = "Not now"))
        // The checks run in the order given: closing the eyes, then a left tilt of -25 and a right
        // tilt of 25.
        BrisatraLiveness.start(hostActivity, listener, listOf(CloseEyes(), Tilt(-25), Tilt(25)))
    }
}
