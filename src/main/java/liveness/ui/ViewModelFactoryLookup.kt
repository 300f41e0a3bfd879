/*
 * Supplies the ViewModel factory by reading BrisatraLiveness.viewModelFactory on each call.
 */
package liveness.ui

import androidx.lifecycle.ViewModelProvider
import com.brisatra.liveness.pub.BrisatraLiveness

object ViewModelFactoryLookup : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return BrisatraLiveness.viewModelFactory
    }

}
