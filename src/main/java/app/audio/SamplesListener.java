package app.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.brinelix.fcc.Audio;
import com.brinelix.fcc.AudioListener;

import java.util.TreeMap;

/**
 * Implementes the @see com.brinelix.fcc.AudioListener. This Listener recives samples for playback and passes them to a AudioTrack.
 */
public class SamplesListener implements AudioListener {

	public final Audio audio;

	public boolean enabled;

	/**
	 * One player, with its own track and thread, for each client id. It is created on the first
	 * packet from that client.
	 */
	public TreeMap<Integer, AudioPlayer> playersByClient;

	public SamplesListener(final Audio audio) {
		
		playersByClient = new TreeMap<Integer, AudioPlayer>();
		
		this.audio = audio;
		this.enabled = false;
		
		audio.getListener().setListener(this);
	}
	
	@Override
	public synchronized void onAudioSamplesNotification(final Audio.SamplesNotificationArgument argument) {
		// Samples arriving while disabled are discarded and create no player.
		if(enabled == false) return;
		
		AudioPlayer player = playersByClient.get(argument.getClientId());
		if( player == null) {
		    player = new AudioPlayer();
		    playersByClient.put(argument.getClientId(), player);
		}

		Log.i("BrinelixAudioPlayer", "onAudioSamplesNotification");
		// 11520 bytes are 5760 16-bit mono samples, which is 120 ms at 48000 Hz.
		final int bufferSize = 11520;
		
		if(player.track == null) {
			player.track = new AudioTrack(AudioManager.STREAM_MUSIC, 48000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			Log.d("BrinelixAudioPlayer", "bufferSize:"+bufferSize+" initialised:"+(player.track.getState() == AudioTrack.STATE_INITIALIZED));
			player.track.play();
			
			player.thread = new Thread(player);
			player.thread.start();
		}

		// offer never blocks the notifying thread. The packet is dropped if that client's queue
		// already holds four.
		player.samples.offer(argument);
	}

	@Override
	public void onAudioOpusEnabled(final boolean enabled) {
	}

	/**
	 * Ends the playback of every client, when audio is turned off or the session ends: each
	 * player's thread stops waiting for samples and releases its track. Samples that arrive once
	 * audio is on again make new players.
	 */
	public synchronized void release() {
		for (final AudioPlayer player : playersByClient.values()) {
			player.stop();
		}
		playersByClient.clear();
	}

	/** Ends the playback of a client that left, as release does for all. */
	public synchronized void release(final int clientId) {
		final AudioPlayer player = playersByClient.remove(clientId);
		if (player != null) {
			player.stop();
		}
	}
}
