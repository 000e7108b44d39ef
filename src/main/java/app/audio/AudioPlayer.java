package app.audio;

import android.media.AudioTrack;
import android.util.Log;

import com.brinelix.fcc.Audio;

import java.util.concurrent.ArrayBlockingQueue;

public class AudioPlayer implements Runnable {

	public final ArrayBlockingQueue<Audio.SamplesNotificationArgument> samples;
	public AudioTrack track;
	/** Plays the samples; started with the track. */
	public Thread thread;
	
	public AudioPlayer() {
		// At most four pending packets. SamplesListener uses offer, so packets that arrive while
		// the queue is full are dropped.
		samples = new ArrayBlockingQueue<Audio.SamplesNotificationArgument>(4);
	}
	
	@Override
	public void run() {
		Log.i("BrinelixAudioPlayer", "run");
		int result = 1;
		
		// Ends when write returns zero or a negative error code, or when the thread is interrupted
		// (stop) while waiting. The track is then released here, after its last write.
		while(result > 0) {
			try {
				final Audio.SamplesNotificationArgument packet = samples.take();
				result = track.write(packet.getData(), 0, packet.getSize());
			}
			catch(final InterruptedException ex) {
				Log.e("BrinelixAudioPlayer", "could not take sample:"+ex.getMessage());
				break;
			}
		}
		track.release();
		
		Log.i("BrinelixAudioPlayer", "end");
	}

	/** Ends the playback: the thread stops waiting for samples and releases the track. */
	public void stop() {
		if (thread != null) {
			thread.interrupt();
		}
	}
}
