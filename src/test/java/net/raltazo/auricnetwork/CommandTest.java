/*
 * Checks command replies as printed lines: reload rereading the language files, refusals for
 * missing permission or a console sender, the reply to unknown subcommands, the choice of
 * language, and tab completion. Each test drives the server with run, then either looks for single
 * lines with assertPrinted or compares the whole out list after clearing it.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest extends PluginTest {

  /**
   * Each locale has its own YAML file under languages in the plug-in's data folder; the tests edit
   * these files on disk and then reload.
   */
  Path languageFile(String locale) {
    return plugin.getDataFolder().toPath().resolve("languages/" + locale + ".yml");
  }

  @Test
  void reloadRereadsTheFilesForAdminsAndTheConsole() throws Exception {
    Path en = languageFile("en");
    // Rewriting en.yml alone changes nothing: the next spawn reply still shows the old text, and
    // the new one appears only after a reload that is allowed to run.
    Files.writeString(en, Files.readString(en).replace("That spawn is not set.", "No spawn yet."));
    run("join Steve en op", "join Alex", "cmd Alex auricnetwork reload", "cmd Steve spawn");
    // Alex joined without op, so his reload is refused and the files stay as loaded at start.
    assertPrinted("Alex: [Network] You do not have permission to do that.");
    assertPrinted("Steve: [Network] That spawn is not set.");
    // The bare reload line is answered as CONSOLE, so the console may reload as well as an
    // operator.
    run("cmd Steve auricnetwork reload", "cmd Steve spawn", "auricnetwork reload");
    assertPrinted("Steve: [Network] Configuration and languages reloaded.");
    assertPrinted("Steve: [Network] No spawn yet.");
    assertPrinted("CONSOLE: [Network] Configuration and languages reloaded.");
  }

  @Test
  void unknownSubcommandsAndPlayerCommandsFromTheConsole() {
    // The same reply answers a bare auricnetwork and an unknown subcommand such as fly.
    String unknown = "Steve: [Network] Unknown subcommand. Use reload, menu, setjoinspawn, setrespawnspawn or spawn.";
    String onlyPlayers = "CONSOLE: [Network] Only players can use this command.";
    // Clearing first drops what start-up printed, so the exact list begins with the join line.
    out.clear();
    // Each of the three player commands from the console gets the refusal once and nothing else,
    // as the exact list shows.
    run("join Steve", "cmd Steve auricnetwork", "cmd Steve auricnetwork fly", "server lobby", "spawn", "lobby");
    assertEquals(List.of("Steve joined", unknown, unknown, onlyPlayers, onlyPlayers, onlyPlayers), out);
  }

  @Test
  void messagesFollowTheLocaleOrTheLanguageSetting() throws Exception {
    run("join Ana es", "join Fred fr", "cmd Ana spawn", "cmd Fred spawn");
    assertPrinted("Ana: [Red] Ese spawn no está fijado.");
    // Fred's fr locale gets the English text, prefix included.
    assertPrinted("Fred: [Network] That spawn is not set.");

    // Forced Spanish, with a key that es.yml lacks taken from English.
    Path es = languageFile("es");
    // Renaming the key takes spawn_not_set out of es.yml, so Fred gets the English text under the
    // Spanish prefix [Red].
    Files.writeString(es, Files.readString(es).replace("spawn_not_set:", "removed:"));
    plugin.getConfig().set("language", "es");
    plugin.saveConfig();
    // After the reload the language setting wins over Fred's fr locale, and the console answers in
    // Spanish too.
    run("auricnetwork reload", "cmd Fred spawn");
    assertPrinted("CONSOLE: [Red] Configuración e idiomas recargados.");
    assertPrinted("Fred: [Red] That spawn is not set.");
  }

  @Test
  void tabCompletionFollowsPermissionsAndIgnoresCase() {
    run("join Steve en op", "join Alex");
    // Denying auricnetwork.server leaves Alex with no server names to complete.
    server.players.get("Alex").addAttachment(plugin, "auricnetwork.server", false);
    out.clear();
    // A trailing space completes an empty argument, so all choices are offered; SU still finds
    // survival, and Alex, who is not an operator, gets only menu and spawn.
    run("tab Steve server ", "tab Steve server SU", "tab Alex server ", "tab Steve spawn R",
        "tab Steve auricnetwork ", "tab Alex auricnetwork ", "tab Steve auricnetwork spawn j");
    assertEquals(List.of("Steve tab: [lobby, survival, creative]", "Steve tab: [survival]", "Alex tab: []",
        "Steve tab: [respawn]", "Steve tab: [reload, setjoinspawn, setrespawnspawn, menu, spawn]",
        "Alex tab: [menu, spawn]", "Steve tab: [join]"), out);
  }
}
