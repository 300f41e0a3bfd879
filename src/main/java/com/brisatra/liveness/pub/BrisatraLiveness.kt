package com.brisatra.liveness.pub

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.brisatra.core.pub.Brisatra
import com.brisatra.core.pub.exceptions.LicenseNotValidException
import com.brisatra.liveness.BrisatraLivenessActivity
import com.brisatra.liveness.pub.checks.CloseEyes
import com.brisatra.liveness.pub.checks.LivenessCheck
import com.brisatra.liveness.pub.checks.Speech
import com.brisatra.liveness.pub.checks.Tilt
import com.brisatra.liveness.pub.critical.LivenessChecksNotAvailableException
import liveness.ui.ViewModelAccess
import liveness.ui.ViewModelFactory
import java.io.File

object BrisatraLiveness {
    internal val viewModelFactory = ViewModelFactory()
    /**
     * Assigned only in start after the license check; reading it before any successful start
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var callingListener: LivenessCheckListener
    internal var configuration = LivenessConfiguration()

    // Public

    /**
     * Accepts a configuration object. Every call to the function creates a copy of the passed in configuration.
     **/
    @JvmStatic
    public fun configure(configuration: LivenessConfiguration) {
        this.configuration = configuration.copy()
    }

    /**
     *  Starts the liveness checks. The function requires three parameters:
     *  - The context from which the user flow is started from
     *  - A listener which will get notified about certain life cycle events during the liveness check
     *  - A list of liveness checks the user has to complete during the user flow. Defaults to an empty list
     **/
    @JvmStatic
    public fun start(
        context: Context,
        listener: LivenessCheckListener,
        livenessChecks: List<LivenessCheck> = emptyList(),
    ) {
        // Checked before clear, so an unlicensed call leaves the previous session's state and
        // listener untouched and reports only to the passed listener.
        if (!Brisatra.isAuthenticated()) {
            listener.onError(LicenseNotValidException())
            return
        }
        // Wipes the previous run's checks, media, statuses, results and cache folder before new
        // checks are added; without it, checks would accumulate across runs.
        clear(context)
        callingListener = listener
        // Runs after the listener is stored, so this error goes through callingListener; state is
        // already cleared at this point.
        if (!isLivenessCheckSupported(context)) {
            callingListener.onError(LivenessChecksNotAvailableException())
            return
        }
        setupChecks(context, livenessChecks)
        val intent = Intent(context, BrisatraLivenessActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Adds all parsed in liveness checks except "Speech" into the model state.
     * When none remain, a default set of close eyes and two tilt checks is used.
     **/
    private fun setupChecks(context: Context, livenessChecks: List<LivenessCheck>) {
        val validatedChecks = mutableListOf<LivenessCheck>()
        for (check in livenessChecks) {
            if (check !is Speech) {
                validatedChecks.add(check)
            }
        }
        ViewModelAccess.getNavigator().checks.ensureCapacity(validatedChecks.size)
        // Empty input, or input holding only Speech checks, falls back to the three defaults.
        if (validatedChecks.isEmpty()) {
            ViewModelAccess.getNavigator().checks.add(CloseEyes())
            ViewModelAccess.getNavigator().checks.add(Tilt(-25))
            ViewModelAccess.getNavigator().checks.add(Tilt(25))
        } else {
            ViewModelAccess.getNavigator().checks.addAll(validatedChecks)
        }
        // Runs over the final list, so the defaults also get their instruction text.
        ViewModelAccess.getNavigator().checks.forEach { check ->
            check.initializeText(context)
        }
    }

    /**
     *  Checks whether the current device supports the liveness check or not. It requires a Google Play services version above 12451000
     **/
    @JvmStatic
    public fun isLivenessCheckSupported(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val requiredGooglePlayVersion = 12451000
        val googlePlayVersion = googleApiAvailability.getApkVersion(context)
        // Both conditions must hold; the comparison is strict, so version 12451000 itself is
        // rejected.
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS && googlePlayVersion > requiredGooglePlayVersion
    }

    /**
     *  Clears all potential changes made to the internal state
     **/
    @JvmStatic
    public fun clear(context: Context) {
        val model = ViewModelAccess.getNavigator()
        model.checks.clear()
        model.mediaFiles.clear()
        model.statuses.clear()
        model.activity = null
        model.flowFragment = null
        viewModelFactory.flowHolder.getResults().resultList.clear()
        val localFolder = File(context.cacheDir, "liveness")
        if (localFolder.exists()) {
            localFolder.deleteRecursively()
        }
    }
}
