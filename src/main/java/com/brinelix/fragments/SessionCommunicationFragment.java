/*
 * Presents a session's audio and video controls: a settings dialog with switches and a microphone
 * volume seek bar, plus options-menu items that mirror the mute and send-video switches. When the
 * session service is bound, onSessionBound copies the current state of the service's video,
 * recorder and audio into the switches and only then registers the fragment as listener for the
 * switches, the session and the audio. unbindSession undoes those registrations and drops the
 * binder. Switch changes go through onCheckedChanged to handleAudio, handleMyVideo or handleVideo.
 * These check runtime permissions first, then drive the service's recorder and samples listener or
 * the SessionActivity's camera methods. Module and Opus updates run through
 * handleModulePermissionUpdated, which sets container visibility, re-syncs client permissions and
 * invalidates the menu so onPrepareOptionsMenu can read the switches.
 */
package com.brinelix.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.SessionService;
import com.brinelix.activities.SessionActivity;
import com.brinelix.fcc.Audio;
import com.brinelix.fcc.AudioListener;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;
import com.brinelix.fcc.Video;
import com.openscape.oswebcollab.R;

import app.audio.AudioRecorder;
import app.audio.SamplesListener;
import app.camera.CameraHandler;
import app.session.ui.SessionFragment;

/**
 * Receives session events, switch toggles, audio events and seek bar changes; many of the session
 * callbacks below are empty.
 */
