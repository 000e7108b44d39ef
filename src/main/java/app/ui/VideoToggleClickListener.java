package app.ui;

import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import app.camera.CameraHandler;
import com.brinelix.activities.SessionActivity;
import com.openscape.oswebcollab.R;

/**
 * On click listener switching the camera.
 * Stops the video, restarts the preview and, if the video was being sent, restarts sending.
 */
public class VideoToggleClickListener implements View.OnClickListener {

    public final SessionActivity activity;

    public VideoToggleClickListener(SessionActivity aActivity) {
        activity = aActivity;
    }

    @Override
    public void onClick(View view) {
        CameraHandler cameraHandler = activity.cameraHandler;
        if (cameraHandler != null) {
            ViewGroup videoContainer = ((ViewGroup) activity.findViewById(R.id.video_container));
            if (videoContainer != null) {
                // Old preview views are cleared before the restart, so attachPreviewView leaves a
                // single preview in the container.
                videoContainer.removeAllViews();
            }
            boolean backFacing = cameraHandler.backFacing;
            // The sending state is read before stopVideo, so sending can be resumed after the
            // camera restarts.
            boolean send = cameraHandler.state == CameraHandler.CameraState.send;
            cameraHandler.backFacing = !backFacing;
            cameraHandler.stopVideo();
            // startPreview sets backFacing true while the back camera is in use, so the old
            // value true asks for the front camera and false for the back one.
            cameraHandler.startPreview(activity, backFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
            if (send) {
                cameraHandler.startSend();
            }
            activity.attachPreviewView();
        }
    }
}
