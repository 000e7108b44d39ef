/*
 * Performs one blocking HTTP exchange per call and reports the outcome in a plain result object
 * instead of throwing. It sends a POST when body bytes are given and a GET otherwise. A new client
 * is created for each call and closed before returning, so calls share no connection state.
 */
package com.brinelix.http;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.params.HttpConnectionParams;

public class ComHttp
{
	/**
	 * success is true only for status 200, and only then is response filled. errorText holds
	 * either the server's reason phrase or an exception message. status stays 0 when an exception
	 * occurs before any response arrives.
	 */
	public static class RequestResult
	{
		public boolean success;
		public byte[] response;
		public String errorText;
		public int status;
	}

	private static final String TAG = "FccComHttp";

	public static RequestResult sendRequest(final String url, final byte[] postData, final int timeoutMS)
	{
		Log.i(TAG, "sendRequest() got called, with url:" + url);
        RequestResult result = new RequestResult();
        AndroidHttpClient httpClient = null;
		try
        {
			// create the user http-agent
			httpClient = AndroidHttpClient.newInstance("Brinelix Android");
			// Zero or a negative value keeps the client's default connect timeout, and only the
			// connect phase is limited here.
			if (timeoutMS > 0)
            {
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeoutMS);
            }

	        HttpUriRequest request;
			if(postData != null) {
				Log.i(TAG, "sendRequest() is POST, postData.length: " + postData.length);
				HttpPost post = new HttpPost(url);
				request = post;
				// The stream is wrapped with the array's exact length, and chunking is turned off
				// below, so the body goes out with a fixed Content-Length.
				final InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(postData), postData.length);
				entity.setContentType("binary/octet-stream");
				entity.setChunked(false);
				post.setEntity(entity);
			} else {
				Log.i(TAG, "sendRequest() is GET");
				request = new HttpGet(url);
			}

			HttpResponse response = httpClient.execute(request);
			StatusLine statusLine = response.getStatusLine();

            result.status = statusLine.getStatusCode();
            // Any other code, including 201 or 204, is reported as a failure with the reason
            // phrase.
            result.success = (statusLine.getStatusCode() == 200);
            if(result.success) {
				final ByteArrayOutputStream data = new ByteArrayOutputStream();
				response.getEntity().writeTo(data);

                result.response = data.toByteArray();
				data.close();
			} else {
				// The error body is never read, only its content stream closed; a 204 has none.
				if (response.getEntity() != null)
					response.getEntity().getContent().close();
				result.errorText = statusLine.getReasonPhrase();
			}
		}
		catch (final Exception e)
		{
            // status keeps whatever was set before the exception. For example, a 200 whose body
            // read then fails yields status 200 with success false.
            result.errorText = e.getMessage();
            result.success = false;
			Log.w(TAG, new StringBuilder("exception! message:").append(e.getMessage()).toString());
		}
		if(httpClient != null) {
			httpClient.close();
		}
		Log.i(TAG, "sendRequest() done!");
		return result;
	}
}
