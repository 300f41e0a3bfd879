package liveness.ui

import android.content.Context
import androidx.fragment.app.Fragment

public abstract class ChildFragmentHost : Fragment() {
    // id of the container view that hosts the child fragment
    abstract fun getContainerId(): Int

    /**
     * Fragment transaction to apply when this host attaches; cleared once applied and on detach.
     */
    internal var pendingTransaction: BrisatraFragmentTransaction? = null
    /**
     * Delay used by child steps before showing the skip button and after a tilt is detected.
     */
    val delayMillis: Long = 1000


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The pending child goes into the container only if this host is already added.
        pendingTransaction?.let { transaction ->
            if (!isAdded) {
                pendingTransaction = transaction
            } else {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.replace(getContainerId(), transaction.childFragment)
                fragmentTransaction.commit()
                pendingTransaction = null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        pendingTransaction = null
    }
}
