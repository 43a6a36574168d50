/*
 * Checks the admin commands that store the join and respawn spawns, the teleports that spawn, join
 * and respawn make once they are set, and that only an operator is told of a newer version found
 * on the web.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

class PlayerTest extends PluginTest {

  @Test
  void adminSetsASpawnThatSpawnTeleportsTo() {
    // The move arguments are world, x, y, z, yaw and pitch, so the saved spawn has z -5 and yaw
    // 90.
    run("join Steve en op", "move Steve world_nether 10 70 -5 90 0", "cmd Steve auricnetwork setjoinspawn");
    assertPrinted("Steve: [Network] Join spawn set to your position.");
    // Reading config.yml from disk with a new YamlConfiguration proves the spawn was written to
    // the file, not only held in memory.
    FileConfiguration saved = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), "config.yml"));
    assertEquals("world_nether", saved.getString("join_spawn.world"));
    assertEquals(-5, saved.getDouble("join_spawn.z"));
    assertEquals(90, saved.getDouble("join_spawn.yaw"));

    run("cmd Steve spawn respawn");
    assertPrinted("Steve: [Network] That spawn is not set.");
    out.clear();
    // An argument other than respawn teleports to the join spawn, printed as world_nether 10.0
    // 70.0 -5.0 90.0 0.0.
    run("cmd Steve auricnetwork spawn elsewhere");
    assertEquals(List.of("Steve teleported to world_nether 10.0 70.0 -5.0 90.0 0.0", "Steve: [Network] Teleported to the spawn."), out);
  }

  @Test
  void joinAndRespawnUseTheSpawnsOnceSet() {
    out.clear();
    run("join Steve en op", "respawn Steve");
    // Before any spawn is set, joining does not teleport, and respawning goes to world 0 64 0.
    assertEquals(List.of("Steve joined", "Steve teleported to world 0.0 64.0 0.0 0.0 0.0"), out);
    // A move with three numbers leaves yaw and pitch at 0.
    run("move Steve world_the_end 1 2 3", "cmd Steve auricnetwork setrespawnspawn", "cmd Steve auricnetwork setjoinspawn");
    out.clear();
    run("respawn Steve", "join Alex");
    assertEquals(List.of("Steve teleported to world_the_end 1.0 2.0 3.0 0.0 0.0", "Alex joined",
        "Alex teleported to world_the_end 1.0 2.0 3.0 0.0 0.0"), out);
  }

  @Test
  void onlyAdminsHearOfANewVersion() throws Exception {
    WEB.put("/v2/project/auricnetwork/version", "[{\"version_number\":\"9.9.9\",\"game_versions\":[\"1.21\"]}]");
    // One tick starts the version check and awaitAsync waits for its web request, after which the
    // log warns.
    tick(1);
    server.scheduler.awaitAsync();
    assertPrinted("WARNING [RaltazoNetwork] Version: 9.9.9");
    out.clear();
    run("join Steve en op", "join Alex");
    assertPrinted("Steve: [RaltazoNetwork] A new update is available (9.9.9)!");
    // The first three lines belong to Steve's join; from there on only Alex joined appears, so
    // Alex, who is not an operator, hears nothing of the update.
    assertEquals(List.of("Alex joined"), out.subList(3, out.size()));
  }
}
