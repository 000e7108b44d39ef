/*
 * Tests the communication panel, and the audio and video paths it drives, in a session joined
 * through SessionService, using Robolectric shadows for camera, AudioRecord and AudioTrack. join
 * starts SessionService with a name and session number, then builds a visible SessionActivity.
 * open selects the communication item and grants the microphone request that opening raises.
 * Host-side calls push audio, video, permission and module changes. aSecondLater advances the main
 * looper one second so the app's delayed pass has run before assertions. join, aSecondLater and ME
 * are package-visible and shared with SessionChatTest.
 */
package com.brinelix.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinelix.AppHost;
import com.brinelix.EnabledModules;
import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Session;
import com.brinelix.standin.EngineServer;
import com.brinelix.video.VideoOutputView;
import com.openscape.oswebcollab.R;

import app.camera.CameraHandler.CameraState;
import app.video.VideoDecodersHolder;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowCamera;

/** Audio and video in a session joined on the stand-in server (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class SessionCommunicationTest {
  static final int ME = 2; // the host is client 1, the app's own client joins as 2

  private EngineServer.HostedSession hosted;
  private ActivityController<SessionActivity> controller;
  private SessionActivity activity;
  private SessionCommunicationFragment comm;

  @Before
  public void hostAndJoin() {
    AppHost.reset();
    hosted = EngineServer.host(4711, "Host");
    controller = join(4711, "Ann");
    activity = controller.get();
  }

  /** Joins as the app does (SessionService started with name and number), then shows the session. */
  static ActivityController<SessionActivity> join(int number, String name) {
    Application app = RuntimeEnvironment.getApplication();
    AppHost.service();
    // The "name" and "sessionId" extras carry the values the join uses.
    app.startService(new Intent(app, SessionService.class)
        .putExtra("name", name).putExtra("sessionId", number));
    AppHost.settle();
    // setup runs create through resume, and visible attaches the window so views can be measured
    // and drawn.
    ActivityController<SessionActivity> controller = Robolectric
        .buildActivity(SessionActivity.class, new Intent(app, SessionActivity.class))
        .setup().visible();
    AppHost.settle();
    return controller;
  }

  /** Settles, then lets the second pass the app waits for (client updates, the Opus state). */
  static void aSecondLater() {
    AppHost.settle();
    // Advancing a full second runs work posted with a delay, and the settles around it drain
    // whatever that work triggers.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    AppHost.settle();
  }

  /** The user picks Communication in the drawer; opening it asks for the microphone. */
  private void open() {
    // Item 2 gives the communication fragment, read only after the extra second.
    activity.navigationDrawer.selectItem(2, true);
    aSecondLater();
    comm = (SessionCommunicationFragment) activity.currentFragment;
    // Opening the panel must ask for RECORD_AUDIO, and the request is granted at once.
    assertEquals(Manifest.permission.RECORD_AUDIO, lastRequested());
    AppHost.answerPermissions(activity, true);
  }

  private MenuItem menuItem(int id) {
    return shadowOf(activity).getOptionsMenu().findItem(id);
  }

  private String lastRequested() {
    return shadowOf(activity).getLastRequestedPermission().requestedPermissions[0];
  }

  private void cameras() {
    // The camera feature plus two infos, back at id 0 and front at id 1, give the camera handler
    // two cameras to switch between.
    shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    int[] facings = {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT};
    for (int id = 0; id < facings.length; id++) {
      Camera.CameraInfo info = new Camera.CameraInfo();
      info.facing = facings[id];
      ShadowCamera.addCameraInfo(id, info);
    }
  }

  /** The microphone gives three full buffers, then nothing more. */
  private static void microphone() {
    int[] reads = {0};
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInDirectBuffer(ByteBuffer buffer, int size, boolean blocking) {
        // Returns the full requested size three times and then 0, so the recorder reads three
        // buffers and then no more data.
        return reads[0]++ < 3 ? size : 0;
      }
    });
  }

  private int cameraFrame() {
    // Delivers one preview frame and returns how many video frames the host has so far received
    // from client ME.
    shadowOf(activity.cameraHandler.camera).invokePreviewCallback(new byte[115200]);
    return hosted.videoSent(ME).size();
  }

  @Test
  public void audioPlaysOthersAndRecordsWhileTheMicrophoneIsOn() throws Exception {
    open();
    // Before audio is on, settings is visible and mute is not. Mute appears once the audio switch
    // is turned on.
    assertTrue(menuItem(R.id.action_communication_settings).isVisible());
    assertFalse(menuItem(R.id.action_mute).isVisible());
    shadowOf(activity).clickMenuItem(R.id.action_communication_settings);
    assertTrue(comm.settingsDialog.isShowing());
    assertEquals(View.VISIBLE, comm.audioContainer.getVisibility());
    comm.audioSwitch.performClick();
    AppHost.settle();
    assertTrue(menuItem(R.id.action_mute).isVisible());

    CountDownLatch played = new CountDownLatch(1);
    // The listener fires when any AudioTrack gets data. The latch waits up to five seconds because
    // playback runs on another thread.
    ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.countDown());
    hosted.audio(1, new byte[960]);
    assertTrue(played.await(5, TimeUnit.SECONDS));
    // One player exists, keyed by client 1.
    assertEquals(1, activity.getSessionService().samplesListener.playersByClient.size());

    microphone();
    // The mute item checks muteSwitch and starts recording. Joining the recorder thread waits
    // until the source returns 0.
    shadowOf(activity).clickMenuItem(R.id.action_mute);
    assertTrue(comm.muteSwitch.isChecked());
    activity.getSessionService().audioRecorder.thread.join(5000);
    // Three reads reach the host, 17280 bytes in all.
    assertEquals(3 * 5760, hosted.audioSent(ME).length);
    comm.muteSwitch.performClick();
    assertFalse(activity.getSessionService().audioRecorder.isRecording());

    // One DPAD_LEFT press lowers the seek bar below 100, and the audio object's microphone volume
    // must equal the new progress.
    comm.volumeOutSeekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT,
        new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
    assertTrue(comm.volumeOutSeekBar.getProgress() < 100);
    assertEquals(comm.volumeOutSeekBar.getProgress(), comm.audio.getMicrophoneVolume());

    // audio off: the host's player ends and releases its track
    AudioTrack track = activity.getSessionService().samplesListener.playersByClient.get(1).track;
    comm.audioSwitch.performClick();
    assertTrue(activity.getSessionService().samplesListener.playersByClient.isEmpty());
    // The track may be released on another thread, so its state is awaited before the assertion.
    AppHost.await(() -> track.getState() == AudioTrack.STATE_UNINITIALIZED);
    assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
  }

  @Test
  public void ownVideoPreviewsSendsSwitchesCamerasAndOutlivesAPause() {
    open();
    cameras();
    // Turning on own video asks for CAMERA. Once granted, the preview sits in video_container at
    // index 0 and the camera button at index 1.
    comm.myVideoSwitch.performClick();
    assertEquals(Manifest.permission.CAMERA, lastRequested());
    AppHost.answerPermissions(activity, true);

    ViewGroup container = activity.findViewById(R.id.video_container);
    assertSame(activity.cameraHandler.preview, container.getChildAt(0));
    assertSame(activity.cameraButton, container.getChildAt(1));
    comm.videoSwitch.performClick();
    // With sending on, one preview frame reaches the host.
    assertEquals(1, cameraFrame());

    // Each press of the camera button swaps facing: front, then back again.
    activity.cameraButton.performClick();
    assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
    assertEquals(2, cameraFrame());
    activity.cameraButton.performClick();
    assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());

    // Pausing puts the camera handler in idle. Resuming and settling restore send, and frames
    // reach the host again.
    controller.pause();
    assertEquals(CameraState.idle, activity.cameraHandler.state);
    controller.resume();
    AppHost.settle();
    assertEquals(CameraState.send, activity.cameraHandler.state);
    assertEquals(3, cameraFrame());

    // Turning own video off empties the container and turns video sending off too.
    comm.myVideoSwitch.performClick();
    assertEquals(CameraState.idle, activity.cameraHandler.state);
    assertEquals(0, container.getChildCount());
    assertFalse(activity.getSessionService().video.isSendEnabled());
  }

  @Test
  @Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
  public void onATabletTheCameraGrantReachesTheCommunicationPanel() {
    // On the tablet layout the communication panel already exists, so its microphone request is
    // answered without opening it from the drawer.
    aSecondLater();
    comm = (SessionCommunicationFragment) activity.getFragmentManager()
        .findFragmentById(R.id.session_menu_communication);
    AppHost.answerPermissions(activity, true);
    cameras();
    comm.myVideoSwitch.performClick();
    assertEquals(Manifest.permission.CAMERA, lastRequested());
    AppHost.answerPermissions(activity, true);
    // The camera grant must reach this panel, leaving the camera in preview.
    assertEquals(CameraState.preview, activity.cameraHandler.state);
  }

  @Test
  public void othersVideoHasATileWhileStreamingAndSurvivesAReconnect() throws Exception {
    open();
    View empty = comm.getView().findViewById(R.id.communication_empty);
    ViewGroup videos = comm.getView().findViewById(R.id.communication_videos);
    assertEquals(View.VISIBLE, empty.getVisibility());

    // A tile appears for the streaming client, showing its name, and the empty view hides.
    hosted.startVideo(1);
    AppHost.settle();
    assertEquals(View.GONE, empty.getVisibility());
    assertEquals("Host", ((TextView) videos.getChildAt(0).findViewById(R.id.video_name)).getText());
    hosted.videoFrame(1, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
    AppHost.settle();
    VideoOutputView output = videos.getChildAt(0).findViewById(R.id.video_output);
    assertEquals(4, output.frame.getWidth());
    // once it has a surface the frame is drawn, sized to the list in the ScrollView
    output.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 300);
    // A 4x3 frame drawn into a 400x300 surface keeps its 4:3 ratio.
    assertEquals(4f / 3, output.displayWidth / output.displayHeight, 0.01);

    // connectionInfo 16 leaves videoDecodersHolder null. With 17, the holder exists after settling
    // and the existing tile stays.
    hosted.connectionInfo(16);
    assertNull(activity.videoDecodersHolder);
    hosted.connectionInfo(17);
    AppHost.settle();
    assertNotNull(activity.videoDecodersHolder);
    assertEquals(1, videos.getChildCount());

    // Stopping the stream removes the tile and shows the empty view again.
    hosted.stopVideo(1);
    AppHost.settle();
    assertEquals(0, videos.getChildCount());
    assertEquals(View.VISIBLE, empty.getVisibility());

    // started and stopped on the engine's thread before the UI thread runs: no tile stays
    Thread engine = new Thread(() -> {
      hosted.startVideo(1);
      hosted.stopVideo(1);
    });
    engine.start();
    engine.join();
    AppHost.settle();
    assertEquals(0, videos.getChildCount());
  }

  @Test
  public void microphoneNeedsAudioOnAndAllowed() {
    open();
    // The mute switch is enabled only while audio is on.
    assertFalse(comm.muteSwitch.isEnabled());
    comm.audioSwitch.performClick();
    assertTrue(comm.muteSwitch.isEnabled());
    microphone();
    comm.muteSwitch.performClick();
    assertTrue(activity.getSessionService().audioRecorder.isRecording());

    // Dropping AUDIO_PERMISSION disables and unchecks the mute switch and stops recording once the
    // delayed pass runs.
    hosted.communicationPermissions(ME, Session.VIDEO_PERMISSION | Session.CHAT_PERMISSION);
    aSecondLater();
    assertFalse(comm.muteSwitch.isEnabled());
    assertFalse(comm.muteSwitch.isChecked());
    assertFalse(activity.getSessionService().audioRecorder.isRecording());
  }

  @Test
  public void aMicrophoneRequestAnsweredLaterOrDismissed() {
    open();
    // With RECORD_AUDIO denied, turning audio on asks again. A granted answer turns the samples
    // listener on and enables mute.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    comm.audioSwitch.performClick();
    AppHost.answerPermissions(activity, true);
    assertTrue(activity.getSessionService().samplesListener.enabled);
    assertTrue(comm.muteSwitch.isEnabled());

    // dismissed, the request has no results: audio goes off
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    // Denied again, the mute switch asks for the permission. The request intent is read back and
    // answered with RESULT_CANCELED.
    comm.muteSwitch.performClick();
    Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
    assertFalse(comm.audioSwitch.isChecked());
  }

  @Test
  public void thePanelOpensBeforeTheSessionHasModules() {
    // Modules are cleared before the panel opens. Setting them all afterwards must still make own
    // video visible.
    hosted.modules(null);
    AppHost.settle();
    activity.navigationDrawer.selectItem(2, true);
    aSecondLater();
    hosted.modules(new EnabledModules(true, true, true, true, true, true));
    AppHost.settle();
    comm = (SessionCommunicationFragment) activity.currentFragment;
    assertEquals(View.VISIBLE, comm.myVideoContainer.getVisibility());
  }

  @Test
  public void sendingNeedsThePreviewAndVideoAllowed() {
    open();
    cameras();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The send switch stays disabled until own video is previewing.
    assertFalse(comm.videoSwitch.isEnabled());
    comm.myVideoSwitch.performClick();
    assertTrue(comm.videoSwitch.isEnabled());
    comm.videoSwitch.performClick();
    assertEquals(CameraState.send, activity.cameraHandler.state);

    // Losing VIDEO_PERMISSION unchecks and disables sending but keeps the preview.
    hosted.communicationPermissions(ME, Session.AUDIO_PERMISSION | Session.CHAT_PERMISSION);
    aSecondLater();
    assertFalse(comm.videoSwitch.isEnabled());
    assertFalse(comm.videoSwitch.isChecked());
    assertEquals(CameraState.preview, activity.cameraHandler.state);
  }

  @Test
  public void controlsFollowTheModulesAndOpus() {
    // With Opus off on the host, the settings show the Opus notice and hide both audio controls,
    // while own video stays visible.
    hosted.opus(false);
    open();
    View opusNotice = comm.settingsView.findViewById(R.id.communication_opus);
    assertEquals(View.VISIBLE, opusNotice.getVisibility());
    assertEquals(View.GONE, comm.audioContainer.getVisibility());
    assertEquals(View.GONE, comm.muteContainer.getVisibility());
    assertEquals(View.VISIBLE, comm.myVideoContainer.getVisibility());

    // chat, audio, video, my video (off), desktop sharing, users
    hosted.modules(new EnabledModules(true, true, true, false, true, true));
    // The fourth flag, my video, being off hides both the own-video and the video containers.
    AppHost.settle();
    assertEquals(View.GONE, comm.myVideoContainer.getVisibility());
    assertEquals(View.GONE, comm.videoContainer.getVisibility());
  }

  @Test
  public void framesWaitingForTheUiThreadAreCoalescedPerClient() throws Exception {
    open();
    // The second argument is the permission. The guest streams alongside client 1, so each has a
    // tile.
    int guest = hosted.join("Bob", 2);
    hosted.startVideo(1);
    hosted.startVideo(guest);
    AppHost.settle();

    // the engine decodes on its own thread
    Thread decoder = new Thread(() -> {
      // Three frames for client 1 (widths 2, 3, 4), then one for the guest, all delivered before
      // the UI thread runs.
      for (int width : new int[] {2, 3, 4}) {
        hosted.videoFrame(1, Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888));
      }
      hosted.videoFrame(guest, Bitmap.createBitmap(6, 2, Bitmap.Config.ARGB_8888));
    });
    decoder.start();
    decoder.join();
    VideoDecodersHolder holder = activity.videoDecodersHolder;
    // Only the latest frame per client waits: two entries, with client 1's of width 4.
    assertEquals(2, holder.pendingCallbacks.size());
    assertEquals(4, holder.pendingCallbacks.get(1).getWidth());

    // One idle delivers them all, empties the pending map and clears callbackScheduled.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(holder.pendingCallbacks.isEmpty());
    assertFalse(holder.callbackScheduled);
    ViewGroup videos = comm.getView().findViewById(R.id.communication_videos);
    int[] widths = new int[2];
    for (int i = 0; i < 2; i++) {
      widths[i] = ((VideoOutputView) videos.getChildAt(i).findViewById(R.id.video_output))
          .frame.getWidth();
    }
    // Each tile shows its client's last frame: width 4 for client 1 and 6 for the guest.
    assertArrayEquals(new int[] {4, 6}, widths);
  }
}
