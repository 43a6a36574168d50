/*
 * Checks that starting the plug-in writes config.yml and languages/en.yml, binds a
 * RaltazoNetworkCommand executor to each of the five command names, and prints the author and
 * version line to the console.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import net.raltazo.auricnetwork.commands.RaltazoNetworkCommand;
import org.junit.jupiter.api.Test;

class StartTest extends PluginTest {

  @Test
  void enablesWithItsFilesAndAnExecutorForEachCommand() {
    assertTrue(new File(root, "plugins/RaltazoNetwork/config.yml").isFile());
    assertTrue(new File(root, "plugins/RaltazoNetwork/languages/en.yml").isFile());
    for (String name : List.of("auricnetwork", "server", "spawn", "lobby", "hub")) {
      assertInstanceOf(RaltazoNetworkCommand.class, plugin.getCommand(name).getExecutor(), name);
    }
    assertPrinted("CONSOLE:   By: ExampleDev - V 1.0.0");
  }
}
