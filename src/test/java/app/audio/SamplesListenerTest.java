/*
 * Checks that SamplesListener plays the audio module's samples only while enabled, with one player
 * per client id. It calls the module's listeners directly, as the engine would.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioTrack;

import com.brinelix.fcc.Audio;
import com.brinelix.fcc.AudioListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playback of the samples the engine hands to the audio module's listeners. */
@RunWith(RobolectricTestRunner.class)
public class SamplesListenerTest {

  /** The engine's audio module without its native half. */
  static class TestAudio extends Audio {
    @Override
    public long nativeInitialise() {
      // A zero handle needs no native library, and destroy then never calls nativeDestroy.
      return 0;
    }

    @Override
    public void nativeDestroy() {
    }
  }

  private static void deliver(Audio audio, int clientId) {
    for (AudioListener listener : audio.getListener().getListeners()) {
      listener.onAudioSamplesNotification(
          new Audio.SamplesNotificationArgument(clientId, new byte[960], 960));
    }
  }

  @Test
  public void playsEachClientThroughItsOwnPlayerOnlyWhileEnabled() {
    Audio audio = new TestAudio();
    SamplesListener samples = new SamplesListener(audio);

    // Still disabled here, so the samples are dropped and no player is made.
    deliver(audio, 7);
    assertTrue(samples.playersByClient.isEmpty());

    samples.enabled = true;
    deliver(audio, 7);
    AudioPlayer first = samples.playersByClient.get(7);
    deliver(audio, 9);
    // A second batch for client 7 must reuse its player rather than make a third one.
    deliver(audio, 7);

    assertEquals(2, samples.playersByClient.size());
    assertSame(first, samples.playersByClient.get(7));
    assertEquals(AudioTrack.PLAYSTATE_PLAYING, first.track.getPlayState());
  }
}
