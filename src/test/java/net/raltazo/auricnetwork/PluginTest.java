/*
 * Base of the plug-in tests. A static block starts one local HTTP server for the whole JVM that
 * answers request paths from WEB, and sends every https URL to it. Before each test WEB is emptied
 * and a new StandInServer is built in a fresh temporary folder from target/classes, with every
 * printed line added to out; run, tick and assertPrinted then drive it and check what it printed.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import standin.StandInServer;

/**
 * Starts the plug-in in the stand-in server as the start command does. The https services that the
 * code calls are answered from WEB by a server of the test on 127.0.0.1.
 */
abstract class PluginTest {

  /**
   * Concurrent because the HTTP server's handler reads it on its own thread while the tests write
   * it.
   */
  static final Map<String, String> WEB = new ConcurrentHashMap<>();

  static {
    try {
      HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      web.createContext("/", exchange -> {
        String reply = WEB.get(exchange.getRequestURI().getPath());
        if (reply == null) {
          // A path with no entry gets 404 with no body, which -1 asks for.
          exchange.sendResponseHeaders(404, -1);
        } else {
          exchange.sendResponseHeaders(200, reply.length());
          exchange.getResponseBody().write(reply.getBytes());
        }
        exchange.close();
      });
      web.start();
      int port = web.getAddress().getPort();
      // The JVM accepts this factory only once, so it is set in the static block; returning null
      // for other protocols keeps their default handlers.
      URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
        @Override
        protected URLConnection openConnection(URL url) throws IOException {
          // getFile keeps path and query, so an https URL with path
          // /v2/project/auricnetwork/version is fetched from the local server under that path.
          return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
        }
      });
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  @TempDir File root;
  /**
   * Copy-on-write because lines may be added from other threads while a test reads the list.
   */
  final List<String> out = new CopyOnWriteArrayList<>();
  StandInServer server;
  RaltazoNetwork plugin;

  @BeforeEach
  void start() throws Exception {
    // WEB is static, so answers are cleared to keep one test's answers from reaching the next.
    WEB.clear();
    server = new StandInServer(root, new File("target/classes"), out::add);
    plugin = (RaltazoNetwork) server.plugin;
  }

  void run(String... lines) {
    for (String line : lines) server.command(line);
  }

  void tick(int ticks) {
    for (int i = 0; i < ticks; i++) server.scheduler.tick();
  }

  void assertPrinted(String line) {
    // On failure the message lists everything printed so far.
    assertTrue(out.contains(line), () -> "not printed: " + line + "\n" + String.join("\n", out));
  }
}
