/*
 * Creates the liveness view models and wires each one to the flow holder's saveCheckResult as its
 * callback. The factory owns one FragmentNavigator and a CheckFlowHandler built on it, so every
 * view model it creates shares that state. FaceMatchViewModel also receives the flow's last
 * FaceMatching check and the license uuid and token.
 */
package liveness.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.brisatra.core.domain.brisatraLicense.BrisatraLicenseHelper
import com.brisatra.liveness.pub.checks.FaceMatching
import com.brisatra.liveness.pub.checks.LivenessCheck

internal class ViewModelFactory : ViewModelProvider.Factory {
    @JvmField
    val navigator = FragmentNavigator()
    val flowHolder = CheckFlowHandler(navigator)

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = when {
            modelClass == BaseViewModel::class.java -> {
                BaseViewModel(flowHolder::saveCheckResult)
            }
            modelClass == FaceMatchViewModel::class.java -> {
                // The last face matching check in the flow is used
                var check: LivenessCheck? = null
                val checks = navigator.checks
                // For example, checks [A, FaceMatching1, B, FaceMatching2] yield FaceMatching2;
                // with none, faceMatching is null and executeFaceMatch does nothing.
                checks.forEach {
                    if(it is FaceMatching){
                        check = it
                    }
                }
                val faceMatching = check as FaceMatching?
                val uuid = BrisatraLicenseHelper.brisatraLicense?.uuid
                val token = BrisatraLicenseHelper.brisatraLicense?.token
                FaceMatchViewModel(
                    flowHolder::saveCheckResult,
                    faceMatching = faceMatching,
                    uuid = uuid,
                    token = token,
                )
            }
            else -> {
                // Classes are matched exactly, so subclasses of these view models also end up
                // here.
                throw IllegalArgumentException("No ViewModel registered for ${modelClass}")
            }
        }
        return viewModel as T
    }
}