public class SessionCommunicationFragment
    extends SessionFragment
    implements SessionListener, CompoundButton.OnCheckedChangeListener, AudioListener, SeekBar.OnSeekBarChangeListener
{
  /**
   * Built in onCreateView around settingsView and shown from the settings menu action.
   */
  public AlertDialog settingsDialog;
  /**
   * The four switches live in settingsView, not in the fragment's own layout; muteSwitch checked
   * means the recorder should run, and audioSwitch mirrors samplesListener.enabled.
   */
  public Switch myVideoSwitch;
  public Switch videoSwitch;
  public Switch muteSwitch;
  public Switch audioSwitch;
  /**
   * Writes the microphone volume, but only for changes made by the user.
   */
  public SeekBar volumeOutSeekBar;
  /**
   * These containers are shown or hidden by handleModulePermissionUpdated.
   */
  public View myVideoContainer;
  public View videoContainer;
  public View muteContainer;
  public View audioContainer;
  public View settingsView;
  /**
   * Set from the service in onSessionBound and null until then, which onProgressChanged checks
   * for.
   */
  public Audio audio;

  /**
   * Copied from the local client in onClientChanged; they stay false until a non-null client is
   * seen.
   */
  public boolean audioAllowed = false;
  public boolean videoAllowed = false;
  /**
   * Last modules applied, compared against to skip updates that change nothing visible.
   */
  public EnabledModules enabledModules;
  /**
   * Chooses between the audio controls and the Opus view in handleModulePermissionUpdated.
   */
  public boolean opusEnabled = false;

  /**
   * Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
   */
  public SessionCommunicationFragment() {
    setHasOptionsMenu(true);
  }

  /**
   * Tints the given drawable in place with SRC_IN and returns the same instance. The color
   * resource is resolved with Context.getColor on API 23 and above, otherwise with
   * Resources.getColor. A null drawable yields null, but only after the color has been resolved.
   */
  public static Drawable tintDrawable(Context ctx, Drawable in, int tintColor) {
    int color;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      color = ctx.getColor(tintColor);
    } else {
      color = ctx.getResources().getColor(tintColor);
    }
    if (in == null) {
      return null;
    }
    in.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    return in;
  }

  /**
   * After the superclass binds, re-wires the video list to the current view; when getView() is
   * null the activity's containers are cleared instead.
   */
  @Override
  public void bindSession() {
    super.bindSession();

    bindCommunicationViews(getView());
  }

  /**
   * Needs a non-null binder. Session and audio listeners are removed only when the service still
   * has a local session. A running camera preview is stopped, then the switch listeners are
   * detached so later setChecked calls do not reach the handlers.
   */
  @Override
  public void unbindSession() {
    Log.i("BrinelixSCF", "resetSessionBinder()");

    SessionService service = binder.service;

    Session localSession = service.localSession;
    if (localSession != null) {
      localSession.getListener().removeListener(this);
      service.audio.getListener().removeListener(this);
    }

    SessionActivity activity = (SessionActivity) getActivity();
    if (activity.cameraHandler.state == CameraHandler.CameraState.preview) {
      activity.stopVideo(false);
    }

    audioSwitch.setOnCheckedChangeListener(null);
    muteSwitch.setOnCheckedChangeListener(null);
    myVideoSwitch.setOnCheckedChangeListener(null);
    videoSwitch.setOnCheckedChangeListener(null);

    binder = null;
  }

  /**
   * Switch states and seek bar progress are set before the listeners are attached, so this initial
   * sync does not start recording or the camera through onCheckedChanged. Returns early, leaving
   * everything unregistered, if the service has no session or no audio.
   */
  @Override
  public void onSessionBound() {
    Log.i("BrinelixSCF", "setSessionBinder()");

    SessionService service = binder.service;
    final Session session = service.localSession;
    if (session == null) {
      Log.e("BrinelixSCF", "SessionService got no session!");
      return;
    }
    this.audio = service.audio;
    if (audio == null) {
      Log.e("BrinelixSCF", "SessionService got no audio!");
      return;
    }
    final Video video = service.video;
    myVideoSwitch.setChecked(video.isPreviewEnabled());
    muteSwitch.setChecked(binder.service.audioRecorder.isRecording());
    volumeOutSeekBar.setProgress(audio.getMicrophoneVolume());
    this.audioSwitch.setOnCheckedChangeListener(this);
    this.muteSwitch.setOnCheckedChangeListener(this);
    this.myVideoSwitch.setOnCheckedChangeListener(this);
    this.videoSwitch.setOnCheckedChangeListener(this);
    this.volumeOutSeekBar.setOnSeekBarChangeListener(this);

    session.getListener().addListener(this);
    audio.getListener().addListener(this);

    // Captured so the delayed task reads this audio object even if the field is replaced later.
    final Audio currentAudio = audio;
    // Refresh the Opus state and module controls after a short delay.
    Handler handler = new Handler(Looper.getMainLooper());
    // After one second, reads the Opus state and, once the session has modules, forces a module
    // refresh even if they have not changed.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        opusEnabled = currentAudio.isOpusEnabled();
        EnabledModules enabledModules = session.getEnabledModules();
        if (enabledModules != null) {
          handleModulePermissionUpdated(enabledModules, true);
        }
      }
    }, 1000L);
  }

  /**
   * A null client keeps the previous permission flags but still refreshes the switches. Without a
   * bound service only the flags change. handleAudio and handleVideo run only when their flag
   * flips. For example, if audioAllowed goes from false to true with audio on, the mute switch
   * becomes enabled and handleAudio re-evaluates recording.
   */
  @Override
  public void onClientChanged(SessionClient client) {
    boolean audioWasAllowed = this.audioAllowed;
    boolean videoWasAllowed = this.videoAllowed;
    if (client != null) {
      this.audioAllowed = client.isAudioAllowed();
      this.videoAllowed = client.isVideoAllowed();
    }

    Log.i("BrinelixSCF", "updateAudioVideoControls");
    SessionService service = binder != null ? binder.service : null;
    if (service != null) {
      SamplesListener samplesListener = service.samplesListener;
      AudioRecorder audioRecorder = service.audioRecorder;
      Video video = service.video;

      // With listeners attached, these setChecked calls that change a switch also fire
      // onCheckedChanged and its handlers.
      audioSwitch.setChecked(samplesListener.enabled);
      muteSwitch.setEnabled(samplesListener.enabled && audioAllowed);
      muteSwitch.setChecked(audioRecorder.isRecording());
      videoSwitch.setChecked(video.isSendEnabled() && videoAllowed);
      videoSwitch.setEnabled(videoAllowed && myVideoSwitch.isChecked());

      if (audioWasAllowed != this.audioAllowed) {
        handleAudio();
      }
      if (videoWasAllowed != this.videoAllowed) {
        handleVideo();
      }
    }
  }

  /**
   * The settings layout is inflated with no parent because the dialog hosts it. A new dialog is
   * built each time the view is created.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Log.i("BrinelixSCF", "onCreateView");

    View view = inflater.inflate(R.layout.fragment_session_communication, container, false);

    settingsView = inflater.inflate(R.layout.fragment_communication_settings, null);
    myVideoSwitch = (Switch) settingsView.findViewById(R.id.communication_my_video);
    myVideoContainer = settingsView.findViewById(R.id.communication_my_video_container);
    videoSwitch = (Switch) settingsView.findViewById(R.id.communication_video);
    videoContainer = settingsView.findViewById(R.id.communication_video_container);
    muteSwitch = (Switch) settingsView.findViewById(R.id.communication_mute);
    muteContainer = settingsView.findViewById(R.id.communication_mute_container);
    audioSwitch = (Switch) settingsView.findViewById(R.id.communication_audio);
    audioContainer = settingsView.findViewById(R.id.communication_audio_container);
    volumeOutSeekBar = (SeekBar) settingsView.findViewById(R.id.communication_volume_out);
    settingsView.findViewById(R.id.communication_volume_out_container);

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setView(settingsView);
    builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Log.i("BrinelixSCF", "settings confirmed");
      }
    });
    builder.setCancelable(true);
    settingsDialog = builder.create();
    settingsDialog.setCanceledOnTouchOutside(true);

    // getView() is still null inside onCreateView, so the new view is passed explicitly.
    bindCommunicationViews(view);
    return view;
  }

  public void onSessionCreated(int sessionId) {
  }

  public void onSessionError(int error, int errorCode, String errorMessage) {
  }

  public void onSessionDisplayError(final DisplayError e) {
  }

  /**
   * May arrive off the UI thread, so the non-forced update is posted to it.
   */
  public void onSessionModulePermissionUpdated(final EnabledModules enabledModules) {
    Log.i("BrinelixSCF", "onSessionModulePermissionUpdated");
    Activity activity = getActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        handleModulePermissionUpdated(enabledModules, false);
      }
    });
  }

  public void onSessionClientJoined(SessionClient client) {
  }

  public void onSessionClientUpdated(SessionClient client) {
  }

  public void onSessionConnectionStateChanged(int state) {
  }

  public void onSessionConnectionInfo(int state) {
  }

  public void onSessionClientLeft(int clientId) {
  }

  public void onSessionJoined() {
  }

  public void onSessionUserLoginSuccess(LoginResult loginResult) {
  }

  public void onSessionUserLoginError(int error, int errorCode) {
  }

  public void onSessionSessionError(int error, String errorMessage) {
  }

  public void onChangedAccessControl(int accessControl, int value) {
  }

  public void onViewCreated(View view, Bundle savedInstanceState) {
    Log.i("BrinelixSCF", "onViewCreated");
  }

  /**
   * Without force, identical modules are ignored. Modules whose my-video and audio flags match the
   * stored ones are only remembered, with no UI work. For example, a change that keeps
   * myVideo=true and audio=true but differs elsewhere just replaces the field. With force, the UI
   * is always re-applied.
   */
  public final void handleModulePermissionUpdated(EnabledModules enabledModules, boolean force) {
    Log.i("BrinelixSCF", "handleModulePermissionUpdated, change:" + enabledModules);

    if (!force) {
      if (enabledModules.equals(this.enabledModules)) {
        return;
      }

      if (this.enabledModules != null && this.enabledModules.isMyVideo() == enabledModules.isMyVideo() && this.enabledModules.isAudio() == enabledModules.isAudio()) {
        // video and audio flags unchanged, only remember the new modules
        this.enabledModules = enabledModules;
        return;
      }
    }

    // Returns before storing, so a later call with the same modules is not skipped as equal.
    if (getView() == null) {
      return;
    }

    this.enabledModules = enabledModules;

    // The my-video flag controls both the local preview row and the send-video row.
    boolean isMyVideo = enabledModules.isMyVideo();
    int myVideoVisibility = isMyVideo ? View.VISIBLE : View.GONE;
    myVideoContainer.setVisibility(myVideoVisibility);
    videoContainer.setVisibility(myVideoVisibility);

    boolean isAudio = this.enabledModules.isAudio();
    // Audio controls are only shown with Opus; without it the Opus view is shown instead.
    int audioVisibility = isAudio && opusEnabled ? View.VISIBLE : View.GONE;
    // Example: audio on and Opus off shows the Opus view and hides the audio and mute rows; audio
    // off hides all three.
    int opusVisibility = isAudio && !opusEnabled ? View.VISIBLE : View.GONE;
    if (settingsView != null) {
      settingsView.findViewById(R.id.communication_opus).setVisibility(opusVisibility);
    }
    audioContainer.setVisibility(audioVisibility);
    muteContainer.setVisibility(audioVisibility);

    // Re-syncs switch checked and enabled states with the client's permissions.
    Session session = getSession();
    if (session != null) {
      onClientChanged(session.getMyClient());
    }
    // Makes onPrepareOptionsMenu run again with the new switch states.
    getActivity().invalidateOptionsMenu();
  }

  /**
   * Does nothing without an activity. A view hands its video list layout and empty view to
   * SessionActivity and applies the session's current modules without force; null clears the
   * activity's containers.
   */
  public final void bindCommunicationViews(View v) {
    SessionActivity activity = (SessionActivity) getActivity();
    if (activity == null) {
      return;
    }

    if (v != null) {
      LinearLayout videoLayout = v.findViewById(R.id.communication_videos);
      View emptyView = v.findViewById(R.id.communication_empty);
      activity.setVideoListContainer(videoLayout, emptyView);
    } else {
      activity.setVideoListContainer(null, null);
    }
    if (v != null) {
      Session session = getSession();
      EnabledModules enabledModules = session != null ? session.getEnabledModules() : null;
      if (enabledModules != null) {
        handleModulePermissionUpdated(enabledModules, false);
      }
    }
  }

  /**
   * Detaches the activity from this view's video layout before the view is destroyed.
   */
  @Override
  public void onDestroyView() {
    Log.i("BrinelixSCF", "onDestroyView");

    bindCommunicationViews(null);

    super.onDestroyView();
  }

  public void onJoinInfoReceived(int permission, boolean waitingForOwners, long startedTime) {
  }

  public void onAudioSamplesNotification(Audio.SamplesNotificationArgument args) {
  }

  /**
   * The flag is stored at once on the calling thread. The module refresh is forced on the UI
   * thread because the modules may be unchanged while the visibility depends on Opus.
   */
  public void onAudioOpusEnabled(boolean enable) {
    Log.i("BrinelixSCF", "onAudioOpusEnabled: " + enable);
    this.opusEnabled = enable;
    Activity activity = getActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Session session = getSession();
        EnabledModules enabledModules = session != null ? session.getEnabledModules() : null;
        if (enabledModules != null) {
          handleModulePermissionUpdated(enabledModules, true);
        }
      }
    });
  }

  /**
   * Mute and audio share handleAudio because it reads both switches. This runs for programmatic
   * setChecked and menu toggles as well as taps.
   */
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (buttonView.getId()) {
      case R.id.communication_mute:
      case R.id.communication_audio:
        handleAudio();
        break;
      case R.id.communication_my_video:
        handleMyVideo();
        break;
      case R.id.communication_video:
        handleVideo();
        break;
    }
  }

  /**
   * Without RECORD_AUDIO it requests the permission under code 1002 and returns;
   * onRequestPermissionsResult reruns it once granted. Otherwise it sets the samples listener from
   * audioSwitch, constrains muteSwitch, then starts or stops the recorder to match muteSwitch.
   */
  public final void handleAudio() {
    int state = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
    if (state != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1002);
      return;
    }

    Log.i("BrinelixSCF", "handleAudio");

    SessionService service = binder.service;

    AudioRecorder audioRecorder = service.audioRecorder;
    SamplesListener samplesListener = service.samplesListener;

    Log.i("BrinelixSCF", "handleMute, isChecked:" + muteSwitch.isChecked() + " isRecording:" + audioRecorder.isRecording());

    // The audio switch drives samplesListener.enabled; turned off, the players end. The mute switch
    // can only be on while audio is on and allowed.
    samplesListener.enabled = audioSwitch.isChecked();
    if (!samplesListener.enabled) {
      samplesListener.release();
    }
    if ((!audioSwitch.isChecked() || !audioAllowed)) {
      // If mute was on, this fires onCheckedChanged and a nested handleAudio with mute off, which
      // stops recording; the outer call then also sees mute off.
      muteSwitch.setChecked(false);
    }
    muteSwitch.setEnabled((audioSwitch.isChecked() && audioAllowed));
    // To start, the recorder is initialised if it is uninitialized, its stopped flag is cleared,
    // recording starts, and a new direct buffer of bufferSize is allocated. Any previous thread is
    // interrupted, then a new thread runs the recorder as its Runnable.
    if (muteSwitch.isChecked()) {
      if (audioRecorder.isRecording()) {
        Log.w("BrinelixAudioRecorder", "can not start recording, because already recording");
      } else {
        if (audioRecorder.recorder.getState() == android.media.AudioRecord.STATE_UNINITIALIZED) {
          audioRecorder.initialise();
        }
        audioRecorder.stopped = false;
        audioRecorder.recorder.startRecording();

        audioRecorder.buffer = java.nio.ByteBuffer.allocateDirect(audioRecorder.bufferSize);
        if (audioRecorder.thread != null) {
          audioRecorder.thread.interrupt();
        }
        audioRecorder.thread = new Thread(audioRecorder);
        audioRecorder.thread.start();
      }
    } else {
      audioRecorder.stop();
    }

    getActivity().invalidateOptionsMenu();
  }

  /**
   * Without CAMERA it requests the permission under code 1001 and returns. Turning the local video
   * off also unchecks and disables the send switch before stopping video. Turning it on starts the
   * preview and enables sending only if video is allowed.
   */
  public final void handleMyVideo() {
    int state = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
    if (state != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 1001);
      return;
    }

    Log.i("BrinelixSCF", "handleMyVideo, checked:" + myVideoSwitch.isChecked());

    SessionActivity activity = (SessionActivity) getActivity();

    boolean checked = myVideoSwitch.isChecked();
    if (!checked) {
      // If sending was on, this fires handleVideo, which releases the camera.
      videoSwitch.setChecked(false);
      videoSwitch.setEnabled(false);
      activity.stopVideo(true);
    } else {
      activity.startVideoPreview(true);
      videoSwitch.setEnabled(videoAllowed);
    }

    getActivity().invalidateOptionsMenu();
  }

  /**
   * Sends only when the switch is checked and video is allowed; every other case releases the
   * camera. It makes no permission check of its own.
   */
  public final void handleVideo() {
    boolean checked = videoSwitch.isChecked();

    Log.i("BrinelixSCF", "handleVideo, checked:" + videoSwitch.isChecked());

    SessionActivity activity = (SessionActivity) getActivity();

    if (checked && videoAllowed) {
      activity.startVideoSend(true);
    } else {
      activity.releaseCamera(true);
    }

    getActivity().invalidateOptionsMenu();
  }

  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  public void onStopTrackingTouch(SeekBar seekBar) {
  }

  /**
   * Ignores programmatic changes, such as setProgress in onSessionBound, so syncing the bar does
   * not write the volume back.
   */
  public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
    if (!fromUser) {
      return;
    }
    if (this.audio == null) {
      Log.w("BrinelixSCF", "onProgressChanged, this.audioService == null");
      return;
    }
    this.audio.setMicrophoneVolume(value);
  }

  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    Log.i("BrinelixSCF", "onCreateOptionsMenu");

    menuInflater.inflate(R.menu.communication, menu);

    super.onCreateOptionsMenu(menu, menuInflater);
  }

  /**
   * The mute and send-video items toggle their switches without opening the dialog, so the change
   * flows through onCheckedChanged into the handlers. toggle() does not check whether a switch is
   * enabled; the menu items' enabled state, set in onPrepareOptionsMenu, limits when they can be
   * used.
   */
  public boolean onOptionsItemSelected(MenuItem item) {
    Switch menuButton = null;
    switch (item.getItemId()) {
      case R.id.action_communication_settings:
        Log.i("BrinelixSCF", "onOptionsItemSelected R.id.action_communication_settings");
        settingsDialog.show();
        return true;
      case R.id.action_mute:
        Log.i("BrinelixSCF", "onOptionsItemSelected R.id.action_mute");
        menuButton = muteSwitch;
        break;
      case R.id.action_send_video:
        Log.i("BrinelixSCF", "onOptionsItemSelected R.id.action_send_video");
        menuButton = videoSwitch;
        break;
      default:
        Log.i("BrinelixSCF", "onOptionsItemSelected default");
        return super.onOptionsItemSelected(item);
    }

    menuButton.toggle();

    return true;
  }

  /**
   * Items are read by position in the communication menu: index 2 is shown as send video and index
   * 1 as mute. Each is visible only while local video or audio is on, and enabled from the
   * matching switch's enabled state. Before the switches exist, every flag reads false.
   */
  public void onPrepareOptionsMenu(Menu menu) {
    Log.i("BrinelixSCF", "onPrepareOptionsMenu");
    boolean enableMyVideo = myVideoSwitch != null ? myVideoSwitch.isChecked() : false;
    boolean enableVideo = videoSwitch != null ? videoSwitch.isChecked() : false;
    boolean enableAudio = audioSwitch != null ? audioSwitch.isChecked() : false;
    boolean enableMute = muteSwitch != null ? muteSwitch.isChecked() : false;
    boolean videoAllowed = videoSwitch != null ? videoSwitch.isEnabled() : false;
    boolean muteAllowed = muteSwitch != null ? muteSwitch.isEnabled() : false;

    MenuItem myVideo = menu.getItem(2).setVisible(enableMyVideo);
    // Below API 23 the activity is used as the context for resolving the tint color.
    Context ctx = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : getActivity();
    // While sending, the on icon is tinted; otherwise the untinted off icon is used.
    myVideo.setIcon(enableVideo && ctx != null ? tintDrawable(ctx, getResources().getDrawable(R.drawable.ic_video_send_on), R.color.item_tint_color) : getResources().getDrawable(R.drawable.ic_video_send_off));
    myVideo.setEnabled(videoAllowed);

    MenuItem audio = menu.getItem(1).setVisible(enableAudio);
    // the icon is set by resource id; the loaded drawables are not used
    int muteIcon;
    if (enableMute && ctx != null) {
      muteIcon = R.drawable.ic_microphone_on;
      tintDrawable(ctx, getResources().getDrawable(R.drawable.ic_microphone_on), R.color.item_tint_color);
    } else {
      muteIcon = R.drawable.ic_microphone_off;
      getResources().getDrawable(R.drawable.ic_microphone_off);
    }
    audio.setIcon(muteIcon);
    audio.setEnabled(muteAllowed);

    super.onPrepareOptionsMenu(menu);
  }

  /**
   * A granted camera or audio permission reruns handleMyVideo or handleAudio, which returned early
   * while it was missing. A denial, or a request dismissed without results, unchecks the switch.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Codes 1001 and 1002 are the ones used by handleMyVideo and handleAudio; any other code goes
    // to the superclass.
    switch (requestCode) {
      case 1001: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          handleMyVideo();
        } else {
          myVideoSwitch.setChecked(false);
        }
        return;
      }
      case 1002: {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          handleAudio();
        } else {
          audioSwitch.setChecked(false);
        }
        return;
      }
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }
}
