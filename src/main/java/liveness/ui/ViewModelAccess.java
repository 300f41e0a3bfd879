/*
 * Returns the navigator from the view model factory of the shared BrisatraLiveness instance,
 * reading it again on every call.
 */
package liveness.ui;

import com.brisatra.liveness.pub.BrisatraLiveness;

import org.jetbrains.annotations.NotNull;

public final class ViewModelAccess {
    @NotNull
    public static final FragmentNavigator getNavigator() {
        return BrisatraLiveness.INSTANCE.getViewModelFactory$liveness_release().navigator;
    }
}
