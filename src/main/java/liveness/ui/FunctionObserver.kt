/*
 * Adapts a lambda to a LiveData Observer, passing each new value on.
 */
package liveness.ui

import androidx.lifecycle.Observer

class FunctionObserver(private val callback: (item: Any?) -> Unit) : Observer<Any?> {

    override fun onChanged(item: Any?) {
        callback(item)
    }
}
