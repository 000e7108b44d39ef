/*
 * Records 48 kHz mono 16-bit PCM from the voice-communication source, turning on echo cancellation
 * where the device offers it, and passes each chunk read to the Audio object for encoding and
 * sending. run loops on its own thread until stop sets the flag and interrupts it, or a read
 * returns zero or less. stop and the send step lock the same monitor, so no chunk is sent once
 * stop has returned.
 */
package app.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

import com.brinelix.fcc.Audio;

import java.nio.ByteBuffer;

public class AudioRecorder implements Runnable {

	public final Audio audio;
	
	public AudioRecord recorder;
	
	public int bufferSize;
	
	public ByteBuffer buffer;
	
	public Thread thread;
	
	public volatile boolean stopped;

	
	public AudioRecorder(final Audio audio) {
		this.audio = audio;
		initialise();
	}
	
	public final void initialise() {
		// 5760 bytes hold 2880 16-bit samples, which is 60 ms of mono audio at 48000 Hz.
		bufferSize = 5760;
		
		recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 
			48000,
			AudioFormat.CHANNEL_IN_MONO, 
			AudioFormat.ENCODING_PCM_16BIT,
			bufferSize);
		
		stopped = false;
		
		final AcousticEchoCanceler aec = AcousticEchoCanceler.create(recorder.getAudioSessionId());
		
		if(aec != null) {
			if(aec.getEnabled() == false) {
				aec.setEnabled(true);
			}
		}
		
		Log.i("BrinelixAudioRecorder", new StringBuilder()
			.append("bufferSize:").append(bufferSize)
			.append(" available: ").append(AcousticEchoCanceler.isAvailable() ? "true" : "false")
			.toString());
	}
	
	public boolean isRecording() {
		return recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
	}
	
	public void stop() {
		synchronized (this) {
			// Only the first call stops the recorder; later calls return at once.
			if(stopped) return;
			stopped = true;
			
			try {
				recorder.stop();
			}
			catch(final IllegalStateException ex) {
				Log.w("BrinelixAudioRecorder", "can not stop AudioRecorde, invalid state: "+ex.getMessage());
			}
			
			if(thread != null) {
				thread.interrupt();
				thread = null;
			}
		}
	}
	
	/**
	 * read recorded samples and send them with {@link Audio#encodeAndSend(ByteBuffer, int)}
	 */
	@Override
	public void run() {
		while(stopped == false && Thread.interrupted() == false) {
			final int result = recorder.read(buffer , bufferSize);
			if(result > 0) {
				synchronized (this) {
					// Checked again under the lock because stop may have run while read was
					// blocking.
					if(stopped == false) {
						audio.encodeAndSend(buffer, result);
					}
				}
			}
			else {
				Log.i("BrinelixAudioRecorder", "read failed, result: "+result);
				return;
			}
		}
		
		Log.i("BrinelixAudioRecorder", "Recorder thread exiting");
	}
}
