/*
 * Checks the server selector: one item per configured slot, a click in it cancelled and turned
 * into a transfer, clicks in other inventories left alone, the permission refusal, and status lore
 * built from the answers of the web status service.
 */
package net.raltazo.auricnetwork;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.kyori.adventure.text.Component;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.junit.jupiter.api.Test;

class MenuTest extends PluginTest {

  @Test
  void selectorListsTheServersAndAClickTransfers() {
    run("join Steve", "join Alex", "cmd Steve auricnetwork menu");
    assertPrinted("Steve opens Server Selector");
    // Slots 11, 13 and 15 come from the menu section of the default config, each printed with its
    // display name.
    assertPrinted("  slot 11: Lobby");
    assertPrinted("  slot 13: Survival");
    assertPrinted("  slot 15: Creative");

    Player steve = server.players.get("Steve");
    // Raw slot 11 holds the lobby item, so the click starts the lobby countdown.
    InventoryClickEvent click = new InventoryClickEvent(steve, steve.getOpenInventory(), 11);
    server.pluginManager.callEvent(click);
    assertTrue(click.isCancelled());
    assertPrinted("Steve: [Network] Sending you to lobby in 3 seconds...");

    // A click in another inventory is left alone.
    out.clear();
    // A chest with no holder is not the selector, so the click is neither cancelled nor answered.
    InventoryClickEvent other = new InventoryClickEvent(steve, Bukkit.createInventory(null, 27, Component.text("Chest")), 11);
    server.pluginManager.callEvent(other);
    assertFalse(other.isCancelled());
    assertTrue(out.isEmpty());

    // With auricnetwork.menu denied Alex is refused and no inventory is opened, so his open
    // inventory stays null.
    server.players.get("Alex").addAttachment(plugin, "auricnetwork.menu", false);
    run("cmd Alex auricnetwork menu");
    assertPrinted("Alex: [Network] You do not have permission to do that.");
    assertNull(server.players.get("Alex").getOpenInventory());
  }

  @Test
  void loreShowsWhatTheStatusPollerSaw() throws Exception {
    WEB.put("/2/127.0.0.1:25566", "{\"online\":true,\"players\":{\"online\":5,\"max\":20}}");
    // Twenty players of twenty shows Full rather than Online, since the full check comes before
    // the online one.
    WEB.put("/2/127.0.0.1:25567", "{\"online\":true,\"players\":{\"online\":20,\"max\":20}}");
    WEB.put("/2/127.0.0.1:25568", "{\"online\":false}");
    plugin.getConfig().set("server_status_api.enabled", true);
    plugin.saveConfig();
    run("auricnetwork reload");
    // The reload picks up the enabled flag; the ticks and the wait for async work let the poller
    // fetch the three answers before the menu is opened.
    tick(20);
    server.scheduler.awaitAsync();

    run("join Steve", "cmd Steve auricnetwork menu");
    assertPrinted("  slot 11: Lobby | Online: 5 players");
    assertPrinted("  slot 13: Survival | Full");
    assertPrinted("  slot 15: Creative | Offline");
  }
}
