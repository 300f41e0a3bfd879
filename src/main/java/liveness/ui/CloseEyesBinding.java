/*
 * Keeps direct references to the views of one inflated layout. The skip button, the instruction
 * text and the two images can then be reached without repeated lookups. inflate builds the view
 * tree and looks each view up by id once. getRoot hands the top ConstraintLayout to whoever shows
 * the step.
 */
package liveness.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.liveness.R;

/**
 * Holds the close-eyes step's views: the skip button, the instruction and the two images that move
 * apart.
 */
public final class CloseEyesBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final BrisatraNegativeOutlineButton negativeButton;
    @NonNull
    public final TextView instructionText;
    @NonNull
    public final ImageView frontImage;
    @NonNull
    public final ImageView backImage;

    /**
     * Only stores the references; it expects views that were already found in a single inflated
     * tree.
     */
    public CloseEyesBinding(@NonNull final ConstraintLayout root, @NonNull final BrisatraNegativeOutlineButton negativeButton, @NonNull final TextView instructionText, @NonNull final ImageView frontImage, @NonNull final ImageView backImage) {
        super();
        this.root = root;
        this.negativeButton = negativeButton;
        this.instructionText = instructionText;
        this.frontImage = frontImage;
        this.backImage = backImage;
    }

    @NonNull
    @Override
    public final View getRoot() {
        return root;
    }

    @NonNull
    public static CloseEyesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false uses parent only for the root's layout parameters. Any attaching is
        // left to the addView call below.
        View root = inflater.inflate(R.layout.liveness_fragment_l3, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is cast to ConstraintLayout, so the layout's top element must be one. Each of
        // the four ids must exist in liveness_fragment_l3 for the NonNull fields to hold.
        return new CloseEyesBinding((ConstraintLayout) root, root.findViewById(R.id.skip_button), root.findViewById(R.id.instruction_text), root.findViewById(R.id.front_image), root.findViewById(R.id.back_image));
    }
}
