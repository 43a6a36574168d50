// Stand-in for the Paper server API: the static door to the running stand-in server.
package org.bukkit;

import java.util.Collection;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.StandInServer;

public final class Bukkit {

    private static StandInServer server;

    public static StandInServer getServer() {
        return server;
    }

    public static void setServer(StandInServer server) {
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static CommandSender getConsoleSender() {
        return server.console;
    }

    // Null for a world that is not loaded.
    public static World getWorld(String name) {
        return server.worlds.get(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    /**
     * No size check in this stub, unlike Bukkit, which throws for a size that is not a multiple of
     * 9 from 9 to 54.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }
}
