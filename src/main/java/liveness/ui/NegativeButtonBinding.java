/*
 * Holds a ConstraintLayout root and the negative outline button inside it. There is no inflate
 * method here, so the caller supplies both views and getRoot returns the root. Both references are
 * final and are never reassigned.
 */
package liveness.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;

public final class NegativeButtonBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final BrisatraNegativeOutlineButton negativeButton;
    
    public NegativeButtonBinding(@NonNull final ConstraintLayout root, @NonNull final BrisatraNegativeOutlineButton negativeButton) {
        super();
        this.root = root;
        this.negativeButton = negativeButton;
    }
    
    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }
}
