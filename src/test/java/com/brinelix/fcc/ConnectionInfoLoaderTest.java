/*
 * Runs ConnectionInfoLoader against a local JDK HttpServer on a loopback port the system picks,
 * and records every requested path. The handler answers a path ending in /list.txt with a padded
 * server list, and /site/content/conninfo.xml with a small XML document. Every other path gets 404
 * with no body. load wraps both Delegate callbacks into one string and idles the main looper until
 * that string is set, so each test compares a single value for success or error.
 */
package com.brinelix.fcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The connection-info download that a join link and the alternative server go through. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionInfoLoaderTest {
  private HttpServer server;
  /**
   * Paths in arrival order, added on the server's thread and read after load returns.
   */
  private final List<String> requested = new ArrayList<>();
  private String result;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port; base reads it back.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      requested.add(path);
      String body = path.endsWith("/list.txt") ? "  srvA;srvB \n"
          : path.equals("/site/content/conninfo.xml")
              ? "<conninfo><strServerList> srv1;srv2 </strServerList>"
                  + "<strServerListURL>https://list.example/servers</strServerListURL></conninfo>"
              : null;
      byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
      // A length of -1 tells HttpServer there is no body, which is the 404 case. A 200 response
      // sends its exact byte count.
      exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
      exchange.getResponseBody().write(bytes);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private String base() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  private String load(String url) throws InterruptedException {
    new ConnectionInfoLoader().getConnectionInfo(RuntimeEnvironment.getApplication(), url,
        new ConnectionInfoLoader.Delegate() {
          @Override public void onDownloadCompleted(String serversList, String serversURL) {
            result = "ok|" + serversList + "|" + serversURL;
          }

          @Override public void onDownloadError(int err, String host, String detail) {
            result = "error|" + err + "|" + host + "|" + detail;
          }
        });
    // Polls up to 500 times, 10 ms apart, for about five seconds in all, idling the main looper on
    // each pass so posted callbacks can run. A null return means neither callback ran in time.
    for (int i = 0; i < 500 && result == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return result;
  }

  @Test
  public void xmlFromServerPathGivesServerListAndUrl() throws Exception {
    // A URL without a file ending is treated as a server path. The loader requests it with
    // /content/conninfo.xml appended, and " srv1;srv2 " comes back trimmed.
    assertEquals("ok|srv1;srv2|https://list.example/servers", load(base() + "/site"));
    assertEquals("[/site/content/conninfo.xml]", requested.toString());
  }

  @Test
  public void txtIsTheTrimmedServerList() throws Exception {
    // A .txt URL is the list itself. Surrounding spaces and the newline are trimmed, and the URL
    // part is empty.
    assertEquals("ok|srvA;srvB|", load(base() + "/list.txt"));
  }

  @Test
  public void unreachableServerIsANetworkErrorAfterTheHttpsRetry() throws Exception {
    int closedPort;
    // Binding and then closing a socket yields a port that nothing listens on.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      closedPort = socket.getLocalPort();
    }
    // The error reports NETWORK_ERROR with /conninfo.xml in the host slot and an empty detail.
    assertEquals("error|" + ConnectionInfoLoader.NETWORK_ERROR + "|/conninfo.xml|",
        load("http://127.0.0.1:" + closedPort + "/site"));
  }

  @Test
  public void tooShortUrlIsInvalidWithoutRequest() throws Exception {
    // A one-character URL fails as INVALID_ARGUMENT, with empty host and detail, before any
    // request is made.
    assertEquals("error|" + ConnectionInfoLoader.INVALID_ARGUMENT + "||", load("x"));
    assertEquals(0, requested.size());
  }
}
