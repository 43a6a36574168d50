// Stand-in for the Paper server API: the base of a plug-in's main class, with its data folder,
// config.yml, resources, commands and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import io.papermc.paper.plugin.configuration.PluginMeta;
import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Logger logger = Logger.getAnonymousLogger();
    private final List<PluginCommand> commands = new ArrayList<>();
    private URLClassLoader jar;
    private FileConfiguration description;
    private File dataFolder;
    private FileConfiguration config;

    // Stand-in only: the server hands the plug-in its jar, its plugin.yml and its data folder.
    public void init(URLClassLoader jar, FileConfiguration description, File dataFolder) {
        this.jar = jar;
        this.description = description;
        this.dataFolder = dataFolder;
        ConfigurationSection section = description.getConfigurationSection("commands");
        for (String name : section.getKeys(false)) {
            commands.add(new PluginCommand(name, section.getStringList(name + ".aliases")));
        }
        String name = description.getString("name");
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                Bukkit.getServer().print(record.getLevel() + " [" + name + "] " + record.getMessage());
            }

            @Override
            public void flush() {}

            @Override
            public void close() {}
        });
    }

    public void onEnable() {}

    public void onDisable() {}

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginMeta getPluginMeta() {
        return () -> description.getString("version");
    }

    // By name or alias.
    public PluginCommand getCommand(String name) {
        for (PluginCommand command : commands) {
            if (command.getName().equalsIgnoreCase(name) || command.getAliases().contains(name.toLowerCase())) return command;
        }
        return null;
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Unlike Bukkit, no defaults are read from the config.yml in the jar, so a key missing from
     * the file in the data folder has no default value.
     */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            logger.severe("Could not save config.yml: " + e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    // Copies a resource of the plug-in's jar into the data folder.
    public void saveResource(String resourcePath, boolean replace) {
        // Backslashes in the path are not turned into slashes here, as Bukkit does before the
        // lookup.
        URL resource = jar.findResource(resourcePath);
        if (resource == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File file = new File(dataFolder, resourcePath);
        // An existing file is kept silently here; Bukkit also logs a warning that it already
        // exists.
        if (file.exists() && !replace) return;
        file.getParentFile().mkdirs();
        try (InputStream in = resource.openStream()) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.severe("Could not save " + file + ": " + e);
        }
    }
}
