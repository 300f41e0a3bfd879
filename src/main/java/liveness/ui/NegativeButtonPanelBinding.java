/*
 * Inflates the liveness_fragment_l2 layout and exposes its root and its skip button as typed
 * fields. inflate does the id lookup once, so callers use negativeButton instead of searching by
 * id.
 */
package liveness.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.liveness.R;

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

    @NonNull
    public static NegativeButtonPanelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies only layout params at this point. Attaching happens below when the
        // flag asks for it, and a true flag requires a non-null parent.
        View root = inflater.inflate(R.layout.liveness_fragment_l2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // negativeButton is the view with id skip_button. The cast relies on the layout's root
        // being a ConstraintLayout.
        return new NegativeButtonPanelBinding((ConstraintLayout) root, root.findViewById(R.id.skip_button));
    }
}
