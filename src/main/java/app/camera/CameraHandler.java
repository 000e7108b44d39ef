package app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.brinelix.fcc.Video;
import com.brinelix.fcc.VideoEncoder;
import com.openscape.oswebcollab.R;

import app.video.FrameBufferLayout;

/**
 * Moves the camera through idle, preview and send. stopSend returns to preview, and stopVideo
 * returns to idle.
 */
public class CameraHandler implements Camera.PreviewCallback, SurfaceHolder.Callback {
	
	/**
	 * enum for hold states.
	 */
	public static enum CameraState { idle, preview, send };
	
	/**
	 * currnet camera instance.
	 */
	public Camera camera;
	
	/**
	 * current video instsance from api.
	 */
	public final Video video;
	
	/**
	 * android context for access other services.
	 */
	public final Context context;
	
	/** Current encoder, if is null not sending. */
	public VideoEncoder encoder;
	
	/**
	 * Display orientation of the camera in degrees.
	 */
	public int orientation;
	
	/**
	 * true if the camera inspected last while searching faces back.
	 */
	public boolean backFacing;
	
	/**
	 * current state.
	 */
	public CameraState state;
	
	/**
	 * current preview instance.
	 */
	public CameraPreview preview;
	
	public byte[][] buffers;

	
	/**
	 * Class constructor.
	 * 
	 * @param context Window get {@link Context} from
	 */
	public CameraHandler(final Context context, final Video video) {
		this.state = CameraState.idle;
		this.backFacing = false;
		
		this.video = video;
		this.context = context;
	}

	/**
	 * Starts Camera Preview, before you have called this function, the internal camera instance is null, after this call you can
	 * get the preview instance form this class. Note: you need also call {@link #startSend()} for send your video to other clients
	 * 
	 * @param activity current activity
	 * @param cam facing of the camera to use
	 * 
	 * @return true if camera preview successful started, otherwise false
	 */
	public boolean startPreview(final Activity activity, final int cam) {
		Log.i("BrinelixCameraHandler", "startPreview");
		
		if (state != CameraState.idle) {
			Log.w("BrinelixCameraHandler", "could not start preview, because state != State.idle");
			return false;
		}
		
		if (camera != null) {
			Log.w("BrinelixCameraHandler","could not start preview, because camera not null!");
			return false;
		}
		
		if (activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
			Log.w("BrinelixCameraHandler", "device has no camera");
			return false;
		}
		
		// Recorded before opening, so it is stored even when opening fails.
		video.setLastCameraUsed(cam);
		
		Camera c = null;
		try {
			final int numberOfCameras = Camera.getNumberOfCameras();
			if(numberOfCameras == 0) {
				Log.i("BrinelixCameraHandler", "no cameras found, returning null");
			}
			else {
				// falls back to the first camera if none has the requested facing
				int cameraIndex = 0;
				// cam is compared with CameraInfo.facing, so callers pass CAMERA_FACING_BACK or
				// CAMERA_FACING_FRONT.
				for(int i = 0; i < numberOfCameras; i++) {
					final Camera.CameraInfo caminfo = new Camera.CameraInfo();
					Camera.getCameraInfo(i, caminfo);
					
					backFacing = caminfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK;
					if(caminfo.facing == cam) {
						cameraIndex = i;
						break;
					}
				}
				c = Camera.open(cameraIndex);
				if(c == null) {
					Log.i("BrinelixCameraHandler", "opening camera failed");
				}
				else {
					int degrees = 0;
					final Camera.CameraInfo caminfo = new Camera.CameraInfo();
					Camera.getCameraInfo(cameraIndex, caminfo);
					final int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
					
					switch (rotation) {
						case Surface.ROTATION_0: degrees = 0; break;
						case Surface.ROTATION_90: degrees = 90; break;
						case Surface.ROTATION_180: degrees = 180; break;
						case Surface.ROTATION_270: degrees = 270; break;
					}

					if (caminfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						// Example: a front sensor at 270 on a display rotated 90 gives (270 + 90)
						// % 360 = 0, so orientation is 0.
						degrees = (caminfo.orientation + degrees) % 360;
						orientation = (360 - degrees) % 360; // compensate the mirror
					} 
					else { // back-facing
						// Adding 360 keeps the value non-negative. For example, a sensor at 90
						// with rotation 270 gives (90 - 270 + 360) % 360 = 180.
						orientation = (caminfo.orientation - degrees + 360) % 360;
					}
					c.setDisplayOrientation(orientation);
					final Camera.Parameters parameters = c.getParameters();
					// 320x240 must match the encoder size and the buffer layout used in startSend.
					parameters.setPreviewSize(320, 240);
					parameters.setPreviewFormat(ImageFormat.YV12);
					c.setParameters(parameters); 
				}
			}
		} 
		catch (Exception e) {
			Log.e("BrinelixCameraHandler" ,new StringBuilder().append("could not open camera! ex:").append(e.getMessage()).toString());
		}

		// No camera found, or opening it failed (e.g. in use by another app): stays idle.
		if (c == null) {
			return false;
		}

		camera = c;
		// Reused while non-null. stopVideo clears it, so the next start builds a view for the
		// newly opened camera.
		if (preview == null) {
			// Create our Preview view
			preview = new CameraPreview(activity, camera);
			final float width = context.getResources().getDimension(R.dimen.video_witdh);
				
			// Keeps a 4:3 frame that is taller when rotated 90 or 270. For example, width 300
			// gives 400, otherwise 225.
			final float height = orientation == 90 || orientation == 270 ? width * 4 / 3 : width * 3 / 4;
			preview.setLayoutParams(new ViewGroup.LayoutParams((int) width, (int) height));
			preview.getHolder().addCallback(this);
		}
		
		state = CameraState.preview;
		Log.i("BrinelixCameraHandler", "state is State.preview");
		return true;
	}
	
