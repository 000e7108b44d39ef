package com.brinelix.fcc;

/**
 * Callbacks of the audio module, added and removed through Audio.getListener().
 */
public interface AudioListener {
  public void onAudioSamplesNotification(Audio.SamplesNotificationArgument argument);

  public void onAudioOpusEnabled(boolean enabled);
}
