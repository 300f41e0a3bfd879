// Stand-in for the core SDK's entry point (com.brisatra.core.pub.Brisatra), which is not served.
// The licence is never granted here: isAuthenticated() always answers false.
package com.brisatra.core.pub

import android.util.Log

object Brisatra {
    /**
     * The licence check. This stand-in can't grant a licence, so it always refuses.
     */
    @JvmStatic
    fun isAuthenticated(): Boolean = false

    var logger: Logger? = Logger()

    class Logger {
        fun log(message: Any) {
            Log.w("Brisatra", message.toString())
        }
    }
}
