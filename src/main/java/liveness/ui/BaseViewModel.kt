/*
 * Base view model that appends liveness check statuses to the navigator's shared list and runs an
 * optional callback.
 */
package liveness.ui

import androidx.lifecycle.ViewModel
import com.brisatra.liveness.pub.result.LivenessCheckStatus

open class BaseViewModel(private val callback: (() -> Unit)? = null) : ViewModel() {

    fun recordStatus(checkStatus: LivenessCheckStatus) {
        ViewModelAccess.getNavigator().statuses.add(checkStatus)
    }

    open fun invokeCallback(){
        this.callback!!()
    }
}
