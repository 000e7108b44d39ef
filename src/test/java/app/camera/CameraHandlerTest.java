/*
 * Drives CameraHandler through its states on a Robolectric activity with one shadow back camera.
 * It covers refusals from the wrong state, preview, send, release back to preview, stopVideo back
 * to idle, and a device without a usable camera.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import app.camera.CameraHandler.CameraState;

import com.brinelix.fcc.Video;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** The own camera's states: idle, preview and send. */
@RunWith(RobolectricTestRunner.class)
public class CameraHandlerTest {
  private Activity activity;
  private CameraHandler handler;

  @Before
  public void oneBackCamera() {
    activity = Robolectric.setupActivity(Activity.class);
    Camera.CameraInfo info = new Camera.CameraInfo();
    info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    // Registers one back-facing camera with id 0 for Robolectric's Camera shadow.
    ShadowCamera.addCameraInfo(0, info);
    handler = new CameraHandler(activity, new Video());
  }

  @Test
  public void movesFromIdleToPreviewToSendAndBack() {
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    // From idle, neither sending nor stopping is possible.
    assertFalse(handler.startSend());
    assertFalse(handler.stopVideo());

    assertTrue(handler.startPreview(activity, Camera.CameraInfo.CAMERA_FACING_BACK));
    assertEquals(CameraState.preview, handler.state);
    // A second preview is refused while one is running.
    assertFalse(handler.startPreview(activity, Camera.CameraInfo.CAMERA_FACING_BACK));
    // In preview, release leaves the state unchanged.
    handler.release();
    assertEquals(CameraState.preview, handler.state);

    assertTrue(handler.startSend());
    assertEquals(CameraState.send, handler.state);
    // Release during send falls back to preview and drops the encoder.
    handler.release();
    assertEquals(CameraState.preview, handler.state);
    assertNull(handler.encoder);

    assertTrue(handler.startSend());
    // Kept so the test can check that stopVideo released it.
    Camera camera = handler.camera;
    assertTrue(handler.stopVideo());
    assertEquals(CameraState.idle, handler.state);
    assertNull(handler.encoder);
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void aDeviceWithoutCameraStaysIdle() {
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
    // Without the camera feature, preview is refused and the state stays idle.
    assertFalse(handler.startPreview(activity, Camera.CameraInfo.CAMERA_FACING_BACK));
    assertEquals(CameraState.idle, handler.state);

    // a camera feature, but no camera opens: idle, and sending cannot start
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    // With no camera info registered, no camera opens.
    ShadowCamera.clearCameraInfo();
    assertFalse(handler.startPreview(activity, Camera.CameraInfo.CAMERA_FACING_BACK));
    assertEquals(CameraState.idle, handler.state);
    assertFalse(handler.startSend());
  }
}
