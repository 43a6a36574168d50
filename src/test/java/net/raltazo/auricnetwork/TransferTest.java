/*
 * Checks transfers: the countdown with its fading sound, refusals, retries after a failed transfer
 * and when they stop, the server chosen for lobby and hub, and moving every player to the rescue
 * server on shutdown. A transfer succeeds only when something accepts a connection at the target,
 * so tests listen on a loopback port they configure, or pick a port with no listener to make it
 * fail.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.Test;

class TransferTest extends PluginTest {

  /**
   * Player prints the volume with two decimals after this prefix.
   */
  static final String SOUND = "Steve hears minecraft:block.amethyst_block.hit (volume ";

  static ServerSocket listen(int port) throws IOException {
    return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  // A port that nothing listens on.
  int sendLobbyToClosedPort() throws IOException {
    int port;
    // Port 0 lets the system pick a free port; closing the socket at once leaves it with no
    // listener, so connecting fails.
    try (ServerSocket socket = listen(0)) {
      port = socket.getLocalPort();
    }
    plugin.getConfig().set("servers.lobby", "127.0.0.1:" + port);
    // With no delay the first attempt runs on the next tick instead of after the countdown.
    plugin.getConfig().set("transfer_immersion.delay", 0);
    return port;
  }

  @Test
  void serverCountsDownWithAFadingSoundThenTransfers() throws Exception {
    try (ServerSocket lobby = listen(0)) {
      plugin.getConfig().set("servers.lobby", "127.0.0.1:" + lobby.getLocalPort());
      run("join Steve", "cmd Steve server lobby");
      assertPrinted("Steve: [Network] Sending you to lobby in 3 seconds...");
      out.clear();
      // Sixty ticks are three seconds at twenty ticks each, with one sound per second whose volume
      // drops by a third: 1.00, 0.67, 0.33.
      tick(60);
      assertEquals(List.of(SOUND + "1.00)", SOUND + "0.67)", SOUND + "0.33)"), out);
      // The transfer itself comes on the tick after the countdown.
      tick(1);
      assertPrinted("Steve transferred to 127.0.0.1:" + lobby.getLocalPort());
    }
  }

  @Test
  void serverRefusesUnknownMalformedAndUnpermitted() {
    // An address without a port gives a transfer failure rather than the unknown-server reply.
    plugin.getConfig().set("servers.broken", "127.0.0.1");
    run("join Steve", "cmd Steve server nowhere", "cmd Steve server broken");
    assertPrinted("Steve: [Network] The server nowhere is offline or unknown.");
    assertPrinted("Steve: [Network] The transfer failed.");
    // With auricnetwork.server denied, the refusal is the only line printed.
    server.players.get("Steve").addAttachment(plugin, "auricnetwork.server", false);
    out.clear();
    run("cmd Steve server lobby");
    assertEquals(List.of("Steve: [Network] You do not have permission to do that."), out);
  }

  @Test
  void failedTransferIsRetriedUntilItSucceeds() throws Exception {
    int port = sendLobbyToClosedPort();
    run("join Steve", "cmd Steve server lobby");
    tick(1);
    assertPrinted("Steve: [Network] The transfer failed.");
    // The first retry comes 20 ticks after the failure and each later one 40 ticks after the one
    // before.
    tick(20);
    assertPrinted("Steve: [Network] Retrying the transfer to lobby (attempt 1)...");
    tick(40);
    assertPrinted("Steve: [Network] Retrying the transfer to lobby (attempt 2)...");
    // Listening on the same port lets the third attempt succeed; the 200 quiet ticks after it show
    // that retries stop once the transfer is done.
    try (ServerSocket lobby = listen(port)) {
      tick(40);
      assertPrinted("Steve transferred to 127.0.0.1:" + port);
      out.clear();
      tick(200);
      assertTrue(out.isEmpty());
    }
  }

  @Test
  void retryGivesUpAfterThirtyAttemptsOrOnceThePlayerLeft() throws Exception {
    sendLobbyToClosedPort();
    run("join Steve", "join Alex", "cmd Steve server lobby", "cmd Alex server lobby");
    tick(1);
    run("quit Alex");
    // 20 + 40 × 29 = 1180 ticks reach attempt 30, while Alex, who quit, gets no retry at all.
    tick(20 + 40 * 29);
    assertPrinted("Steve: [Network] Retrying the transfer to lobby (attempt 30)...");
    assertFalse(out.contains("Alex: [Network] Retrying the transfer to lobby (attempt 1)..."));
    out.clear();
    // After the thirtieth attempt only one failure line follows, so there is no attempt 31.
    tick(400);
    assertEquals(List.of("Steve: [Network] The transfer failed."), out);
  }

  @Test
  void lobbyPicksFromItsListElseTheLobbyEntry() {
    plugin.getConfig().set("lobby.enabled", true);
    // With the lobby list enabled, hub goes to the listed survival server.
    plugin.getConfig().set("lobby.servers", List.of("survival"));
    run("join Steve", "cmd Steve hub");
    assertPrinted("Steve: [Network] Sending you to survival in 3 seconds...");
    plugin.getConfig().set("lobby.enabled", false);
    run("cmd Steve lobby");
    assertPrinted("Steve: [Network] Sending you to lobby in 3 seconds...");
    // Config changes made with set take effect without a reload; with the lobby entry gone, lobby
    // gets the unknown-server reply.
    plugin.getConfig().set("servers.lobby", null);
    run("cmd Steve lobby");
    assertPrinted("Steve: [Network] The server lobby is offline or unknown.");
  }

  @Test
  void shutdownSendsEveryoneToTheRescueServer() throws Exception {
    try (ServerSocket rescue = listen(0)) {
      // The rescue transfer goes to the lobby entry here, which points at the listening port.
      plugin.getConfig().set("servers.lobby", "127.0.0.1:" + rescue.getLocalPort());
      plugin.getConfig().set("rescue_server.enabled", true);
      run("join Steve", "join Alex");
      // Stopping the server transfers every online player before the plug-in is gone.
      server.stop();
      assertPrinted("Steve transferred to 127.0.0.1:" + rescue.getLocalPort());
      assertPrinted("Alex transferred to 127.0.0.1:" + rescue.getLocalPort());
    }
  }
}
