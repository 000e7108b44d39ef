package com.brinelix.http;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** ComHttp and ComHttpChunked against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class ComHttpTest {
  private HttpServer server;
  /**
   * A cached pool makes a new thread when all are busy, so a /stream handler parked on rest does
   * not hold up other requests.
   */
  private final ExecutorService executor = Executors.newCachedThreadPool();
  private String base;
  /**
   * Holds at most 4 entries, and add throws IllegalStateException when full; each test uploads
   * once.
   */
  private final BlockingQueue<String> received = new ArrayBlockingQueue<>(4);
  /**
   * One countDown releases it for good; later ones, in the test and in stopServer, change nothing.
   */
  private final CountDownLatch rest = new CountDownLatch(1);

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system pick a free port, which is read back into base; backlog 0 takes the
    // system default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // answers with the method, the body's transfer encoding and the body
    server.createContext("/echo", ex -> {
      // getFirst gives null for a missing header, so a plain GET echoes "GET null " with a
      // trailing space and an empty body.
      byte[] body = (ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Transfer-Encoding")
          + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
      ex.sendResponseHeaders(200, body.length);
      ex.getResponseBody().write(body);
      ex.close();
    });
    server.createContext("/missing", ex -> {
      // A length of -1 means no body.
      ex.sendResponseHeaders(404, -1);
      ex.close();
    });
    // takes the first 6 bytes of a streamed body
    server.createContext("/upload", ex -> {
      // Reading exactly 6 bytes, the length of "abc" plus "def", lets the handler answer while the
      // client's stream is still open. So it sees data streamed with each send, not held until
      // close.
      received.add(ex.getRequestHeaders().getFirst("Transfer-Encoding") + " "
          + new String(first6(ex.getRequestBody()), StandardCharsets.UTF_8));
      ex.sendResponseHeaders(200, -1);
    });
    // chunked response: "hel", then "lo" once the test lets it go on, then end of stream
    server.createContext("/stream", ex -> {
      // Length 0 makes the server send a chunked body of unknown length; flush puts "hel" on the
      // wire before the wait.
      ex.sendResponseHeaders(200, 0);
      OutputStream out = ex.getResponseBody();
      out.write("hel".getBytes(StandardCharsets.UTF_8));
      out.flush();
      try {
        // Waits at most 10 s; if shutdownNow interrupts it, it returns without sending "lo".
        rest.await(10, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
        return;
      }
      out.write("lo".getBytes(StandardCharsets.UTF_8));
      ex.close();
    });
    server.setExecutor(executor);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() {
    // Releasing rest first lets a /stream handler that is still waiting finish. Then stop(0)
    // closes without delay and the pool threads are interrupted.
    rest.countDown();
    server.stop(0);
    executor.shutdownNow();
  }

  // readFully, as readNBytes ends by asking for 0 bytes, which the JDK server answers by waiting for a chunk
  private static byte[] first6(InputStream in) throws IOException {
    // readFully blocks until all 6 bytes are in, or throws EOFException if the body ends first.
    byte[] b = new byte[6];
    new DataInputStream(in).readFully(b);
    return b;
  }

  private static String refusedUrl() throws Exception {
    // The socket is closed on leaving the try, so the port was free a moment ago and nothing
    // listens on it now. The connection is refused unless something else takes the port.
    try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
      return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }
  }

  @Test
  public void sendRequestGetsAndPosts() {
    // A null body gives GET and a body gives POST; Transfer-Encoding is null in both echoes, so
    // the POST body is not sent chunked. Timeouts of 5000 and 0 both work here.
    ComHttp.RequestResult get = ComHttp.sendRequest(base + "/echo", null, 5000);
    assertTrue(get.success);
    assertEquals(200, get.status);
    assertEquals("GET null ", new String(get.response, StandardCharsets.UTF_8));

    ComHttp.RequestResult post = ComHttp.sendRequest(base + "/echo", "abc".getBytes(StandardCharsets.UTF_8), 0);
    assertTrue(post.success);
    assertEquals("POST null abc", new String(post.response, StandardCharsets.UTF_8));
  }

  @Test
  public void sendRequestErrors() throws Exception {
    ComHttp.RequestResult notFound = ComHttp.sendRequest(base + "/missing", null, 5000);
    assertFalse(notFound.success);
    assertEquals(404, notFound.status);
    // "Not Found" is the reason phrase the JDK server sends with 404; no body is kept on failure.
    assertEquals("Not Found", notFound.errorText);
    assertNull(notFound.response);

    ComHttp.RequestResult refused = ComHttp.sendRequest(refusedUrl(), null, 5000);
    assertFalse(refused.success);
    // errorText doubles as the assertion's failure message, and the check relies on the connect
    // exception's text containing "refused".
    assertTrue(refused.errorText, refused.errorText.contains("refused"));
  }

  @Test
  public void chunkedPostStreamsEachSend() throws Exception {
    ComHttpChunked http = new ComHttpChunked();
    // true opens an upload; both 3-byte sends must reach the server as one chunked body "abcdef"
    // before close.
    assertTrue(http.initialiseHttpClient(base + "/upload", 5, true));
    assertTrue(http.sendRequest("abc".getBytes(StandardCharsets.UTF_8)).success);
    assertTrue(http.sendRequest("def".getBytes(StandardCharsets.UTF_8)).success);
    assertEquals("chunked abcdef", received.poll(10, TimeUnit.SECONDS));
    http.close();
  }

  @Test
  public void chunkedGetBlockingReadUntilEndOfStream() throws Exception {
    ComHttpChunked http = new ComHttpChunked();
    assertTrue(http.initialiseHttpClient(base + "/stream", 5, false));
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    // This first read returns "hel" while the server still waits on rest, so read hands out what
    // has arrived rather than the whole body.
    ComHttpChunked.RequestResult r = http.read();
    assertTrue(r.success);
    got.write(r.read);
    rest.countDown();
    while ((r = http.read()).success)
      got.write(r.read);
    // At end of stream, success turns false with errorText null, which tells a normal end from an
    // error.
    assertNull(r.errorText);
    assertEquals("hello", got.toString("UTF-8"));
    http.close();

    // a stream whose reads give fewer bytes than available() reports, as chunked streams can
    InputStream partial = new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)) {
      @Override
      public synchronized int read(byte[] b, int off, int len) {
        return super.read(b, off, Math.min(len, 2));
      }
    };
    // An HttpURLConnection whose connect and disconnect do nothing hands this stream to read in
    // place of a network one.
    http.httpConnection = new HttpURLConnection(new URL(base)) {
      @Override public InputStream getInputStream() { return partial; }
      @Override public void connect() { }
      @Override public void disconnect() { }
      @Override public boolean usingProxy() { return false; }
    };
    got.reset();
    while ((r = http.read()).success)
      got.write(r.read);
    assertEquals("hello", got.toString("UTF-8"));
  }

  @Test
  public void chunkedGetReaderThreadBuffers() throws Exception {
    ComHttpChunked http = new ComHttpChunked();
    // Set before initialiseHttpClient, so the client is set up in its non-blocking mode, where
    // read succeeds with read null while nothing is buffered.
    http.blockOnRead = false;
    assertTrue(http.initialiseHttpClient(base + "/stream", 5, false));
    assertEquals("hel", readUntil(http, 3));
    rest.countDown();
    assertEquals("lo", readUntil(http, 2));
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    ComHttpChunked.RequestResult r;
    // After "lo", only empty successes are allowed until end of stream. The deadline caps the wait
    // at 10 s, and if it passes first, the assertFalse below fails.
    while ((r = http.read()).success && System.nanoTime() < deadline)
      assertNull(r.read);
    assertFalse(r.success);
    http.close();
  }

  /** Collects what the non-blocking read hands out until n bytes have come. */
  private static String readUntil(ComHttpChunked http, int n) throws Exception {
    // Polls every 10 ms for up to 10 s, and every read must succeed. If time runs out, the result
    // is short and the caller's assertEquals fails.
    ByteArrayOutputStream got = new ByteArrayOutputStream();
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
    while (got.size() < n && System.nanoTime() < deadline) {
      ComHttpChunked.RequestResult r = http.read();
      assertTrue(r.success);
      if (r.read != null)
        got.write(r.read);
      else
        Thread.sleep(10);
    }
    return got.toString("UTF-8");
  }

  @Test
  public void chunkedErrors() throws Exception {
    ComHttpChunked refused = new ComHttpChunked();
    // A refused connection shows up already in initialiseHttpClient, which returns false.
    assertFalse(refused.initialiseHttpClient(refusedUrl(), 5, false));

    ComHttpChunked notFound = new ComHttpChunked();
    // A 404 lets initialiseHttpClient succeed; the error comes with the first read, as success
    // false and a non-null errorText.
    assertTrue(notFound.initialiseHttpClient(base + "/missing", 5, false));
    ComHttpChunked.RequestResult r = notFound.read();
    assertFalse(r.success);
    assertNotNull(r.errorText);
    notFound.close();
  }
}
