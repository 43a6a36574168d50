/*
 * Bootstraps the plugin: on enable it stores the static instance, writes the default config,
 * builds the language, transfer, menu and status-fetcher managers, starts the fetcher, wires one
 * shared command handler to several commands and registers itself and the menu manager as event
 * listeners. A background task queries a remote version endpoint and sets a flag that join events
 * later use to tell admins about an update. Join and respawn handlers get their targets from
 * getSpawnLocation, which the command class also calls. On disable it can try to move each online
 * player to a configured rescue server before stopping the fetcher.
 */
package net.raltazo.auricnetwork;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import net.raltazo.auricnetwork.commands.RaltazoNetworkCommand;
import net.raltazo.auricnetwork.gui.MenuManager;
import net.raltazo.auricnetwork.managers.LanguageManager;
import net.raltazo.auricnetwork.managers.TransferManager;
import net.raltazo.auricnetwork.util.ServerStatusFetcher;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class RaltazoNetwork extends JavaPlugin implements Listener {

  /**
   * Set at the start of onEnable, so getInstance returns null before the plugin is enabled.
   */
  private static RaltazoNetwork instance;
  /**
   * Volatile because the async update check writes it while the main thread reads it in
   * onPlayerJoin.
   */
  private volatile boolean updateAvailable = false;
  /**
   * Stays empty until a version string is parsed from the update response.
   */
  private volatile String latestVersion = "";
  private TransferManager transferManager;
  private MenuManager menuManager;
  private LanguageManager languageManager;
  private ServerStatusFetcher statusFetcher;

  @Override
  public void onEnable() {
    instance = this;
    saveDefaultConfig(); // Copies config.yml if not exists
    // Built after saveDefaultConfig, so config.yml already exists on disk when each manager is
    // constructed.
    languageManager = new LanguageManager(this);

    transferManager = new TransferManager(this);
    menuManager = new MenuManager(this);
    statusFetcher = new ServerStatusFetcher(this);
    // Started here; the reload command stops and restarts it, and onDisable stops it.
    statusFetcher.start();

    RaltazoNetworkCommand mainCommand = new RaltazoNetworkCommand(this);
    // getCommand returns null for a name not declared in the plugin descriptor, so each name used
    // here must be declared there or enabling throws a NullPointerException.
    getCommand("auricnetwork").setExecutor(mainCommand);
    getCommand("auricnetwork").setTabCompleter(mainCommand);
    getCommand("server").setExecutor(mainCommand);
    getCommand("server").setTabCompleter(mainCommand);
    getCommand("spawn").setExecutor(mainCommand);
    getCommand("spawn").setTabCompleter(mainCommand);
    getCommand("lobby").setExecutor(mainCommand);

    Bukkit.getPluginManager().registerEvents(this, this);
    Bukkit.getPluginManager().registerEvents(menuManager, this);

    sendConsoleLogo();
    checkForUpdates();
  }

  private void sendConsoleLogo() {
    Bukkit.getConsoleSender().sendMessage(" ");
    Bukkit.getConsoleSender().sendMessage("§6     _        §e _  _      _                    _ ");
    Bukkit.getConsoleSender().sendMessage("§6    / \\       §e| \\| | ___| |_ __ __ _____  _ _| |__");
    Bukkit.getConsoleSender().sendMessage("§6   / _ \\      §e| .` |/ -_)  _\\ V  V / _ \\ '_| ' / /");
    Bukkit.getConsoleSender()
        .sendMessage("§6  /_/ \\_\\     §e|_|\\_|\\___|\\__|\\_/\\_/\\___/_| |_|_\\_\\");
    Bukkit.getConsoleSender().sendMessage("§e ");
    Bukkit.getConsoleSender()
        .sendMessage("§e  By: ExampleDev - V " + getPluginMeta().getVersion());
    Bukkit.getConsoleSender().sendMessage("§eThank you for using my plugin!");
    Bukkit.getConsoleSender().sendMessage(" ");
  }

  private void checkForUpdates() {
    // Runs off the main thread so the HTTP request cannot stall the server; it only writes the
    // volatile fields and logs.
    Bukkit.getScheduler().runTaskAsynchronously(this, () -> {
      try {
        URL url = URI.create("https://api.modrinth.com/v2/project/auricnetwork/version").toURL();
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod("GET");
        // Any other status code leaves updateAvailable false, and any exception is swallowed with
        // the same result.
        if (conn.getResponseCode() == 200) {
          Scanner scanner = new Scanner(conn.getInputStream());
          // The \A delimiter matches only at the start of input, so next() returns the whole body
          // as one token.
          String response = scanner.useDelimiter("\\A").next();
          scanner.close();

          if (response.contains("\"version_number\"")) {
            // Takes the text after the first "version_number":" up to the next quote; for a body
            // containing "version_number":"1.4.0", this yields 1.4.0. Later entries are ignored.
            latestVersion = response.split("\"version_number\":\"")[1].split("\"")[0];
            // Plain string inequality, so any version string that differs from the running one
            // sets the flag.
            if (!getPluginMeta().getVersion().equals(latestVersion)) {
              updateAvailable = true;
              getLogger().warning("========================================");
              getLogger().warning("A new version of RaltazoNetwork is available!");
              getLogger().warning("Version: " + latestVersion);
              getLogger().warning("Download: https://modrinth.com/plugin/auricnetwork");
              getLogger().warning("========================================");
            }
          }
        }
      } catch (Exception ignored) {}
    });
  }

  /**
   * Builds a Location from the keys under configPath, returning null when <configPath>.enabled is
   * false or missing, or when the named world is not loaded. For "join_spawn" it reads
   * join_spawn.world, .x, .y, .z, .yaw and .pitch.
   */
  public Location getSpawnLocation(String configPath) {
    if (!getConfig().getBoolean(configPath + ".enabled"))
      return null;
    World world = Bukkit.getWorld(getConfig().getString(configPath + ".world"));
    if (world == null)
      return null;
    // Yaw and pitch are read as doubles and narrowed to float to fit the Location constructor.
    return new Location(world, getConfig().getDouble(configPath + ".x"),
        getConfig().getDouble(configPath + ".y"), getConfig().getDouble(configPath + ".z"),
        (float) getConfig().getDouble(configPath + ".yaw"),
        (float) getConfig().getDouble(configPath + ".pitch"));
  }

  /**
   * LOWEST priority runs this handler before other listeners, so a later handler can still move
   * the player elsewhere.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void onPlayerJoin(PlayerJoinEvent event) {
    Player player = event.getPlayer();

    // Update Notification
    if (updateAvailable && player.hasPermission("auricnetwork.admin")) {
      player.sendMessage("§e[RaltazoNetwork] §fA new update is available §a(" + latestVersion + ")§f!");
      player.sendMessage("§eDownload it at: §bhttps://modrinth.com/plugin/auricnetwork");
    }

    // Teleport to Join Spawn
    Location joinSpawn = getSpawnLocation("join_spawn");
    // With no usable join spawn the player stays where the server placed them.
    if (joinSpawn != null) {
      player.teleport(joinSpawn);
    }
  }

  @EventHandler
  public void onPlayerRespawn(PlayerRespawnEvent event) {
    // Use Respawn Spawn as the respawn location
    Location respawnLoc = getSpawnLocation("respawn_spawn");
    if (respawnLoc != null) {
      // Only overrides the respawn point when one is configured; otherwise the server's normal
      // respawn choice stands.
      event.setRespawnLocation(respawnLoc);
    }
  }

  /**
   * Shutdown hook; the rescue transfer runs first, while players are still connected.
   */
  @Override
  public void onDisable() {
    // Rescue Server: transfer all players if enabled
    if (getConfig().getBoolean("rescue_server.enabled", false)) {
      String targetServer = getConfig().getString("rescue_server.target");

      if (targetServer != null && !targetServer.isEmpty()) {
        // The target is a key under servers whose value is expected as host:port.
        String address = getConfig().getString("servers." + targetServer);

        if (address != null && !address.isEmpty()) {
          // Requires exactly two parts: "play.example.net:25566" gives host play.example.net and
          // port 25566, while an address with no port or extra colons is skipped.
          String[] parts = address.split(":");
          if (parts.length == 2) {
            String host = parts[0];
            // -1 marks a port that failed to parse, which skips the transfer block.
            int port = -1;
            try {
              port = Integer.parseInt(parts[1]);
            } catch (NumberFormatException ignored) {}

            if (port != -1) {
              // Copies the online players into an array first, so the loop works on a fixed
              // snapshot.
              Player[] players = Bukkit.getOnlinePlayers().toArray(new Player[0]);
              int transferred = 0;
              for (Player player : players) {
                try {
                  // A failure for one player is logged and the loop moves on, so one error does
                  // not stop the others.
                  player.transfer(host, port);
                  transferred++;
                } catch (Exception e) {
                  getLogger().warning("Failed to transfer " + player.getName() + " to rescue server: " + e.getMessage());
                }
              }

              if (transferred > 0) {
                getLogger().warning("========================================");
                getLogger().warning("[RaltazoNetwork] Rescue server active!");
                getLogger().warning("Transferred " + transferred + " players to " + targetServer + " (" + host + ":" + port + ")");
                getLogger().warning("Server is shutting down gracefully.");
                getLogger().warning("========================================");
              }

              // Short pause before shutdown continues
              try { Thread.sleep(1000); } catch (InterruptedException ignored) {}
            }
          }
        }
      }
    }

    // Null check covers an onEnable that failed before the fetcher was built.
    if (statusFetcher != null) {
      statusFetcher.stop();
    }
    getLogger().info("RaltazoNetwork has been disabled.");
  }

  public TransferManager getTransferManager() {
    return transferManager;
  }

  public MenuManager getMenuManager() {
    return menuManager;
  }

  public LanguageManager getLanguageManager() {
    return languageManager;
  }

  public ServerStatusFetcher getStatusFetcher() {
    return statusFetcher;
  }

  public static RaltazoNetwork getInstance() {
    return instance;
  }
}
