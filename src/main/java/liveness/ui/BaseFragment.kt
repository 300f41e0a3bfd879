package liveness.ui

import androidx.fragment.app.Fragment

/**
 * Shared Fragment base that adds no behaviour.
 */
internal abstract class BaseFragment : Fragment()
