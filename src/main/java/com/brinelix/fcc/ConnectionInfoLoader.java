/*
 * Fetches server connection info for an address and reports it to a Delegate. getConnectionInfo
 * normalises the address, starts a private Volley queue and issues a GET. A .txt body is passed
 * through as the server list, and any other body is parsed as XML for strServerList and
 * strServerListURL. A failed http attempt is retried once over https before onDownloadError is
 * called and the queue is stopped. The delegate and the last parser detail are fields, so a new
 * call replaces the delegate.
 */
package com.brinelix.fcc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ConnectionInfoLoader {

	/* External API */
	public static final int NETWORK_ERROR = 1;
	/**
	 * Codes for onDownloadError: Volley failures, XML that threw or lacked both wanted elements,
	 * and a null or one-character address.
	 */
	public static final int PARSER_ERROR = 2;
	public static final int INVALID_ARGUMENT = 3;

	public interface Delegate {
		void onDownloadCompleted(String serversList, String serversURL);
		void onDownloadError(int err, String host, String detail);
	}

	/* Private */
	private static final String TAG = "ConnectionInfoLoader";

	private static final int INFO_TYPE_TXT = 1;
	private static final int INFO_TYPE_XML = 2;

	/**
	 * Set by parseConnInfoXml and read only for PARSER_ERROR reports. It is empty when the XML
	 * parsed but held neither element.
	 */
	private String parserErrorDetail;
	private Delegate delegate;

	/**
	 * Queues one GET on the given queue. A zero result from handling the body means the delegate
	 * was already notified, so the queue is stopped. A nonzero result and any Volley error both go
	 * to handleDownloadErrorFor, which may queue a second attempt on the same queue.
	 */
	private void loadConnectionInfoFrom(final String url, final int contentType, final RequestQueue queue, final boolean tryOtherProtocol) {
		Log.i(TAG, "loading connection info from url:" + url);

		StringRequest downloadRequest = new StringRequest(
				Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						int errCode = handleConnectionInfoResponse(response, contentType);
						if (errCode != 0)
							handleDownloadErrorFor(errCode, url, contentType, queue, tryOtherProtocol);
						else
							queue.stop();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						int statusCode = -1;
						if (error.networkResponse != null) {
							statusCode = error.networkResponse.statusCode;
						}

						Log.w(TAG,
								new StringBuilder("Failed to load connection info from:")
								.append(url).append(", error status: ").append(statusCode)
								.append(" details: ").append(error.getMessage())
								.append(" execption:\n").append(error).toString());
						handleDownloadErrorFor(ConnectionInfoLoader.NETWORK_ERROR, url, contentType, queue, tryOtherProtocol);
					}
		});
		queue.add(downloadRequest);
	}

	public ConnectionInfoLoader() {

	}

	public void getConnectionInfo(Context context, String url, Delegate d){
		delegate = d;
		// The address is rejected before any queue is built. The delegate must be non-null, since
		// it is called here.
		if (url == null || url.length() <= 1) {
			delegate.onDownloadError(INVALID_ARGUMENT, "", "");
			return;
		}

		final int contentType = url.endsWith(".txt") ? INFO_TYPE_TXT : INFO_TYPE_XML;
		String connUrl = url;
		if (contentType == INFO_TYPE_XML)
			if (!connUrl.endsWith(".xml"))
				connUrl = connUrl + "/content/conninfo.xml";
		if (!connUrl.startsWith("http"))
			connUrl = "https://" + connUrl;

		File cacheDir = new File(context.getCacheDir(), "volley");

		try {
			String packageName = context.getPackageName();
			context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {}

		// 5 MB disk cache
		RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir, 5242880),
				new BasicNetwork(new HurlStack()));
		// Each call builds and starts its own queue with a 5 MB disk cache under the cache dir's
		// "volley" folder; the queue is stopped once the delegate has the result.
		queue.start();

		loadConnectionInfoFrom(connUrl, contentType, queue, true);
	}

	/**
	 * Plain-text bodies always succeed, even when empty after trimming, and arrive as the server
	 * list with an empty URL.
	 */
	private int handleConnectionInfoResponse(String response, int contentType) {
		String content = response.trim();
		if (contentType == INFO_TYPE_XML)
			return parseConnInfoXml(content);
		delegate.onDownloadCompleted(content, "");
		return 0;
	}

	private void handleDownloadErrorFor(int errCode, final String url, final int contentType,
			final RequestQueue queue, final boolean tryOtherProtocol) {
		if (tryOtherProtocol && !url.startsWith("https:")) {
			String nUrl = new StringBuilder("https:").append(url.substring(5)).toString();
			loadConnectionInfoFrom(nUrl, contentType, queue, false);
		} else {
			int pos = url.lastIndexOf('/');
			// The reported host is the tail from the last slash, slash included, so a path ending
			// in /content/conninfo.xml reports /conninfo.xml.
			String shortUrl = pos < url.length() ? url.substring(pos) : "";

			String detail = "";
			if (errCode == PARSER_ERROR)
				detail = parserErrorDetail;

			delegate.onDownloadError(errCode, shortUrl, detail);
			queue.stop();
		}
	}

	private int parseConnInfoXml(String xml) {
		parserErrorDetail = "";
		String slist = "";
		String url = "";
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);

			XmlPullParser pullParser = factory.newPullParser();
			pullParser.setInput(new StringReader(xml));

			String curTag = "";
			int eventType = pullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					// curTag holds the most recently opened element and is cleared at any end tag.
					// As a result, only text directly inside strServerList or strServerListURL,
					// before any child closes, is read.
					curTag = pullParser.getName();
				}
				if (eventType == XmlPullParser.END_TAG) {
					curTag = "";
				}
				if (eventType == XmlPullParser.TEXT) {
					if (curTag.equals("strServerListURL") || curTag.equals("strServerList")) {
						String text = pullParser.getText();
						if (text == null) text = "";
						text = text.trim();
						if (!text.isEmpty()) {
							if (curTag.equals("strServerList"))
								slist = text;
							else
								url = text;
						}
					}
				}
				eventType = pullParser.next();
			}
		} catch (Exception e) {
			parserErrorDetail = e.getLocalizedMessage();
			String msg = new StringBuilder("Failed to parse content/conninfo.xml, error: ")
			.append(parserErrorDetail).toString();
			Log.e(TAG, msg);
			return PARSER_ERROR;
		}

		// Either value alone is enough for success; the other is passed on as an empty string.
		if (!slist.isEmpty() || !url.isEmpty()) {
			Log.i(TAG,
					new StringBuilder("Successfully parsed server information from content/conninfo.xml")
					.append(", serversList:").append(slist)
					.append(" serversURL:").append(url).toString());
			delegate.onDownloadCompleted(slist, url);
			return 0;
		}

		String msg = "Failed to get server information from content/conninfo.xml";
		Log.e(TAG, msg);
		return PARSER_ERROR;
	}
}
