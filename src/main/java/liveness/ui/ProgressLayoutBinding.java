/*
 * Gives typed access to the views under a FrameLayout root, including the custom StatusCircleView
 * and RotationLineView from the liveness package. The caller builds or finds every view and passes
 * it to the constructor, and getRoot returns the frame.
 */
package liveness.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.brisatra.liveness.RotationLineView;
import com.brisatra.liveness.StatusCircleView;

public final class ProgressLayoutBinding implements ViewBinding {
    @NonNull
    public final FrameLayout root;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextView textView;
    @NonNull
    public final StatusCircleView statusCircle;
    @NonNull
    public final LinearLayout linearLayout;
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final RotationLineView rotationLine;
    
    /**
     * The seven arguments are stored in the same order as the fields and are never reassigned, so
     * a binding stays tied to one set of views for its whole lifetime.
     */
    public ProgressLayoutBinding(@NonNull final FrameLayout root, @NonNull final ProgressBar progressBar, @NonNull final TextView textView, @NonNull final StatusCircleView statusCircle, @NonNull final LinearLayout linearLayout, @NonNull final ImageView imageView, @NonNull final RotationLineView rotationLine) {
        super();
        this.root = root;
        this.progressBar = progressBar;
        this.textView = textView;
        this.statusCircle = statusCircle;
        this.linearLayout = linearLayout;
        this.imageView = imageView;
        this.rotationLine = rotationLine;
    }
    
    @NonNull
    @Override
    public final View getRoot() {
        return this.root;
    }
}
