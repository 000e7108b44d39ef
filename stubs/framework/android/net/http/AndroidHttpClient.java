// Stand-in for android.net.http.AndroidHttpClient from Android's optional legacy HTTP library
// (org.apache.http.legacy), which android-all lacks. It hands on to Apache httpclient 4.5's
// DefaultHttpClient, with only the members the app uses.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient
{
	private final DefaultHttpClient delegate;

	private AndroidHttpClient(DefaultHttpClient delegate)
	{
		this.delegate = delegate;
	}

	/** Like Android's: the given user agent, 60 s connect and socket timeouts, no redirects. */
	public static AndroidHttpClient newInstance(String userAgent)
	{
		// Android's own version also turns stale-connection checks off, sets an 8 KB socket buffer
		// and uses a thread-safe connection manager; this stub keeps DefaultHttpClient's defaults.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
		HttpConnectionParams.setSoTimeout(params, 60 * 1000);
		HttpClientParams.setRedirecting(params, false);
		HttpProtocolParams.setUserAgent(params, userAgent);
		return new AndroidHttpClient(client);
	}

	public HttpParams getParams()
	{
		return delegate.getParams();
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException
	{
		return delegate.execute(request);
	}

	public void close()
	{
		delegate.getConnectionManager().shutdown();
	}
}
