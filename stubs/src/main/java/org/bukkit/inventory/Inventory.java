// Stand-in for the Paper server API: an inventory with a holder, a size and a title.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

public class Inventory {

    private final InventoryHolder holder;
    private final Component title;
    private final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public int getSize() {
        return items.length;
    }

    // Stand-in only; the real server keeps the title on the InventoryView.
    public Component title() {
        return title;
    }

    public ItemStack getItem(int index) {
        return items[index];
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
