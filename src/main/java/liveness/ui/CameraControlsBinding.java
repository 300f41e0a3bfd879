/*
 * Binds the camera controls layout to typed fields. inflate builds the root view from the layout
 * resource, finds the shutter and skip buttons inside it, and passes all three views to the
 * constructor, whose final fields then stay fixed.
 */
package liveness.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraCameraShutterButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.liveness.R;

public final class CameraControlsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final BrisatraCameraShutterButton shutterButton;
    @NonNull
    public final BrisatraNegativeOutlineButton cancelButton;
    
    public CameraControlsBinding(@NonNull final ConstraintLayout root, @NonNull final BrisatraCameraShutterButton shutterButton, @NonNull final BrisatraNegativeOutlineButton cancelButton) {
        super();
        this.root = root;
        this.shutterButton = shutterButton;
        this.cancelButton = cancelButton;
    }
    
    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static CameraControlsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater use it for layout params but
        // leaves attaching to the flag below. When the flag is true, parent must be non-null for
        // addView.
        View root = inflater.inflate(R.layout.liveness_fragment_l5, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cancelButton field is filled from the view with id skip_button. The cast relies on
        // the layout's root being a ConstraintLayout.
        return new CameraControlsBinding((ConstraintLayout) root, root.findViewById(R.id.shutter_button), root.findViewById(R.id.skip_button));
    }
}
