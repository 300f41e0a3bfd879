/*
 * Timer task that writes the elapsed time as minutes:seconds into the fragment's label, adding one
 * second per run and doing the write on the UI thread.
 */
package liveness.ui

import java.util.TimerTask
import kotlin.math.floor

class CountdownTask(private val fragment: LivenessFragment3) : TimerTask() {
    // region Declarations
    private var secondsPassed = 0

    companion object {
        private fun updateTimerText(instance: LivenessFragment3, task: TimerTask, minutes: Int, seconds: String) {
            // A null label text makes the task cancel itself.
            if (instance.binding.textView.text == null) {
                task.cancel()
            } else {
                instance.binding.textView.text = String.format("%s:%s", minutes, seconds)
            }
        }
    }
    // endregion

    override fun run() {
        // 125 seconds gives floor(2.08) = 2 minutes. Minutes get no padding.
        val minutes = floor(secondsPassed / 60f).toInt()
        // The values come from secondsPassed: 65 gives "1:05" (below ten the seconds get a
        // leading zero), and 72 gives "1:12".
        val seconds = if (secondsPassed - minutes * 60 < 10)
            "0" + (secondsPassed - minutes * 60)
        else
            "" + (secondsPassed - minutes * 60)
        fragment.activity?.runOnUiThread {
            updateTimerText(fragment, this, minutes, seconds)
        }
        // Incremented after posting, so the first run shows 0:00.
        secondsPassed += 1
    }
}