	/**
	 * start sending. Camera will be register for sending the recorded data over {@link VideoEncoder#encodeAndSendFrame(byte[])}.
	 * Before you can start sending, you need call {@link #startPreview(Activity, int)}
	 * 
	 * @return true if started, otherwise false
	 */
	public boolean startSend() {
		Log.i("BrinelixCameraHandler", "startSend");
		if (state != CameraState.preview) {
			Log.w("BrinelixCameraHandler", "could not start send, because state != State.preview");
			return false;
		}
		

		if(encoder == null) {
			encoder = new VideoEncoder();
			encoder.initialise(video, 320, 240, orientation, backFacing);
		}
	
	    final int totalDataBufferSizeBytes = new FrameBufferLayout(320, 240).frameSize;
	    
	    // With two buffers, the camera can fill one while the other is being encoded. Frames
	    // arrive only while a buffer is queued.
	    buffers = new byte[2][totalDataBufferSizeBytes];
	   
	    for(int b = 0; b < 2; b++) {
	    	camera.addCallbackBuffer(buffers[b]);
	    }
		camera.setPreviewCallbackWithBuffer(this);
		
		state = CameraState.send;
		Log.i("BrinelixCameraHandler", "state is State.send");
		
		return true;
	}
	
	/**
	 * this will stop Camera and reset to state to {@link CameraState#idle}.
	 * 
	 * @return true if stopped
	 */
	public boolean stopVideo() {
		if (state == CameraState.idle) {
			Log.w("BrinelixCameraHandler", "could not stop video, because state == State.idle");
			return false;
		}
		
		// stopSend only acts in send state with an encoder, so this detaches the encoder first.
		if(encoder != null) {
			stopSend();
		}

		if(camera != null) {
			// Cleared before stopPreview and release, so no frame callback reaches a released
			// camera.
			camera.setPreviewCallbackWithBuffer(null);
			
			// Call release() to release the camera for use by other applications.
			camera.stopPreview();
			camera.release();
			
			
			camera = null;
			preview = null;
			state = CameraState.idle;
			Log.i("BrinelixCameraHandler", "state is State.idle");
			return true;
		}
		else {
			Log.w("BrinelixCameraHandler", "cant stop, when not initalised");
		}
		
		return false;
	}
	
	/**
	 * Releases the encoder: sending stops and the camera goes back to preview. In idle or preview
	 * there is nothing to release, and the preview keeps running.
	 */
	public void release() {
		if (state == CameraState.send) {
			stopSend();
		}
	}
	
	/**
	 * send can be stopped. after this call state is preview.
	 */
	public void stopSend() {
		Log.i("BrinelixCameraHandler", "stopSend");
		if(state != CameraState.send) {
			Log.w("BrinelixCameraHandler", "could not stop Send, because state != State.send");
			return;
		}
		if(encoder == null) {
			Log.w("BrinelixCameraHandler", "cant stopSend because not sending");
			return;
		}
		  
		// Detached before the encoder is destroyed, because onPreviewFrame calls the encoder
		// without checking it.
		camera.setPreviewCallbackWithBuffer(null);
	
		
		//clear VideoEncoder
		encoder.stop();
		encoder.destroy();
		
		encoder = null;
	
		state = CameraState.preview;
		Log.i("BrinelixCameraHandler", "state is State.preview");
	}

	@Override
	public void onPreviewFrame(final byte[] data, final Camera camera) {
		Log.i("BrinelixCameraHandler", "onPreviewFrame");
		
		// The callback is registered only in send state, when encoder has been set.
		encoder.encodeAndSendFrame(data);

		// Hands the buffer back to the camera queue. Without this the two buffers run out and
		// frames stop arriving.
		this.camera.addCallbackBuffer(data);
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		// CameraPreview restarts the preview on every surface change. The callback is registered
		// again here so sending continues.
		if(state == CameraState.send) {
			camera.setPreviewCallbackWithBuffer(this);
		}
	}
	
	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(final SurfaceHolder holder) {
	}
}
