/*
 * Groups a dialog's views so callers reach its title and buttons through fields instead of id
 * lookups. No inflate method is given here, so whoever builds the views passes each one to the
 * constructor, and getRoot returns the container they sit in.
 */
package liveness.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraNegativeOutlineButton;
import com.brisatra.core.flow.views.uiComponents.buttons.BrisatraPositiveButton;

/**
 * Holds the dialog's title and three buttons: a plain BrisatraButton, a positive button and a
 * negative outline button.
 */
public final class DialogButtonsBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout root;
    @NonNull
    public final BrisatraButton button;
    @NonNull
    public final BrisatraPositiveButton positiveButton;
    @NonNull
    public final BrisatraNegativeOutlineButton negativeButton;
    @NonNull
    public final TextView title;
    
    /**
     * Each argument is stored as is in a final field, so the binding always refers to the views it
     * was built with. Callers must pass non-null views to match the annotations.
     */
    public DialogButtonsBinding(@NonNull final ConstraintLayout root, @NonNull final BrisatraButton button, @NonNull final BrisatraPositiveButton positiveButton, @NonNull final BrisatraNegativeOutlineButton negativeButton, @NonNull final TextView title) {
        super();
        this.root = root;
        this.button = button;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.title = title;
    }
    
    @NonNull
    @Override
    public final View getRoot() {
        return this.root;
    }
}
