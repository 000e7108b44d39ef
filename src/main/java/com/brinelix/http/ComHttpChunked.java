/*
 * Holds one HttpURLConnection that initialiseHttpClient opens; sendRequest, read and close all use
 * it afterwards. In POST mode chunked output streaming is enabled, so sendRequest can push the
 * body piece by piece. In GET mode read either blocks on the stream itself or, when blockOnRead
 * was false at initialisation, drains a buffer that a StreamReader thread fills. The reader thread
 * and read share that buffer under the StreamReader's monitor. Outcomes are returned as
 * RequestResult values rather than thrown.
 */
package com.brinelix.http;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class ComHttpChunked
{
	/**
	 * In non-blocking mode, success true with read null means the reader thread has buffered
	 * nothing new yet.
	 */
	public static class RequestResult
	{
		public String errorText = null;
		public boolean success = false;
		public byte[] read = null;
	}

	private static final String TAG = "FccComHttpChunked";

	public StreamReader reader = null;
    /**
     * Must be set before initialiseHttpClient. The non-blocking branch of read locks on reader,
     * which is only created for a GET with this flag false.
     */
    public boolean blockOnRead = true;

	public ComHttpChunked()
	{
		Log.i(TAG, "ComHttpChunked::constructor called");
	}

	public void close() {
		Log.i(TAG, "close()");
		httpConnection.disconnect();
	}

	public HttpURLConnection httpConnection = null;
	public boolean initialiseHttpClient(final String url, final int timeoutSec, final boolean isPost)
	{
		Log.i(TAG, "initialiseHttpClient() got called, with url:" + url+ ", timeout:"+timeoutSec + " and post:"+isPost);
		try {
			final URL serverUrl = new URL(url);
			try {
				httpConnection = (HttpURLConnection)serverUrl.openConnection();
				// The connect timeout is fixed at 5000 ms whatever timeoutSec is. timeoutSec only
				// becomes the read timeout for a GET, so 30 gives 30000 ms.
				httpConnection.setConnectTimeout(5000);
			} catch (IOException e) {
				Log.w(TAG, e.getMessage());
				return false;
			}
		} catch (final MalformedURLException e) {
			Log.w(TAG, e.getMessage());
			return false;
		}

		if(isPost) {
			httpConnection.setDoOutput(true);
			// 0 lets HttpURLConnection pick its default chunk length, so the body is sent as a
			// chunked stream instead of needing its length up front.
			httpConnection.setChunkedStreamingMode(0); //default chunksize
		}
		else {
			httpConnection.setDoInput(true);
			httpConnection.setReadTimeout(timeoutSec * 1000);
		}

		try {
			httpConnection.connect();

			//start our reading thread, if not turned off
			if(!isPost && !blockOnRead)
			{
				// getInputStream waits for the response headers, so connect and response errors
				// surface here as IOException and make this method return false.
				InputStream stream = httpConnection.getInputStream();
				reader = new StreamReader(stream);
				(new Thread(reader)).start();
			}
		} catch(IOException ex) {
			Log.w(TAG, new StringBuilder("httpConnection.getInputStream(), ex:").append(ex.toString()).toString());
			return false;
		}

		return true;
	}

	public RequestResult read()
	{
		Log.i(TAG, "read()");
		RequestResult result = new RequestResult();

		// The snapshot and reset happen under the same lock the reader thread writes with, so no
		// bytes appended between the copy and the reset are lost.
		if(!blockOnRead) {
			//take whatever the reading thread has buffered so far
			synchronized (reader) {
				byte[] data = reader.buffer.toByteArray();
				reader.buffer.reset();

				// Buffered bytes are handed out even after the thread has finished, so end of
				// stream or an error is reported only once the buffer is empty. After a clean end,
				// errorText stays null.
				if(data.length > 0)
					result.read = data;
				else if(reader.finished) {
					result.success = false;
					result.errorText = reader.errorText;
					return result;
				}

				if(result.read != null)
					Log.i(TAG, "read() len:"+result.read.length);

				result.success = true;
				return result;
			}
		}
		else { //read blocked
			try
			{
				final InputStream instream = httpConnection.getInputStream();

				//first byte
				int first = instream.read();
				if(first == -1) {
					result.success = false;
					return result;
				}

				//rest
				int avail = instream.available();
				// With avail 10 the array has 11 slots: the first byte goes at index 0 and the
				// rest at 1 to 10. If only 4 are read, the result is trimmed to 5 bytes.
				byte[] data = new byte[avail+1];
				result.read = data;

				data[0] = (byte)first;
				int count = instream.read(data, 1, avail);
				if(count == -1) {
					result.success = false;
					return result;
				}
				// a read may give fewer bytes than available() reported
				if(count < avail)
					result.read = Arrays.copyOf(data, count+1);

				result.success = true;
				return result;
			}
			catch (IOException e) {
				Log.e(TAG, new StringBuilder("exception on blocked read:").append(e.getMessage()).toString());
				result.errorText = e.getMessage();
				result.success = false;
				return result;
			}
		}
	}

	public RequestResult sendRequest(final byte[] postData) {
		Log.i(TAG, new StringBuilder("sendRequest() got called, with postData.length:").append(postData.length).toString());
        RequestResult result = new RequestResult();
		try
		{
			// postData must be non-null, since its length is logged before the try. Each call
			// writes and flushes, so with chunked mode the bytes go out without waiting for the
			// whole body.
			httpConnection.getOutputStream().write(postData);
			httpConnection.getOutputStream().flush();
			result.success = true;
		}
		catch (final Exception e)
		{
            result.errorText = e.getMessage();
            result.success = false;
			Log.w(TAG, new StringBuilder("exception! message:").append(e.getMessage()).toString());
		}
		Log.i(TAG, "sendRequest() done!");
		return result;
	}

	/**
	 * Fills buffer on its own thread; finished, errorText and buffer are written under this object's
	 * monitor.
	 */
	public static class StreamReader implements Runnable
	{
		public InputStream stream;
		public boolean finished = false;
		public String errorText = null;
		public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		public StreamReader(InputStream stream)
		{
			this.stream = stream;
		}

		@Override
		public void run() {
			try {
				final int bufferLen = 1024;
				byte[] rbuffer = new byte[bufferLen];
				// finished is set only by this thread, so the loop ends only at end of stream or
				// on an IOException.
				while (finished == false) {
					int available = stream.available();
					// ask for at least one byte so the read blocks and end of stream is seen
					int toread = Math.max(1, Math.min(available, bufferLen));
					int read = stream.read(rbuffer, 0, toread);

					// Locks on this object, the same monitor read takes, so read never sees a
					// half-updated buffer or finished flag.
					synchronized (this) {
						if(read < 0) //end of stream
						{
							finished = true;
							break;
						}
						if(read > 0) {
							//allways add currently read
							buffer.write(rbuffer, 0, read);
						}
					}
				}
			} catch (IOException e) {
				Log.i(TAG, "reading got us an io-exceptoin:"+e);
				synchronized (this) {
					finished = true;
					errorText = e.getMessage();
				}
			}
		}
	}
}
