package liveness.ui;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;

/**
 * Same shape as NegativeButtonBinding but a separate type, so the two bindings cannot be used in
 * place of each other.
 */
public final class NegativeButtonPanelBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final BrisatraNegativeOutlineButton negativeButton;
    
    public NegativeButtonPanelBinding(@NonNull final ConstraintLayout root, @NonNull final BrisatraNegativeOutlineButton negativeButton) {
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
