package net.raltazo.auricnetwork.gui;

import java.util.List;
import java.util.Map;

import net.raltazo.auricnetwork.RaltazoNetwork;
import net.raltazo.auricnetwork.util.ServerStatusFetcher;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The server selector: a chest menu built from the "menu" section of config.yml, one item per
 * server. A click on an item sends the player there through the TransferManager.
 */
public class MenuManager implements Listener {

    private final RaltazoNetwork plugin;
    private int size;
    // Each key is a name under "servers", with a slot, a material and a MiniMessage name.
    private ConfigurationSection servers;

    public MenuManager(RaltazoNetwork plugin) {
        this.plugin = plugin;
        loadMenuConfig();
    }

    public void loadMenuConfig() {
        size = plugin.getConfig().getInt("menu.size", 27);
        servers = plugin.getConfig().getConfigurationSection("menu.servers");
    }

    public void openSelector(Player player) {
        SelectorHolder holder = new SelectorHolder();
        holder.inventory = Bukkit.createInventory(holder, size, plugin.getLanguageManager().getMessage("menu_title", player, null));
        if (servers != null) {
            for (String server : servers.getKeys(false)) {
                ItemStack item = new ItemStack(Material.valueOf(servers.getString(server + ".material")));
                ItemMeta meta = item.getItemMeta();
                meta.displayName(MiniMessage.miniMessage().deserialize(servers.getString(server + ".name", server)));
                // The state is the one the status poller last saw.
                if (plugin.getConfig().getBoolean("server_status_api.enabled", false)) {
                    meta.lore(List.of(getStatusLine(player, server)));
                }
                item.setItemMeta(meta);
                holder.inventory.setItem(servers.getInt(server + ".slot"), item);
            }
        }
        player.openInventory(holder.inventory);
    }

    private Component getStatusLine(Player player, String server) {
        ServerStatusFetcher status = plugin.getStatusFetcher();
        String key = status.isFull(server) ? "menu_full" : status.isOnline(server) ? "menu_online" : "menu_offline";
        return plugin.getLanguageManager().getMessage(key, player, Map.of("players", String.valueOf(status.getOnlinePlayers(server))));
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Clicks in other inventories are left alone; nothing can be taken out of the selector.
        if (!(event.getInventory().getHolder() instanceof SelectorHolder)) return;
        event.setCancelled(true);
        if (servers == null) return;
        for (String server : servers.getKeys(false)) {
            if (servers.getInt(server + ".slot") == event.getRawSlot()) {
                plugin.getTransferManager().transferPlayer((Player) event.getWhoClicked(), server);
                return;
            }
        }
    }

    // Marks an inventory as the selector.
    private static class SelectorHolder implements InventoryHolder {
        private Inventory inventory;

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }
}
