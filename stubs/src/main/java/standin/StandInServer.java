// Stand-in for the Paper server: the example that does the server's part for one plug-in. It loads
// the plug-in from its jar, enables it, ticks 20 times a second and reads console lines. It is not
// the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer {

    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, World> worlds = new HashMap<>();
    public final Map<String, String> permissionDefaults = new HashMap<>();
    public final PluginManager pluginManager = new PluginManager();
    public final BukkitScheduler scheduler = new BukkitScheduler();
    public final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String name) {
            // The console passes every check here; on Bukkit it is an operator, so a permission
            // whose default is false is still denied.
            return true;
        }
    };
    public final JavaPlugin plugin;
    private final Consumer<String> out;

    // Loads the plug-in (a jar, or a folder of classes) with its data folder under root/plugins, and enables it.
    public StandInServer(File root, File pluginFile, Consumer<String> out) throws Exception {
        this.out = out;
        Bukkit.setServer(this);
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name));
        URLClassLoader jar = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, getClass().getClassLoader());
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(jar.findResource("plugin.yml").openStream(), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        // A permission with no default key is kept as the string "null" here; Bukkit takes a
        // missing default as op.
        description.getConfigurationSection("permissions").getValues(false).forEach((name, permission) ->
                permissionDefaults.put(name, String.valueOf(((Map<?, ?>) permission).get("default"))));
        plugin = (JavaPlugin) jar.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        // The plug-in gets its jar, description and data folder only after its constructor has
        // run, so they are null inside it; the real server supplies them during construction and
        // calls onLoad before onEnable.
        plugin.init(jar, description, new File(root, "plugins/" + description.getString("name")));
        plugin.onEnable();
    }

    public void print(String line) {
        out.accept(line);
    }

    // One console line; any line that is not one of the stand-in's own is a console command.
    public void command(String line) {
        String[] words = line.split(" ");
        Player player = words.length > 1 ? players.get(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                player = new Player(words[1], Locale.forLanguageTag(words.length > 2 ? words[2].replace('_', '-') : "en"),
                        words.length > 3 && words[3].equals("op"), spawn());
                players.put(player.getName(), player);
                print(player.getName() + " joined");
                pluginManager.callEvent(new PlayerJoinEvent(player));
            }
            // No event is fired when a player leaves here, unlike the real server's
            // PlayerQuitEvent.
            case "quit" -> print(players.remove(words[1]).getName() + " left");
            case "move" -> player.teleport(new Location(worlds.get(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                    Double.parseDouble(words[5]), words.length > 6 ? Float.parseFloat(words[6]) : 0, words.length > 7 ? Float.parseFloat(words[7]) : 0));
            case "cmd" -> dispatchCommand(player, line.split(" ", 3)[2]);
            case "tab" -> {
                String[] args = line.split(" ", 3)[2].split(" ", -1);
                List<String> offered = plugin.getCommand(args[0]).tabComplete(player, args[0], Arrays.copyOfRange(args, 1, args.length));
                print(player.getName() + " tab: " + offered);
            }
            case "click" -> pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), Integer.parseInt(words[2])));
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(spawn());
                pluginManager.callEvent(event);
                player.teleport(event.getRespawnLocation());
            }
            default -> dispatchCommand(console, line);
        }
    }

    private Location spawn() {
        return new Location(worlds.get("world"), 0, 64, 0, 0, 0);
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        // Only this plug-in's commands are looked up; the real server also has its own and other
        // plug-ins' commands.
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    // Disables the plug-in with the players still online, as a real shutdown does, then ends its tasks.
    public void stop() {
        plugin.onDisable();
        scheduler.cancelTasks(plugin);
        print("Server stopped");
    }

    // java -jar paper-stand-in.jar <plug-in jar>: console lines until "stop" or the end of input.
    public static void main(String[] args) throws Exception {
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        StandInServer server = mainThread.submit(() -> new StandInServer(new File("."), new File(args[0]), System.out::println)).get();
        mainThread.scheduleAtFixedRate(() -> {
            try {
                server.scheduler.tick();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null && !line.equals("stop"); ) {
            String command = line;
            try {
                mainThread.submit(() -> server.command(command)).get();
            } catch (ExecutionException e) {
                e.getCause().printStackTrace();
            }
        }
        mainThread.submit(server::stop).get();
        mainThread.shutdownNow();
    }
}
