/*
 * Abstract AndroidX fragment with no members of its own, for subclasses to extend.
 */
package liveness.ui

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment()
