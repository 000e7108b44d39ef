package app.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	
	public final Camera camera;
	public SurfaceHolder holder;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		
		this.camera = camera;
		
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		// CameraHandler adds its own callback to this holder as well, so both receive each surface
		// event.
		holder.addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		Log.d("BrinelixCameraPreview", "surfaceCreated()");
		
		try {
			// this.holder is this view's own holder, the one the callback was registered on.
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("BrinelixCameraPreview", new StringBuilder().append("Error setting camera preview: ").append(e.getMessage()).toString());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// empty. Take care of releasing the Camera preview in your activity.
		Log.d("BrinelixCameraPreview", "surfaceDestroyed()");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		Log.d("BrinelixCameraPreview", "surfaceChanged()");

		// sanity check
		if (this.holder.getSurface() == null) {
			// Without a surface there is nothing to draw to. The preview is restarted on a later
			// change.
			return;
		}

		// stop preview before making changes
		try {
			// Stopped before the display is set again. Exceptions are ignored because the preview
			// may not have been started.
			camera.stopPreview();
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			camera.setPreviewDisplay(this.holder);
			camera.startPreview();

		} catch (Exception e) {
			Log.e("BrinelixCameraPreview", new StringBuilder().append("Error starting camera preview: ").append(e.getMessage()).toString());
		}
	}

}
