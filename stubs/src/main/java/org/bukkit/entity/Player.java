// Stand-in for the Paper server API: a player on the stand-in server, who prints what happens to them.
package org.bukkit.entity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class Player implements CommandSender {

    private final String name;
    private final Locale locale;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private Inventory openInventory;

    public Player(String name, Locale locale, boolean op, Location location) {
        this.name = name;
        this.locale = locale;
        this.op = op;
        this.location = location;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(name.getBytes());
    }

    public Locale locale() {
        return locale;
    }

    public boolean isOnline() {
        return Bukkit.getOnlinePlayers().contains(this);
    }

    // Stand-in only; the real server returns a PermissionAttachment.
    public void addAttachment(Plugin plugin, String name, boolean value) {
        permissions.put(name, value);
    }

    // What was granted, else the default that plugin.yml gives (true, op, false); undeclared means op.
    @Override
    public boolean hasPermission(String name) {
        String def = Bukkit.getServer().permissionDefaults.get(name);
        return permissions.getOrDefault(name, "true".equals(def) || (!"false".equals(def) && op));
    }

    public Location getLocation() {
        return location;
    }

    public boolean teleport(Location location) {
        // Always returns true here; on the real server teleport returns false when it fails or an
        // event cancels it.
        this.location = location;
        Bukkit.getServer().print(name + " teleported to " + location);
        return true;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print(String.format("%s hears %s (volume %.2f)", name, sound.getKey(), volume));
    }

    // The real server returns an InventoryView.
    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        Bukkit.getServer().print(name + " opens " + plain(inventory.title()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            StringBuilder line = new StringBuilder("  slot " + slot + ": " + (meta.displayName() == null ? item.getType() : plain(meta.displayName())));
            if (meta.lore() != null) meta.lore().forEach(lore -> line.append(" | ").append(plain(lore)));
            Bukkit.getServer().print(line.toString());
        }
    }

    // Stand-in only: the inventory that a click goes to.
    public Inventory getOpenInventory() {
        return openInventory;
    }

    // Connects to host:port as a client would; once that answers, the player leaves this server.
    public void transfer(String host, int port) {
        // This stub connects itself and throws IllegalStateException when nothing accepts within
        // 3000 ms; Paper only sends the client a transfer packet and makes no connection of its
        // own.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot reach " + host + ":" + port + ": " + e.getMessage());
        }
        Bukkit.getServer().players.remove(name);
        Bukkit.getServer().print(name + " transferred to " + host + ":" + port);
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
