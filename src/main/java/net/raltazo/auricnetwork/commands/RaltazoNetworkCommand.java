/*
 * Handles the spawn, lobby, server and auricnetwork commands in one executor and supplies tab
 * completion for them. onCommand routes by the command's registered name, checks that the sender
 * is a player and holds the needed permission, then hands off to a private handler. The set-spawn
 * handlers write the same config keys that RaltazoNetwork.getSpawnLocation reads, and the server
 * and lobby paths go through the transfer manager. Only the reload subcommand can be run from the
 * console.
 */
package net.raltazo.auricnetwork.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.raltazo.auricnetwork.RaltazoNetwork;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

public class RaltazoNetworkCommand implements CommandExecutor, TabCompleter {

  private final RaltazoNetwork plugin;

  public RaltazoNetworkCommand(RaltazoNetwork plugin) {
    this.plugin = plugin;
  }

  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Routes on command.getName(), the registered name, so aliases of a command land in the same
    // branch.
    if (command.getName().equalsIgnoreCase("spawn")) {
      if (!(sender instanceof Player)) {
        sender.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("only_player_command", null, null));
        return true;
      }
      return handleSpawn(sender, args);
    }

    if (command.getName().equalsIgnoreCase("lobby") || command.getName().equalsIgnoreCase("hub")) {
      if (!(sender instanceof Player)) {
        sender.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("only_player_command", null, null));
        return true;
      }
      return handleLobby(sender);
    }

    // A console sender reaches handleReload with no permission check; every other console command
    // gets only_player_command.
    if (!(sender instanceof Player p)) {
      if (command.getName().equalsIgnoreCase("auricnetwork") && args.length > 0 && args[0].equalsIgnoreCase("reload")) {
        return handleReload(sender, args);
      }
      sender.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("only_player_command", null, null));
      return true;
    }

    if (command.getName().equalsIgnoreCase("server")) {
      // Any argument count other than one returns true silently, so Bukkit prints no usage text.
      if (args.length == 1) {
        if (!p.hasPermission("auricnetwork.server")) {
          p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null));
          return true;
        }
        plugin.getTransferManager().transferPlayer(p, args[0]);
      }
      return true;
    }

    if (command.getName().equalsIgnoreCase("auricnetwork")) {
      if (args.length == 0) {
        p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("unknown_subcommand", p, null));
        return true;
      }

      // Lowercased so subcommand names match case-insensitively.
      String sub = args[0].toLowerCase();
      switch (sub) {
        case "reload":
          if (!p.hasPermission("auricnetwork.admin")) { p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null)); return true; }
          // copyOfRange drops the subcommand name; for args ["reload"] it yields an empty array.
          return handleReload(sender, Arrays.copyOfRange(args, 1, args.length));
        case "menu":
          if (!p.hasPermission("auricnetwork.menu")) { p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null)); return true; }
          return handleMenu(sender, Arrays.copyOfRange(args, 1, args.length));
        case "setjoinspawn":
          if (!p.hasPermission("auricnetwork.admin")) { p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null)); return true; }
          return handleSetJoinSpawn(p);
        case "setrespawnspawn":
          if (!p.hasPermission("auricnetwork.admin")) { p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null)); return true; }
          return handleSetRespawnSpawn(p);
        case "spawn":
          // No permission check here because handleSpawn checks auricnetwork.spawn itself.
          return handleSpawn(sender, Arrays.copyOfRange(args, 1, args.length));
        default:
          p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("unknown_subcommand", p, null));
          return true;
      }
    }
    // Returning false makes Bukkit send the command's usage message.
    return false;
  }

  /**
   * Reloads the config first, then language and menu data, then restarts the status fetcher by
   * stopping it before starting it again; the sender is passed to the message only when it is a
   * player.
   */
  private boolean handleReload(CommandSender sender, String[] args) {
    plugin.reloadConfig();
    plugin.getLanguageManager().reload();
    if (plugin.getMenuManager() != null) {
      plugin.getMenuManager().loadMenuConfig();
    }
    plugin.getStatusFetcher().stop();
    plugin.getStatusFetcher().start();
    sender.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("reloaded",
        (sender instanceof Player) ? (Player) sender : null, null));
    return true;
  }

  private boolean handleMenu(CommandSender sender, String[] args) {
    if (sender instanceof Player) {
      plugin.getMenuManager().openSelector((Player) sender);
    }
    return true;
  }

  /**
   * Writes the exact keys getSpawnLocation reads and marks the spawn enabled; the in-memory config
   * changes at once, so the next join uses it, and saveConfig keeps it across restarts.
   */
  private boolean handleSetJoinSpawn(Player player) {
    Location loc = player.getLocation();
    plugin.getConfig().set("join_spawn.enabled", true);
    plugin.getConfig().set("join_spawn.world", loc.getWorld().getName());
    plugin.getConfig().set("join_spawn.x", loc.getX());
    plugin.getConfig().set("join_spawn.y", loc.getY());
    plugin.getConfig().set("join_spawn.z", loc.getZ());
    // Yaw and pitch are saved as floats and later read back as doubles and cast to float.
    plugin.getConfig().set("join_spawn.yaw", loc.getYaw());
    plugin.getConfig().set("join_spawn.pitch", loc.getPitch());
    plugin.saveConfig();
    player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("join_spawn_set", player, null));
    return true;
  }

  /**
   * Same as handleSetJoinSpawn but under respawn_spawn, the path onPlayerRespawn reads.
   */
  private boolean handleSetRespawnSpawn(Player player) {
    Location loc = player.getLocation();
    plugin.getConfig().set("respawn_spawn.enabled", true);
    plugin.getConfig().set("respawn_spawn.world", loc.getWorld().getName());
    plugin.getConfig().set("respawn_spawn.x", loc.getX());
    plugin.getConfig().set("respawn_spawn.y", loc.getY());
    plugin.getConfig().set("respawn_spawn.z", loc.getZ());
    plugin.getConfig().set("respawn_spawn.yaw", loc.getYaw());
    plugin.getConfig().set("respawn_spawn.pitch", loc.getPitch());
    plugin.saveConfig();
    player.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("respawn_spawn_set", player, null));
    return true;
  }

  private boolean handleSpawn(CommandSender sender, String[] args) {
    // Returns false for a non-player, though both callers already send only players here.
    if (!(sender instanceof Player p))
      return false;
    if (!p.hasPermission("auricnetwork.spawn")) {
      p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null));
      return true;
    }

    String type = "join";
    // No argument or an unknown one falls back to join, so "/spawn foo" teleports to the join
    // spawn.
    if (args.length > 0) {
      type = args[0].toLowerCase();
      if (!type.equals("join") && !type.equals("respawn"))
        type = "join";
    }

    String configPath;
    if (type.equals("respawn")) {
      configPath = "respawn_spawn";
    } else {
      configPath = "join_spawn";
    }

    // Null covers both a disabled spawn and an unloaded world; either way the player gets
    // spawn_not_set.
    Location spawnLoc = plugin.getSpawnLocation(configPath);
    if (spawnLoc == null) {
      p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("spawn_not_set", p, null));
      return true;
    }
    p.teleport(spawnLoc);
    p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("spawn_teleported", p, null));
    return true;
  }

  private boolean handleLobby(CommandSender sender) {
    if (!(sender instanceof Player p)) return false;
    if (!p.hasPermission("auricnetwork.lobby")) {
      p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("no_permission", p, null));
      return true;
    }

    List<String> lobbyServers = plugin.getConfig().getStringList("lobby.servers");
    // Balancing needs lobby.enabled and a non-empty list; an empty list with enabled true falls
    // through to the single lobby.
    boolean lobbyBalancing = plugin.getConfig().getBoolean("lobby.enabled", false) && !lobbyServers.isEmpty();

    if (lobbyBalancing) {
      Random rand = new Random();
      // nextInt(size) returns 0 to size - 1, so with three servers each index 0, 1 or 2 is equally
      // likely.
      String chosenLobby = lobbyServers.get(rand.nextInt(lobbyServers.size()));
      plugin.getTransferManager().transferPlayer(p, chosenLobby);
      return true;
    }

    // Default /lobby - use the "lobby" server alias from config
    String defaultLobby = plugin.getConfig().getString("servers.lobby");
    // Only checks that the servers.lobby key exists; the transfer manager then resolves the lobby
    // alias itself.
    if (defaultLobby == null) {
      // Fills the server placeholder with lobby for the server_offline message.
      Map<String, String> placeholders = new HashMap<>();
      placeholders.put("server", "lobby");
      p.sendMessage(plugin.getLanguageManager().getMessageWithPrefix("server_offline", p, placeholders));
      return true;
    }
    plugin.getTransferManager().transferPlayer(p, "lobby");
    return true;
  }

  @Override
  public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
    String cmdName = command.getName().toLowerCase();

    if (cmdName.equals("spawn")) {
      if (args.length == 1) {
        return filter(Arrays.asList("join", "respawn"), args[0]);
      }
      return Collections.emptyList();
    }

    if (cmdName.equals("lobby") || cmdName.equals("hub")) {
      return Collections.emptyList();
    }

    if (cmdName.equals("server")) {
      // Server names are offered only for the first argument and only to holders of
      // auricnetwork.server.
      if (sender.hasPermission("auricnetwork.server") && args.length == 1) {
        return filter(getServerNames(), args[0]);
      }
      return Collections.emptyList();
    }

    if (cmdName.equals("auricnetwork")) {
      if (args.length == 1) {
        List<String> options = new ArrayList<>();
        if (sender.hasPermission("auricnetwork.admin")) {
          options.addAll(Arrays.asList("reload", "setjoinspawn", "setrespawnspawn"));
        }
        if (sender.hasPermission("auricnetwork.menu")) {
          options.add("menu");
        }
        if (sender.hasPermission("auricnetwork.spawn")) {
          options.add("spawn");
        }
        return filter(options, args[0]);
      }
      // Second argument of the spawn subcommand, mirroring the first argument of /spawn.
      if (args.length == 2 && args[0].equalsIgnoreCase("spawn") && sender.hasPermission("auricnetwork.spawn")) {
        return filter(Arrays.asList("join", "respawn"), args[1]);
      }
    }
    return Collections.emptyList();
  }

  /**
   * Reads only the top-level keys of servers, so servers.lobby and servers.survival give [lobby,
   * survival].
   */
  private List<String> getServerNames() {
    ConfigurationSection serversSection = plugin.getConfig().getConfigurationSection("servers");
    if (serversSection == null) return Collections.emptyList();
    return new ArrayList<>(serversSection.getKeys(false));
  }

  /**
   * Case-insensitive prefix match: "RE" against [reload, setjoinspawn, menu] keeps [reload]. An
   * empty prefix returns the given list itself rather than a copy.
   */
  private List<String> filter(List<String> options, String prefix) {
    if (prefix.isEmpty())
      return options;
    List<String> result = new ArrayList<>();
    for (String opt : options) {
      if (opt.toLowerCase().startsWith(prefix.toLowerCase())) {
        result.add(opt);
      }
    }
    return result;
  }
}
