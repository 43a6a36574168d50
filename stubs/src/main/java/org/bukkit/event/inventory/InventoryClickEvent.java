// Stand-in for the Paper server API: a player clicks a slot of the inventory they have open.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {

    private final Player whoClicked;
    private final Inventory inventory;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(Player whoClicked, Inventory inventory, int rawSlot) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
        this.rawSlot = rawSlot;
    }

    // The real server gives a HumanEntity.
    public Player getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
