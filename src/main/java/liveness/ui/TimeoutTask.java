/*
 * Fires from a timer for a CloseEyesFragment. It cancels itself so it does not run again, asks the
 * nested camera fragment, if one is present, to stop recording, and then reports the timeout to
 * the host's parent fragment.
 */
package liveness.ui;

import java.util.TimerTask;

public final class TimeoutTask extends TimerTask {
    public final CloseEyesFragment host;

    public TimeoutTask(CloseEyesFragment host) {
        this.host = host;
    }

    @Override
    public final void run() {
        cancel();
        CameraFragment cameraFragment;
        CameraXFragment cameraXFragment;
        // Stop the camera first if it is still attached
        if ((cameraFragment = host.getParentLFragment().getCameraFragment()) != null
                && (cameraXFragment = cameraFragment.getCameraFragment()) != null) {
            cameraXFragment.scheduleStopRecording();
        }
        host.getParentLFragment().onTimeout();
    }
}
