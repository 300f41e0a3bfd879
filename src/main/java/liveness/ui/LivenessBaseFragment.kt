/*
 * Base fragment that requires each subclass to name the ChildFragmentHost type that hosts it.
 */
package liveness.ui

import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

public abstract class LivenessBaseFragment : Fragment() {

    abstract fun getHostClass(): KClass<out ChildFragmentHost>

}
